/*
 * Builds the variable and location descriptors for transaction files from SAX element attributes.
 * createTargetInfo turns each element's attributes into a TargetInfo. createLocationInfo builds a
 * LocationInfo, which picks a type-specific handler from the location's type string. TargetInfo
 * reads and writes mapping values by checking the runtime class of the object it is given: a value
 * object, an item or a whole transaction. The checks run in that order, so an object matching more
 * than one type takes the first branch.
 */
package ncr.realgate.platform.tx;

import org.xml.sax.Attributes;

/**
 * <p>タイトル: DCTxAccessor</p>
 * <p>説明: TRXファイル用のAccessor</p>
 */
public class DCTxAccessor extends DCLocationTypeBase {

    /**
     * 格納先ファイル内変数情報を示すクラスです
     */
    protected class TargetInfo extends DCAccessorBase.TargetInfo {

        /**
         * Mapping 情報を返します。
         * obj に設定するオブジェクトの型に合致しないと、IllegalArgumentException
         * を throw します
         * @param obj     内部 getのためのオブジェクト
         * @return          Mapping 情報
         * @throws IllegalArgumentException     obj の型が不正の場合
         */
        public String getMapValue(Object obj) {
            // A value object is resolved through its item, so it reads the same entry by variable
            // name as passing that item directly.
            if (obj instanceof DCTransactionBase.ValueObject) {
                DCTransactionBase.ValueObject vo = (DCTransactionBase.ValueObject) obj;
                return vo.getItem().getMapValue(getName());
            }
            else if (obj instanceof DCTransactionBase.ItemData) {
                DCTransactionBase.ItemData item = (DCTransactionBase.ItemData) obj;
                return item.getMapValue(getName());
            }
            else if (obj instanceof DCTransactionBase) {
                DCTransactionBase dcTx = (DCTransactionBase) obj;
                // At transaction level the lookup is keyed by the enclosing accessor's ID as well
                // as the variable name, hence the outer-instance reference.
                return dcTx.getMapValue(DCTxAccessor.this.getID(), getName());
            }
            else {
                // A null obj fails every instanceof test and reaches this line, where
                // obj.getClass() raises NullPointerException instead of this exception.
                throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。(" + obj.getClass().getName() + ")");
            }
        }

        /**
         * Mapping 情報を設定します。
         * obj に設定するオブジェクトの型に合致しないと、IllegalArgumentException
         * を throw します
         * @param obj   内部 setのためのオブジェクト
         * @param value Mapping 情報
         * @throws IllegalArgumentException 引数が不正の場合
         */
        public void setMapValue(Object obj, String value) {
            // Same dispatch order as getMapValue, so a value written through one kind of object
            // can be read back through the same kind.
            if (obj instanceof DCTransactionBase.ValueObject) {
                DCTransactionBase.ValueObject vo = (DCTransactionBase.ValueObject) obj;
                vo.getItem().setMapValue(getName(), value);
            }
            else if (obj instanceof DCTransactionBase.ItemData) {
                DCTransactionBase.ItemData item = (DCTransactionBase.ItemData) obj;
                item.setMapValue(getName(), value);
            }
            else if (obj instanceof DCTransactionBase) {
                DCTransactionBase dcTx = (DCTransactionBase) obj;
                // Writes under the pair of the enclosing accessor's ID and this variable's name,
                // matching the key getMapValue reads.
                dcTx.setMapValue(DCTxAccessor.this.getID(), getName(), value);
            }
            else {
                throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。(" + obj.getClass().getName() + ")");
            }
        }

        /**
         * コンストラクタです
         */
        protected TargetInfo(String name, String desc, String minLen, String fixLen,
                             String padding, String align, int numOfDecs, boolean mapping)
        {
            super(name, desc, minLen, fixLen, padding, align, numOfDecs, mapping);
        }
    }

    /**
     * numOfDecs goes through Integer.parseInt, so a missing or non-numeric attribute raises
     * NumberFormatException. mapping goes through Boolean.valueOf, so only a case-insensitive
     * "true" gives true and an absent attribute gives false. The other attributes pass as raw
     * strings and may be null.
     */
    protected DCAccessorBase.TargetInfo createTargetInfo(Attributes attributes)
    {
        return new DCTxAccessor.TargetInfo(
                        attributes.getValue("name"),
                        attributes.getValue("desc"),
                        attributes.getValue("minLen"),
                        attributes.getValue("fixLen"),
                        attributes.getValue("padding"),
                        attributes.getValue("align"),
                        Integer.parseInt(attributes.getValue("numOfDecs")),
                        Boolean.valueOf(attributes.getValue("mapping")).booleanValue());
    }

    /**
     * Chooses the location's type handler in its constructor, from the type string that the base
     * constructor has already read.
     */
    protected class LocationInfo extends DCAccessorBase.LocationInfo {

        public LocationInfo(Attributes attributes)
        {
            super(attributes);
            // type.equals is called on this value, so a null type raises NullPointerException; a
            // type matching none of the branches sets no type base here.
            String type = getType();
            if (type.equals("FC")) {
                setTypeBase(createFCType(attributes));
            }
            else if (type.equals("IM")) {
                setTypeBase(createModifierType(attributes));
            }
            else if (type.equals("FC_EXIST")) {
                setTypeBase(createFCExistType(attributes));
            }
            else if (type.equals("AError") || type.equals("BError")) {
                setTypeBase(createErrorInfoType(attributes));
            }
            else if (type.equals("ICFC")) {
                setTypeBase(createICFCType(attributes));
            }
            else if (type.equals("ICFC_EXIST")) {
                setTypeBase(createICFCExistType(attributes));
            }
            else if (type.equals("IC_EXIST")) {
                setTypeBase(createICExistType(attributes));
            }
            else if (type.equals("Transaction")) {
                setTypeBase(createTransactionAttrType(attributes));
            }
            else if (type.equals("Status")) {
                setTypeBase(createStatusType(attributes));
            }
        }
    }

    protected DCAccessorBase.LocationInfo createLocationInfo(Attributes attributes)
    {
        return new DCTxAccessor.LocationInfo(attributes);
    }

}
