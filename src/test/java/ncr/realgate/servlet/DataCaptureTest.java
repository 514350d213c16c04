package ncr.realgate.servlet;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * W3 data capture through the web app (DCSchedule.xml: TxHeader, TxLog, MakeRsfDc,
 * HostMsgSend, TxCommit), and the TestOnlineFilter in front of it.
 */
public class DataCaptureTest extends TestCase {
    static final String OK = "200 <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC><status>0</status></DC>\r\n";

    /**
     * @return TrType, GQ, Status and text of the logged transaction, or "" (the servlet answers
     * before it commits, so this waits up to a second for the row)
     */
    static String logged(int txid) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:webapp;MODE=Oracle", "sa", "");
        String s = "";
        for (int i = 0; i < 20 && s.length() == 0; i++, Thread.sleep(50)) {
            ResultSet rs = c.createStatement().executeQuery(
                "select TrType, GqCode, Status, Tx from TXL_TXLOG where StoreID = 101 and TxID = " + txid + " and Status = 1");
            s = rs.next() ? rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getString(4) : "";
        }
        c.close();
        return s;
    }

    static String dc(int txid) {
        return "<DC><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"" + txid
            + "\" TermType=\"1\" TQ=\"1\" MType=\"1\" Time=\"101500\"/><Item code=\"20\" attr=\"0\"><Field code=\"1\">4901234567890</Field>"
            + "<Field code=\"2\">1</Field><Field code=\"3\">500</Field></Item><Item code=\"60\" attr=\"0\"><Field code=\"1\">500</Field></Item></DC>";
    }

    public void testCapture() throws Exception {
        HostSpool.prepare(new String[] {"101-1-721", "101-1-722"}, new String[] {null, null});
        assertEquals(OK, WebApp.call("POST", "DataCapture", dc(721)));
        String s = logged(721);
        assertTrue(s, s.startsWith("1 101 1 <DC>  <Transaction GUID=\""));
        // items as IcFcEncodeTable.xml codes them: product code, quantity, amount, tender as BCD
        assertTrue(HostSpool.request("101-1-721").endsWith("00162000" + "0A010004901234567890" + "04020001" + "04030500"
                                                           + "00086000" + "04010500"));
        // a summary DC (MType 81, a summary GQ) is logged and sent like a DC
        assertEquals(OK, WebApp.call("POST", "DataCapture", dc(722).replace("TQ=\"1\" MType=\"1\"", "GQ=\"8115\" MType=\"81\"")));
        s = logged(722);
        assertTrue(s, s.startsWith("81 8115 1 <DC>"));
        assertTrue(HostSpool.request("101-1-722").startsWith("00605100"));
    }

    /** A transaction that no schedule entry takes (a credit authorization) runs no application. */
    public void testUnmatched() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        long t = System.currentTimeMillis();
        assertEquals(OK, WebApp.call("POST", "DataCapture", CreditAuthorizationTest.ca(725)));
        assertTrue(System.currentTimeMillis() - t < 2000);
    }

    /** 20 DCs posted by 10 threads at once are all logged. */
    public void testConcurrent() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        Thread[] th = new Thread[10];
        for (int i = 0; i < th.length; i++) {
            final int n = 750 + 2 * i;
            (th[i] = new Thread() {
                public void run() {
                    try {
                        WebApp.call("POST", "DataCapture", dc(n));
                        WebApp.call("POST", "DataCapture", dc(n + 1));
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        for (int i = 0; i < th.length; i++)
            th[i].join();
        for (int n = 750; n < 770; n++)
            assertTrue("" + n, logged(n).length() > 0);
    }

    /** debugApp Capture traces the request and the answer. */
    public void testCaptureTrace() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        FileFilter trace = new FileFilter() {
            public boolean accept(File f) {
                return f.getName().startsWith("DataCapture#");
            }
        };
        for (File f : new File("target").listFiles(trace))
            f.delete();
        WebApp.call("GET", "DataCapture?method=debugApp&name=Capture&level=1", null);
        WebApp.call("POST", "DataCapture", dc(726));
        WebApp.call("GET", "DataCapture?method=debugApp&name=Capture&level=0", null);
        String s = "";
        for (File f : new File("target").listFiles(trace))
            s += new String(Files.readAllBytes(f.toPath()));
        assertTrue(s, s.contains("Capture: IN=" + dc(726)) && s.contains("Capture: OUT="));
    }

    public void testErrorsAndTestTerminal() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        assertEquals("200 <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC><status>1</status>\r\n<message>Parse error</message>\r\n</DC>\r\n",
                     WebApp.call("POST", "DataCapture", "<DC><Transaction StoreID=\"101\""));
        // a message type without a TxType in MTxTypeEncode.xml
        assertEquals("200 <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC><status>1</status>\r\n<message>トランザクションエラー</message>\r\n</DC>\r\n",
                     WebApp.call("POST", "DataCapture", "<DC><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"723\" MType=\"9\"/></DC>"));
        // a test terminal is redirected to the test gateway (which this web app does not have)
        assertTrue(WebApp.call("POST", "DataCapture", "<DC><Transaction StoreID=\"101\" TermID=\"9801\" TxID=\"724\" MType=\"1\"/></DC>")
                   .startsWith("404 "));
        assertEquals("", logged(723) + logged(724));
    }
}
