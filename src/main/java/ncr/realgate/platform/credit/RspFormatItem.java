/*
 * Holds one response message format row that describes an output field: its program, ca type,
 * output type, search status and output sequence, plus field code, length, data type, transaction
 * item name and info ID. RspFormatTable sets the fields directly. It sets program ID, search
 * status, output type, ca type and output sequence as sub-keys, in that order.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Response Message Format Table definition.
 */
public class RspFormatItem extends InfoItemBase{
    String programID;
    int    caType;
    int    outputType;
    String searchStatus;
    int    outputSequence;
    int    fieldCode;
    int    fieldLength;
    String dataType;
    String txItemName;
    String infoID;

     public RspFormatItem() {
         storeID = -1;
         corpID = -1;
     }

    /**
     * Fills only the -1 IDs and the five fields that identify a format row; the descriptive fields
     * stay at their defaults.
     */
    RspFormatItem(String progid, 
                    int catype, 
                    int optype, 
                    String status, 
	                int opseq) {
	    storeID = -1;
	    corpID = -1;
	    programID = progid;
	    caType = catype;
	    outputType = optype;
	    searchStatus = status;
        outputSequence = opseq;
    }

    public String getProgramID() {
        return programID;
    }

    public int getCaType() {
        return caType;
    }

    public int getOutputType() {
        return outputType;
    }

    public String getSearchStatus() {
        return searchStatus;
    }

    public int getOutputSequence() {
        return outputSequence;
    }

    public int getFieldCode() {
        return fieldCode;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTxItemName() {
        return txItemName;
    }

    public String getInfoID() {
        return infoID;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append(programID).append(",").append(searchStatus).append(",");
        // The log line puts output type before ca type, which follows the sub-key order rather
        // than the order the fields are declared in.
        sb.append(outputType).append(",").append(caType).append(",");
        sb.append(outputSequence).append(",").append(fieldCode).append(",");
        sb.append(fieldLength).append(",").append(dataType).append(",");
        sb.append(txItemName).append(",").append(infoID);
        return sb.toString();
     }
}
