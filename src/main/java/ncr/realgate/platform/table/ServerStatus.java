/*
 * Maps one WRK_SVR_STATUS row, keyed by node, server ID and ccID, onto an object, and lists,
 * finds, inserts, updates and deletes such rows over a JDBC Connection the caller supplies. Rows
 * arrive either as a list from getInstances or in an existing object through findBy or
 * findForUpdateBy, and both paths copy the columns by position in fill. The newRecord flag, set by
 * the find methods, decides whether update issues an INSERT or an UPDATE, so a find call should
 * come before update. Each method closes the statements and result sets it opens, but commit,
 * rollback and closing the connection are left to the caller.
 */
package ncr.realgate.platform.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import ncr.realgate.platform.tx.MonitorTransaction;

public class ServerStatus {

    /**
     * True when the last find call matched no row, which makes update insert. It starts false, so
     * an object from either constructor is written with UPDATE until a find call sets it.
     */
    private boolean newRecord;

    private String node;

    private String serverID;

    private String ccID;

    private long corporateID;

    private int storeID;

    /**
     * Numeric status code; getEntSvrStatusMnemonic turns it into text through
     * MonitorTransaction.getStatusString.
     */
    private int entsvrStatus;

    private int storesvrStatus;

    private Timestamp startTime;

    private Timestamp todTime;

    private Timestamp todResponseTime;

    private Timestamp closeTime;

    private Timestamp lastUpdateTime;

    public ServerStatus() {
    }

    /**
     * Reads the row rs currently points at and does not advance it, so the caller must already
     * have called next. newRecord stays false, so a later update issues an UPDATE for this key.
     */
    public ServerStatus(ResultSet rs) throws SQLException {
        fill(rs);
    }

    public void setNode(String newnode) {
        node = newnode;
    }

    public String getNode() {
        return node;
    }

    public void setServerID(String newserverID) {
        serverID = newserverID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setCcID(String newccID) {
        ccID = newccID;
    }

    public String getCcID() {
        return ccID;
    }

    public void setCorporateID(long newcorporateID) {
        corporateID = newcorporateID;
    }

    public long getCorporateID() {
        return corporateID;
    }

    public void setStoreID(int newstoreID) {
        storeID = newstoreID;
    }

    public int getStoreID() {
        return storeID;
    }

    public void setEntSvrStatus(int newentsvrStatus) {
        entsvrStatus = newentsvrStatus;
    }

    public int getEntSvrStatus() {
        return entsvrStatus;
    }

    public String getEntSvrStatusMnemonic() {
        return MonitorTransaction.getStatusString(entsvrStatus);
    }

    public void setStoreSvrStatus(int newstoresvrStatus) {
        storesvrStatus = newstoresvrStatus;
    }

    public int getStoreSvrStatus() {
        return storesvrStatus;
    }

    public String getStoreSvrStatusMnemonic() {
        return MonitorTransaction.getStatusString(storesvrStatus);
    }

    public void setStartTime(Timestamp newstartTime) {
        startTime = newstartTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setTodTime(Timestamp newtodTime) {
        todTime = newtodTime;
    }

    public Timestamp getTodTime() {
        return todTime;
    }

    public void setTodResponseTime(Timestamp newtodResponseTime) {
        todResponseTime = newtodResponseTime;
    }

    public Timestamp getTodResponseTime() {
        return todResponseTime;
    }

    public void setCloseTime(Timestamp newcloseTime) {
        closeTime = newcloseTime;
    }

    public Timestamp getCloseTime() {
        return closeTime;
    }

    public void setLastUpdateTime(Timestamp newlastUpdateTime) {
        lastUpdateTime = newlastUpdateTime;
    }

    public Timestamp getLastUpdateTime() {
        return lastUpdateTime;
    }

    // ====================================-=====
    //
    // Here begins functionality
    //
    // ====================================-=====

    public static List getInstances(Connection conn) throws SQLException {
        // Raw untyped list; each element is a ServerStatus.
        ArrayList list = new ArrayList();
        Statement stm = null;
        ResultSet rs = null;
        try {
            stm = conn.createStatement();
            // The table is read with select *, so fill depends on the table's column order
            // matching positions 1 to 12.
            rs = stm.executeQuery("Select * from WRK_SVR_STATUS  order by node, serverID, ccID");
            // Each row becomes its own object, and an empty table yields an empty list.
            while (rs.next()) {
                list.add(new ServerStatus(rs));
            }
        } finally {
            // Close failures are ignored, so they cannot replace an exception already thrown by
            // the query.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
        return list;
    }

    /**
     * Returns true and loads every field when a row matches. On no match it leaves the fields as
     * they were and, unlike findForUpdateBy, does not copy in the key, so a following update
     * inserts under whatever key the object already holds.
     */
    public boolean findBy(Connection conn, String keynode, String keyserverID, String keyccID)
            throws SQLException {
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            stm = conn
                    .prepareStatement("Select t.* from WRK_SVR_STATUS t where " + " NODE = ? and "
                            + "SERVERID = ? and " + "CCID = ?");
            stm.setString(1, keynode);
            stm.setString(2, keyserverID);
            stm.setString(3, keyccID);
            rs = stm.executeQuery();
            // Only the first matching row is read; if there is none, newRecord becomes true.
            newRecord = !rs.next();
            if (!newRecord) {
                fill(rs);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
        return !newRecord;
    }

    /**
     * Same lookup as findBy, but FOR UPDATE asks the database to lock the matched row within the
     * caller's transaction on conn until it commits or rolls back.
     */
    public boolean findForUpdateBy(Connection conn, String keynode, String keyserverID,
            String keyccID) throws SQLException {
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            stm = conn
                    .prepareStatement("Select t.* from WRK_SVR_STATUS t where " + " NODE = ? and "
                            + "SERVERID = ? and " + "CCID = ?" + " FOR UPDATE");
            stm.setString(1, keynode);
            stm.setString(2, keyserverID);
            stm.setString(3, keyccID);
            rs = stm.executeQuery();
            newRecord = !rs.next();
            if (!newRecord) {
                fill(rs);
            } else {
                // The requested key is kept on a miss, so a following update inserts a row under
                // exactly that node, serverID and ccID.
                node = keynode;
                serverID = keyserverID;
                ccID = keyccID;
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
        return !newRecord;
    }

    /**
     * Returns the affected row count. An UPDATE returns 0 if the row no longer exists. newRecord
     * is cleared after a successful insert, so a later call issues an UPDATE.
     */
    public int update(Connection conn) throws SQLException {
        PreparedStatement stm = null;
        try {
            // The insert binds all twelve columns in the same order that fill reads them.
            if (newRecord) {
                stm = conn
                        .prepareStatement("INSERT INTO WRK_SVR_STATUS (NODE,SERVERID,CCID,CORPID,STOREID,ENTSVRSTATUS,STORESVRSTATUS,STARTTIME,TODTIME,TODRESPONSETIME,CLOSETIME,LASTUPDATETIME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
                stm.setString(1, node);
                stm.setString(2, serverID);
                stm.setString(3, ccID);
                stm.setLong(4, corporateID);
                stm.setInt(5, storeID);
                stm.setInt(6, entsvrStatus);
                stm.setInt(7, storesvrStatus);
                stm.setTimestamp(8, startTime);
                stm.setTimestamp(9, todTime);
                stm.setTimestamp(10, todResponseTime);
                stm.setTimestamp(11, closeTime);
                stm.setTimestamp(12, lastUpdateTime);
            } else {
                // The key columns are bound last, at 10 to 12, in the WHERE clause, so an update
                // never changes a row's key.
                stm = conn
                        .prepareStatement("UPDATE WRK_SVR_STATUS  SET CORPID = ?,STOREID = ?,ENTSVRSTATUS = ?,STORESVRSTATUS = ?,STARTTIME = ?,TODTIME = ?,TODRESPONSETIME = ?,CLOSETIME = ?,LASTUPDATETIME = ? WHERE  NODE = ? and SERVERID = ? and CCID = ?");
                stm.setLong(1, corporateID);
                stm.setInt(2, storeID);
                stm.setInt(3, entsvrStatus);
                stm.setInt(4, storesvrStatus);
                stm.setTimestamp(5, startTime);
                stm.setTimestamp(6, todTime);
                stm.setTimestamp(7, todResponseTime);
                stm.setTimestamp(8, closeTime);
                stm.setTimestamp(9, lastUpdateTime);
                stm.setString(10, node);
                stm.setString(11, serverID);
                stm.setString(12, ccID);
            }

            // Returns 0 rather than throwing when an UPDATE matches no row.
            int result = stm.executeUpdate();
            // Reached only if executeUpdate did not throw, so a failed insert leaves newRecord
            // true and a retry inserts again.
            newRecord = false;
            return result;
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
    }

    /**
     * Deletes by the given key without touching this object's fields or newRecord, and returns the
     * number of rows deleted, 0 when none matched.
     */
    public int removeBy(Connection conn, String keynode, String keyserverID, String keyccID)
            throws SQLException {
        int result = 0;
        PreparedStatement stm = null;
        try {
            stm = conn
                    .prepareStatement("delete from WRK_SVR_STATUS where  NODE = ? and SERVERID = ? and CCID = ?");
            stm.setString(1, keynode);
            stm.setString(2, keyserverID);
            stm.setString(3, keyccID);
            result = stm.executeUpdate();

        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
        return result;
    }

    /**
     * Deletes by this object's own key fields. newRecord is not changed, so calling update
     * afterwards issues an UPDATE that affects 0 rows instead of re-inserting.
     */
    public int remove(Connection conn) throws SQLException {
        int result = 0;
        PreparedStatement stm = null;
        try {
            stm = conn
                    .prepareStatement("delete from WRK_SVR_STATUS where  NODE = ? and SERVERID = ? and CCID = ?");
            stm.setString(1, node);
            stm.setString(2, serverID);
            stm.setString(3, ccID);
            result = stm.executeUpdate();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    // can be safely ignored
                }
            }
        }
        return result;
    }

    public void cancel() {
    }

    /**
     * Reads columns by index, 1 to 12, in the order of the insert column list. For SQL NULL,
     * getLong and getInt give 0 while getTimestamp gives null.
     */
    private void fill(ResultSet rs) throws SQLException {
        node = rs.getString(1);
        serverID = rs.getString(2);
        ccID = rs.getString(3);
        corporateID = rs.getLong(4);
        storeID = rs.getInt(5);
        entsvrStatus = rs.getInt(6);
        storesvrStatus = rs.getInt(7);
        startTime = rs.getTimestamp(8);
        todTime = rs.getTimestamp(9);
        todResponseTime = rs.getTimestamp(10);
        closeTime = rs.getTimestamp(11);
        lastUpdateTime = rs.getTimestamp(12);
    }

}
