/*
 * Writes batch settings under the name AppManagerTest into user Preferences.
 * AppManager.newInstance then takes a "class#method" target plus arguments and "+" options, and
 * invoke calls that method on TestClass, keeping the result or the exception. setUp writes the
 * context and storeInfo nodes before each test, and tearDown removes the node and two system
 * properties, so each test starts from the same settings. testInvoke covers argument conversion,
 * options and the injected connection. testFailures covers a throwing method (invoke returns
 * false) and targets that newInstance refuses.
 */
package ncr.realgate.tools.batch;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.prefs.Preferences;

import junit.framework.TestCase;

import ncr.realgate.platform.StoreInfo;

public class AppManagerTest extends TestCase {
    static final String NAME = "AppManagerTest";
    static final String CLS = "ncr.realgate.tools.batch.AppManagerTest$TestClass";
    Preferences node;

    /**
     * The settings BatchPreferences writes, and the store information BatchContextBuilder adds.
     */
    protected void setUp() {
        // AppManager finds these settings by the name passed to newInstance; tearDown removes the
        // whole node again.
        node = Preferences.userRoot().node(NAME);
        Preferences p = node.node("context");
        p.put("serverID", "A010");
        // Same in-memory Oracle-mode H2 setup as the other tests; the context's connection comes
        // from here.
        p.put("jdbc", "jdbc:h2:mem:AppManagerTest;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM "
              + "'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
        p.put("user", "sa");
        p.put("password", "");
        p.put("iowPath", "target");
        p.put("snapPath", "target");
        p.put("tracePath", "target");
        // The store info and its calendar classes serve the $STOREINFO value checked in
        // testInvoke.
        p = node.node("storeInfo");
        p.put("class", "ncr.realgate.platform.sinfo.StoreInfoImpl");
        p.node("CAL").put("class", "ncr.realgate.platform.sinfo.CalendarTable");
        p.node("CAL").put("itemClass", "ncr.realgate.platform.sinfo.CalendarItem");
    }

    protected void tearDown() throws Exception {
        node.removeNode();
        System.clearProperty(NAME + ".today");
        System.clearProperty(NAME + ".debug");
    }

    /**
     * Asserts success, so tests use this helper only for calls expected to work.
     */
    static AppManager run(String[] args) {
        AppManager app = AppManager.newInstance(NAME, args);
        assertTrue(app.invoke());
        return app;
    }

    public void testInvoke() {
        PrintStream out = System.out;
        ByteArrayOutputStream spm = new ByteArrayOutputStream();
        System.setOut(new PrintStream(spm, true));
        try {
            // "3" and "4" are converted to testMethod's int and long, giving 3 * 4 = 12 as an
            // Integer; +SPM adds output to standard out, captured here, with a line that begins
            // with 1,0,.
            assertEquals(new Integer(12), run(new String[] {CLS + "#testMethod", "3", "4", "+SPM"}).getResult());
        } finally {
            System.setOut(out);
        }
        assertTrue(spm.toString(), spm.toString().indexOf("\n1,0,") > 0);
        // +DEBUG reaches setDebug before isDebug is called, so the result is TRUE.
        assertEquals(Boolean.TRUE, run(new String[] {CLS + "#isDebug", "+DEBUG"}).getResult());
        // the connection of the context is injected
        run(new String[] {CLS + "#testSql"});
        // +CID=12 is passed through setCorporationId, and +DATE fixes the store info's today,
        // whose day of month is checked below.
        AppManager app = run(new String[] {CLS + "#getCorporationId", "+CID=12", "+DATE=20240105"});
        assertEquals("12", app.getResult());
        Calendar c = ((StoreInfo) app.getContextManager().getValue("$STOREINFO")).getToday(0);
        assertEquals(5, c.get(Calendar.DATE));
    }

    public void testFailures() {
        AppManager app = AppManager.newInstance(NAME, new String[] {CLS + "#divByZero"});
        assertFalse(app.invoke());
        // ContextManager's EvalException, over the reflection's wrapper of the method's exception
        assertTrue(app.getException().getCause().getCause() instanceof ArithmeticException);
        try {
            // An unknown method is refused by newInstance itself, before any invoke.
            AppManager.newInstance(NAME, new String[] {CLS + "#noSuchMethod"});
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // The method exists but no preference node has this name, so the name alone makes
            // newInstance refuse.
            AppManager.newInstance(NAME + "None", new String[] {CLS + "#voidMethod"});
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Test target for AppManager. setDebug and setCorporationId match the debug and corporationId
     * variables. divByZero and throwSQLException fail deliberately.
     */
    public static class TestClass {
        private boolean debug;
        
        private String cid;
        
        /**
         * Set by setConnection when AppManager injects the context's connection; testSql depends
         * on it.
         */
        Connection connection;
        
        public int testMethod(int x, long y) {
            // x * y is computed as a long and then truncated to int.
            return (int)(x * y);
        }
        
        public void voidMethod() {
        }
        
        public void setDebug(boolean b) {
            debug = b;
        }
        
        public boolean isDebug() {
            return debug;
        }
        
        public void setCorporationId(String id) {
            cid = id;
        }
        
        public String getCorporationId() {
            return cid;
        }
        
        public void setConnection(Connection c) {
            connection = c;
        }
        
        public int divByZero() {
            int n = 0;
            // Integer division by zero throws ArithmeticException, the innermost cause
            // testFailures checks.
            return 100 / n;
        }
        
        public void throwSQLException() throws SQLException {
            throw new SQLException("test");
        }
        
        /**
         * Reads one value; a null connection or failing query makes invoke return false, which
         * run's assert catches.
         */
        public void testSql() throws SQLException {
            Statement s = connection.createStatement();
            ResultSet rs = s.executeQuery("select 1 from dual");
            rs.next();
            rs.getInt(1);
            rs.close();
        }
    }
}
