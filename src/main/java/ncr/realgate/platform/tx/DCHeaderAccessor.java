/*
 * Builds the field and location descriptors for a header from SAX attributes, so that header
 * fields can be read and written through a conversion table held by each transaction.
 * createTargetInfo turns each field element into a TargetInfo whose table lookups use this
 * accessor's ID together with the field name. createLocationInfo turns each location element into
 * a LocationInfo that picks a type handler from the location's type string.
 */
package ncr.realgate.platform.tx;

import org.xml.sax.Attributes;

/**
 * ヘッダのDataAccessorです。
 */
public class DCHeaderAccessor extends DCLocationTypeBase {
    
    /**
     * 変換テーブル対応のTargetInfoです。
     */
    protected class TargetInfo extends DCAccessorBase.TargetInfo {
        /**
         * ヘッダのTargetInfoを生成します。
         * @param fname fieldName
         * @param fdesc desc
         * @param minLengthString minLength
         * @param fixLengthString fixLength
         * @param padType padType
         * @param type align
         * @param numOfDecString numOfDec
         * @param mapping true:対応するフィールド値を変換テーブルのキーにする
         */
        protected TargetInfo(String fname, String fdesc, String minLengthString, 
        String fixLengthString, String padType, String type, int numOfDecString,
        boolean mapping) {
            // Every argument is passed on unchanged; numOfDecString is already an int here,
            // because createTargetInfo parsed it.
            super(fname, fdesc, minLengthString, fixLengthString, padType, type, numOfDecString,
                 mapping);
        }
        
        /**
         * 変換テーブルから取得します。
         */
        public String getMapValue(Object target) {
            DCTransactionBase dcTx = (DCTransactionBase)target;
            // The key is the enclosing accessor's ID plus the field name, so the same field name
            // under different accessors stays separate in the transaction's table; target must be
            // a DCTransactionBase or the cast throws ClassCastException.
            return dcTx.getMapValue(DCHeaderAccessor.this.getID(), getName());
        }
        
        /**
         * 変換テーブルに設定します。
         */
        public void setMapValue(Object target, String value) {
            DCTransactionBase dcTx = (DCTransactionBase)target;
            // Writes under the same ID and field name pair that getMapValue reads, so a value set
            // here is what getMapValue returns for that transaction.
            dcTx.setMapValue(DCHeaderAccessor.this.getID(), getName(), value);
        }
    }
    
    /**
     * TargetInfoを生成します。
     * @param attributes attributes
     * @return DCAccessorBase.TargetInfoのインスタンス
     */
    protected DCAccessorBase.TargetInfo createTargetInfo(Attributes attributes) {
        // numOfDecs is required, since Integer.parseInt throws NumberFormatException when it is
        // absent or not a number; mapping is true only for the text "true" in any letter case, so
        // an absent attribute means false.
        return new TargetInfo(attributes.getValue("name"),
                              attributes.getValue("desc"),
                              attributes.getValue("minLen"),
                              attributes.getValue("fixLen"),
                              attributes.getValue("padding"),
                              attributes.getValue("align"),
                              Integer.parseInt(attributes.getValue("numOfDecs")),
                              Boolean.valueOf(attributes.getValue("mapping")).booleanValue());
    }
    
    protected class LocationInfo extends DCAccessorBase.LocationInfo {
        public LocationInfo(Attributes attributes) {
            super(attributes);
            
            // The type string read by the base constructor selects one handler; AError and BError
            // share the error-info handler, and any other value throws IllegalArgumentException,
            // so a new location type must be added to this chain.
            String t = getType();
            if (t.equals("ICFC")) {
                setTypeBase(createICFCType(attributes));
            } else if (t.equals("ICFC_EXIST")) {
                setTypeBase(createICFCExistType(attributes));
            } else if (t.equals("IC_EXIST")) {
                setTypeBase(createICExistType(attributes));
            } else if (t.equals("Status")) {
                setTypeBase(createStatusType(attributes));
            } else if (t.equals("Transaction")) {
                setTypeBase(createTransactionAttrType(attributes));
            } else if (t.equals("AError") || t.equals("BError")) {
                setTypeBase(createErrorInfoType(attributes));
            } else {
                throw new IllegalArgumentException("typeに予期しない値が設定されています。(" + t + ")");
            }
        }
    }
    
    protected DCAccessorBase.LocationInfo createLocationInfo(Attributes attributes) {
        return new LocationInfo(attributes);
    }
}
