/*
 * Holds one row of the MST_CAL_BIZDAY table, keyed by corporation ID, store ID and calendar date,
 * together with 24 further columns, nine of them with an ly prefix that are read and written next
 * to their plain counterparts. A find method loads the row through a caller-supplied connection
 * and records whether it existed. Update then issues an INSERT or an UPDATE according to that
 * record, so a find call should come first. Both dates are kept as epoch milliseconds and turned
 * into Calendar objects only on request. Each method closes its statements before returning, while
 * the connection and its transaction stay with the caller.
 */
package ncr.realgate.table;

import java.util.Calendar;

public class CalBizDay {
	
	public CalBizDay()	{
	}
	
	/**
	 * True when the last findBy or findForUpdateBy matched no row, and update reads it to pick
	 * INSERT over UPDATE. It starts false, so calling update on an object that no find has touched
	 * runs the UPDATE, which changes a row only if the current key fields already exist in the
	 * table.
	 */
	private boolean	newRecord;
	
	//FieldSetterBegin
	/**
	 * Set corporateID
	 */
	public void setCorporateID( long newcorporateID )	
	{
		corporateID = newcorporateID;
	}
	/**
	 * Get CorporateID
	 */
	public long getCorporateID(  )	
	{
		return corporateID;
	}
	/**
	 * Set storeID
	 */
	public void setStoreID( int newstoreID )	
	{
		storeID = newstoreID;
	}
	/**
	 * Get storeID
	 */
	public int getStoreID(  )	
	{
		return storeID;
	}
	/**
	 * Set calDate
	 */
	public void setCalDate( java.sql.Date newcalDate ) {
		// Only the epoch milliseconds are kept, and getCalDate rebuilds its Calendar from them on
		// demand. A null argument throws NullPointerException from getTime.
		calDateTime	= newcalDate.getTime();
	}
	/**
	 * Get calDate
	 */
	public long getCalDateTime() {
		// Raw milliseconds, the same value that update and remove bind as CALDATE through new
		// java.sql.Date.
		return calDateTime;
	}
	/**
	 * Get calendar  calDate
	 */
	public Calendar getCalDate() {
		// Built from calDateTime on the first call, and again whenever calDateTime has changed.
		if(calDate == null || calDate.getTimeInMillis() != calDateTime) {
			calDate	= Calendar.getInstance();
			calDate.setTimeInMillis(calDateTime);
		}
		// Returns a clone so a caller that moves the Calendar cannot change the cache or make it
		// drift from calDateTime. Calendar.getInstance gives the instance the JVM default time
		// zone and locale.
		return (Calendar) calDate.clone();
	}
	/**
	 * Set dowCode
	 */
	public void setDowCode( int newdowCode )	
	{
		dowCode = newdowCode;
	}
	/**
	 * Get dowCode
	 */
	public int getDowCode(  )	
	{
		return dowCode;
	}
	/**
	 * Set accumBizDays
	 */
	public void setAccumBizDays( int newaccumBizDays )	
	{
		accumBizDays = newaccumBizDays;
	}
	/**
	 * Get accumBizDays
	 */
	public int getAccumBizDays(  )	
	{
		return accumBizDays;
	}
	/**
	 * Set accumnonBizDays
	 */
	public void setAccumnonBizDays( int newaccumnonBizDays )	
	{
		accumnonBizDays = newaccumnonBizDays;
	}
	/**
	 * Get accumnonBizDays
	 */
	public int getAccumnonBizDays(  )	
	{
		return accumnonBizDays;
	}
	/**
	 * Set accumholiDays
	 */
	public void setAccumholiDays( int newaccumholiDays )	
	{
		accumholiDays = newaccumholiDays;
	}
	/**
	 * Get accumholiDays
	 */
	public int getAccumholiDays(  )	
	{
		return accumholiDays;
	}
	/**
	 * Set holiday
	 */
	public void setHoliday( int newholiday )	
	{
		holiday = newholiday;
	}
	/**
	 * Get holiday
	 */
	public int getHoliday(  )	
	{
		return holiday;
	}
	/**
	 * Set nonBizDay
	 */
	public void setNonBizDay( int newnonBizDay )	
	{
		nonBizDay = newnonBizDay;
	}
	/**
	 * Get nonBizDay
	 */
	public int getNonBizDay(  )	
	{
		return nonBizDay;
	}
	/**
	 * Set weeklyprocess
	 */
	public void setWeeklyprocess( int newweeklyprocess )	
	{
		weeklyprocess = newweeklyprocess;
	}
	/**
	 * Get weeklyprocess
	 */
	public int getWeeklyprocess(  )	
	{
		return weeklyprocess;
	}
	/**
	 * Set midmonthprocess
	 */
	public void setMidmonthprocess( int newmidmonthprocess )	
	{
		midmonthprocess = newmidmonthprocess;
	}
	/**
	 * Get midmonthprocess
	 */
	public int getMidmonthprocess(  )	
	{
		return midmonthprocess;
	}
	/**
	 * Set monthEndprocess
	 */
	public void setMonthEndprocess( int newmonthEndprocess )	
	{
		monthEndprocess = newmonthEndprocess;
	}
	/**
	 * Get monthEndprocess
	 */
	public int getMonthEndprocess(  )	
	{
		return monthEndprocess;
	}
	/**
	 * Set closingprocess
	 */
	public void setClosingprocess( int newclosingprocess )	
	{
		closingprocess = newclosingprocess;
	}
	/**
	 * Get closingprocess
	 */
	public int getClosingprocess(  )	
	{
		return closingprocess;
	}
	/**
	 * Set periodEndprocess
	 */
	public void setPeriodEndprocess( int newperiodEndprocess )	
	{
		periodEndprocess = newperiodEndprocess;
	}
	/**
	 * Get periodEndprocess
	 */
	public int getPeriodEndprocess(  )	
	{
		return periodEndprocess;
	}
	/**
	 * Set hostclosingFlag
	 */
	public void setHostclosingFlag( int newhostclosingFlag )	
	{
		hostclosingFlag = newhostclosingFlag;
	}
	/**
	 * Get hostclosingFlag
	 */
	public int getHostclosingFlag(  )	
	{
		return hostclosingFlag;
	}
	/**
	 * Set weatherCode1
	 */
	public void setWeatherCode1( int newweatherCode1 )	
	{
		weatherCode1 = newweatherCode1;
	}
	/**
	 * Get weatherCode1
	 */
	public int getWeatherCode1(  )	
	{
		return weatherCode1;
	}
	/**
	 * Set conjunction1
	 */
	public void setConjunction1( int newconjunction1 )	
	{
		conjunction1 = newconjunction1;
	}
	/**
	 * Get conjunction1
	 */
	public int getConjunction1(  )	
	{
		return conjunction1;
	}
	/**
	 * Set weatherCode2
	 */
	public void setWeatherCode2( int newweatherCode2 )	
	{
		weatherCode2 = newweatherCode2;
	}
	/**
	 * Get weatherCode2
	 */
	public int getWeatherCode2(  )	
	{
		return weatherCode2;
	}
	/**
	 * Set lyCalDate
	 */
	public void setLyCalDate( java.sql.Date newlyCalDate ) {
		// Stored as milliseconds like setCalDate, and bound as LYCALDATE by update.
		lyCalDateTime	= newlyCalDate.getTime();
	}
	/**
	 * Get lyCalDate
	 */
	public long getLyCalDateTime() {
		return lyCalDateTime;
	}
	/**
	 * Get calendar  lyCalDate
	 */
	public Calendar getLyCalDate() {
		// Same caching as getCalDate, built from lyCalDateTime.
		if(lyCalDate == null || lyCalDate.getTimeInMillis() != lyCalDateTime) {
			lyCalDate	= Calendar.getInstance();
			lyCalDate.setTimeInMillis(lyCalDateTime);
		}
		// A clone, for the same reason as in getCalDate.
		return (Calendar) lyCalDate.clone();
	}
	/**
	 * Set LyDowCode
	 */
	public void setLyDowCode( int newlyDowCode )	
	{
		lyDowCode = newlyDowCode;
	}
	/**
	 * Get lyDowCode
	 */
	public int getLyDowCode(  )	
	{
		return lyDowCode;
	}
	/**
	 * Set LyAccumBizDays
	 */
	public void setLyAccumBizDays( int newlyAccumBizDays )	
	{
		lyAccumBizDays = newlyAccumBizDays;
	}
	/**
	 * Get lyAccumBizDays
	 */
	public int getLyAccumBizDays(  )	
	{
		return lyAccumBizDays;
	}
	/**
	 * Set LyAccumnonBizDays
	 */
	public void setLyAccumnonBizDays( int newlyAccumnonBizDays )	
	{
		lyAccumnonBizDays = newlyAccumnonBizDays;
	}
	/**
	 * Get lyAccumnonBizDays
	 */
	public int getLyAccumnonBizDays(  )	
	{
		return lyAccumnonBizDays;
	}
	/**
	 * Set LyHoliday
	 */
	public void setLyHoliday( int newlyHoliday )	
	{
		lyHoliday = newlyHoliday;
	}
	/**
	 * Get lyHoliday
	 */
	public int getLyHoliday(  )	
	{
		return lyHoliday;
	}
	/**
	 * Set LyNonBizDay
	 */
	public void setLyNonBizDay( int newlyNonBizDay )	
	{
		lyNonBizDay = newlyNonBizDay;
	}
	/**
	 * Get lyNonBizDay
	 */
	public int getLyNonBizDay(  )	
	{
		return lyNonBizDay;
	}
	/**
	 * Set LyWeather1
	 */
	public void setLyWeather1( int newlyWeather1 )	
	{
		lyWeather1 = newlyWeather1;
	}
	/**
	 * Get lyWeather1
	 */
	public int getLyWeather1(  )	
	{
		return lyWeather1;
	}
	/**
	 * Set LyConjunction1
	 */
	public void setLyConjunction1( int newlyConjunction1 )	
	{
		lyConjunction1 = newlyConjunction1;
	}
	/**
	 * Get lyConjunction1
	 */
	public int getLyConjunction1(  )	
	{
		return lyConjunction1;
	}
	/**
	 * Set LyWeather2
	 */
	public void setLyWeather2( int newlyWeather2 )	
	{
		lyWeather2 = newlyWeather2;
	}
	/**
	 * Get lyWeather2
	 */
	public int getLyWeather2(  )	
	{
		return lyWeather2;
	}
	// FieldSetterEnd
	
	// FindByBegin
	/**
	 * Find/Read by value
	 */
	public boolean findBy( java.sql.Connection conn, long keycorporateID, int keystoreID, java.sql.Date keycalDate ) throws java.sql.SQLException	{
		// Looks up the row by its three key columns. Returns true and loads every column when
		// found. On a miss only the key is copied, so update() inserts the row under it.
		java.sql.PreparedStatement stm	= null;
		java.sql.ResultSet rs	= null;
		try {
			// FOR UPDATE locks the matched row until the caller's transaction ends, so this call
			// may wait while another transaction holds that lock.
			stm	= conn.prepareStatement("Select t.* from MST_CAL_BIZDAY t where " + " CORPID = ? and STOREID = ? and CALDATE = ? FOR UPDATE");
			stm.setLong( 1, keycorporateID );
			stm.setInt( 2, keystoreID );
			stm.setDate( 3, keycalDate );
			rs	= stm.executeQuery();
			// Only the first row is read, since the three key columns are expected to match at
			// most one row.
			newRecord	= !rs.next();
			if (!newRecord) {
				// Columns are read by position, so this relies on t.* returning the table's
				// columns in the order of the INSERT list in update: 1 to 3 are the key and 19 is
				// LYCALDATE. CALDATE and LYCALDATE must be non-null, because getTime is called
				// directly on getDate's result.
				this.corporateID	= rs.getLong(1);				this.storeID	= rs.getInt(2);				this.calDateTime	= rs.getDate(3).getTime();				this.dowCode	= rs.getInt(4);				this.accumBizDays	= rs.getInt(5);				this.accumnonBizDays	= rs.getInt(6);				this.accumholiDays	= rs.getInt(7);				this.holiday	= rs.getInt(8);				this.nonBizDay	= rs.getInt(9);				this.weeklyprocess	= rs.getInt(10);				this.midmonthprocess	= rs.getInt(11);				this.monthEndprocess	= rs.getInt(12);				this.closingprocess	= rs.getInt(13);				this.periodEndprocess	= rs.getInt(14);				this.hostclosingFlag	= rs.getInt(15);				this.weatherCode1	= rs.getInt(16);				this.conjunction1	= rs.getInt(17);				this.weatherCode2	= rs.getInt(18);				this.lyCalDateTime	= rs.getDate(19).getTime();				this.lyDowCode	= rs.getInt(20);				this.lyAccumBizDays	= rs.getInt(21);				this.lyAccumnonBizDays	= rs.getInt(22);				this.lyHoliday	= rs.getInt(23);				this.lyNonBizDay	= rs.getInt(24);				this.lyWeather1	= rs.getInt(25);				this.lyConjunction1	= rs.getInt(26);				this.lyWeather2	= rs.getInt(27);			}
			// On a miss the non-key fields keep whatever this object held before, so values set
			// through the setters or left from an earlier find go into the INSERT. On a fresh
			// object they are 0.
			if(newRecord) {
				corporateID	= keycorporateID;
				storeID	= keystoreID;
				calDateTime	= keycalDate.getTime();
			}
		} finally {
			// The result set is closed before its statement. An SQLException from either close is
			// dropped, so it cannot replace an exception thrown in the try block.
			if (rs != null)
				try {rs.close();} catch (java.sql.SQLException e) {}
			if (stm != null)
				try {stm.close();} catch (java.sql.SQLException e) {}
		}
		return !newRecord;
	}
	// FindByEnd
	
	
	// FindForUpdateByBegin
	/**
	 * Find/Read by value
	 */
	public boolean findForUpdateBy( java.sql.Connection conn, long keycorporateID, int keystoreID, java.sql.Date keycalDate ) throws java.sql.SQLException	{
		java.sql.PreparedStatement stm	= null;
		java.sql.ResultSet rs	= null;
		try {
			// Runs the same statement as findBy, including FOR UPDATE, and loads the fields from
			// the same column positions.
			stm	= conn.prepareStatement("Select t.* from MST_CAL_BIZDAY t where " + " CORPID = ? and STOREID = ? and CALDATE = ? FOR UPDATE");
			stm.setLong( 1, keycorporateID );
			stm.setInt( 2, keystoreID );
			stm.setDate( 3, keycalDate );
			rs	= stm.executeQuery();
			// As in findBy, this flag decides which statement the next update issues.
			newRecord	= !rs.next();
			if (!newRecord) {
				this.corporateID	= rs.getLong(1);				this.storeID	= rs.getInt(2);				this.calDateTime	= rs.getDate(3).getTime();				this.dowCode	= rs.getInt(4);				this.accumBizDays	= rs.getInt(5);				this.accumnonBizDays	= rs.getInt(6);				this.accumholiDays	= rs.getInt(7);				this.holiday	= rs.getInt(8);				this.nonBizDay	= rs.getInt(9);				this.weeklyprocess	= rs.getInt(10);				this.midmonthprocess	= rs.getInt(11);				this.monthEndprocess	= rs.getInt(12);				this.closingprocess	= rs.getInt(13);				this.periodEndprocess	= rs.getInt(14);				this.hostclosingFlag	= rs.getInt(15);				this.weatherCode1	= rs.getInt(16);				this.conjunction1	= rs.getInt(17);				this.weatherCode2	= rs.getInt(18);				this.lyCalDateTime	= rs.getDate(19).getTime();				this.lyDowCode	= rs.getInt(20);				this.lyAccumBizDays	= rs.getInt(21);				this.lyAccumnonBizDays	= rs.getInt(22);				this.lyHoliday	= rs.getInt(23);				this.lyNonBizDay	= rs.getInt(24);				this.lyWeather1	= rs.getInt(25);				this.lyConjunction1	= rs.getInt(26);				this.lyWeather2	= rs.getInt(27);			}
			// The key fields are taken from the arguments, so a following update inserts the row
			// under this key.
			if(newRecord) {
				corporateID	= keycorporateID;
				storeID	= keystoreID;
				calDateTime	= keycalDate.getTime();
			}
		} finally {
			if (rs != null)
				try {rs.close();} catch (java.sql.SQLException e) {}
			if (stm != null)
				try {stm.close();} catch (java.sql.SQLException e) {}
		}
		return !newRecord;
	}
	// FindForUpdateByEnd
	
	
	// UpdateBegin
	public int update( java.sql.Connection conn ) throws java.sql.SQLException	{
		java.sql.PreparedStatement stm	= null;
		try	{
			// The newRecord value from the last find picks the statement: either an INSERT of all
			// 27 columns or an UPDATE of the 24 non-key columns, matched on the key.
			if(newRecord)
				stm	= conn.prepareStatement("INSERT INTO MST_CAL_BIZDAY" + " (CORPID,STOREID,CALDATE,DOWCODE,ACCUMBIZDAYS,ACCUMNONBIZDAYS,ACCUMHOLIDAYS,HOLIDAY,NONBIZDAY,WEEKLYPROCESS,MIDMONTHPROCESS,MONTHENDPROCESS,CLOSINGPROCESS,PERIODENDPROCESS,HOSTCLOSINGFLAG,WEATHERCODE1,CONJUNCTION1,WEATHERCODE2,LYCALDATE,LYDOWCODE,LYACCUMBIZDAYS,LYACCUMNONBIZDAYS,LYHOLIDAY,LYNONBIZDAY,LYWEATHER1,LYCONJUNCTION1,LYWEATHER2) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			else
				stm	= conn.prepareStatement("UPDATE MST_CAL_BIZDAY " + " SET DOWCODE = ?,ACCUMBIZDAYS = ?,ACCUMNONBIZDAYS = ?,ACCUMHOLIDAYS = ?,HOLIDAY = ?,NONBIZDAY = ?,WEEKLYPROCESS = ?,MIDMONTHPROCESS = ?,MONTHENDPROCESS = ?,CLOSINGPROCESS = ?,PERIODENDPROCESS = ?,HOSTCLOSINGFLAG = ?,WEATHERCODE1 = ?,CONJUNCTION1 = ?,WEATHERCODE2 = ?,LYCALDATE = ?,LYDOWCODE = ?,LYACCUMBIZDAYS = ?,LYACCUMNONBIZDAYS = ?,LYHOLIDAY = ?,LYNONBIZDAY = ?,LYWEATHER1 = ?,LYCONJUNCTION1 = ?,LYWEATHER2 = ? WHERE "  + " CORPID = ? and STOREID = ? and CALDATE = ?");
			// Parameter indexes differ between the two statements. The INSERT binds the key first
			// at 1 to 3, while the UPDATE binds the data at 1 to 24 and the key last at 25 to 27
			// for its WHERE clause. The UPDATE never writes the key columns, so changing
			// corporateID, storeID or calDate after a find aims the UPDATE at a different row.
			if(newRecord) {
			stm.setLong(1,corporateID);			stm.setInt(2,storeID);			stm.setDate(3,new java.sql.Date(calDateTime));			stm.setInt(4,dowCode);			stm.setInt(5,accumBizDays);			stm.setInt(6,accumnonBizDays);			stm.setInt(7,accumholiDays);			stm.setInt(8,holiday);			stm.setInt(9,nonBizDay);			stm.setInt(10,weeklyprocess);			stm.setInt(11,midmonthprocess);			stm.setInt(12,monthEndprocess);			stm.setInt(13,closingprocess);			stm.setInt(14,periodEndprocess);			stm.setInt(15,hostclosingFlag);			stm.setInt(16,weatherCode1);			stm.setInt(17,conjunction1);			stm.setInt(18,weatherCode2);			stm.setDate(19,new java.sql.Date(lyCalDateTime));			stm.setInt(20,lyDowCode);			stm.setInt(21,lyAccumBizDays);			stm.setInt(22,lyAccumnonBizDays);			stm.setInt(23,lyHoliday);			stm.setInt(24,lyNonBizDay);			stm.setInt(25,lyWeather1);			stm.setInt(26,lyConjunction1);			stm.setInt(27,lyWeather2);			} else {
			stm.setInt(1,dowCode);			stm.setInt(2,accumBizDays);			stm.setInt(3,accumnonBizDays);			stm.setInt(4,accumholiDays);			stm.setInt(5,holiday);			stm.setInt(6,nonBizDay);			stm.setInt(7,weeklyprocess);			stm.setInt(8,midmonthprocess);			stm.setInt(9,monthEndprocess);			stm.setInt(10,closingprocess);			stm.setInt(11,periodEndprocess);			stm.setInt(12,hostclosingFlag);			stm.setInt(13,weatherCode1);			stm.setInt(14,conjunction1);			stm.setInt(15,weatherCode2);			stm.setDate(16,new java.sql.Date(lyCalDateTime));			stm.setInt(17,lyDowCode);			stm.setInt(18,lyAccumBizDays);			stm.setInt(19,lyAccumnonBizDays);			stm.setInt(20,lyHoliday);			stm.setInt(21,lyNonBizDay);			stm.setInt(22,lyWeather1);			stm.setInt(23,lyConjunction1);			stm.setInt(24,lyWeather2);			stm.setLong(25,corporateID);			stm.setInt(26,storeID);			stm.setDate(27,new java.sql.Date(calDateTime));			}
			// Returns the affected row count, which is 1 after an insert. For an update, 0 means
			// that no row had this key.
			return stm.executeUpdate();
		} finally {
			if (stm != null)
				try {stm.close();} catch (java.sql.SQLException e) {}
		}
	}
	// UpdateEnd
	
	
	// RemoveByBegin
	/**
	 * remove record by key
	 */
	public int removeBy( java.sql.Connection conn, long keycorporateID, int keystoreID, java.sql.Date keycalDate ) throws java.sql.SQLException	{
		// Deletes by the given key, independent of this object's fields and newRecord. Returns the
		// number of rows removed, which is 0 when none matched.
		int result	= 0;
		java.sql.PreparedStatement stm	= null;
		try {
			stm	= conn.prepareStatement( "delete from MST_CAL_BIZDAY where " + " CORPID = ? and STOREID = ? and CALDATE = ?");
			stm.setLong( 1, keycorporateID );
			stm.setInt( 2, keystoreID );
			stm.setDate(3, keycalDate );
			result	= stm.executeUpdate();
		} finally {
			if (stm != null)
			try {stm.close();} catch (java.sql.SQLException e) {}
		}
		return result;
	}
	// RemoveByEnd
	/**
	 * remove this record
	 */
	public int remove( java.sql.Connection conn ) throws java.sql.SQLException	{
		// Deletes the row named by this object's current key fields, whether they came from a find
		// or from the setters. The fields themselves are left as they were.
		int result	= 0;
		java.sql.PreparedStatement stm	= null;
		try{
			stm	= conn.prepareStatement( "delete from MST_CAL_BIZDAY where " + " CORPID = ? and STOREID = ? and CALDATE = ?");
			stm.setLong( 1, corporateID );
			stm.setInt( 2, storeID );
			stm.setDate( 3, new java.sql.Date( calDateTime ) );
			result	= stm.executeUpdate();
		} finally {
			if (stm != null)
				try {stm.close();} catch (java.sql.SQLException e) {}
		}
		return result;
	}
	public void cancel() {
		
	}
	// FieldVariableBegin
	private long	corporateID;
	private int	storeID;
	/**
	 * CALDATE as epoch milliseconds, and part of the key.
	 */
	private long 	calDateTime;
	/**
	 * Cache built by getCalDate. Setters and finds change only calDateTime, and the resulting
	 * mismatch makes getCalDate rebuild the cache.
	 */
	private Calendar calDate;
	private int	dowCode;
	private int	accumBizDays;
	private int	accumnonBizDays;
	private int	accumholiDays;
	private int	holiday;
	private int	nonBizDay;
	private int	weeklyprocess;
	private int	midmonthprocess;
	private int	monthEndprocess;
	private int	closingprocess;
	private int	periodEndprocess;
	private int	hostclosingFlag;
	private int	weatherCode1;
	private int	conjunction1;
	private int	weatherCode2;
	// LY Columns
	private long 	lyCalDateTime;
	/**
	 * Cache built by getLyCalDate from lyCalDateTime in the same way as calDate.
	 */
	private Calendar lyCalDate;
	
	private int		lyDowCode;
	private int		lyAccumBizDays;
	private int		lyAccumnonBizDays;
	private int		lyHoliday;
	private int		lyNonBizDay;
	private int		lyWeather1;
	private int		lyConjunction1;
	private int		lyWeather2;
	// FieldVariableEnd
}
