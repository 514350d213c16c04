/*
 * WrapperBuilder writes Java source for a named type to the given Writer, and getName gives the
 * generated class name after generate. For InputStream the test expects a subclass whose
 * overridable methods assert inner and delegate to it, leaving out final and static methods. For
 * the Savepoint interface it expects an implementing Filter, and for a final class an
 * IllegalArgumentException.
 */
package ncr.realgate.tools;

import java.io.StringWriter;

import junit.framework.TestCase;

public class WrapperBuilderTest extends TestCase {

    // A class gets a Wrapper that extends it and overrides what can be overridden; an interface a
    // Filter; a final class is refused.
    public void testWrapperAndFilter() throws Exception {
        StringWriter w = new StringWriter();
        WrapperBuilder wb = new WrapperBuilder(w);
        wb.generate("java.io.InputStream");
        String s = w.toString();
        assertEquals("InputStreamWrapper", wb.getName());
        assertTrue(s.indexOf("public class InputStreamWrapper extends InputStream {") > 0);
        // Parameters are named a0, a1, ... by position, and the declared exceptions are copied
        // with fully qualified names.
        assertTrue(s.indexOf("    public int read(byte[] a0, int a1, int a2) throws java.io.IOException {\n"
            + "        assert inner != null;\n        return inner.read(a0, a1, a2);\n    }\n") > 0);
        assertTrue(s.indexOf("    public void close() throws java.io.IOException {\n"
            + "        assert inner != null;\n        inner.close();\n") > 0);
        assertEquals(-1, s.indexOf("getClass"));          // final
        assertEquals(-1, s.indexOf("nullInputStream"));   // static

        w = new StringWriter();
        wb = new WrapperBuilder(w);
        wb.generate("java.sql.Savepoint");
        assertEquals("SavepointFilter", wb.getName());
        assertTrue(w.toString().indexOf("public class SavepointFilter implements Savepoint {") > 0);
        assertTrue(w.toString().indexOf("public int getSavepointId() throws java.sql.SQLException {") > 0);
        try {
            // String is final, so no subclass of it can be generated.
            new WrapperBuilder(new StringWriter()).generate("java.lang.String");
            fail("final class");
        } catch (IllegalArgumentException expected) {
        }
    }
}
