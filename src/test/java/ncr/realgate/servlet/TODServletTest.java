/*
 * Tests the TOD servlet end to end through the in-process web app. The init page first fixes the
 * business date at 2026-12-01. A TOD post for corporation 1 must then answer 200 with that date
 * and a time, and leave a status row for node1 and CCID D102 with both TOD timestamps set. A post
 * for corporation 7 must answer error 16, whose message names corporation 7.
 */
package ncr.realgate.servlet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

/** W7: a TOD request is answered with the business date and the time, and recorded in WRK_SVR_Status. */
public class TODServletTest extends TestCase {

    /**
     * Only CorpID varies; store 102 and CCID D102 are the keys that the status row is looked up by
     * below.
     */
    static String tod(String corp) {
        return "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<TOD>\n"
            + "<Transaction GUID=\"5330303100000193B4E1C2A000000002\" CorpID=\"" + corp
            + "\" StoreID=\"102\" CCID=\"D102\" EntID=\"S001\"/>\n<Request/>\n</TOD>";
    }

    public void testTod() throws Exception {
        // This has to run before the post, or the answer would not carry the fixed date that the
        // asserts look for.
        WebApp.call("GET", "init/initialize?today=20261201", null);
        String s = MonitorServletTest.post("TODServlet", tod("1"));
        assertTrue(s, s.startsWith("200 ") && s.contains("<Date>2026/12/01</Date>") && s.contains("<Time>"));
        Connection c = DriverManager.getConnection("jdbc:h2:mem:webapp", "sa", "");
        ResultSet rs = c.createStatement().executeQuery(
            "SELECT TODResponseTime, TODTime FROM WRK_SVR_Status WHERE Node = 'node1' AND CCID = 'D102'");
        assertTrue(rs.next());
        // Only the first 10 characters, the date, are compared, so the time of day written with it
        // does not matter.
        assertEquals("2026-12-01", rs.getTimestamp(1).toString().substring(0, 10));
        assertNotNull(rs.getTimestamp(2));
        c.close();
        s = MonitorServletTest.post("TODServlet", tod("7"));
        assertTrue(s, s.contains("<error>16</error>") && s.contains("企業:7が未定義"));
    }
}
