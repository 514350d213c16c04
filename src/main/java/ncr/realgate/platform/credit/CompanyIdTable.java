/*
 * Loads company naming rows from PRM_CRE_CompanyId and finds a company for a given corporation and
 * store, falling back to shared entries. Each row becomes a CompanyIdItem whose only sub-key is
 * the company ID. Lookups pass that key, together with corporate and store IDs, to the base
 * class's findBy and iterator.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class CompanyIdTable extends InfoTableBase {

	public static CompanyIdTable getInstance(StoreInfo si)
	{
		return (CompanyIdTable)si.table(CompanyIdTable.class);
	}

	/** 店舗、企業共通(9999)、全企業(9999999999)の順に探す。 */
	public CompanyIdItem getCompanyIdItem(int company, long corp, int store) {
                // Tries four scopes in turn and keeps the first hit: the exact corporation and
                // store, then the corporation with the common store ID, then the common
                // corporation with the given store, and finally both common IDs. Null comes back
                // only when all four lookups return null.
                checkValidity();

		CompanyIdItem id = (CompanyIdItem)
		    findBy(corp, store, new Object[] { new Integer(company) }, null);
		
		if (id == null) {
		    id = (CompanyIdItem)
			findBy(corp, StoreInfo.COMMON_STOREID, new Object[] { new Integer(company) }, null);
		}

		if (id == null) {
		    id = (CompanyIdItem)
			findBy(StoreInfo.COMMON_CORPID, store, new Object[] { new Integer(company) }, null);
		}

		if (id == null) {
		    id = (CompanyIdItem)
			findBy(StoreInfo.COMMON_CORPID, StoreInfo.COMMON_STOREID, new Object[] { new Integer(company) }, null);
		}

		return id;
	}

	/**
	 * Iterates entries for the company within a single corporate and store scope, with no
	 * fallback.
	 */
	public Iterator iterator(int company, long corp, int store) {
                checkValidity();
		return iterator(corp, store, new Object[] { new Integer(company) }, null);
	}

	/**
	 * A null inward code becomes a fixed run of blanks, and both names are trimmed. Rows are
	 * sorted by company, corporate ID and store ID, matching CompanyIdItem.compareTo.
	 */
	protected String getSql() {
		return "select InternalCompanyId,"
			+ "	CorpID,"
			+ "	StoreID,"
			+ "	nvl(InwardCompanyCode,'       '),"
			+ "	nvl(MtCrCompanyCode,0),"
			+ "	trim(nvl(Name,'')),"
			+ "	trim(nvl(AltName,'')),"
			+ "	nvl(ClosingDate,0)"
			+ " from"
			+ "	PRM_CRE_CompanyId"
			+ " order"
			+ "	by InternalCompanyId, CorpID, StoreID";
	}

	/**
	 * Sets the scope from columns 2 and 3 before the item fields; the single sub-key is the
	 * company ID read from column 1.
	 */
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		item.setCorporateID(rs.getLong(2));
		item.setStoreID(rs.getInt(3));

		CompanyIdItem id = (CompanyIdItem)item;
		
		id.setInternalCompanyId(rs.getInt(1));
		id.setInwardCode(rs.getString(4));
		id.setMtCompanyCode(rs.getInt(5));
		id.setName(rs.getString(6));
		id.setAlternateName(rs.getString(7));
		id.setClosingDate(rs.getInt(8));

		item.setSubKeys(new Object[]{ new Integer(id.getInternalCompanyId()) });
	}
}
