/*
 * Manages one connection at a time from a ConnectionPoolDataSource. prepareConnection opens it
 * with auto-commit off, getConnection arms it once through JdbcManager, and closeConnection
 * commits or rolls back, closes it and clears the state for the next prepareConnection. A single
 * PooledConnection is kept across cycles; it is discarded only by destroy or after its listener
 * reports a fatal error. JdbcManager reports leaked or doubly closed resources through
 * ErrorListener. All failures go through the IoWriter and Snap, which default to standard-output
 * versions and can be replaced by the setters.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.StdOutIoWriter;
import ncr.realgate.util.StdOutSnap;

import oracle.jdbc.OracleConnection;

public class ResourceManagerImpl implements ResourceManager {

    /**
     * Declared before jdbcManager because field initializers run in order and jdbcManager is built
     * from it.
     */
    SpmInfo spm = new SpmInfo(APP_ID);
    JdbcManager jdbcManager = new JdbcManager(spm, new ErrorListener());
    IoWriter ioWriter = new StdOutIoWriter();
    Snap snap = new StdOutSnap();
    /**
     * Must be set through setDataSource before prepareConnection, which asserts it is non-null.
     */
    ConnectionPoolDataSource cpoolDataSource;
    PooledConnection pooledConnection;
    Connection connection;
    /**
     * Cached armed wrapper of connection; it is cleared together with connection in
     * closeConnection.
     */
    Connection safeConnection;
    /**
     * Set by CloseListener when the pool reports a fatal error. It forces a rollback and the
     * discarding of the pooled connection at the next closeConnection.
     */
    boolean connectionErrorOccurred;
    
    static final String APP_ID     = "ResMgr";

    /**
     * Applied only when implicit caching was off and the driver reports a cache size of zero.
     */
    static int DEFAULT_CACHE_SIZE = 100;
    
    public void setIoWriter(IoWriter iow) {
        ioWriter = iow;
    }

    public void setSnap(Snap snp) {
        snap = snp;
    }

    public void setDataSource(ConnectionPoolDataSource src) {
        cpoolDataSource = src;
    }

    /**
     * Registered once per PooledConnection in prepareConnection. Only fatal errors are acted on;
     * normal close events are ignored.
     */
    class CloseListener implements ConnectionEventListener {

        public void connectionClosed(ConnectionEvent e) {
        }

        public void connectionErrorOccurred(ConnectionEvent e) {
            connectionErrorOccurred = true;
            ioWriter.write(' ', APP_ID, "DB",
                    "コネクションプールで致命的な障害", 
                    new Snap.SnapInfo[]{
                        snap.write("exception", e.getSQLException())
                    });
        }        
    }

    class ErrorListener implements JdbcManager.ResourceErrorEventListener {

        /**
         * The snapshot slot is null when JdbcManager passes no stack.
         */
        public void leak(String app, String name, Throwable stack) {
            assert ioWriter != null;
            ioWriter.write(' ', APP_ID, "DB",
                    app+":"+name+" not closed",
                    new Snap.SnapInfo[]{
                        stack != null ? snap.write("stack", stack) : null
                    });
        }

        public void duplicate(String app, String name, Throwable stack) {
            assert ioWriter != null;
            ioWriter.write(' ', APP_ID, "DB",
                    app+":"+name+" dup close",
                    new Snap.SnapInfo[]{
                        stack != null ? snap.write("stack", stack) : null
                    });
        }
    }

    public void setRequiredStackTrace(boolean newValue) {
        assert jdbcManager != null;
        jdbcManager.setRequiredStackTrace(newValue);
    }
    
    public boolean getRequiredStackTrace() {
        assert jdbcManager != null;
        return jdbcManager.getRequiredStackTrace();
    }
    
    /**
     * Rolls back any open connection, then closes the pooled connection. The field is nulled even
     * when close fails, so a later prepareConnection requests a new one.
     */
    public void destroy() {
        closeConnection(false);
        if (pooledConnection != null) {
            try {
                pooledConnection.close();
            } catch (SQLException e) {
                if (ioWriter != null) {
                    ioWriter.write(' ', APP_ID, "AI", 
                            "pooledConnection#close:"+e.getMessage(),
                            new Snap.SnapInfo[] {
                                snap.write("exception", e)
                            });
                }
            } finally {
                pooledConnection = null;
            }
        }
    }

    /**
     * Requires a successful prepareConnection. Repeated calls return the same wrapper, so
     * JdbcManager tracks one armed connection per cycle.
     */
    public Connection getConnection() {
        assert connection != null;
        if (safeConnection == null) {
            safeConnection = jdbcManager.arm(connection);
        }
        return safeConnection;
    }

    public void prepareConnection() throws SQLException {
        assert cpoolDataSource != null;
        // A second call without closeConnection in between breaks this assertion, because both
        // fields must be cleared first.
        assert connection == null && safeConnection == null;
        // Reset at the start of each cycle, so an error flagged in an earlier cycle does not force
        // a rollback now.
        connectionErrorOccurred = false;
        // コネクションを取得する
        try {
            if (pooledConnection == null) {
                pooledConnection = cpoolDataSource.getPooledConnection();
                pooledConnection.addConnectionEventListener(new CloseListener());
            }
            connection = pooledConnection.getConnection();
            // Driver-specific tuning. Implicit statement caching is enabled if it is off, and only
            // in that case the cache gets DEFAULT_CACHE_SIZE when its size is zero.
            if (connection instanceof OracleConnection) {
                OracleConnection oc = (OracleConnection)connection;
                if (!oc.getImplicitCachingEnabled()) {
                    oc.setImplicitCachingEnabled(true);
                    if (oc.getStatementCacheSize() == 0) {
                        oc.setStatementCacheSize(DEFAULT_CACHE_SIZE);
                    }
                }
            }
            // Transactions end only through the explicit commit or rollback in closeConnection.
            connection.setAutoCommit(false);
        } catch (SQLException ex) {
            // Clears a connection that was obtained before a later step failed, so closeConnection
            // and the next prepareConnection see no open connection; the pooled connection is
            // kept.
            connection = null;
            ioWriter.write(' ', APP_ID, "AI", 
                    "get:"+ex.getMessage(), new Snap.SnapInfo[]{
                        snap.write("exception", ex)
                    });
            throw ex;
        }
    }

    public void setSpmInfo(SpmInfo newItem) {
        assert jdbcManager != null;
        jdbcManager.setSpmItem(newItem);
    }

    /**
     * Checks for leaked resources under the item's name before detaching the item from
     * JdbcManager.
     */
    public void releaseSpmInfo(SpmInfo newItem) {
        assert jdbcManager != null;
        checkConnection(newItem.getName());
        jdbcManager.setSpmItem(null);
    }

    public boolean checkConnection(String app) {
        assert jdbcManager != null;
        return jdbcManager.checkResource(app);
    }

    /**
     * Returns early when no connection is open, so repeated calls do nothing.
     */
    public void closeConnection(boolean commitable) {
        if (connection == null) {
            return;
        }
        try {
            // Commits only when the caller asks for it and no fatal pool error was flagged. For
            // example, closeConnection(true) after a connectionErrorOccurred event rolls back.
            if (commitable && !connectionErrorOccurred) { 
                connection.commit();
            } else {
                connection.rollback();
            }
            connection.close();
        } catch (Exception ex) {
            ioWriter.write(' ', APP_ID, "AI", 
                    "close:"+ex.getMessage(), new Snap.SnapInfo[]{
                        snap.write("exception", ex)
                    });
        } finally {
            // Runs even after a failure, so the next prepareConnection passes its assertion that
            // connection and safeConnection are null.
            jdbcManager.clearConnection();
            connection = null;
            safeConnection = null;
            // 障害が発生していた場合は閉じる
            if (connectionErrorOccurred) {
                try {
                    pooledConnection.close();
                } catch (SQLException ex) {
                    ioWriter.write(' ', APP_ID, "AI", 
                            "pooledConnection#close:"+ex.getMessage(),
                            new Snap.SnapInfo[] {
                                snap.write("exception", ex)
                            });
                } finally {
                    // With the field null, the next prepareConnection requests a new pooled
                    // connection from the data source.
                    pooledConnection = null;
                }
            }
        }
    }


}
