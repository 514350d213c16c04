/*
 * Turns a raw EJ message into a transaction object, first decrypting the message body with AES
 * when its type field marks it as encrypted. The constructor builds two keys from properties of
 * the siteid resource bundle. createInstance reads the message length and type, fills rsfData with
 * the plain message, then creates the transaction and fills its header. Header filling runs the
 * inherited setup and then sets a corporate ID read from rsfData. The inner setter reworks date
 * handling so the transaction calendar holds the date only.
 */
package ncr.realgate.platform.tx;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Nibble;

/**
 * <!JA!>
 * 暗号化されたEJをパースするトランザクションビルダです。
 * 
 * <!EN!>
 * The transaction builder which parse an encrypted EJ.
 * 
 */
public class CipheredEJTxBuilder extends EJTransactionBuilder {

    /**
     * <!JA!>
     * 暗号化格納されたEJのメッセージタイプ
     * 
     * <!EN!>
     * Messagetype of Encrypted EJ  
     * 
     */
    protected static final int ENCRYPTED_EJ_MTYPE = 0x11ff;
    /**
     * Marks messages decrypted with keyfactorExtend instead of keyfactor; any other type is copied
     * without decryption.
     */
    protected static final int ENCRYPTED_EJ_MTYPE_EXTEND = 0x11fe;

    /**
     * <!JA!>
     * 鍵要素
     * 
     * <!EN!>
     * Cipher key element
     * 
     */
    protected byte[] keyfactor;
    protected byte[] keyfactorExtend;

    public CipheredEJTxBuilder() {
        super();
        setKeyFactor();
    }

    /**
     * Each key is the property value reversed and encoded in Windows-31J, or in the platform
     * charset if that encoding is unsupported. A missing bundle or property is swallowed and
     * leaves that key null, so a later message of the matching type fails in createInstance with
     * TxException.
     */
    protected void setKeyFactor() {
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle("siteid");
        } catch (MissingResourceException e) {
        }
        String s = null;
        String sExtend = null;
        try {
            s = new StringBuffer(rb.getString("batchej.id")).reverse().toString();
            keyfactor = s.getBytes("Windows-31J");
        } catch (UnsupportedEncodingException e) {
            keyfactor = s.getBytes();
        } catch (Exception e) {
        }
        try {
            sExtend =
                new StringBuffer(rb.getString("batchej.id_extend")).reverse().toString();
            keyfactorExtend = sExtend.getBytes("Windows-31J");
        } catch (UnsupportedEncodingException e) {
            keyfactorExtend = sExtend.getBytes();
        } catch (Exception e) {
        }
    }

    /**
     * <!JA!>
     * 指定されたデータからTransactionBaseオブジェクトを生成します。
     * @param data データ
     * @param offset 解析を開始するデータの位置
     * @param guid GUID
     * @return TransactionBase 生成したインスタンス
     *
     * <!EN!>
     * Generates a TransactionBase object from specified data. 
     * @param data data
     * @param offset offset where parsing starts
     * @param guid GUID
     * @return TransactionBase Generated TransactionBase instance.
     *
     */
    public TransactionBase createInstance(byte[] data, int offset, byte[] guid) throws TxException {
        int vli = this.getMessageVLI(data, offset);

        // The type is read two bytes past offset, after the message VLI.
        int mType = getMessageType(data, offset);

        if (mType == ENCRYPTED_EJ_MTYPE) {
            try {
                javax.crypto.spec.SecretKeySpec key =
                    new javax.crypto.spec.SecretKeySpec(keyfactor, "AES");
                javax.crypto.Cipher c = TxCipher.getCipher();
                c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                // The plaintext buffer is sized to the whole message while the first four bytes
                // are left out of decryption. The decrypted message's own VLI then trims rsfData
                // to its real length, dropping the rest of the buffer.
                byte[] org = new byte[vli];
                c.doFinal(data, offset + 4, vli - 4, org);
                rsfData = new byte[this.getMessageVLI(org, 0)];
                System.arraycopy(org, 0, rsfData, 0, rsfData.length);
            } catch (Exception e) {
                throw new TxException("decrypt fail", e);
            }
        } else if (mType == ENCRYPTED_EJ_MTYPE_EXTEND) {
            try {
                javax.crypto.spec.SecretKeySpec key =
                    new javax.crypto.spec.SecretKeySpec(keyfactorExtend, "AES");
                javax.crypto.Cipher c = TxCipher.getCipher();
                c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                byte[] org = new byte[vli];
                c.doFinal(data, offset + 4, vli - 4, org);
                rsfData = new byte[this.getMessageVLI(org, 0)];
                System.arraycopy(org, 0, rsfData, 0, rsfData.length);
            } catch (Exception e) {
                throw new TxException("decrypt fail", e);
            }
        } else {
            // Messages of other types are copied as they stand, vli bytes from offset.
            rsfData = new byte[vli];
            System.arraycopy(data, offset, rsfData, 0, vli);
        }
        // rsfData must be filled before setupMessageHeader runs, since the corporate ID is read
        // from it.
        txObj = (TransactionBaseImpl) newTransaction();
        setupMessageHeader();
        if (guid != null) {
            txObj.setUniqueID(guid);
        }
        return txObj;
    }

    protected int getMessageType(byte[] data, int offset) throws TxException {
        return Nibble.toIntFromBS(data, offset + 2);
    }

    /**
     * <!JA!>
     * EJ用のメッセージヘッダセッター
     *
     * <!EN!>
     * Message Header Setter for EJ.
     *
     */
    class CipheredEJMessageHeaderSetter extends EJMessageHeaderSetter {
        protected void flush() {
            Calendar c = Calendar.getInstance();
            // clear() zeroes the time fields, so both date-only calendars hold midnight of the
            // message date, while the EJ transaction calendar keeps the full date. Each setter
            // gets its own clone so a change to one does not reach the other.
            c.clear();
            c.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
            txObj.setCalendar((Calendar) c.clone());
            ((EJTransaction) txObj).setEJCalendar((Calendar) c.clone());
            ((EJTransaction) txObj).setEJTxCalendar(date);
        }
        protected void setCorporateID(byte[] data) {
            // The corporate ID is taken from position 12 of the plain message.
            txObj.setCorporateID(Nibble.toInt(data, 12));
        }
    }
    protected TransactionBuilderBase.MessageHeaderSetter getMessageHeaderSetter() {
        return new CipheredEJMessageHeaderSetter();
    }

    protected void setupMessageHeader() {
        super.setupMessageHeader();
        // This is a fresh setter, separate from the one the inherited setup used. The cast holds
        // because getMessageHeaderSetter here returns this type.
        CipheredEJMessageHeaderSetter ms =
            (CipheredEJMessageHeaderSetter) getMessageHeaderSetter();
        ms.setCorporateID(rsfData);
    }

}
