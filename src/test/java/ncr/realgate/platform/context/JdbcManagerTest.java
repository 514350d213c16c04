/*
 * Tests JdbcManager, which arms a connection so that its statements and result sets come back
 * wrapped in filter classes. The manager counts each executed SQL by kind in an SpmItem and
 * reports leaks and repeated closes to a ResourceErrorEventListener. This test is itself the
 * listener: each event is stored as a string in events, which the asserts compare. One test runs
 * against an in-memory H2 database loaded by the shipped scripts. The other uses TestConnection,
 * whose prepared statements never reach a database.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.jdbc.ConnectionFilter;
import ncr.realgate.platform.jdbc.PreparedStatementFilter;
import ncr.realgate.platform.jdbc.ResultSetFilter;
import ncr.realgate.platform.jdbc.StatementFilter;

public class JdbcManagerTest extends TestCase implements JdbcManager.ResourceErrorEventListener {

    static final String URL = "jdbc:h2:mem:JdbcManagerTest;MODE=Oracle;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    /**
     * Each entry is "kind app name hasStack", for example "leak app Statement true".
     */
    List events = new ArrayList();

    public void leak(String app, String name, Throwable stackInfo) {
        // Records only whether a stack trace came with the event. After
        // setRequiredStackTrace(false) none comes, so entries end in false.
        events.add("leak " + app + " " + name + " " + (stackInfo != null));
    }

    public void duplicate(String app, String name, Throwable stackInfo) {
        events.add("duplicate " + app + " " + name + " " + (stackInfo != null));
    }

    /**
     * Statements and result sets handed out through an armed H2 connection reach the database,
     * come back wrapped and are counted; checkResource reports what was left open and closes it in
     * the driver.
     */
    public void testStatementsReachDatabaseWrapped() throws Exception {
        SpmItem spm = new SpmItem();
        JdbcManager manager = new JdbcManager(spm, this);
        Connection h2 = DriverManager.getConnection(URL);
        try {
            Connection c = manager.arm(h2);
            PreparedStatement ps = c.prepareStatement(
                    "select Name from MST_SYS_STORE where CorpID = ? order by StoreID");
            assertTrue(ps instanceof PreparedStatementFilter);
            ps.setInt(1, 1);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs instanceof ResultSetFilter);
            assertTrue(rs.next());
            assertEquals("SAMPLE STORE 101", rs.getString("Name"));
            assertTrue(rs.next());
            assertEquals("SAMPLE STORE 102", rs.getString(1));
            assertFalse(rs.next());
            // The driver's result set is taken before the wrapper is closed, to prove that the
            // close reaches it.
            ResultSet innerRs = ((ResultSetFilter) rs).getParent();
            rs.close();
            assertTrue(innerRs.isClosed());
            ps.close();

            Statement st = c.createStatement();
            assertTrue(st instanceof StatementFilter);
            // a statement used again counts each SQL by its own kind: the delete is not an update
            st.executeUpdate("update MST_SYS_STORE set AltName = AltName where CorpID = 0");
            st.executeUpdate("delete from WRK_SVR_Status where CorpID = 0");
            assertEquals(1, spm.getUpdateCount());
            ResultSet left = st.executeQuery("select count(*) from MST_SYS_STORE");
            assertTrue(left instanceof ResultSetFilter);
            assertTrue(left.next());
            assertEquals(2, left.getInt(1));
            // The count is 2: the prepared select at 418 and this query.
            assertEquals(2, spm.getQueryCount());

            Statement innerSt = ((StatementFilter) st).getParent();
            innerRs = ((ResultSetFilter) left).getParent();
            assertTrue(events.isEmpty());
            // The statement st and its result set left were never closed, so the check fails and
            // reports both. The asserts below show it also closes them in the driver.
            assertFalse(manager.checkResource("app"));
            assertTrue(innerSt.isClosed());
            assertTrue(innerRs.isClosed());
            assertEquals(2, events.size());
            assertTrue(events.contains("leak app Statement true"));
            assertTrue(events.contains("leak app ResultSet true"));
            // The first check closed and dropped what was left open, so a second check finds
            // nothing.
            assertTrue(manager.checkResource("app"));
        } finally {
            h2.close();
        }
    }

    /**
     * Prepared SQL is classified when prepared and counted when executed; a second close is
     * reported instead of reaching the statement, and an open statement is reported as a leak.
     */
    public void testCountsAndCloseBookkeeping() throws Exception {
        SpmItem spm = new SpmItem();
        JdbcManager manager = new JdbcManager(spm, this);
        // With stack traces off, every event string below ends in false.
        manager.setRequiredStackTrace(false);
        Connection c = manager.arm(new TestConnection());

        PreparedStatement update = c.prepareStatement("UPDATE t SET x = ?");
        assertTrue(update.execute());
        assertNull(update.getResultSet());
        PreparedStatement insert = c.prepareStatement("insert into t values (?)");
        insert.execute();
        // Both counts are 1: the upper-case UPDATE and the lower-case insert are each recognised
        // by their kind.
        assertEquals(1, spm.getUpdateCount());
        assertEquals(1, spm.getInsertCount());

        update.close();
        // The repeated close is reported as a duplicate with the app "unknown" and does not reach
        // the statement.
        update.close();
        assertEquals(1, events.size());
        assertEquals("duplicate unknown PreparedStatement false", events.get(0));

        // The insert statement was never closed, so it is reported as a leak under the app given
        // here.
        assertFalse(manager.checkResource("app"));
        assertEquals("leak app PreparedStatement false", events.get(1));
        assertEquals(2, events.size());
        assertTrue(manager.checkResource("app"));
    }

    /**
     * Hands out stub statements that never reach a database.
     */
    static class TestConnection extends ConnectionFilter {
        /**
         * Ignores the SQL; every call returns a new stub statement.
         */
        public PreparedStatement prepareStatement(String sql) throws SQLException {
            return new TestPreparedStatement();
        }
    }
}
