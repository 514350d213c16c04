/*
 * Checks Invoker.invoke, which finds a public method by name and argument count, returns its
 * result boxed, and lets the method's own exception out unwrapped, checked ones included.
 */
package ncr.realgate.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class InvokerTest extends TestCase {

    // The public method is found by name and argument count; what it throws comes out unwrapped.
    public void testInvokeByNameAndCount() throws Exception {
        List l = new ArrayList();
        assertEquals(Boolean.TRUE, Invoker.invoke(l, "add", new Object[] {"a"}));
        // Two arguments select add(int, Object), which puts "b" at index 0.
        Invoker.invoke(l, "add", new Object[] {new Integer(0), "b"});
        assertEquals("[b, a]", l.toString());
        assertEquals(new Integer(2), Invoker.invoke(l, "size", null));
        try {
            // The list's own exception for index 5 of two elements comes out.
            Invoker.invoke(l, "get", new Object[] {new Integer(5)});
            fail("index 5");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            // An anonymous subclass overrides mark to throw a checked IOException, which must
            // reach the caller as it is.
            Invoker.invoke(new java.io.StringReader("x") {
                public void mark(int n) throws IOException {
                    throw new IOException("no mark");
                }
            }, "mark", new Object[] {new Integer(1)});
            fail("mark");
        } catch (IOException expected) {
        }
        try {
            // No size takes one argument, which gives UnsupportedOperationException.
            Invoker.invoke(l, "size", new Object[] {"x"});
            fail("no size with one argument");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
