/*
 * Tests DataSourceResourceManagerImpl two ways. One way uses a fake data source whose connections
 * record auto-commit, commit, rollback and close in fields. The other uses an in-memory H2
 * database loaded from the shipped schema and data scripts. TestDataSource publishes each
 * connection it hands out in testConnection, and statements made by TestConnection bump seq when
 * closed, so the asserts read the manager's work from these two fields. The helpers updateAltName
 * and altName are also called by ResourceManagerImplTest.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.TestCase;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.jdbc.DummyConnection;
import ncr.realgate.platform.jdbc.DummyPooledDataSource;
import ncr.realgate.platform.jdbc.StatementFilter;

import org.h2.jdbcx.JdbcDataSource;

public class DataSourceResourceManagerImplTest extends TestCase {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
     * manager's connections and the separate one opened at 256 share the same tables.
     */
    static final String URL = "jdbc:h2:mem:DataSourceResourceManagerImplTest;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * The last connection TestDataSource handed out; each getConnection call replaces it.
     */
    TestConnection testConnection;
    /**
     * Number of statement closes that reached TestConnection's statements.
     */
    int seq;

    /**
     * Each prepareConnection takes a new connection with auto-commit off; the manager wraps it
     * once, closes it at closeConnection, and closes a statement left open at releaseSpmInfo.
     */
    public void testConnectionLifecycle() throws Exception {
        DataSourceResourceManagerImpl manager = new DataSourceResourceManagerImpl();
        manager.setDataSource(new TestDataSource(this));
        manager.prepareConnection();
        // Kept because the next prepareConnection replaces testConnection with a new connection.
        TestConnection first = testConnection;
        assertFalse(first.autoCommit);
        Connection c = manager.getConnection();
        assertSame(c, manager.getConnection());
        // Left open on purpose so that releaseSpmInfo has a statement to close.
        c.createStatement();

        manager.closeConnection(true);
        assertTrue(first.closed);
        assertEquals(1, first.committed);
        // seq is still 0, so closing the connection did not close the open statement; it is closed
        // only at releaseSpmInfo.
        assertEquals(0, seq);
        manager.releaseSpmInfo(new SpmInfo("app"));
        assertEquals(1, seq);
        assertTrue(manager.checkConnection("app"));

        manager.prepareConnection();
        assertNotSame(first, testConnection);
        manager.closeConnection(false);
        // The second rollback call must not reach the connection again: rollbacked stays at 1.
        manager.closeConnection(false);
        assertEquals(1, testConnection.rollbacked);
        assertEquals(0, testConnection.committed);
    }

    /**
     * On H2 an update rolled back by closeConnection(false) is gone and one committed by
     * closeConnection(true) is seen by another connection.
     */
    public void testCommitAndRollbackOnH2() throws Exception {
        // The INIT scripts run on this connection and create MST_SYS_STORE, whose store 101 starts
        // with AltName STORE 101. The manager's data source uses the bare URL, so the scripts are
        // not run a second time.
        Connection other = DriverManager.getConnection(URL + ";INIT=RUNSCRIPT FROM "
                + "'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
        try {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(URL);
            DataSourceResourceManagerImpl manager = new DataSourceResourceManagerImpl();
            manager.setDataSource(ds);

            manager.prepareConnection();
            // The result is 1 because exactly one row has CorpID 1 and StoreID 101.
            assertEquals(1, updateAltName(manager.getConnection(), "CHANGED"));
            assertEquals("CHANGED", altName(manager.getConnection()));
            // The rollback drops the uncommitted change, so the other connection still reads the
            // original name.
            manager.closeConnection(false);
            assertEquals("STORE 101", altName(other));

            manager.prepareConnection();
            updateAltName(manager.getConnection(), "CHANGED");
            manager.closeConnection(true);
            assertEquals("CHANGED", altName(other));
            manager.destroy();
        } finally {
            other.close();
        }
    }

    /**
     * Sets the AltName of corporation 1, store 101 and returns the updated row count. The finally
     * block closes the statement even when the update throws.
     */
    static int updateAltName(Connection c, String name) throws SQLException {
        PreparedStatement ps = c.prepareStatement(
                "update MST_SYS_STORE set AltName = ? where CorpID = ? and StoreID = ?");
        try {
            ps.setString(1, name);
            ps.setInt(2, 1);
            ps.setInt(3, 101);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Returns the AltName of corporation 1, store 101. The result of rs.next() is not checked, so
     * the row must exist.
     */
    static String altName(Connection c) throws SQLException {
        PreparedStatement ps = c.prepareStatement(
                "select AltName from MST_SYS_STORE where CorpID = ? and StoreID = ?");
        try {
            ps.setInt(1, 1);
            ps.setInt(2, 101);
            ResultSet rs = ps.executeQuery();
            rs.next();
            String s = rs.getString(1);
            rs.close();
            return s;
        } finally {
            ps.close();
        }
    }

    /**
     * Each call makes a new TestConnection and stores it on the test, so the test can inspect the last
     * connection handed out.
     */
    static class TestDataSource extends DummyPooledDataSource {
        /**
         * The nested class is static, so it holds the test explicitly in order to publish its
         * connections there.
         */
        private final DataSourceResourceManagerImplTest outer;

        TestDataSource(
            DataSourceResourceManagerImplTest outer
        ) throws SQLException {
            super();
            this.outer = outer;
        }

        public Connection getConnection() throws SQLException {
            // The connection is stored before it is returned, so the test can inspect exactly what
            // the manager received.
            outer.testConnection = new TestConnection(outer);
            return outer.testConnection;
        }
    }

    /**
     * Counters and flags record what the manager did. autoCommit starts true, so a false value shows
     * that prepareConnection changed it.
     */
    static class TestConnection extends DummyConnection {
        private final DataSourceResourceManagerImplTest outer;
        /**
         * Starts as true, so a false value proves that prepareConnection switched auto-commit off.
         */
        boolean autoCommit = true;
        boolean closed;
        int committed;
        int rollbacked;

        TestConnection(DataSourceResourceManagerImplTest outer) {
            this.outer = outer;
        }

        public void setAutoCommit(boolean ac) throws SQLException {
            autoCommit = ac;
        }

        /**
         * Counts commits; no database is involved.
         */
        public void commit() throws SQLException {
            committed++;
        }

        public void rollback() throws SQLException {
            rollbacked++;
        }

        public void close() throws SQLException {
            closed = true;
        }

        /**
         * Closing a statement bumps the test's seq, so tests can count statement closes.
         */
        public Statement createStatement() {
            // Only close is overridden, and each call adds one to the test's seq, so a repeated
            // close would be counted twice.
            return new StatementFilter() {
                public void close() {
                    outer.seq++;
                }
            };
        }
    }
}
