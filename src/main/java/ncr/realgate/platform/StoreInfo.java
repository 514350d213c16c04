/*
 * Registry of named store data tables, found by table name or item class. Items are keyed by
 * corporate ID, store ID and sub-keys. findBy and iterator query a table with those keys and a
 * Connection supplied by the caller. setup loads the tables from a start date, either for every
 * corporation or for one.
 */
package ncr.realgate.platform;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;

/**
 * General-purpose store data table.
 */
public interface StoreInfo{

	public static interface InfoItem{
		public long   getCorporateID();
		public int    getStoreID();
		public Object getSubKey(int i);
	}
	public static interface InfoTable{
		public InfoItem findBy(long corporateID,int storeID,Object searchKey,Connection con);
		public Iterator iterator(long corporateID,int storeID,Object searchKey,Connection con);
	    /**
	     * Table-level setup takes a java.sql.Date and throws SQLException. The store-level setup
	     * takes a Calendar and throws DbException.
	     */
	    public void  setup(AppContext context,Date from) throws SQLException;
		public void  setup(AppContext context,long corporateID,Date from) throws SQLException;
		/**
		 * Chooses the item class by name and throws ClassNotFoundException if the class cannot be
		 * found.
		 */
		public void  setItemClassName(String className) throws ClassNotFoundException;
	}

	/**
	 * 9999999999 exceeds the int maximum of 2147483647, so it needs the long suffix.
	 */
	public static final long COMMON_CORPID = 9999999999l;
	public static final int  COMMON_STOREID = 9999;
	
	public void setup(AppContext context,Calendar from) throws DbException;
	public void setup(AppContext context,long corporateID,Calendar from) throws DbException;
	public Calendar getToday(long corporateID);
	public InfoTable table(String name);
	public InfoTable table(Class infoItemType);
	public Iterator tables();
	public InfoItem  findBy(String table,long corporateID,int storeID,Object key,Connection con);
	public Iterator  iterator(String table, long corporateID,int storeID,Object key,Connection con);
}
