package ncr.realgate.platform.sinfo;

import java.util.Calendar;

/** Data holder of calendar data in store info.
 */
public class CalendarItem extends InfoItemBase {
	protected long	time;
	protected boolean	nonBizDay;
	/** The calendar date of this item.
	 */
	public Calendar getDate() {
		// Returns a copy so callers cannot change the stored key.
		return (Calendar)((Calendar)keyItems[0]).clone();
	}
	
	/** The calendar date of this item in milliseconds.
	 */
	public long getTime() { return time; }
	/** False if this day is a business day, true otherwise.
	 */
	public boolean	isNonBusinessDay() { return nonBizDay; }
	
	/**
	 * Keys compare by instant, so calendars in different time zones at the same moment are equal.
	 */
	protected int compareKey(Object k1, Object k2) {
		Calendar c1 = (Calendar)k1;
		Calendar c2 = (Calendar)k2;
		long	l1 = c1.getTimeInMillis(), l2 = c2.getTimeInMillis();
		if(l1 > l2) return 1;
		if(l1 < l2) return -1;
		return 0;
	}
}
