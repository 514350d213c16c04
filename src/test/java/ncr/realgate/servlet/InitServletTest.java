package ncr.realgate.servlet;

import junit.framework.TestCase;

public class InitServletTest extends TestCase {

    public void testEcho() throws Exception {
        assertEquals("200 <?xml version=\"1.0\"?>\n<data>ABCDEFGHIJKLMNOPQRSTUVWXYZ\n</data>",
                     WebApp.call("GET", "Echo?count=1", null));
    }
}
