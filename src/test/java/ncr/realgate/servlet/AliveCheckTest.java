/*
 * Calls init/initialize first, then checks the status and exact body of AliveCheck, HealthCheck
 * and Echo as the single string WebApp.call returns.
 */
package ncr.realgate.servlet;

import junit.framework.TestCase;

/** W10: AliveCheck queries jdbc/Source, HealthCheck answers once the StoreInfo is built, Echo. */
public class AliveCheckTest extends TestCase {

    public void testAliveHealthEcho() throws Exception {
        WebApp.call("GET", "init/initialize?today=20261201", null);
        assertEquals("200 <AliveCheck>0</AliveCheck>", WebApp.call("POST", "AliveCheck", ""));
        assertEquals("200 ", WebApp.call("GET", "HealthCheck", null));
        // With count=1, Echo gives one line of the alphabet inside a data element; a POST body
        // comes back unchanged.
        assertEquals("200 <?xml version=\"1.0\"?>\n<data>ABCDEFGHIJKLMNOPQRSTUVWXYZ\n</data>",
                     WebApp.call("GET", "Echo?count=1", null));
        assertEquals("200 <a>echo</a>", WebApp.call("POST", "Echo", "<a>echo</a>"));
    }
}
