/*
 * Loads credit settings from PRM_CRE_Info into one CreditInfoItem per row and scans them by key.
 * The base class runs getSql and hands each row to createInfoItem, which fills the item and sets
 * its sub keys to sampling code and credit kind. iterator builds a probe item from its four keys
 * and passes it to the base iterator. getInstance fetches the table held by a StoreInfo.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class CreditInfoTable
    extends InfoTableBase
{

	public CreditInfoTable() {
    }	

    public static CreditInfoTable getInstance(final StoreInfo si) 
    {
        return (CreditInfoTable)si.table(CreditInfoTable.class);
    };

    public Iterator iterator(
                             int samplingcode, int kind, long corpID, int storeID) 
    {
        // Every public query in these tables runs the base validity check before touching the
        // loaded items.
        checkValidity();
        return this.iterator(
                             new CreditInfoItem(samplingcode, kind, corpID, storeID));
    };

    @Override protected String getSql() 
    {
        // Nullable columns come back as -1, and InternalCompanyId falls back to CrCompanyID, so a
        // row with no internal id and company 12 reads as 12. The select order fixes the indexes
        // used in createInfoItem.
        return "select SamplingCode, \tCrKind, \tCorpID, \tStoreID, \tnvl(Jis1SamplingCode, -1), " +
		"\tnvl(Jis2SamplingCode, -1), \tnvl(CardNumDigits, -1), " +
		"\tnvl(ExpEmbsType, -1), \tnvl(CdvCode, -1), \tnvl(CrCompanyID, -1), " +
		"\tnvl(InternalCompanyID, nvl(CrCompanyID, -1)) " +
		"from\tPRM_CRE_Info " +
		"order\tby SamplingCode, CrKind, CorpID, StoreID";
    }

    @Override
    protected void createInfoItem(AppContext env, 
                                  ResultSet rs, 
                                  InfoItemBase item) throws SQLException 
                                                            {
        item.setCorporateID(rs.getLong(3));
        item.setStoreID(rs.getInt(4));
        
        CreditInfoItem info = (CreditInfoItem)item;
        
        info.setSamplingCode(rs.getInt(1));
        info.setCreditKind(rs.getInt(2));
        info.setJis1SamplingCode(rs.getInt(5));
        info.setJis2SamplingCode(rs.getInt(6));
        info.setCardNumberDigits(rs.getInt(7));
        info.setExpireDateType(rs.getInt(8));
        info.setCdvCode(rs.getInt(9));
        info.setCreditCompanyId(rs.getInt(10));
        info.setInternalCompanyId(rs.getInt(11));
        item.setSubKeys(new Object[]{new Integer(info.getSamplingCode()), new Integer(
                                                                                      info.getCreditKind())});
    };

}
