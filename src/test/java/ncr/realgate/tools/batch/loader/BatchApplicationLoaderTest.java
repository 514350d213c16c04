/*
 * Checks how BatchApplicationLoader runs a named method of a class with string arguments and
 * reports its outcome. setUp puts the "<NAME>.*" system properties in place: an in-memory H2
 * database built from the schema and data scripts, and output folders under target. loader() makes
 * a fresh loader for the nested TestClass; the tests then set properties and a listener, call
 * invoke, and read getResult or getException. The failure cases show three outcomes: invoke
 * returns false when the method throws, AfterException is thrown when a step after the method
 * fails, and IllegalArgumentException is thrown for an unknown method.
 */
package ncr.realgate.tools.batch.loader;

import junit.framework.TestCase;

public class BatchApplicationLoaderTest extends TestCase {
    /**
     * Serves both as the loader's name and as the prefix of the system properties setUp writes, so
     * the two must match.
     */
    static final String NAME = "BatchApplicationLoaderTest";
    /**
     * Counts context-instantiation notifications; testInvoke expects exactly one after its first
     * invoke.
     */
    int notified;

    /**
     * Its name is given to every loader, so the inherited methods called by name (testMethod,
     * getCorporationId, isDebug, divByZero, disconnect) are reached through this subclass.
     */
    public static class TestClass extends ncr.realgate.tools.batch.loader.TestClass {
        public Integer next(Integer x) {
            // Adds one, so the argument "41" in testWrapperArgument gives 42.
            return new Integer(x.intValue() + 1);
        }
    }

    /**
     * BatchContextBuilder takes "&lt;name&gt;.*" system properties when user and password are set.
     */
    protected void setUp() {
        System.setProperty(NAME + ".user", "sa");
        System.setProperty(NAME + ".password", "");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database while the JVM runs, and the
        // backslash-escaped semicolon lets INIT run the schema script and then the data script.
        System.setProperty(NAME + ".jdbc", "jdbc:h2:mem:BatchApplicationLoaderTest;MODE=Oracle;DB_CLOSE_DELAY=-1;"
                           + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
        // Snap and trace paths also go to target, so nothing is written outside the build folder.
        System.setProperty(NAME + ".iowPath", "target");
        System.setProperty(NAME + ".snapPath", "target");
        System.setProperty(NAME + ".tracePath", "target");
    }

    /**
     * Arguments may be null for methods that take none.
     */
    static BatchApplicationLoader loader(String method, String[] args) {
        BatchApplicationLoader l = new BatchApplicationLoader(NAME);
        l.setClassName(TestClass.class.getName());
        l.setMethodName(method);
        l.setArguments(args);
        return l;
    }

    public void testInvoke() {
        BatchApplicationLoader l = loader("testMethod", new String[] {"3", "4"});
        l.setProperty("CID", "12");
        l.setProperty("DEBUG", "1");
        // An unknown property name must not make invoke fail.
        l.setProperty("non-exist-prop", "3210");
        l.setContextInstantiateEventListener(new TestContextListener(this));
        assertTrue(l.invoke());
        assertEquals(new Integer(12), l.getResult());
        assertEquals(1, notified);
        // The same loader is reused, so the CID and DEBUG properties still apply; CID comes back
        // as the string "12" and DEBUG "1" comes back as Boolean.TRUE.
        l.setArguments(null);
        l.setMethodName("getCorporationId");
        assertTrue(l.invoke());
        assertEquals("12", l.getResult());
        l.setMethodName("isDebug");
        assertTrue(l.invoke());
        assertEquals(Boolean.TRUE, l.getResult());
    }

    // a parameter of a wrapper type is converted as its primitive is
    public void testWrapperArgument() {
        BatchApplicationLoader l = loader("next", new String[] {"41"});
        assertTrue(l.invoke());
        assertEquals(new Integer(42), l.getResult());
    }

    /**
     * Fixed values only; the test checks that the loader still invokes when this class is named.
     */
    public static class OwnSystemInfo implements ncr.realgate.platform.SystemInfo {
        public String getServerID() { return "S001"; }
        public String getNodeName() { return "node1"; }
    }

    // a SystemInfo class of the program's own, set by "<name>.systemInfo", is taken as it is
    public void testOwnSystemInfo() {
        System.setProperty(NAME + ".systemInfo", OwnSystemInfo.class.getName());
        try {
            assertTrue(loader("next", new String[] {"1"}).invoke());
        } finally {
            // System properties are JVM-wide, so the property is cleared to keep other tests from
            // picking this class up.
            System.clearProperty(NAME + ".systemInfo");
        }
    }

    public void testFailures() {
        BatchApplicationLoader l = loader("divByZero", null);
        // A method that throws makes invoke return false and keeps the exception for getException.
        assertFalse(l.invoke());
        assertTrue(l.getException() instanceof ArithmeticException);
        // the method closes the injected connection, so the commit after it fails
        l.setMethodName("disconnect");
        try {
            l.invoke();
            fail();
        } catch (BatchApplicationLoader.AfterException e) {
        }
        // An unknown method name is thrown as IllegalArgumentException instead of being reported
        // through the return value.
        l.setMethodName("noSuchMethod");
        try {
            l.invoke();
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
