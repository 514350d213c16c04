/*
 * Holds one row of MST_SYS_CORPORATE, keyed by corporation ID alone, with a business date, an int
 * bizDateLine and two strings, name and altName. A find call loads the row and sets newRecord,
 * which update then uses to choose INSERT or UPDATE, so a find should come first. The business
 * date is kept as epoch milliseconds, and getBizDate returns it as a Calendar clone.
 */
package ncr.realgate.table;

import java.util.Calendar;

public class SysCorporate {
	
	public SysCorporate()	{
	}
	
	/**
	 * Set by both finds and true on a miss, in which case update inserts. It starts false, so
	 * calling update without a find issues the UPDATE.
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
	 * Set bizDate
	 */
	public void setBizDate( java.sql.Date newbizDate ) {
		// Keeps only the milliseconds. A null argument throws NullPointerException.
		bizDateTime	= newbizDate.getTime();
	}
	/**
	 * Get bizDate
	 */
	public long getBizDateTime() {
		return bizDateTime;
	}
	/**
	 * Get calendar  bizDate
	 */
	public Calendar getBizDate() {
		// Built from bizDateTime on the first call, and again whenever bizDateTime has changed.
		// Callers get a clone so the cached instance stays unchanged.
		if(bizDate == null || bizDate.getTimeInMillis() != bizDateTime) {
			bizDate	= Calendar.getInstance();
			bizDate.setTimeInMillis(bizDateTime);
		}
		return (Calendar) bizDate.clone();
	}
	/**
	 * Set bizDateLine
	 */
	public void setBizDateLine( int newbizDateLine )	
	{
		bizDateLine = newbizDateLine;
	}
	/**
	 * Get bizDateLine
	 */
	public int getBizDateLine(  )	
	{
		return bizDateLine;
	}
	/**
	 * Set name
	 */
	public void setName( String newname )	
	{
		name = newname;
	}
	/**
	 * Get name
	 */
	public String getName(  )	
	{
		return name;
	}
	/**
	 * Set altName
	 */
	public void setAltName( String newaltName )	
	{
		altName = newaltName;
	}
	/**
	 * Get altName
	 */
	public String getAltName(  )	
	{
		return altName;
	}
	// FieldSetterEnd
	
	// FindByBegin
	/**
	 * Find/Read by value
	 */
	public boolean findBy( java.sql.Connection conn, long keycorporateID ) throws java.sql.SQLException	{
		java.sql.PreparedStatement stm	= null;
		java.sql.ResultSet rs	= null;
		try {
			// Unlike findForUpdateBy, this query takes no row lock. On a miss only the key is
			// copied, so update() inserts the row under it.
			stm	= conn.prepareStatement("Select t.* from MST_SYS_CORPORATE t where " + " CORPID = ?");
			stm.setLong( 1, keycorporateID );
			rs	= stm.executeQuery();
			newRecord	= !rs.next();
			if (!newRecord) {
				// Columns are read by position in the order of the INSERT list. BIZDATE must be
				// non-null because getTime is called on it directly, while NAME and ALTNAME may
				// come back null.
				this.corporateID	= rs.getLong(1);				this.bizDateTime	= rs.getDate(2).getTime();				this.bizDateLine	= rs.getInt(3);				this.name	= rs.getString(4);				this.altName	= rs.getString(5);			}
			// On a miss the other fields keep their earlier values and go into the INSERT
			// unchanged.
			if(newRecord) {
				corporateID	= keycorporateID;
			}
		} finally {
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
	public boolean findForUpdateBy( java.sql.Connection conn, long keycorporateID ) throws java.sql.SQLException	{
		java.sql.PreparedStatement stm	= null;
		java.sql.ResultSet rs	= null;
		try {
			// The row lock lasts until the caller's transaction ends, so a read followed by update
			// on the same connection sees no competing change to this row in between.
			stm	= conn.prepareStatement("Select t.* from MST_SYS_CORPORATE t where " + " CORPID = ? FOR UPDATE");
			stm.setLong( 1, keycorporateID );
			rs	= stm.executeQuery();
			newRecord	= !rs.next();
			if (!newRecord) {
				this.corporateID	= rs.getLong(1);				this.bizDateTime	= rs.getDate(2).getTime();				this.bizDateLine	= rs.getInt(3);				this.name	= rs.getString(4);				this.altName	= rs.getString(5);			}
			if(newRecord) {
				corporateID	= keycorporateID;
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
			// The INSERT writes all five columns. The UPDATE writes the four non-key columns and
			// binds CORPID last, at index 5, for its WHERE clause.
			if(newRecord)
				stm	= conn.prepareStatement("INSERT INTO MST_SYS_CORPORATE" + " (CORPID,BIZDATE,BIZDATELINE,NAME,ALTNAME) VALUES (?,?,?,?,?)");
			else
				stm	= conn.prepareStatement("UPDATE MST_SYS_CORPORATE " + " SET BIZDATE = ?,BIZDATELINE = ?,NAME = ?,ALTNAME = ? WHERE "  + " CORPID = ?");
			if(newRecord) {
			stm.setLong(1,corporateID);			stm.setDate(2,new java.sql.Date(bizDateTime));			stm.setInt(3,bizDateLine);			stm.setString(4,name);			stm.setString(5,altName);			} else {
			stm.setDate(1,new java.sql.Date(bizDateTime));			stm.setInt(2,bizDateLine);			stm.setString(3,name);			stm.setString(4,altName);			stm.setLong(5,corporateID);			}
			// Returns the affected row count. A 0 from the UPDATE means that no row has this
			// CORPID.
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
	public int removeBy( java.sql.Connection conn, long keycorporateID ) throws java.sql.SQLException	{
		// Deletes by the argument only and leaves this object unchanged.
		int result	= 0;
		java.sql.PreparedStatement stm	= null;
		try {
			stm	= conn.prepareStatement( "delete from MST_SYS_CORPORATE where " + " CORPID = ?");
			stm.setLong( 1, keycorporateID );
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
		int result	= 0;
		java.sql.PreparedStatement stm	= null;
		try{
			// Uses this object's current corporateID, whether it came from a find or from
			// setCorporateID.
			stm	= conn.prepareStatement( "delete from MST_SYS_CORPORATE where " + " CORPID = ?");
			stm.setLong( 1, corporateID );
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
	private long	bizDateTime;
	/**
	 * Cache that getBizDate rebuilds whenever it disagrees with bizDateTime.
	 */
	private Calendar bizDate;
	private int	bizDateLine;
	private String	name;
	private String	altName;
	// FieldVariableEnd
}
