/*
 * Holds one row of manual card-number search parameters: a card-number range from beginCardNumber
 * to endCardNumber, the manual input position, the search sequence and a sampling code.
 * ManualSearchTable fills these fields from a query result. getSubKey exposes them by index to the
 * table code that sorts and searches the list, and toString joins them for logging.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Manual Search Item Table definition
 */

public class ManualSearchItem extends InfoItemBase {
    String beginCardNumber;
    String endCardNumber;
    int manualPosition;
    int searchSequence;
    int samplingCode;

    public ManualSearchItem () {
        // Both IDs are -1 because these rows are not scoped to a store or corporation, and
        // ManualSearchTable.iterator also searches with -1 for both.
        storeID = -1;
        corpID = -1;
    }

    /**
     * It is called from table access function when data list is sorted
     * or searched.
     */
    public Object getSubKey(int index) {
        if (index < 0) throw new IndexOutOfBoundsException("bad index");
        // The order matches the table's sort: index 0 is the search sequence and 1 is the manual
        // position, so a search on (sequence, position) compares the first two sub-keys. Index 5
        // and above returns null, and negative indexes throw.
        switch (index) {
        case 0: return new Integer(searchSequence);
        case 1: return new Integer(manualPosition);
        case 2: return beginCardNumber;
        case 3: return endCardNumber;
        case 4: return new Integer(samplingCode);
        default:
           return null;
        }
    }

    public void setBeginCardNumber(String newnumber) {
        beginCardNumber = newnumber;
    }

    public String getBeginCardNumber() {
        return beginCardNumber;
    }

    public void setEndCardNumber(String newnumber) {
        endCardNumber = newnumber;
    }

    public String getEndCardNumber() {
        return endCardNumber;
    }

    public void setManualPosition(int newposition) {
        manualPosition = newposition;
    }

    public int getManualPosition() {
        return manualPosition;
    }

    public void setSearchSequence(int newseq) {
        searchSequence = newseq;
    }

    public int getSearchSequence() {
        return searchSequence;
    }

    public void setSamplingCode(int newcode) {
        samplingCode = newcode;
    }

    public int getSamplingCode() {
        return samplingCode;
    }

    /**
     * For log dump
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append(beginCardNumber).append(",");
        sb.append(endCardNumber).append(",");
        sb.append(manualPosition).append(",");
        sb.append(searchSequence).append(",");
        sb.append(samplingCode);
        return sb.toString();
    }
}
