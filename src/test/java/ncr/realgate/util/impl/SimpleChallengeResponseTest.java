package ncr.realgate.util.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

public class SimpleChallengeResponseTest extends TestCase {

    // The response is the SHA-1 of challenge + password (UTF-8) in lower-case hex.
    public void testResponse() {
        SimpleChallengeResponse cr = new SimpleChallengeResponse();
        assertEquals("a2a6fa72e32be919108257fbbe2a524cb67eded0", cr.makeResponse("20261217053000123", "secret"));
        assertEquals("1518cc7010e7b84fd754a707062d9e23f74b279f", cr.makeResponse("abc", "\u30d1\u30b9\u30ef\u30fc\u30c9"));
        // the digest starts afresh each time
        assertEquals("a2a6fa72e32be919108257fbbe2a524cb67eded0", cr.makeResponse("20261217053000123", "secret"));
    }

    // The challenge is the time (yyyyMMddHHmmss) followed by a random int.
    public void testChallenge() {
        SimpleChallengeResponse cr = new SimpleChallengeResponse();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String a = cr.makeChallenge();
        String b = cr.makeChallenge();
        assertTrue(a, a.matches("\\d{14}-?\\d+"));
        assertTrue(a, a.startsWith(day));
        assertFalse(a.equals(b));
    }
}
