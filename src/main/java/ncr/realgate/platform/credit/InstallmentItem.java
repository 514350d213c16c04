/*
 * Holds one installment row: an internal company id, payment method and number of payments, plus
 * the corp and store kept by the base item. The package-private constructor builds a search probe
 * from those five values for InstallmentTable.iterator. Loaded items get their fields and a
 * three-entry sub key array from InstallmentTable.createInfoItem. compareTo orders items by
 * company id, payment method, number of payments, corp and store, the same order as the table's
 * SQL.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

public class InstallmentItem 
    extends InfoItemBase
{
    private int internalCompanyId;// 社内クレジット会社ID
    private int paymentMethod;// 支払い区分
    private int numberOfPayments;// 分割払い回数

    public InstallmentItem() 
    {
        super();
    }

    /**
     * create with your keys.
     */
    InstallmentItem(int aInternalCompanyId, 
                    int aPaymentMethod, 
                    int aNumberOfPayments, 
                    long corporateId, 
                    int storeID) 
    {
        super();
        // Only the fields are set here, not the sub keys, so when this probe is the argument,
        // compareTo reads its fields as they stand.
        internalCompanyId = aInternalCompanyId;
        paymentMethod = aPaymentMethod;
        numberOfPayments = aNumberOfPayments;
        corpID = corporateId;
        this.storeID = storeID;
    }

    /**
     * getSubKey
     */
    @Override
    public Object getSubKey(int keyNumber) 
    {
        // Indexes 0 to 2 read the sub key array in the order company id, payment method, number of
        // payments; higher indexes give null.
        if (keyNumber < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
        switch (keyNumber) {
        case 0:
            return keyItems[0];
        case 1:
            return keyItems[1];
        case 2:
            return keyItems[2];
        default:
            return null;
        }
    }

    /**
     * @param internalCompanyId The internalCompanyId to set.
     */
    public void setInternalCompanyId(int internalCompanyId) 
    {
        this.internalCompanyId = internalCompanyId;
    }

    /**
     * @return Returns the internalCompanyId.
     */
    public int getInternalCompanyId() 
    {
        return internalCompanyId;
    }

    /**
     * @param paymentMethod The paymentMethod to set.
     */
    public void setPaymentMethod(int paymentMethod) 
    {
        this.paymentMethod = paymentMethod;
    }

    /**
     * @return Returns the paymentMethod.
     */
    public int getPaymentMethod() 
    {
        return paymentMethod;
    }

    /**
     * @param numberOfPayments The numberOfPayments to set.
     */
    public void setNumberOfPayments(int numberOfPayments) 
    {
        this.numberOfPayments = numberOfPayments;
    }

    /**
     * @return Returns the numberOfPayments.
     */
    public int getNumberOfPayments() 
    {
        return numberOfPayments;
    }

    /**
     * compareTo
     */
    @Override
    public int compareTo(Object obj) 
    {
        assert keyItems != null;
        if (obj == null) {
            return 1;
        }
        if (obj == this) {
            return 0;
        }
        
        InstallmentItem inst = (InstallmentItem)obj;
        
        if(inst.keyItems != null){ // take the other item's keys from its sub keys
        	// Each entry must be an Integer, as InstallmentTable.createInfoItem stores them, and
        	// the copy changes the other item's fields.
        	inst.internalCompanyId = ((Integer)inst.keyItems[0]).intValue();
        	inst.paymentMethod = ((Integer)inst.keyItems[1]).intValue();
        	inst.numberOfPayments = ((Integer)inst.keyItems[2]).intValue();
        }
        
        if (internalCompanyId == inst.internalCompanyId) {
            // The differences give the sign; for example, payment method 2 against 5 returns -3.
            int pm = paymentMethod - inst.paymentMethod;
            if (pm != 0) {
                return pm;
            }
            int np = numberOfPayments - inst.numberOfPayments;
            if (np != 0) {
                return np;
            }
            // Corp ids are longs, so they are compared rather than subtracted into an int.
            if (this.corpID < inst.corpID) {
                return -1;
            } else if (inst.corpID < this.corpID) {
                return 1;
            }
            int st = this.storeID - inst.storeID;
            if (st != 0) {
                return st;
            }
            return 0;
        }
        // Different company ids decide the order alone; for example, 3 against 7 gives -1 whatever
        // the other fields hold.
        if (internalCompanyId < inst.internalCompanyId) {
            return -1;
        }
        return 1;
    }
    
    
    public String toString(){
        StringBuffer sb = new StringBuffer(200);

        sb.append(internalCompanyId).append(",");
        sb.append(paymentMethod).append(",");
        sb.append(numberOfPayments).append(",");
        sb.append(corpID).append(",").append(storeID);

        return sb.toString();
    }

}
