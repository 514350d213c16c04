/*
 * Posts ReadServer queries to MonitorServlet and checks both the XML answer and the WRK_SVR_Status
 * row in the in-memory H2 database the web app uses. Every request goes through post, so each one
 * is followed by a pause before the database or the next request is looked at.
 */
package ncr.realgate.servlet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

/** W6: ReadServer queries update WRK_SVR_Status and are answered with the stored EntSvrStatus. */
public class MonitorServletTest extends TestCase {

    /**
     * Builds a query about store server ccid from enterprise server S001, with the query type as
     * an attribute and the status value as its text.
     */
    static String readServer(String ccid, int type, int status) {
        return "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<ReadServer>\n"
            + "<Transaction GUID=\"5330303100000193B4E1C2A000000001\" CorpID=\"1\" StoreID=\"101\" CCID=\""
            + ccid + "\" EntID=\"S001\"/>\n<Query type=\"" + type + "\">" + status + "</Query>\n</ReadServer>";
    }

    /** The servlet commits after it has answered: give it the time before the next look. */
    static String post(String servlet, String body) throws Exception {
        String s = WebApp.call("POST", servlet, body);
        Thread.sleep(100);
        return s;
    }

    public void testReadServer() throws Exception {
        String s = post("MonitorServlet", readServer("D101", 0, 2));
        assertTrue(s, s.startsWith("200 ") && s.contains("<ReadServerResp>") && s.contains("<Result type=\"0\">2</Result>"));
        s = post("MonitorServlet", readServer("D101", 2, 3));
        // The type 2 query answers 2, the status stored by the first query, while its own value 3
        // is what the row read below holds.
        assertTrue(s, s.contains("<Result type=\"2\">2</Result>"));
        Connection c = DriverManager.getConnection("jdbc:h2:mem:webapp", "sa", "");
        ResultSet rs = c.createStatement().executeQuery(
            "SELECT StoreSvrStatus, CorpID, StartTime, CloseTime FROM WRK_SVR_Status"
            + " WHERE Node = 'node1' AND ServerID = 'S001' AND CCID = 'D101'");
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
        // Both start and close times are filled in after the two queries.
        assertNotNull(rs.getTimestamp(3));
        assertNotNull(rs.getTimestamp(4));
        c.close();
        // An unknown CCID and an unknown query type both get error 16; the second answer names the
        // type.
        s = post("MonitorServlet", readServer("D999", 0, 2));
        assertTrue(s, s.contains("<error>16</error>") && s.contains("トランザクションエラー"));
        s = post("MonitorServlet", readServer("D101", 9, 2));
        assertTrue(s, s.contains("<error>16</error>") && s.contains("問い合わせタイプが不明です type=9"));
    }
}
