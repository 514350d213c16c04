/*
 * Target class for CallNode tests. Its methods take no arguments, mixed primitive and object
 * arguments, or Class arguments, and one of them always throws.
 */
package ncr.realgate.platform.tool.real;

public class CallNodeTestClass {
    public String foo() {
        return "ABCD";
    }
    public String baz(int i, String x, long l) {
        return "" + i + x + l;
    }
    public String fooz(Class c1, Class c2, String s) {
        return c1.getName() + c2.getName() + s;
    }
    public void error() {
        throw new IllegalArgumentException("hello");
    }
}
