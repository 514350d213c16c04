/*
 * Loads the calendar rows for one date from MST_CAL_BizDay into CalendarItem objects keyed by
 * corporate ID, store ID and a Calendar, then serves lookups through InfoTableBase. The shared
 * instance comes from StoreInfo by class. Lookups accept either a Calendar or epoch milliseconds,
 * and milliseconds are converted with Calendar.getInstance in the default time zone.
 */
package ncr.realgate.platform.sinfo;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

/** Calendar table in store info.
 */
public class CalendarTable extends InfoTableBase {
	public CalendarItem getCalendar(long corpID, int storeID, Calendar date) {
		return (CalendarItem)findBy(corpID, storeID, date, null);
	}
	
	public static CalendarTable getInstance(StoreInfo si) {
		CalendarTable t = (CalendarTable)si.table
			(calendarTableClass != null ? calendarTableClass : (calendarTableClass = classForName("ncr.realgate.platform.sinfo.CalendarTable")));
		return t;
	}
	
	static Class calendarTableClass;
	
	public CalendarItem getCalendar(long corpID, int storeID, long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		return getCalendar(corpID, storeID, cal);
	}
	
	public Iterator	calendarIterator(long corpID, int storeID, Calendar date) {
		return iterator(corpID, storeID, date, null);
	}
	
	public Iterator	calendarIterator(long corpID, int storeID, long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		return calendarIterator(corpID, storeID, cal);
	}
	
	protected String getSql() {
		return "select DISTINCT CorpID, StoreID, CalDate, NonBizDay"
			 +" from MST_CAL_BizDay where CalDate = ? order by CorpID, StoreID, CalDate ASC";
	}
	/**
	 * The single placeholder in getSql is bound to the load date, so only that day's rows are
	 * loaded.
	 */
	protected void setupStatement(PreparedStatement stm, AppContext env, Date today) throws SQLException {
		stm.setDate(1, today);
	}
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		item.setCorporateID(rs.getLong(1));
		item.setStoreID(rs.getInt(2));
		CalendarItem	ci = (CalendarItem)item;
		ci.time = rs.getDate(3).getTime();
		ci.nonBizDay = rs.getBoolean(4);
		Calendar	cal = Calendar.getInstance();
		cal.setTimeInMillis(ci.time);
		// The sub keys are the row's date as a Calendar, which CalendarItem.compareKey orders by
		// milliseconds, and the autoboxed non-business-day flag.
		item.setSubKeys(new Object[] {cal, ci.nonBizDay});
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
