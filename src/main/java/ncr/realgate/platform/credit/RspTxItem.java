/*
 * Holds one response message data set row: a transaction item name, an object whose class is named
 * in the row, and a data type. compareTo orders items by the Shift_JIS bytes of their names, so
 * sorting and searching follow that byte order rather than Java's char order.
 */
package ncr.realgate.platform.credit;

import java.io.UnsupportedEncodingException;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Response Message Data Set Information Table definition.
 */
public class RspTxItem extends InfoItemBase{
	String txItemName;
	Object txGetMethod;
	String dataType;

    public RspTxItem() {
	    storeID = -1;
	    corpID = -1;
	}

	RspTxItem(String name) {
	    storeID = -1;
	    corpID = -1;
	    txItemName = name;
	}

    /**
     * for list sort and search
     */
	public Object getSubKey(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
	    switch (index) {
        case 0: return keyItems[0]; // String
        case 1: return txGetMethod; // Object
        case 2: return dataType;    // String
        default: return null;
	    }
	}

	public String getTxItemName() {
	    return txItemName;
	}

	public Object getTxGetMethod() {
	    return txGetMethod;
	}

	public String getDataType() {
	    return dataType;
	}

	public int compareTo(Object o) {
    	assert keyItems != null;
        InfoItemBase ib;
	    byte[] bt, bto;
        int comp, n;

	    if (o == null) return(1);
	    if (o == this) return(0);

	    ib = (InfoItemBase)o;
        try {
            // Bytes are masked with 0xff so they compare as values from 0 to 255. Without the
            // mask, bytes above 0x7f, as in multibyte Shift_JIS characters, would be negative and
            // sort first. When one name is a prefix of the other, the shorter one sorts first by
            // the length difference. Example: "AB" against "ABC" gives 2 - 3 = -1.
            bt = txItemName.getBytes("Shift_JIS");
            bto = ((String)(ib.getSubKey(0))).getBytes("Shift_JIS");
            n = bt.length<bto.length?bt.length:bto.length;
            for(int i=0; i<n; i++) {
                comp = (bt[i]&0xff)-(bto[i]&0xff);
                if (comp != 0) return comp;
            }
            return 0+( bt.length-bto.length);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
	    }
    }

     public String toString() {
	    StringBuffer sb = new StringBuffer(200);
        sb.append(txItemName).append(",");
        sb.append(txGetMethod.getClass().getName()).append(",");
        sb.append(dataType);
        return sb.toString();
     }
}
