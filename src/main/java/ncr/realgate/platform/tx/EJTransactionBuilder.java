/*
 * Turns parsed RSF items into an electronic-journal transaction. add receives each item, fills the
 * EJTransaction held in txObj from the raw bytes in rsfData, and marks it dirty. IC_INFO items
 * carry the two information fields and IC_DATA items carry journal lines. The inner header setter
 * decodes nibble-packed date and time fields into one cleared Calendar, and flush passes that
 * Calendar to the transaction's three date setters.
 */
package ncr.realgate.platform.tx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Nibble;

import org.xml.sax.SAXException;

public class EJTransactionBuilder extends TransactionBuilderBase {

    /**
     * フィールドコード(情報１＆２)
     */
    static final public int IC_INFO = 0x0b;
    /**
     * フィールドコード(電子ジャーナルデータ)
     */
    static final public int IC_DATA = 0x0c;

    /**
     * フィールドコード情報第１該当エンコード
     */
    static final public int FC_INFO1 = 0x01;
    /**
     * フィールドコード情報第２該当エンコード
     */
    static final public int FC_INFO2 = 0x02;
    /**
     * フィールドコード電子ジャーナルデータ該当エンコード
     */
    static final public int FC_DATA = 0x03;

    public TransactionBase newTransaction() {
        return new EJTransaction();
    }

    protected void add(Item item) throws TxException {
        int so, sl;
        byte[] info;
        if (item.code == IC_INFO) {
            // An information item must hold exactly two fields, info 1 then info 2; any other
            // count is rejected before anything is set.
            if (item.fields.size() != 2)
                throw new TxException("フィールド数が不正");
            Field fld = (Field) item.fields.get(0);
            so = fld.offset;
            sl = fld.length;
            ((EJTransaction) txObj).setupInfo1(rsfData, so);
            fld = (Field) item.fields.get(1);
            try {
                ((EJTransaction) txObj).setupInfo2(rsfData, fld.offset);
            } catch (SAXException e) {
                throw new TxException("異常なRSFデータ", e);
            }

            // The stored info block is one contiguous copy starting at the first field: first
            // field at offset 10 with length 4 and a second field of length 6 copies bytes 10 to
            // 19.
            info = new byte[sl + fld.length];
            System.arraycopy(rsfData, so, info, 0, sl + fld.length);
            ((EJTransaction) txObj).setInfoData(info);
        } else if (item.code == IC_DATA) {
            // Created lazily so that several data items append to one list.
            if (((EJTransaction) txObj).lineData == null) {
                ((EJTransaction) txObj).lineData = new ArrayList();
            }
            Iterator it = item.fields.iterator();
            while (it.hasNext()) {
                Field fld = (Field) it.next();
                String data = null;
                try {
                    // The first byte of a field is the line kind and the rest is text: offset 20,
                    // length 5 gives the kind from byte 20 and text decoded from bytes 21 to 24.
                    data = new String(rsfData, fld.offset + 1, fld.length - 1, "Windows-31J");
                } catch (UnsupportedEncodingException e) {
                    data = Nibble.toString(rsfData, fld.offset + 1, fld.length - 1);
                }
                ((EJTransaction) txObj).lineData.add(new EJTransaction.LineData(
                    (char) (rsfData[fld.offset] & 0xff), data));
            }
        } else {
            assert false : item;
        }

        txObj.setDirty(true);
    }

    protected MessageHeaderSetter getMessageHeaderSetter() {
        return new EJMessageHeaderSetter();
    }

    class EJMessageHeaderSetter extends MessageHeaderSetter {
        Calendar date = Calendar.getInstance();

        EJMessageHeaderSetter() {
            super();
            // After clearing, hour, minute, second and millisecond stay zero until setTime runs,
            // instead of coming from the current clock.
            date.clear();
        }

        protected void setTQCode(byte[] data) {
            super.setTQCode(data);
            txObj.setGQ(txObj.getTQ());
        }

        protected void setDate(byte[] data) {
            int y = Nibble.toInt(data, 4);
            int m = Nibble.toInt(data, 6, 1);
            int d = Nibble.toInt(data, 7, 1);
            // Calendar months count from zero, so a month field of 3 becomes index 2, March.
            date.set(y, m-1, d);
        }

        protected void setTime(byte[] data) {
            int h = Nibble.toInt(data, 15, 1);
            int m = Nibble.toInt(data, 16, 1);
            int s = Nibble.toInt(data, 17, 1);
            date.set(Calendar.HOUR_OF_DAY, h);
            date.set(Calendar.MINUTE, m);
            date.set(Calendar.SECOND, s);
        }

        protected void flush() {
            txObj.setCalendar(date);
            ((EJTransaction) txObj).setEJCalendar(date);
            ((EJTransaction) txObj).setEJTxCalendar(date);
        }
    }

}
