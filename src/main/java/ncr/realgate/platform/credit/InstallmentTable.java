/*
 * Loads installment rows from PRM_CRE_Installment into InstallmentItem objects and scans them by
 * key. The base class runs getSql and passes each row to createInfoItem, which sets the corp,
 * store and three installment fields and then the matching sub keys. iterator wraps its five
 * arguments in a probe InstallmentItem for the base iterator.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class InstallmentTable 
    extends InfoTableBase
{

    public InstallmentTable() 
    {
        super();
    }

    /**
     * @return the InstallmentTable
     **/
    public static InstallmentTable getInstance(final StoreInfo si){
        return (InstallmentTable)si.table(InstallmentTable.class);
    }

    public Iterator iterator(int internalCompanyId, 
                             int aPaymentMethod, 
                             int aNumberOfPayments, 
                             long corporateId, 
                             int StoreId) 
    {
        checkValidity();
        return iterator(new InstallmentItem(internalCompanyId, aPaymentMethod, 
                                            aNumberOfPayments,corporateId , StoreId));
    }

    @Override
    protected String getSql() 
    {
        // No column uses nvl, so a null numeric column reads as 0 through getInt. The order by
        // matches InstallmentItem.compareTo.
        return "select InternalCompanyId,\tPaymentMethod,\tNumOfPayments,\tCorpID,\tStoreID " +
        "from\tPRM_CRE_Installment " +
        "order\tby InternalCompanyId, PaymentMethod, NumOfPayments,\tCorpID, StoreID";
    }

    /*
     * (非 Javadoc)
     * @see ncr.realgate.platform.sinfo.InfoTableBase#createInfoItem(ncr.realgate.platform.AppContext,
     * java.sql.ResultSet, ncr.realgate.platform.sinfo.InfoItemBase)
     */
    @Override
    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item)
        throws SQLException 
    {
        item.setCorporateID(rs.getLong(4));
        item.setStoreID(rs.getInt(5));
        
        InstallmentItem inst = (InstallmentItem)item;
        inst.setInternalCompanyId(rs.getInt(1));
        inst.setPaymentMethod(rs.getInt(2));
        inst.setNumberOfPayments(rs.getInt(3));
        // Sub keys are built after the setters, in the order InstallmentItem.getSubKey and
        // compareTo read them. They are Integers because compareTo casts each one.
        item.setSubKeys(new Object[]{new Integer(inst.getInternalCompanyId()), new Integer(
                                                                                           inst.getPaymentMethod()), new Integer(inst.getNumberOfPayments())});
    }

}
