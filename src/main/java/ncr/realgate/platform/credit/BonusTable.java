/*
 * Loads the bonus schedule from PRM_CRE_Bonus into BonusItem objects and offers lookups over them.
 * getSql supplies the query, sorted by company, payment method, corporate ID and store ID to match
 * BonusItem.compareTo, and createInfoItem copies each row into an item and sets its two sub-keys.
 * Callers get the shared table through getInstance and then iterate with a four-part key.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class BonusTable extends InfoTableBase {

	/**
	 * Fetches the table registered under this class in the given store info; the cast assumes that
	 * entry is a BonusTable.
	 */
	public static BonusTable getInstance(StoreInfo si)
	{
		return (BonusTable)si.table(BonusTable.class);
	}

	/**
	 * Checks validity first, then iterates from a probe item holding the company, payment method,
	 * corporate ID and store ID.
	 */
	public Iterator iterator(int company, int payment, long corp, int store) {
                checkValidity();
		return iterator(new BonusItem(company, payment, corp, store));
	}

	/**
	 * Null schedule columns come back as 0, so every item field holds a number. The column order
	 * here fixes the indexes that createInfoItem reads.
	 */
	protected String getSql() {
		return "select InternalCompanyId,"
			+ "	PaymentMethod,"
			+ "	CorpID,"
			+ "	StoreID,"
			+ "	nvl(BonusTimes,0),"
			+ "	nvl(Period1BeginDate,0),"
			+ "	nvl(Period1EndDate,0),"
			+ "	nvl(PaymentMonth1,0),"
			+ "	nvl(PaymentMonth1Count,0),"
			+ "	nvl(Period2BeginDate,0),"
			+ "	nvl(Period2EndDate,0),"
			+ "	nvl(PaymentMonth2,0),"
			+ "	nvl(PaymentMonth2Count,0)"
			+ " from"
			+ "	PRM_CRE_Bonus"
			+ " order"
			+ "	by InternalCompanyId, PaymentMethod, CorpID, StoreID";
	}

	/**
	 * Reads columns by index: 1 is the company, 2 the payment method, 3 the corporate ID, 4 the
	 * store ID, and 5 to 13 the schedule in field order. Sub-keys are set last from the stored
	 * values, company then payment, which is the order getSubKey and compareTo read them.
	 */
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		item.setCorporateID(rs.getLong(3));
		item.setStoreID(rs.getInt(4));

		BonusItem bns = (BonusItem)item;

		bns.setInternalCompanyId(rs.getInt(1));
		bns.setPaymentMethod(rs.getInt(2));
		bns.setBonusTimes(rs.getInt(5));
		bns.setPeriod1BeginDate(rs.getInt(6));
		bns.setPeriod1EndDate(rs.getInt(7));
		bns.setPaymentMonth1(rs.getInt(8));
		bns.setPaymentMonth1Count(rs.getInt(9));
		bns.setPeriod2BeginDate(rs.getInt(10));
		bns.setPeriod2EndDate(rs.getInt(11));
		bns.setPaymentMonth2(rs.getInt(12));
		bns.setPaymentMonth2Count(rs.getInt(13));

		item.setSubKeys(new Object[]{
			new Integer(bns.getInternalCompanyId()),
			new Integer(bns.getPaymentMethod())
			});
	}
}
