package ncr.realgate.servlet;

import junit.framework.TestCase;

/**
 * W2 credit authorization through the web app (CASchedule.xml: TxHeader, CATransaction,
 * MakeRsfCa, HostMsgSend, MakeXmlCa), with the host link stand-in answering from the spool.
 */
public class CreditAuthorizationTest extends TestCase {
    static final String ITEM = "000E00000A024980000000000001";

    static String ca(int txid) {
        return "<Authorization><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"" + txid
            + "\" TermType=\"1\" TQ=\"11\" MType=\"2\" Time=\"101500\"/><Item>" + ITEM + "</Item></Authorization>";
    }

    public void testAnswerAndTimeOut() throws Exception {
        // the host's answer: 2-byte length, the rest of the 22-byte message header, one item
        HostSpool.prepare(new String[] {"101-1-701", "101-1-702"},
                          new String[] {"0020" + "0000000000000000000000000000000000000000" + "000A0000061200123456", null});
        String r = WebApp.call("POST", "CreditAuthorization", ca(701));
        assertTrue(r, r.startsWith("200 <?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\r\n<AuthorizationResp>\r\n<Transaction GUID=\""));
        assertTrue(r, r.endsWith("\" CorpID=\"1\" StoreID=\"101\" TermID=\"1\" TxID=\"701\" GQ=\"111\" TQ=\"11\" TxType=\"2\" MType=\"2\""
                   + " TermType=\"1\" Status=\"0\">\r\n</Transaction>\r\n<Item>000A0000061200123456</Item>\r\n</AuthorizationResp>\r\n"));
        // sent: length 0x50, MType 2, ..., NSP header, the item of the request
        String sent = HostSpool.request("101-1-701");
        assertEquals(160, sent.length());
        assertTrue(sent, sent.startsWith("00500002") && sent.endsWith(ITEM));
        // no answer placed: the wait runs out and the time-out answer is given
        long t = System.currentTimeMillis();
        r = WebApp.call("POST", "CreditAuthorization", ca(702));
        assertTrue(System.currentTimeMillis() - t > 3000);
        assertTrue(r, r.endsWith("<Item>000A6000060600000029</Item>\r\n</AuthorizationResp>\r\n"));
    }

    public void testErrors() throws Exception {
        HostSpool.prepare(new String[0], new String[0]);
        assertEquals("200 <?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\r\n<AuthorizationResp>\r\n<status>1</status>\r\n"
                     + "<message>Parse error</message>\r\n</AuthorizationResp>\r\n",
                     WebApp.call("POST", "CreditAuthorization", "<Authorization><Transaction StoreID=\"101\""));
        // item length 0x0E but 13 bytes of data
        assertEquals("200 <?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\r\n<AuthorizationResp>\r\n<status>16</status>\r\n"
                     + "<message>トランザクションエラー</message>\r\n</AuthorizationResp>\r\n",
                     WebApp.call("POST", "CreditAuthorization", ca(703).replace(ITEM, "000E000A024980000000000001")));
    }
}
