/*
 * Holds one payment method row, keyed by internal company ID and payment method and scoped to a
 * corporation and store, with its cafisPaymentMethod, minimum amount and names. The table code
 * fills it, sets its sub-keys, and orders items through compareTo. getSubKey reads the first two
 * keys from keyItems rather than from the fields, so those keys must be set before the item is
 * sorted or searched.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Payment Table
 */
public class PaymentItem extends InfoItemBase {
    int internalCompanyId;
    int paymentMethod;
    int cafisPaymentMethod;
    long minimumAmount;
    String name;
    String alternateName;

    /**
     * Constructor for reflex array creation
     */
    public PaymentItem() {
    }

    /**
     * Constructor for list searching
     */
    PaymentItem(int company, int payment, long corp, int store) {
        // Fills only the four fields that compareTo reads from this side; the other fields keep
        // their defaults of 0 and null.
        internalCompanyId = company;
        paymentMethod = payment;
        corpID = corp;
        storeID = store;
    }

    /**
     * for binary search and sort
     */
    public Object getSubKey(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
        switch (index) {
        case 0:
            return keyItems[0]; // Integer
        case 1:
            return keyItems[1]; // Integer
        case 2:
            return new Integer(cafisPaymentMethod);
        case 3:
            return new Long(minimumAmount);
        default:
            return null;
        }
    }

    public void setInternalCompanyId(int newid) {
        internalCompanyId = newid;
    }

    public int getInternalCompanyId() {
        return internalCompanyId;
    }

    public void setPaymentMethod(int newmethod) {
        paymentMethod = newmethod;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setCafisPaymentMethod(int newmethod) {
        cafisPaymentMethod = newmethod;
    }

    public int getCafisPaymentMethod() {
        return cafisPaymentMethod;
    }

    public void setMinimumAmount(long newamount) {
        minimumAmount = newamount;
    }

    public long getMinimumAmount() {
        return minimumAmount;
    }

    public void setName(String newname) {
        name = newname;
    }

    public String getName() {
        return name;
    }

    public void setAlternateName(String newname) {
        alternateName = newname;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public int compareTo(Object o) {
        assert keyItems != null;
        InfoItemBase ib;
        int pm;
        int st;

        if (o == null) {
            return (1);
        }
        if (o == this) {
            return (0);
        }

        ib = (InfoItemBase) o;

        // Orders by company ID, then payment method, then corporation ID, then store ID. The other
        // item's company and method come from its sub-keys 0 and 1, and its corporation and store
        // from its getters. Example: company 3 method 5 compared with company 3 method 2 gives 5 -
        // 2 = 3, which is positive, so this item sorts after.
        if (internalCompanyId == ((Integer) ib.getSubKey(0)).intValue()) {
            pm = paymentMethod - ((Integer) ib.getSubKey(1)).intValue();
            if (pm != 0) {
                return (pm);
            }
            // Corporation IDs are longs, so they are compared with < rather than subtracted,
            // because the difference would not fit the int return value without a cast.
            if (corpID < ib.getCorporateID()) {
                return (-1);
            }
            if (ib.getCorporateID() < corpID) {
                return (1);
            }
            st = storeID - ib.getStoreID();
            if (st != 0) {
                return (st);
            }
        } else {
            // internal company ID unmatch
            if (internalCompanyId < ((Integer) ib.getSubKey(0)).intValue()) {
                return (-1);
            }
            return (1);
        }
        return (0);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append(internalCompanyId).append(",");
        sb.append(paymentMethod).append(",");
        sb.append(corpID).append(",").append(storeID).append(",");
        sb.append(cafisPaymentMethod).append(",").append(minimumAmount);
        sb.append(",").append(name).append(",").append(alternateName);
        return sb.toString();
    }

}
