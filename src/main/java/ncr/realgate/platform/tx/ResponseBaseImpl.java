/*
 * Holds the identifying attributes of a transaction response and renders them, with an optional
 * body, as XML text. initNew resets the object. initAttributes then copies every attribute from a
 * TransactionBase and marks the object initialized, which is what makes getText write the
 * Transaction header. setData supplies the body, which getText wraps in the element named by
 * elementName. When the copied encrypted flag is set, getText replaces the body with an
 * EncryptedData block whose cipher value comes from encrypt. Several int attributes use -1 to mean
 * unset, and the header leaves those attributes out.
 */
package ncr.realgate.platform.tx;

import java.util.Calendar;

import ncr.realgate.platform.ResponseBase;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Guid;

/**
 * レスポンスの基本クラス
 */
public class ResponseBaseImpl implements ResponseBase {

    /**
     * Business date in epoch milliseconds, kept in step with calToday by setCalendar and setTime.
     */
    private long dToday;
    private long corporateID;
    private int storeID;
    private int terminalID;
    private int transactionID;
    private int gq;
    private int tq;
    private int txType;
    private int msgType;
    /**
     * Raw GUID bytes; guidString is their text form, and both stay null until a non-null GUID is
     * given.
     */
    private byte[] guid;
    private String guidString;
    private int terminalType;
    private int status;
    private boolean encrypted;
    /**
     * Set only by initAttributes; while it is false, getText writes no transaction header.
     */
    private boolean initialized;
    private String data;
    private Calendar calToday;
    private String elementName;
    private String strData;

    /**
     * コンストラクタ
     */
    public ResponseBaseImpl() {
      initNew();
    }


    public ResponseBase newInstance() {
        return new ResponseBaseImpl();
    }

    /**
     * Resets IDs and status to 0 and the optional attributes (GQ, TQ, TxType, MType, TermType) to
     * -1 so the header skips them. It also sets the body to null and the element name back to
     * "Data".
     */
    public void initNew() {
        corporateID = 0;
        storeID = 0;
        terminalID = 0;
        transactionID = 0;
        guidString = null;
        guid = null;
        calToday = null;
        dToday = 0;
        gq = -1;
        tq = -1;
        txType = -1;
        msgType = -1;
        terminalType = -1;
        status = 0;
        encrypted = false;
        
        data = null;
        elementName = "Data";
        
        initialized = false;
    }

    /**
     * Copies the identity of the request tx so the response echoes it. A null GUID or calendar
     * from tx leaves the current value in place, because those setters ignore null. Setting
     * initialized last is what enables the header in getText.
     */
    public void initAttributes(TransactionBase tx) {

        setUniqueID(tx.getUniqueID());
        setCalendar(tx.getCalendar());
        setCorporateID(tx.getCorporateID());
        setStoreID(tx.getStoreID());
        setTerminalID(tx.getTerminalID());
        setTransactionID(tx.getTransactionID());
        setGQ(tx.getGQ());
        setTQ(tx.getTQ());
        setTxType(tx.getTxType());
        setTerminalType(tx.getTerminalType());
        setStatus(tx.getStatus());
        setMessageType(tx.getMessageType());
        encrypted = tx.isEncrypted();
        initialized = true;
    }

    protected boolean isInit() {
        return initialized;
    }

    /**
     * TXST(文字列形式)を取得する
     * @return String
     */
    public String getText() {
        // The header is written first, if initialized, then the body, if data is not null; with
        // neither, the result is an empty string.
        StringBuffer sb = new StringBuffer(1000);

        if (isInit()) {
            sb.append(getTransactionHeader());                          // トランザクションヘッダ

        }
        if (getData() != null) {
            // An empty element name writes the body without any wrapping tags.
            if (0 < getElementName().length()) {
                sb.append("<" + getElementName() + ">");                // 本体開始
            }

            if (isEncrypted()) {
                // Encryption failures are rethrown unchecked, keeping only the original
                // exception's text, because getText and toString declare no checked exception.
                try {
                    sb.append(getEncryptedText());
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
            } else {
                sb.append(getData());
            }

            if (0 < getElementName().length()) {
                sb.append("</" + getElementName() + ">\r\n");           // 本体終了
            }
        }
        return sb.toString();
    }

    /**
     * XML要素名を得る
     * @return String
     */
    protected String getElementName() {
        return elementName;
    }

    /**
     * XML要素名を設定する
     * @param newElement XML要素名
     */
    public void setElementName(String newElement) {
        elementName = newElement;
    }

    /**
     * 非暗号化データを得る
     * @return String
     */
    public String getData() {
        return data;
    }

    /**
     * XML非暗号化データを設定する
     * @param newData XML非暗号化データ
     */
    public void setData(String newData) {
        data = newData;
    }

    /**
     * XML暗号化データを取得する
     * @return String
     */
    protected String getEncryptedData() throws TxException {
        return encrypt(getData());
    }

    /**
     * Wraps the encrypted body in nested EncryptedData, CipherData and CipherValue elements, with
     * CRLF line breaks and fixed indentation.
     */
    protected String getEncryptedText() throws TxException {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("\r\n");
        sb.append("  <EncryptedData>\r\n");
        sb.append("    <CipherData>\r\n");
        sb.append("      <CipherValue>");
        sb.append(getEncryptedData());
        sb.append("</CipherValue>\r\n");
        sb.append("    </CipherData>\r\n");
        sb.append("  </EncryptedData>\r\n");
        return sb.toString();
    }

    public String toString() {
        return getText();
    }

    /**
     * 暗号化されているかどうか
     * @return boolean
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Builds an empty Transaction element whose attributes carry the identity. CorpID, StoreID,
     * TermID, TxID and Status are always written. For example, IDs 1, 2, 3, 4 with Status 0, no
     * GUID and every optional field at -1 gives <Transaction CorpID="1" StoreID="2" TermID="3"
     * TxID="4" Status="0">, then CRLF and </Transaction>.
     */
    protected String getTransactionHeader() {

        StringBuffer sb = new StringBuffer(500);

        sb.append("<Transaction");

        if (guidString != null) {
            sb.append(" GUID=\"" + guidString + "\"");
        }

        sb.append(" CorpID=\"" + corporateID + "\"");
        sb.append(" StoreID=\"" + storeID + "\"");
        sb.append(" TermID=\"" + terminalID + "\"");
        sb.append(" TxID=\"" + transactionID + "\"");

        if (gq != -1) {
            sb.append(" GQ=\"" + gq + "\"");
        }
        if (tq != -1) {
            sb.append(" TQ=\"" + tq + "\"");
        }
        if (txType != -1) {
            sb.append(" TxType=\"" + txType + "\"");
        }
        if (msgType != -1) {
            sb.append(" MType=\"" + msgType + "\"");
        }
        if (terminalType != -1) {
            sb.append(" TermType=\"" + terminalType + "\"");
        }

        sb.append(" Status=\"" + status + "\"");
        sb.append(">\r\n</Transaction>\r\n");

        return sb.toString();
    }

    protected String toDumpString(int value, int radix, int length) {
        String s = null;

        for (int i = 0; i < length; i++) {
            s += "0";
        }
        s += Integer.toString(value, radix).toUpperCase();
        s = s.substring(s.length() - length);
        return s;
    }

    /**
     * A null GUID is ignored and the previous one is kept; otherwise the text form is derived once
     * here with Guid.toString.
     */
    protected void setUniqueID(byte[] newGuid) {
        if (newGuid == null) {
            return;
        }

        guid = newGuid;
        guidString = Guid.toString(newGuid);
    }

    public byte[] getUniqueID() {
        return guid;
    }

    public String getUniqueIDString() {
        return guidString;
    }

    /**
     * Stores the given Calendar object itself, so a later setTime changes that same object; null
     * is ignored.
     */
    protected void setCalendar(Calendar bizdate) {
        if (bizdate == null) {
            return;
        }
        calToday = bizdate;
        dToday = bizdate.getTimeInMillis();
    }

    public Calendar getCalendar() {
        return calToday;
    }

    /**
     * Sets the millisecond time and updates calToday to match, creating a default Calendar first
     * if none is held.
     */
    protected void setTime(long bizdate) {
        dToday = bizdate;
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        calToday.setTimeInMillis(bizdate);
    }

    public long getTime() {
        return dToday;
    }

    protected void setCorporateID(long newCorpID) {
        corporateID = newCorpID;
    }

    public long getCorporateID() {
        return corporateID;
    }

    protected void setStoreID(int newStoreID) {
        storeID = newStoreID;
    }

    public int getStoreID() {
        return storeID;
    }

    protected void setTerminalID(int newTerminalID) {
        terminalID = newTerminalID;
    }

    public int getTerminalID() {
        return terminalID;
    }

    protected void setTransactionID(int newTransactionID) {
        transactionID = newTransactionID;
    }

    public int getTransactionID() {
        return transactionID;
    }

    protected void setTerminalType(int newTerminalType) {
        terminalType = newTerminalType;
    }

    public int getTerminalType() {
        return terminalType;
    }

    protected void setMessageType(int newMsgType) {
        msgType = newMsgType;
    }

    protected int getMessageType() {
        return msgType;
    }

    protected void setGQ(int newGq) {
        gq = newGq;
    }

    public int getGQ() {
        return gq;
    }

    protected void setTQ(int newTq) {
        tq = newTq;
    }

    public int getTQ() {
        return tq;
    }

    public void setTxType(int newTxType) {
        txType = newTxType;
    }

    public int getTxType() {
        return txType;
    }

    public void setStatus(int newStatus) {
        status = newStatus;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Gets a cipher keyed by this response's store, terminal and transaction IDs, so those must be
     * set before encrypting. The cipher is closed in finally whether or not encryption succeeds.
     */
    protected String encrypt(CharSequence data) throws TxException {
        TxCipher t = TxCipher.getInstance(getStoreID(), getTerminalID(), getTransactionID());
        try {
            return t.encrypt(data);
        } finally {
            t.close();
        }
    }
}
