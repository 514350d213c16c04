/*
 * Tests ResourceManagerImpl against a test data source that counts statement closes in seq and
 * demands auto-commit off, and against an in-memory H2 database loaded from the shipped scripts.
 * The H2 test reads and updates store 101 through DataSourceResourceManagerImplTest's helpers. It
 * also checks that a rollback is invisible and a commit visible to a separate connection.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.jdbc.PreparedStatementFilter;
import ncr.realgate.platform.jdbc.ResultSetFilter;

import org.h2.jdbcx.JdbcDataSource;

public class ResourceManagerImplTest extends TestCase {

    /**
     * This in-memory database has its own name, so updates made by other tests' databases do not
     * affect it. DB_CLOSE_DELAY=-1 keeps it alive between connections.
     */
    static final String URL = "jdbc:h2:mem:ResourceManagerImplTest;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * Statement closes that reached the driver, counted by the test data source.
     */
    int seq;

    /**
     * The connection of the pooled connection is prepared with auto-commit off (the test
     * connection fails otherwise) and wrapped once; a statement closed twice reaches the driver
     * once, and one left open is closed at releaseSpmInfo.
     */
    public void testLeftOpenStatementClosedAtRelease() throws Exception {
        ResourceManagerImpl manager = new ResourceManagerImpl();
        manager.setDataSource(new ResourceManagerImplTestDataSource(this));
        manager.prepareConnection();
        Connection c = manager.getConnection();
        assertSame(c, manager.getConnection());
        // Left open so that releaseSpmInfo must close it.
        c.createStatement();
        Statement closed = c.createStatement();
        closed.close();
        closed.close();
        // The statement was closed twice, but seq is 1, so the second close never reached the
        // driver.
        assertEquals(1, seq);

        manager.releaseSpmInfo(new SpmInfo("app"));
        // The open statement from 533 was closed at release, which brings seq to 2.
        assertEquals(2, seq);
        assertTrue(manager.checkConnection("app"));
    }

    /**
     * On H2 a query returns its rows through the wrappers; an update rolled back by
     * closeConnection(false) is gone and one committed by closeConnection(true) is seen by another
     * connection.
     */
    public void testQueryCommitAndRollbackOnH2() throws Exception {
        // Only this connection runs the INIT scripts; the manager's data source opens the same
        // database by its bare URL.
        Connection other = DriverManager.getConnection(URL + ";INIT=RUNSCRIPT FROM "
                + "'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
        try {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(URL);
            ResourceManagerImpl manager = new ResourceManagerImpl();
            manager.setDataSource(ds);

            manager.prepareConnection();
            PreparedStatement ps = manager.getConnection().prepareStatement(
                    "select StoreID, Name from MST_SYS_STORE where CorpID = ? order by StoreID");
            assertTrue(ps instanceof PreparedStatementFilter);
            ps.setInt(1, 1);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs instanceof ResultSetFilter);
            assertTrue(rs.next());
            assertEquals(101, rs.getInt(1));
            assertEquals("SAMPLE STORE 101", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(102, rs.getInt(1));
            assertFalse(rs.next());
            rs.close();
            ps.close();

            DataSourceResourceManagerImplTest.updateAltName(manager.getConnection(), "CHANGED");
            manager.closeConnection(false);
            // The rolled-back update is not seen by the other connection.
            assertEquals("STORE 101", DataSourceResourceManagerImplTest.altName(other));

            manager.prepareConnection();
            DataSourceResourceManagerImplTest.updateAltName(manager.getConnection(), "CHANGED");
            manager.closeConnection(true);
            assertEquals("CHANGED", DataSourceResourceManagerImplTest.altName(other));
            assertTrue(manager.checkConnection("app"));
            manager.destroy();
        } finally {
            other.close();
        }
    }
}
