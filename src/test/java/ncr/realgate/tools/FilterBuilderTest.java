/*
 * Tests FilterBuilder, which writes to the Writer it was built with the source of a class named
 * after an interface's simple name plus "Filter". The generated class implements the interface,
 * and each method asserts that the inner field is set and calls the same method on it. The tests
 * cover DataInput, the nested Map$Entry given by its binary name, and NavigableMap. A class that
 * is not an interface is refused with IllegalArgumentException.
 */
package ncr.realgate.tools;

import java.io.StringWriter;

import junit.framework.TestCase;

public class FilterBuilderTest extends TestCase {

    /**
     * generate writes into w, so this returns everything the builder has written so far.
     */
    private String generate(FilterBuilder fb, String itf, StringWriter w) throws Exception {
        fb.generate(itf);
        return w.toString();
    }

    // Every method of the interface forwards to the inner instance, with source-form types.
    public void testFilterForwardsEveryMethod() throws Exception {
        StringWriter w = new StringWriter();
        FilterBuilder fb = new FilterBuilder(w);
        String s = generate(fb, "java.io.DataInput", w);
        assertEquals("DataInputFilter", fb.getName());
        assertTrue(s.startsWith("import java.io.DataInput;\n"));
        assertTrue(s.indexOf("public class DataInputFilter implements DataInput {\n    private DataInput inner;") > 0);
        // Parameters are named a0, a1 and so on by position; a void method calls through without
        // returning anything.
        assertTrue(s.indexOf("    public void readFully(byte[] a0, int a1, int a2) throws java.io.IOException {\n"
            + "        assert inner != null;\n        inner.readFully(a0, a1, a2);\n    }\n") > 0);
        assertTrue(s.indexOf("    public String readLine() throws java.io.IOException {\n"
            + "        assert inner != null;\n        return inner.readLine();\n    }\n") > 0);
        assertTrue(s.indexOf("public int skipBytes(int a0)") > 0);
        assertTrue(s.endsWith("}\n"));

        w = new StringWriter();
        fb = new FilterBuilder(w);
        // The binary name with '$' gives the simple name Entry, an import of the outer type Map,
        // and "implements Map.Entry".
        s = generate(fb, "java.util.Map$Entry", w);
        assertEquals("EntryFilter", fb.getName());
        assertTrue(s.startsWith("import java.util.Map;\n"));
        assertTrue(s.indexOf("public class EntryFilter implements Map.Entry {") > 0);
        try {
            new FilterBuilder(new StringWriter()).generate("java.lang.String");
            fail("not an interface");
        } catch (IllegalArgumentException expected) {
        }
    }

    // A nested type in a method signature is written as Outer.Inner, so the filter compiles.
    public void testNestedTypesInSignaturesInSourceForm() throws Exception {
        StringWriter w = new StringWriter();
        String s = generate(new FilterBuilder(w), "java.util.NavigableMap", w);
        // A nested return type is written in dotted source form, java.util.Map.Entry, not with
        // '$'.
        assertTrue(s, s.indexOf("    public java.util.Map.Entry firstEntry() {\n") > 0);
    }
}
