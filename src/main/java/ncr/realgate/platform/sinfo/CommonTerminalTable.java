/*
 * TerminalTable variant whose query reads the MST_TRM_Info rows whose begin and end dates bracket
 * the bound date, and selects a constant 0 as the sixth column. getInstance fetches the shared
 * instance from StoreInfo, resolving the Class once and caching it in a static field. A missing
 * class surfaces as NoClassDefFoundError.
 */
package ncr.realgate.platform.sinfo;

import ncr.realgate.platform.StoreInfo;

/** Terminal table in store info.
 */
public class CommonTerminalTable extends TerminalTable {
	public static TerminalTable getInstance(StoreInfo si) {
		TerminalTable t = (TerminalTable)si.table
			(commonTerminalTableClass != null ? commonTerminalTableClass : (commonTerminalTableClass = classForName("ncr.realgate.platform.sinfo.CommonTerminalTable")));
		return t;
	}
	
	static Class commonTerminalTableClass;
	
	protected String getSql() {
		return "select DISTINCT CorpID, StoreID, TermID, TermBeginDate, TermType, 0"
			 +" from MST_TRM_Info where TermBeginDate <= ? and TermEndDate >= ? order by CorpID, StoreID, TermID, TermBeginDate ASC";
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
