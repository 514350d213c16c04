package ncr.realgate.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds one row of PRM_SYS_TIMEZONE, keyed by CORPID and TIMEZONECODE. The newRecord flag, set by
 * the find methods, decides whether update() inserts or updates.
 */
public class SysTimezone {

//////////////////////////////////////////////////////////////////////////////
/// #TABLE_DEFINE_START#

	//record status
	private boolean newRecord;
	//データ
	 // 企業ＩＤ
	private long corporateID;
	 // ＴｉｍｅｚｏｎｅＣｏｄｅ
	private int timezoneCode;
	 // 開始時間
	private int startTime;
	 // 終了時間
	private int endTime;
	 // 名称
	private String name;
	 // 別名
	private String altName;

	/**
	 * Sets the 企業ＩＤ
	 *
	 * @param newcorporateID the 企業ＩＤ
	 */
	public void setCorporateID(long newcorporateID) {
		corporateID = newcorporateID;
	}
	/**
	 * Returns the 企業ＩＤ
	 *
	 * @return 企業ＩＤ
	 */
	public long getCorporateID() {
		return corporateID;
	}
	/**
	 * Sets the ＴｉｍｅｚｏｎｅＣｏｄｅ
	 *
	 * @param newtimezoneCode the ＴｉｍｅｚｏｎｅＣｏｄｅ
	 */
	public void setTimezoneCode(int newtimezoneCode) {
		timezoneCode = newtimezoneCode;
	}
	/**
	 * Returns the ＴｉｍｅｚｏｎｅＣｏｄｅ
	 *
	 * @return ＴｉｍｅｚｏｎｅＣｏｄｅ
	 */
	public int getTimezoneCode() {
		return timezoneCode;
	}
	/**
	 * Sets the 開始時間
	 *
	 * @param newstartTime the 開始時間
	 */
	public void setStartTime(int newstartTime) {
		startTime = newstartTime;
	}
	/**
	 * Returns the 開始時間
	 *
	 * @return 開始時間
	 */
	public int getStartTime() {
		return startTime;
	}
	/**
	 * Sets the 終了時間
	 *
	 * @param newendTime the 終了時間
	 */
	public void setEndTime(int newendTime) {
		endTime = newendTime;
	}
	/**
	 * Returns the 終了時間
	 *
	 * @return 終了時間
	 */
	public int getEndTime() {
		return endTime;
	}
	/**
	 * Sets the 名称
	 *
	 * @param newname the 名称
	 */
	public void setName(String newname) {
		name = newname;
	}
	/**
	 * Returns the 名称
	 *
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the 別名
	 *
	 * @param newaltName the 別名
	 */
	public void setAltName(String newaltName) {
		altName = newaltName;
	}
	/**
	 * Returns the 別名
	 *
	 * @return 別名
	 */
	public String getAltName() {
		return altName;
	}

/// #TABLE_DEFINE_END#
//////////////////////////////////////////////////////////////////////////////

	/**
	 *レコードを探す
	 *
	 * @param conn 接続オブジェクト
	 * @param keycorporateID 企業ＩＤ
	 * @param keytimezoneCode ＴｉｍｅｚｏｎｅＣｏｄｅ
	 * @return 見つかればtrue
	 * @exception SQLException SQL オペレーションエラー
	 */
    public boolean findBy ( 
        Connection conn, 
        long keycorporateID, 
        int keytimezoneCode )
    throws SQLException {
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
			// 企業ＩＤ, ＴｉｍｅｚｏｎｅＣｏｄｅ =====
			stm = conn.prepareStatement("Select t.* from PRM_SYS_TIMEZONE t "
					+"where  CORPID = ? and TIMEZONECODE = ?");
			stm.setLong(1, keycorporateID);
			stm.setInt(2, keytimezoneCode);
			rs = stm.executeQuery();
			// newRecord is true when no row matched. Only the first returned row is read.
			newRecord = !rs.next();
			if (!newRecord) {
				// Columns are read by position from t.*. This assumes the table's column order
				// matches the INSERT list: CORPID, TIMEZONECODE, STARTTIME, ENDTIME, NAME,
				// ALTNAME.
				corporateID= rs.getLong(1);
				timezoneCode= rs.getInt(2);
				startTime= rs.getInt(3);
				endTime= rs.getInt(4);
				name= rs.getString(5);
				altName= rs.getString(6);
			}else{
				// On a miss the key fields take the searched key, as in findForUpdateBy.
				corporateID= keycorporateID;
				timezoneCode= keytimezoneCode;
			}
        }
        finally {
            // Close errors are ignored, so they neither hide an exception from the query nor
            // change the result.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                }
            }
            if (stm != null) {
                try {
                    stm.close();
                }
                catch (SQLException e) {
                }
            }
        }
        return !newRecord;
    }


	/**
	 *行ロックをかけてレコードを探す
	 *
	 * @param conn 接続オブジェクト
	 * @param keycorporateID 企業ＩＤ
	 * @param keytimezoneCode ＴｉｍｅｚｏｎｅＣｏｄｅ
	 * @return 見つかればtrue
	 * @exception SQLException SQL オペレーションエラー
	 */
    public boolean findForUpdateBy ( 
        Connection conn, 
        long keycorporateID, 
        int keytimezoneCode )
    throws SQLException {
        // FOR UPDATE keeps the row locked until the transaction on conn commits or rolls back.
        // Under auto-commit the lock ends with the statement.
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
			// 企業ＩＤ, ＴｉｍｅｚｏｎｅＣｏｄｅ =====
			stm = conn.prepareStatement("Select t.* from PRM_SYS_TIMEZONE t "
					+"where  CORPID = ? and TIMEZONECODE = ? FOR UPDATE");
			stm.setLong(1, keycorporateID);
			stm.setInt(2, keytimezoneCode);
			rs = stm.executeQuery();
			newRecord = !rs.next();
			if (!newRecord) {
				corporateID= rs.getLong(1);
				timezoneCode= rs.getInt(2);
				startTime= rs.getInt(3);
				endTime= rs.getInt(4);
				name= rs.getString(5);
				altName= rs.getString(6);
			}else{
				// On a miss the key fields take the searched key, so a following update() inserts
				// under that key. The other fields keep whatever values they held before.
				corporateID= keycorporateID;
				timezoneCode= keytimezoneCode;
			}

        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                }
            }
            if (stm != null) {
                try {
                    stm.close();
                }
                catch (SQLException e) {
                }
            }
        }
        return !newRecord;
    }


	/**
	 *レコードを更新する
	 *
	 * @param conn 接続オブジェクト
	 * @return 更新された数値
	 * @exception SQLException SQL オペレーションエラー
	 */
    public int update ( 
        Connection conn )
    throws SQLException {
        PreparedStatement stm = null;
        try {
			// newRecord is false on a new object, so update() without a prior find runs UPDATE. In
			// that case it returns 0 if no row has the key.
			if (newRecord) {
				stm = conn.prepareStatement("INSERT INTO PRM_SYS_TIMEZONE"
						+" (CORPID,TIMEZONECODE,STARTTIME,ENDTIME,NAME,ALTNAME)"
						+" VALUES (?,?,?,?,?,?)");
				stm.setLong(1, corporateID);
				stm.setInt(2, timezoneCode);
				stm.setInt(3, startTime);
				stm.setInt(4, endTime);
				stm.setString(5, name);
				stm.setString(6, altName);
			} else {
				// The key columns appear only in WHERE. Changing corporateID or timezoneCode after
				// a find therefore targets another row instead of rewriting the key.
				stm = conn.prepareStatement("UPDATE PRM_SYS_TIMEZONE "
						+" SET STARTTIME = ?,ENDTIME = ?,NAME = ?,ALTNAME = ?"
						+" WHERE  CORPID = ? and TIMEZONECODE = ?");
				stm.setInt(1, startTime);
				stm.setInt(2, endTime);
				stm.setString(3, name);
				stm.setString(4, altName);
				stm.setLong(5, corporateID);
				stm.setInt(6, timezoneCode);
			}
			return stm.executeUpdate();

        }
        finally {
            if (stm != null) {
                try {
                    stm.close();
                }
                catch (SQLException e) {
                }
            }
        }
    }

	/**
	 *レコードを削除する
	 *
	 * @param conn 接続オブジェクト
	 * @param keycorporateID 企業ＩＤ
	 * @param keytimezoneCode ＴｉｍｅｚｏｎｅＣｏｄｅ
	 * @return 削除されたレコード数(0ならなし)
	 * @exception SQLException SQL オペレーションエラー
	 */
    public int removeBy ( 
        Connection conn, 
        long keycorporateID, 
        int keytimezoneCode )
    throws SQLException {
        int result = 0;
	    PreparedStatement stm = null;
	    try {
			// 企業ＩＤ, ＴｉｍｅｚｏｎｅＣｏｄｅ =====
			stm = conn.prepareStatement("delete from PRM_SYS_TIMEZONE"
					+" where  CORPID = ? and TIMEZONECODE = ?");
			stm.setLong(1, keycorporateID);
			stm.setInt(2, keytimezoneCode);
			// 0 means no row had this key.
			result = stm.executeUpdate();

	    }
	    finally {
	        if (stm != null) {
	            try {
	                stm.close();
	            }
	            catch (SQLException e) {
	            }
	        }
	    }
	    return result;


    }

	/**
	 *レコードを削除する
	 *
	 * @param conn 接続オブジェクト
	 * @return 削除されたレコード数(0ならなし)
	 * @exception SQLException SQL オペレーションエラー
	 */
    public int remove ( 
        Connection conn )
    throws SQLException {
        int result = 0;
	    PreparedStatement stm = null;
	    try {
			// 企業ＩＤ, ＴｉｍｅｚｏｎｅＣｏｄｅ =====
			stm = conn.prepareStatement("delete from PRM_SYS_TIMEZONE"
					+" where  CORPID = ? and TIMEZONECODE = ?");
			// Deletes by the current field values and leaves newRecord unchanged.
			stm.setLong(1, corporateID);
			stm.setInt(2, timezoneCode);
			result = stm.executeUpdate();

		}
	    finally {
	        if (stm != null) {
	            try {
	                stm.close();
	            }
	            catch (SQLException e) {
	            }
	        }
	    }
	    return result;

    }

/// #FIND_METHOD_START#

	/**
	 *キャンセルする
	 */
    public void cancel () {
    }
/// #FIND_METHOD_END#
}
