package ncr.realgate.servlet;

import junit.framework.TestCase;

/**
 * W5 POS inquiry through the web app (PQSchedule.xml: TxHeader, MakeRsfPq, HostMsgSend,
 * MakeXmlPq): the report lines of the host's answer come back.
 */
public class PosInquireryTest extends TestCase {

    public void testReport() throws Exception {
        // answer: 12 bytes, then lines of 40 characters and one separator byte
        String line1 = "ITEM 4901234567890 PRICE 500            ";
        String line2 = "STOCK 12                                ";
        HostSpool.prepare(new String[] {"101-1-741"}, new String[] {"000000000000000000000000"
            + ncr.realgate.util.Nibble.toString(line1.getBytes()) + "00" + ncr.realgate.util.Nibble.toString(line2.getBytes()) + "00"});
        assertEquals("200 " + line1 + "\r\n" + line2 + "\r\n", WebApp.call("POST", "PosInquirery",
            "<POSINQ><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"741\" TermType=\"1\" MType=\"4\" Time=\"101500\"/>"
            + "<Operator IC=\"1\" FC=\"1\">1234</Operator><Report><code IC=\"70\" FC=\"71\">01</code>"
            + "<arg IC=\"70\" FC=\"72\">4901234567890</arg></Report></POSINQ>"));
        // operator item, then the inquiry: type 01, argument 4901234567890
        assertTrue(HostSpool.request("101-1-741").endsWith("0008010004011234" + "00127000047100010A720004901234567890"));
        assertEquals("200 Parse error", WebApp.call("POST", "PosInquirery", "<INQ><Transaction StoreID=\"101\"/></INQ>"));
    }
}
