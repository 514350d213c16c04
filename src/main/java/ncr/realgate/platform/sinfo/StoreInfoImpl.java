/*
 * Holds the information tables registered by the factory, both by ID in insertion order and by
 * class. The public setup method truncates the given date to midnight and maps every corporation
 * to that date. It then sets up each table in turn. isValid gates the lookup methods, so they can
 * only be used after a setup call has succeeded.
 */
package ncr.realgate.platform.sinfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.util.HalfWidth;
import ncr.realgate.util.Snap;

/**
 * 店舗情報セット
 */
public class StoreInfoImpl implements StoreInfo {
	private boolean isValid;
	/**
	 * Each table class appears once in tablesByClass. Adding a second table of the same class
	 * replaces the first there, while both stay in tables.
	 */
	Map tables = new java.util.LinkedHashMap();
	Map tablesByClass = new java.util.HashMap();
	Map corpCalendar = new java.util.LinkedHashMap();
	Calendar primCalendar;

	void addTable(String id, InfoTable table) {
		tables.put(id, table);
		tablesByClass.put(table.getClass(), table);
	}
	
	/**
	 * エントリを現在日付を返す
	 */
	public Calendar getToday(long corpID) {
		if (!isValid) throw new IllegalStateException("today was not set");	
		// A corpID of 0 or COMMON_CORPID gets the primary date. Because every registered
		// corporation is given the same Calendar, the answer is the same date for each.
		if (corpID == 0L || corpID == COMMON_CORPID) return primCalendar;
		Calendar today = (Calendar)corpCalendar.get(new Long(corpID));
		if (today == null)
			throw new IllegalArgumentException("企業:"+corpID+"が未定義");
		return today;
	}
	
	/**
	 * 全テーブルの初期化
	 */
	public void setup(AppContext env, Calendar newToday) throws DbException {
		assert tables != null : tables;
		assert tables.size() > 0 : tables;
		if (env == null) throw new NullPointerException("StoreInfoImpl#setup env");
		if (newToday == null) throw new NullPointerException("StoreInfoImpl#setup newToday");
		Calendar today = Calendar.getInstance();
		// clear() followed by setting only year, month and day drops the time: 14:30 on a given
		// day becomes 00:00 of that day in the default time zone.
		today.clear();
		today.set(newToday.get(Calendar.YEAR), newToday.get(Calendar.MONTH), newToday.get(Calendar.DATE));
		// Corporations are loaded before isValid is reset, so a DbException here leaves the
		// previous valid state unchanged.
		setupCorps(env, today);
		primCalendar = today;
		java.sql.Date cday = new java.sql.Date(today.getTimeInMillis());
		try {
			// isValid is false while the tables load, so a failure partway leaves the object
			// unusable until a later successful setup.
			isValid = false;
			setup(env, cday);
			isValid = true;
		} catch (java.sql.SQLException exp) {
			// The message is put on one line and the code and state are appended: "bad\nsql" with
			// code 942 and state 42000 becomes "bad sql(942):42000".
			StringBuffer sb = new StringBuffer(exp.getMessage());
			for (int i = 0; i < sb.length(); i++) {
				if (sb.charAt(i) == '\n') sb.setCharAt(i, ' ');
			}
			sb.append('(').append(exp.getErrorCode()).append(')');
			sb.append(':').append(exp.getSQLState());
			env.writeIoW(' ', "STOREINF", "01", HalfWidth.split(sb, 49), 
					new Snap.SnapInfo[] { env.writeSnap("例外情報", exp) });
			throw new DbException("StoreInfo作成エラー", exp);
		}
	}
	
	/**
	 * 指定企業のみの初期化
	 */
	public void setup(AppContext env, long corpID, Calendar newToday) throws DbException {
		// Setting up a single corporation always throws, so callers must use the all-corporations
		// setup.
		throw new UnsupportedOperationException("全法人一括セットアップを使用してください");
	}

	/**
	 * 企業リスト作成
	 */
	protected void setupCorps(AppContext env, Calendar cal) throws DbException {
		corpCalendar.clear();
		try {
			final Connection conn = env.getConnection();
			java.sql.PreparedStatement stm =conn.prepareStatement(
					"select DISTINCT CorpID from MST_SYS_Corporate",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			try {
				java.sql.ResultSet rs = stm.executeQuery();
				try {
					while (rs.next()) {
						// Every corporation shares the one Calendar instance passed in. The
						// connection comes from env and is not closed here.
						corpCalendar.put(new Long(rs.getLong(1)), cal);
					}
				} finally {
					rs.close();
				}
			} finally {
				stm.close();
			}
		} catch (java.sql.SQLException exp) {
			StringBuffer sb = new StringBuffer(exp.getMessage());
			for (int i = 0; i < sb.length(); i++) {
				if (sb.charAt(i) == '\n') sb.setCharAt(i, ' ');
			}
			sb.append('(').append(exp.getErrorCode()).append(')');
			sb.append(':').append(exp.getSQLState());
			env.writeIoW(' ', "STOREINF", "01", HalfWidth.split(sb, 49), 
					new Snap.SnapInfo[] { env.writeSnap("例外情報", exp) });
			throw new DbException("企業テーブル作成エラー", exp);
		}
	}

	/**
	 * 登録済みテーブルのセットアップ
	 */
	private final void setup(AppContext env, java.sql.Date cday) throws java.sql.SQLException, DbException {
		// Tables are set up in registration order, and the first exception stops the remaining
		// tables.
		for (Iterator it = tables.values().iterator(); it.hasNext(); ) {
			InfoTable tbl = (InfoTable)it.next();
			tbl.setup(env, cday);
		}
	}
	
	/**
	 * テーブルをIDで指定する
	 */
	public final InfoTable table(String tableID) {
		if (tableID == null) throw new NullPointerException("tableIDパラメータがnull");
		if (!isValid) throw new IllegalStateException("セットアップ未完了");
		// An unknown ID gives null here, whereas findBy and iterator throw
		// IllegalArgumentException.
		InfoTable tbl = (InfoTable)tables.get(tableID);
		return tbl;
	}
	
	public final InfoTable table(Class tableClass) {
		if (tableClass == null) throw new NullPointerException("tableClassパラメータがnull");
		if (!isValid) throw new IllegalStateException("セットアップ未完了");
		InfoTable tbl = (InfoTable)tablesByClass.get(tableClass);
		return tbl;
	}
	
	public final Iterator tables() {
		// Unlike the lookups, this iterator is available before setup.
		return tables.values().iterator();
	}
	
	public final InfoItem findBy(String tableID, long corpID, int storeID, Object subKey, Connection conn) {
		if (tableID == null) throw new NullPointerException("tableIDパラメータがnull");
		if (!isValid) throw new IllegalStateException("セットアップ未完了");
		InfoTable tbl = (InfoTable)tables.get(tableID);
		if (tbl == null)
			throw new IllegalArgumentException(tableID+"が存在しません");
		return tbl.findBy(corpID, storeID, subKey, conn);
	}
	
	public final Iterator iterator(String tableID, long corpID, int storeID, Object subKey, Connection conn) {
		if (tableID == null) throw new NullPointerException("tableIDパラメータがnull");
		if (!isValid) throw new IllegalStateException("セットアップ未完了");
		InfoTable tbl = (InfoTable)tables.get(tableID);
		if (tbl == null)
			throw new IllegalArgumentException(tableID+"が存在しません");
		return tbl.iterator(corpID, storeID, subKey, conn);
	}
}
