/*
 * Checks MethodUtil: invokeMethodByName finds a method by name and argument count (or by explicit
 * parameter types) and converts string arguments to its parameter types. The property-path lookups
 * follow "a.b" through getters at lookup time and return a MethodInvoker bound to the last object.
 * Unknown methods, and exceptions thrown inside a method, both surface as
 * IllegalArgumentException.
 */
package ncr.realgate.util;

import junit.framework.TestCase;

public class MethodUtilTest extends TestCase {

    /**
     * resize multiplies its arguments and fail throws, giving the conversion and error cases
     * something to check; child is the target of the dotted paths.
     */
    public static class Bean {
        int size;
        String name;
        Bean child;
        public void setSize(int s) { size = s; }
        public int getSize() { return size; }
        public void setName(String s) { name = s; }
        public Bean getChild() { return child; }
        public void resize(int s, long factor) { size = (int) (s * factor); }
        public void fail(String why) { throw new IllegalStateException(why); }
    }

    // String arguments are converted to the parameter types of the method found.
    public void testInvokeByNameConvertsStrings() {
        Bean b = new Bean();
        // "0x10" is read as hexadecimal, giving 16.
        MethodUtil.invokeMethodByName(b, "setSize", new Object[] {"0x10"});
        assertEquals(16, b.size);
        // Existing objects and strings can be mixed: resize(3, 4) sets 12.
        MethodUtil.invokeMethodByName(b, "resize", new Object[] {new Integer(3), "4"});
        assertEquals(12, b.size);
        // With explicit parameter types, "2" becomes an int and the Long 5 the factor, so the size
        // becomes 10.
        MethodUtil.invokeMethodByName(b, "resize", new Class[] {int.class, long.class}, new Object[] {"2", new Long(5)});
        assertEquals(10, b.size);
        // The invoker is already bound to b, so invoke takes only arguments, here none.
        assertEquals(new Integer(10), MethodUtil.getMethodByName(b, "getSize", 0).invoke(null));
        try {
            MethodUtil.invokeMethodByName(b, "setSize", new Object[] {"1", "2"});
            fail("no setSize with two arguments");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MethodUtil.invokeMethodByName(b, "fail", new Object[] {"why"});
            fail("method threw");
        } catch (IllegalArgumentException e) {
            // The method's own exception sits two causes below the IllegalArgumentException.
            assertEquals("why", e.getCause().getCause().getMessage());
        }
    }

    // "a.b" calls getA() at lookup and binds the accessor of b to its result.
    public void testPropertyPaths() {
        Bean b = new Bean();
        b.child = new Bean();
        MethodUtil.getSetterMethodByPropName(b, "name").invoke(new Object[] {"top"});
        // getChild runs at lookup, the setter is bound to the child, and "7" is converted to int.
        MethodUtil.getSetterMethodByPropName(b, "child.size").invoke(new Object[] {"7"});
        assertEquals("top", b.name);
        assertEquals(7, b.child.size);
        MethodUtil.MethodInvoker g = MethodUtil.getGetterMethodByPropName(b, "child.size");
        assertSame(b.child, g.getObject());
        assertEquals(new Integer(7), g.invoke(new Object[0]));
        try {
            // The missing setter is reported at lookup, not at invoke.
            MethodUtil.getSetterMethodByPropName(b, "weight");
            fail("no setWeight");
        } catch (IllegalArgumentException expected) {
        }
    }
}
