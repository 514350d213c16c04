package ncr.realgate.servlet;

import junit.framework.TestCase;

/**
 * W2 layaway authorization through the web app (LayawaySchedule.xml, LayawayTxConf.xml).
 */
public class LayawayAuthorizationTest extends TestCase {

    public void testAnswer() throws Exception {
        // answer item 50: LayawayNo (fc 2), total (fc 3, BCD), warning (fc 9, text "OK")
        HostSpool.prepare(new String[] {"101-1-711"}, new String[] {"002C" + "0000000000000000000000000000000000000000"
                          + "0016500008020000001234560603000050000409" + "4F4B"});
        String r = WebApp.call("POST", "LayawayAuthorization", "<Layaway><Transaction StoreID=\"101\" TermID=\"1\" TxID=\"711\""
                               + " TermType=\"1\" TQ=\"11\" MType=\"5\" Time=\"101500\"/><slip>1234</slip><total>5000</total>"
                               + "<discount>0</discount></Layaway>");
        assertTrue(r, r.endsWith(" TxType=\"5\" MType=\"5\" TermType=\"1\" Status=\"0\">\r\n</Transaction>\r\n<Item>"
                   + "<LayawayNo>000000123456</LayawayNo>\r\n<total>5000</total>\r\n<warning>OK</warning>\r\n</Item>\r\n</LayawayResp>\r\n"));
        // the request's item 50: slip (fc 6), total and discount as BCD (fc 3, 4)
        assertTrue(HostSpool.request("101-1-711").endsWith("00125000040612340603000050000404" + "0000"));
    }
}
