/*
 * Holds one MST_TRM_Type row: a terminal type, three int flags and two names, written field by
 * field by TermTypeTable. Terminal types are not tied to a corporation or store, so both
 * constructors set those IDs to -1, the same -1 keys TermTypeTable uses for its lookups.
 */
package ncr.realgate.platform.sinfo;

public class TermTypeItem extends InfoItemBase {

    public TermTypeItem() {
        storeID = -1;
        corpID = -1;
    }

    TermTypeItem(int type) {
        storeID = -1;
        corpID = -1;
        terminalType = type;
    }

    /**
     * Index 0 returns the stored first subkey, indexes 1 to 5 box the flag fields or return the
     * name fields, and any index above 5 returns null instead of throwing.
     */
    public Object getSubKey(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
        switch (index) {
            case 0:
                return keyItems[0];

            case 1:
                return new Integer(nonNqcFlag);

            case 2:
                return new Integer(grossFlag);

            case 3:
                return new Integer(outputType);

            case 4:
                return name;

            case 5:
                return alternateName;
        }
        return null;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public int getNonNqcFlag() {
        return nonNqcFlag;
    }

    public int getGrossFlag() {
        return grossFlag;
    }

    public int getOutputType() {
        return outputType;
    }

    public String getName() {
        return name;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public String toString() {
        // Comma-joined fields in declaration order, for example 3,0,1,2,Front,Back.
        StringBuffer sb = new StringBuffer(200);
        sb.append(terminalType).append(",").append(nonNqcFlag).append(",");
        sb.append(grossFlag).append(",").append(outputType).append(",");
        sb.append(name).append(",").append(alternateName);
        return sb.toString();
    }

    int terminalType;
    int nonNqcFlag;
    int grossFlag;
    int outputType;
    String name;
    String alternateName;
}
