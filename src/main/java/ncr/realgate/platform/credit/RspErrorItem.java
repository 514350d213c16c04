/*
 * Holds one response message error row: program ID, search status, field code and a data string.
 * RspErrorTable fills the fields and sets the first three as sub-keys. getSubKey returns those
 * keys from keyItems and returns the data string as index 3.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Response Message Error Table definition.
 */
public class RspErrorItem extends InfoItemBase{
    String programID;
    String searchStatus;
    int    fieldCode;
    String data;

    public RspErrorItem() {
	    // Rows are not scoped to a corporation or store, so both IDs are -1, the same values
	    // RspErrorTable passes to its searches.
	    storeID = -1;
	    corpID = -1;
    }

    RspErrorItem(String progid, String status, int code) {
	    storeID = -1;
	    corpID = -1;
	    programID = progid;
	    searchStatus = status;
	    fieldCode = code;
    }

    public Object getSubKey(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
	    switch (index) {
        case 0: return keyItems[0]; // String
        case 1: return keyItems[1]; // String
        case 2: return keyItems[2]; // Integer
        case 3: return data;        // String
        default: return null;
	    }
    }

    public String getProgramID() {
        return programID;
    }

    public  String getSearchStatus() {
        return searchStatus;
    }

    public int getFieldCode() {
        return fieldCode;
    }

    public  String getData() {
        return data;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append(programID).append(",").append(searchStatus).append(",");
        sb.append(fieldCode).append(",").append(data);
        return sb.toString();
    }
}
