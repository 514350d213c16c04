/*
 * Posts electronic journal transactions to the ElectricJournal servlet and reads the logged row
 * back through DataCaptureTest.logged as TrType, GQ, Status and text. One transaction goes in
 * plain. Another is written through TxCipherOutputStream, so that everything between
 * startEncryption and endEncryption travels as a CipherValue. A malformed body checks the parse
 * error answer, and an empty line checks that only the Transaction tag is rewritten.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

import ncr.realgate.platform.tx.TxCipherOutputStream;

/**
 * W4 electronic journal through the web app (EJSchedule.xml: TxHeader, TxLog, TxCommit), plain
 * and ciphered.
 */
public class ElectricJournalTest extends TestCase {
    /**
     * The expected success answer, compared whole, so its spacing and line ends must match
     * exactly.
     */
    static final String OK = "200 <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<RealEJ>\r\n  <status>0</status>\r\n</RealEJ>";
    // header: issuer 1, account 4980000000000001, slip 1234, amount 1500, 2 lines; info2 at 40
    static final String BODY = "<Aux><Header>AAFJgAAAAAAAAf///////wAAEjQAAAAAFQAAAAIAAAAAAAAAAAAAAFNBTVBMRSBTVE9SRSAxMDEgICAgICAgICAgICAg"
        + "ICAgICAgICA=</Header><Lines>2</Lines></Aux><Lines><Data font=\"A\">gmKCcYJkgmOCaIJzgUCCUIJUgk+CT4l+</Data>"
        + "<Data font=\"B\">VEhBTksgWU9V</Data></Lines></EJ>";

    /**
     * The Transaction element carries date and time children, so it is not self-closing; head
     * followed by BODY makes one complete EJ document.
     */
    static String head(int txid) {
        return "<EJ><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"" + txid + "\" TermType=\"1\" MType=\"3\" Time=\"101500\">"
            + "<date>2026/12/17</date><time>10:15:00</time></Transaction>";
    }

    public void testPlainAndCiphered() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        assertEquals(OK, WebApp.call("POST", "ElectricJournal", head(731) + BODY));
        String s = DataCaptureTest.logged(731);
        // The row starts with TrType 3, GQ 0 and Status 1, and the logged text ends with BODY
        // unchanged.
        assertTrue(s, s.startsWith("3 0 1 <EJ>") && s.endsWith(BODY));
        // the same body enciphered with the key of store 101, terminal 1, transaction 732
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        TxCipherOutputStream os = TxCipherOutputStream.newInstance(101, 1, 732, b);
        // Written before startEncryption, the header stays plain text.
        os.write(head(732).getBytes("Windows-31J"));
        os.startEncryption();
        // BODY without its last five characters, "</EJ>", is enciphered; the closing tag is
        // written plain after endEncryption, so the document still ends well formed.
        os.write(BODY.substring(0, BODY.length() - 5).getBytes("Windows-31J"));
        os.endEncryption((byte)0);
        os.write("</EJ>".getBytes());
        os.finish();
        // The ciphered stream has a CipherValue and no plain Lines element.
        assertTrue(b.toString().indexOf("<CipherValue>") > 0 && b.toString().indexOf("<Lines>") < 0);
        assertEquals(OK, WebApp.call("POST", "ElectricJournal", b.toString("Windows-31J")));
        // logged deciphered
        s = DataCaptureTest.logged(732);
        assertTrue(s, s.indexOf("<Data font=\"B\">VEhBTksgWU9V</Data>") > 0);
        // a Data line outside Lines
        assertEquals("200 <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<RealEJ>\r\n  <status>1<message>Parse error</message></status>\r\n</RealEJ>",
                     WebApp.call("POST", "ElectricJournal", head(733) + "<Data>QQ==</Data></EJ>"));
    }

    /** TxHeader replaces only the Transaction tag of an EJ with an empty line (a self-closing Data). */
    public void testEmptyLine() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        // The empty line is a self-closing Data with only a font attribute, added as the last line
        // inside Lines.
        String body = BODY.replace("</Lines></EJ>", "<Data font=\"A\"/></Lines></EJ>");
        assertEquals(OK, WebApp.call("POST", "ElectricJournal", head(734) + body));
        String s = DataCaptureTest.logged(734);
        // The date and time children of Transaction survive in the log, and the body after it,
        // empty line included, is logged as sent.
        assertTrue(s, s.indexOf("<date>2026/12/17</date><time>10:15:00</time></Transaction>") > 0 && s.endsWith(body));
    }
}
