/*
 * Exercises ContextManager with the schedule in the XML file named below. setUp removes the snap
 * and trace files, builds a fresh manager and calls setup with today's calendar before each test,
 * so every test starts from empty output files. testSchedule runs one eval and reads back stored
 * context values, the store information and per-method statistics keyed like "t#testRead".
 * testErrors covers a failing method with and without exception suppression, and a missing
 * schedule. The third test drives six threads over the manager and two copies, then counts what
 * reached the shared files; TestClass is the bean the schedule calls.
 */
package ncr.realgate.platform.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.util.SnapView;

public class ContextManagerTest extends TestCase {
    /**
     * A relative path, resolved against the working directory, so these tests expect to run from
     * the project root.
     */
    static final String SCHEDULE = "src/test/java/ncr/realgate/platform/tool/ContextManagerTest.xml";
    static final String SNAP = "target/ContextManagerTest.snp";
    static final String TRACE = "target/ContextManagerTest.trc";

    ContextManager cm;
    Calendar today;

    protected void setUp() {
        // Starting without these files makes the six records counted in
        // testCopiesShareSnapAndTrace come from this run alone.
        new File(SNAP).delete();
        new File(TRACE).delete();
        cm = new ContextManager(SCHEDULE);
        today = Calendar.getInstance();
        cm.setup(today);
    }

    /**
     * The whole schedule in one transaction: injected connection, sorted and filtered for-each,
     * while, procedure left by exit; store information set up; SQL counted per call.
     */
    public void testSchedule() {
        // The list 5, 1, 3 comes out as seen = [3, 5], so the for-each sorted it and dropped 1;
        // adding 3 and 5 gives the 8 in t.sum and total, and the two add calls.
        assertTrue(cm.eval("nums", Arrays.asList(new Integer[] {new Integer(5), new Integer(1), new Integer(3)})));
        assertEquals(new Integer(111), cm.getValue("read"));
        assertEquals(Arrays.asList(new Integer[] {new Integer(3), new Integer(5)}), cm.getValue("seen"));
        assertEquals(8, ((TestClass) cm.getValue("t")).sum);
        assertEquals(new Integer(8), cm.getValue("total"));
        assertEquals(new Integer(8), cm.getValue("before"));
        // "before" holds 8 while "after" stays unset, as the procedure was left by its exit before
        // that store.
        assertNull(cm.getValue("after"));
        // Only the day of month is compared with the calendar passed to setup.
        assertEquals(today.get(Calendar.DATE), ((StoreInfo) cm.getValue(ContextManager.STOREINFO)).getToday(0).get(Calendar.DATE));
        SpmInfo read = (SpmInfo) cm.getGlobalSpm().get("t#testRead");
        assertEquals(1, read.getSucceeded());
        assertEquals(1, read.getQueryCount());
        assertEquals(2, ((SpmInfo) cm.getGlobalSpm().get("t#add")).getSucceeded());
        // copies share the global statistics; only newInstance(true) takes the context's own
        assertSame(cm.getGlobalSpm(), cm.newInstance().getGlobalSpm());
        assertTrue(cm.newInstance().getSpm().isEmpty());
        assertNotNull(cm.newInstance(true).getSpm().get("t#testRead"));
        assertTrue(ContextConnectionUtil.setup(cm));
        assertNotNull(cm.getValue(ContextManager.CONNECTION));
        // Releasing with false takes the connection back out of the context.
        ContextConnectionUtil.release(cm, false);
        assertNull(cm.getValue(ContextManager.CONNECTION));
    }

    public void testErrors() {
        // By default a failing call makes eval return false and counts a failure instead of
        // throwing.
        assertFalse(cm.eval("fail", "yes"));
        assertEquals(1, ((SpmInfo) cm.getGlobalSpm().get("t#testExcep")).getFailed());
        cm.setNoException(false);
        try {
            cm.eval("fail", "yes");
            fail();
        } catch (ContextManager.EvalException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("t#testExcep"));
            // the method's exception, as reflection wraps it
            assertTrue(e.getCause().getCause() instanceof NullPointerException);
        }
        try {
            new ContextManager("no-such-schedule.xml");
            fail();
        } catch (IllegalArgumentException e) {
            assertNotNull(e.getCause());
        }
    }

    /**
     * Copies share the singleton Snap and Trace; destroy(true) leaves them open.
     */
    public void testCopiesShareSnapAndTrace() throws Exception {
        ContextManager[] mgrs = {cm, cm.newInstance(), cm.newInstance()};
        assertSame(cm.getValue(ContextManager.TRACE), mgrs[2].getValue(ContextManager.TRACE));
        Object[] locks = {new Object(), new Object(), new Object()};
        Thread[] ts = new Thread[6];
        for (int i = 0; i < 3; i++) {
            ts[i] = new Thread(new SnapWriter(mgrs, i, locks));
            ts[i + 3] = new Thread(new TraceWriter(mgrs, i, locks));
        }
        for (int i = 0; i < ts.length; i++) ts[i].start();
        for (int i = 0; i < ts.length; i++) {
            while (ts[i].isAlive()) {
                // Threads i and i + 3 share lock i % 3, as the snap and trace writers built with
                // the same index; notifying again every 20 ms while the thread lives wakes a
                // thread that began waiting after an earlier notify.
                synchronized (locks[i % 3]) {
                    locks[i % 3].notifyAll();
                }
                ts[i].join(20);
            }
        }
        int n = 0;
        // The loop advances in its update part, so n counts every record the view yields.
        for (Iterator i = new SnapView(SNAP).iterator(); i.hasNext(); i.next()) n++;
        assertEquals(6, n);
        n = 0;
        BufferedReader r = new BufferedReader(new FileReader(TRACE));
        for (String s = r.readLine(); s != null; s = r.readLine()) if (s.indexOf("testdata") >= 0) n++;
        r.close();
        assertEquals(6, n);
    }

    /**
     * Bean whose setters receive injected values. testRead expects the query to return 111.
     */
    public static class TestClass extends TestClassRoot {
        Connection conn;
        int sum;

        public void setConnection(Connection c) {
            conn = c;
        }

        public int testRead() throws SQLException {
            assert conn != null;
            PreparedStatement ps = conn.prepareStatement
                ("select 111 from dual");
            ResultSet rs = ps.executeQuery();
            rs.next();
            int result = rs.getInt(1);
            rs.close();
            ps.close();
            return result;
        }

        /**
         * Leaves the statement and result set open.
         */
        public int testNoneClose() throws SQLException {
            assert conn != null;
            PreparedStatement ps = conn.prepareStatement
                ("select 113 from dual");
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }

        public void testExcep() {
            throw new NullPointerException("nullpo");
        }

        /**
         * A null argument leaves sum unchanged.
         */
        public void add(Integer i) {
            if (i != null) {
                sum += i.intValue();
            }
        }
    }
}
