package ncr.realgate.platform.tx;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.TestCase;

import ncr.realgate.servlet.HostSpool;
import ncr.realgate.servlet.WebApp;
import ncr.realgate.util.Base64;

/**
 * W12 EncryptionFilter in front of the Authorization servlet (W2, TopElement
 * DebitAuthorizationResp): with STOREID, TERMID, TXID and CIPHER in the query the answer comes
 * enciphered with that key; deciphered here (in this package, which holds the key rule) it is the
 * plain answer.
 */
public class CipheredAnswerTest extends TestCase {

    public void testRoundTrip() throws Exception {
        HostSpool.prepare(new String[] {"101-3-751"}, new String[] {"0020" + "0000000000000000000000000000000000000000"
                          + "000A0000061200654321"});
        String r = WebApp.call("POST", "Authorization?STOREID=101&TERMID=3&TXID=751&CIPHER=1",
            "<Authorization><Transaction StoreID=\"101\" TermID=\"3\" TxID=\"751\" TermType=\"2\" TQ=\"21\" MType=\"2\" Time=\"101500\"/>"
            + "<Item>000E00000A029000000000000001</Item></Authorization>");
        String start = "200 <EncryptedData><CipherData><CipherValue>", end = "</CipherValue></CipherData></EncryptedData>";
        assertTrue(r, r.startsWith(start) && r.endsWith(end));
        byte[] b = Base64.decodeToBytes(r.substring(start.length(), r.length() - end.length()));
        Cipher c = TxCipher.getCipher();
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TxCipher.createKey("101", "3", "751"), "AES"));
        String plain = new String(c.doFinal(b), "Windows-31J").trim();
        assertTrue(plain, plain.startsWith("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\r\n<DebitAuthorizationResp>\r\n<Transaction GUID="));
        assertTrue(plain, plain.endsWith(" TxID=\"751\" GQ=\"121\" TQ=\"21\" TxType=\"2\" MType=\"2\" TermType=\"2\" Status=\"0\">\r\n</Transaction>\r\n"
                   + "<Item>000A0000061200654321</Item>\r\n</DebitAuthorizationResp>"));
    }
}
