/*
 * Keeps only corporation 0 with the given date, without querying the database for corporations.
 */
package ncr.realgate.platform.sinfo;

import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;

public class StoreInfoImplNoDB extends StoreInfoImpl {
	protected void setupCorps(AppContext env, Calendar cal) throws DbException {
		corpCalendar.clear();
		corpCalendar.put(new Long(0), cal);
	}
}
