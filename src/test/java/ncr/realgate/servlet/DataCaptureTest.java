package ncr.realgate.servlet;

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

    public void testCapture() throws Exception {
        HostSpool.prepare(new String[] {"101-1-721"}, new String[] {null});
        assertEquals(OK, WebApp.call("POST", "DataCapture", "<DC><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"721\""
            + " TermType=\"1\" TQ=\"1\" MType=\"1\" Time=\"101500\"/><Item code=\"20\" attr=\"0\"><Field code=\"1\">4901234567890</Field>"
            + "<Field code=\"2\">1</Field><Field code=\"3\">500</Field></Item><Item code=\"60\" attr=\"0\"><Field code=\"1\">500</Field></Item></DC>"));
        String s = logged(721);
        assertTrue(s, s.startsWith("1 101 1 <DC>  <Transaction GUID=\""));
        // items as IcFcEncodeTable.xml codes them: product code, quantity, amount, tender as BCD
        assertTrue(HostSpool.request("101-1-721").endsWith("00162000" + "0A010004901234567890" + "04020001" + "04030500"
                                                           + "00086000" + "04010500"));
        // a summary DC is logged, not sent
        assertEquals(OK, WebApp.call("POST", "DataCapture", "<SummaryDC><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"722\""
            + " TermType=\"1\" GQ=\"8115\" MType=\"81\" Closed=\"1\" GrpSeq=\"1\" GrpSer=\"1\" Time=\"101500\"/><data>00</data></SummaryDC>"));
        s = logged(722);
        assertTrue(s, s.startsWith("81 8115 1 <SummaryDC>"));
        assertFalse(new java.io.File(HostSpool.DIR, "101-1-722.req").exists());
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
