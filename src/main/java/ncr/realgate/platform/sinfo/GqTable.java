/*
 * Loads the GQ code parameter table into GqItem objects keyed only by GQ code. The rows carry no
 * corporate or store column, so items keep the -1 IDs set by GqItem's constructor. findBy(int) and
 * iterator(int) search with the same -1 values after checkValidity. getInstance takes the shared
 * instance from StoreInfo by a lazily cached Class.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

/** GQ table in store info.
 */
public class GqTable extends InfoTableBase {
	public static GqTable getInstance(StoreInfo si) {
		GqTable t = (GqTable)si.table
			(gqTableClass != null ? gqTableClass : (gqTableClass = classForName("ncr.realgate.platform.sinfo.GqTable")));
		return t;
	}
	
	public GqItem findBy(int code) {
		checkValidity();
		return (GqItem)findBy(-1L, -1, new Object[] {new Integer(code)}, null);
	}
	
	public Iterator iterator(int code) {
		checkValidity();
		return iterator(-1L, -1, new Object[] {new Integer(code)}, null);
	}
	
	static Class gqTableClass;
	
	protected String getSql() {
		// nvl substitutes 0 or an empty string for null columns, and trim removes surrounding
		// spaces from the two name columns; rows come back ordered by GQ.
		return "select GQ,"
			 +"\tnvl(ReceivedOrYet, 0),"
			 +"\tnvl(CashOrCr, 0),"
			 +"\tnvl(SalesRefundKind, 0),"
			 +"\tnvl(TxKind, 0),"
			 +"\tnvl(CrKind, 0),"
			 +"\ttrim(nvl(Name, '')),"
			 +"\ttrim(nvl(AltName, ''))"
			 +" from"
			 +"\tPRM_IRT_GQcode order"
			 +"\tby GQ";
	}

	/**
	 * Columns are read by position, so their order must match the select list in getSql.
	 */
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		GqItem gq = (GqItem)item;
		gq.gqCode = rs.getInt(1);
		gq.receivedOrYet = rs.getInt(2);
		gq.cashOrCredit = rs.getInt(3);
		gq.salesRefundKind = rs.getInt(4);
		gq.transactionKind = rs.getInt(5);
		gq.creditKind = rs.getInt(6);
		gq.name = rs.getString(7);
		gq.alternateName = rs.getString(8);
		// The sub key array holds just the GQ code as an Integer, which matches the one-element
		// key that findBy(int) and iterator(int) build.
		item.setSubKeys(new Object[] {new Integer(gq.gqCode)});
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
		    throw (NoClassDefFoundError)
		    	new NoClassDefFoundError().initCause(e);
		}
	}
}
