/*
 * Loads the check-digit rules from PRM_CRE_Cdv, ordered by CDV code to match CdvItem.compareTo,
 * and looks them up by code. createInfoItem maps each row onto a CdvItem without setting sub-keys
 * or store scope.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class CdvTable extends InfoTableBase {

	public static CdvTable getInstance(StoreInfo si)
	{
		return (CdvTable)si.table(CdvTable.class);
	}

	/**
	 * Checks validity first, then looks up with a code-only probe and casts the result to CdvItem.
	 */
	public CdvItem findBy(int code) {
                checkValidity();
		return (CdvItem)findBy(new CdvItem(code));
	}

	public Iterator iterator(int code) {
                checkValidity();
		return iterator(new CdvItem(code));
	}

	/**
	 * Numeric nulls become 0, the weight is trimmed, and rows are sorted by code alone.
	 */
	protected String getSql() {
		return "select CdvCode,"
			+ "	nvl(CdvPosition,0),"
			+ "	nvl(CheckKind,0),"
			+ "	nvl(Modulus,0),"
			+ "	nvl(Method,0),"
			+ "	nvl(Skip,0),"
			+ "	trim(nvl(Weight,''))"
			+ " from"
			+ "	PRM_CRE_Cdv"
			+ " order"
			+ "	by CdvCode";
	}

	/**
	 * Columns 1 to 7 map one-to-one onto the setters, in select order.
	 */
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		CdvItem cdv = (CdvItem)item;
		
		cdv.setCdvCode(rs.getInt(1));
		cdv.setCdvPosition(rs.getInt(2));
		cdv.setCheckKind(rs.getInt(3));
		cdv.setModulus(rs.getInt(4));
		cdv.setMethod(rs.getInt(5));
		cdv.setSkip(rs.getInt(6));
		cdv.setWeight(rs.getString(7));
	}
}
