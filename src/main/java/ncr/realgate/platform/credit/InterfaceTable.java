/*
 * Loads credit interface limits from PRM_CRE_Interface into InterfaceItem objects keyed by
 * internal company id under a corp and store. The base class runs getSql and hands each row to
 * createInfoItem, which copies the fourteen columns and sets the company id as the only sub key.
 * getInterfaceItem resolves one item with the same four-step widening of corp and store as
 * DebitTable.getDebitItem, keeping the company id fixed. iterator scans only the exact corp and
 * store given.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class InterfaceTable 
    extends InfoTableBase
{

    public InterfaceTable() 
    {
        super();
    }

    /**
     * @return the InterfaceTable
     **/
    public static InterfaceTable getInstance(final StoreInfo si){
        return (InterfaceTable)si.table(InterfaceTable.class);
    }

    /**
     * @param  internalCompanyId
     * @param  corpID
     * @param  storeID
     * @return InterfaceItem
     */

    public InterfaceItem getInterfaceItem(int internalCompanyId, long corpID, int storeID)
    {
        checkValidity();
        // For company 7, corp 100 and store 5 the lookups are (100, 5), (100, common), (common, 5)
        // and (common, common), each with sub key 7; the first match wins.
        InterfaceItem ii = (InterfaceItem)findBy(corpID, storeID, 
                                                 new Object[] {new Integer(internalCompanyId)}, null);
        if (ii == null) {
            ii = (InterfaceItem)findBy(corpID, StoreInfo.COMMON_STOREID, 
                                       new Object[] {new Integer(internalCompanyId)}, null);
        }
        if (ii == null) {
            ii = (InterfaceItem)findBy(StoreInfo.COMMON_CORPID, storeID, 
                                       new Object[] {new Integer(internalCompanyId)}, null);
        }
        if (ii == null) {
            ii = (InterfaceItem)findBy(StoreInfo.COMMON_CORPID, StoreInfo.COMMON_STOREID, 
                                       new Object[] {new Integer(internalCompanyId)}, null);
        }
        // Null when the company id has no entry at any of the four levels.
        return ii;
    }

    /**
     * @param  internalCompanyId
     * @param  corpID
     * @param  storeId
     * @return Iterator
     */

    public Iterator iterator(int internalCompanyId, long corpID, int storeId)
    {
        checkValidity();
        // There is no fallback here: only items under this exact corp and store are scanned.
        return iterator(corpID, storeId, new Object[] {new Integer(internalCompanyId)}, null);
    }

    /**
     * (非 Javadoc)
     * @see ncr.realgate.platform.sinfo.InfoTableBase#getSql()
     */
    @Override
    protected String getSql() 
    {
        // Null numeric columns become 0 and null replacement items become seven spaces. Columns 1
        // to 14 match the indexes in createInfoItem, and the order by follows
        // InterfaceItem.compareTo.
        return "select InternalCompanyId,\tCorpID,\tStoreID,\tnvl(NqcComovementKind,0)," +
        "\tnvl(PcaComovementKind,0),\tnvl(TxTotalLimit,0),\tnvl(Cashability1Limit,0),\tnvl(Cashability2Limit,0)," +
        "\tnvl(CfsTxTotalRepItem,'       '),\tnvl(CfsTxTotalLimit,0),\tnvl(CfsCashability1RepItem,'       ')," +
        "\tnvl(CfsCashability1Limit,0),\tnvl(CfsCashability2RepItem,'       '),\tnvl(CfsCashability2Limit,0)" +
        " from\tPRM_CRE_Interface"+
        " order\tby InternalCompanyId, CorpID, StoreID";
        
    }

    /*
     * (非 Javadoc)
     * @see ncr.realgate.platform.sinfo.InfoTableBase#createInfoItem(ncr.realgate.platform.AppContext,
     * java.sql.ResultSet, ncr.realgate.platform.sinfo.InfoItemBase)
     */
    @Override
    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException 
    {
      item.setCorporateID(rs.getLong(2));
      item.setStoreID(rs.getInt(3));
      
      InterfaceItem itf = (InterfaceItem)item;
      itf.setInternalCompanyId(rs.getInt(1));
      itf.setNqcComovementKind(rs.getInt(4));
      itf.setPcaComovementKind(rs.getInt(5));
	  itf.setTxTotalLimit(rs.getLong(6));
      itf.setCashability1Limit(rs.getLong(7));
      itf.setCashability2Limit(rs.getLong(8));
      itf.setCfsTxTotalRepItem(rs.getString(9));
      itf.setCfsTxTotalLimit(rs.getLong(10));
      itf.setCfsCashability1RepItem(rs.getString(11));
      itf.setCfsCashability1Limit(rs.getLong(12));
      itf.setCfsCashability2RepItem(rs.getString(13));
      itf.setCfsCashability2Limit(rs.getLong(14));
      // This must be a single Integer, since InterfaceItem.compareTo casts getSubKey(0) to
      // Integer.
      item.setSubKeys(new Object[]{new Integer(itf.getInternalCompanyId())});
    }

}
