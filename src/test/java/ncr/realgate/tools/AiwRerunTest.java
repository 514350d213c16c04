package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

/**
 * AiwRerun run from its main, as the README gives it, on the H2 database and an HTTP peer in the
 * place of the data capture servlet.
 */
public class AiwRerunTest extends TestCase {
    static final String DB = "jdbc:h2:mem:aiwRerun;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    /**
     * Every entry of the AIW log whose transaction type (hex) is named is posted as XML; the main
     * prints the number of entries read and of those posted.
     */
    public void testEntriesOfTheNamedTypesArePosted() throws Exception {
        HttpPeer peer = new HttpPeer();
        Connection c = DriverManager.getConnection(DB, "sa", "");
        byte[][] items = {AiwRows.item(11, new byte[][] {AiwRows.field(1, AiwRows.bcd(1200, 2))})};
        AiwRows.insert(c, 1, 1, 101, 1, 11, 0x1A, 101, items);
        AiwRows.insert(c, 1, 2, 101, 1, 12, 0x1B, 101, items);
        AiwRows.insert(c, 1, 3, 102, 2, 13, 0x1A, 102, items);
        AiwRows.insert(c, 1, 4, 102, 2, 14, 0x20, 102, items);
        System.setProperty("url", "http://127.0.0.1:" + peer.getPort() + "/realgate/DataCapture");
        System.setProperty("connection", DB);
        System.setProperty("user", "sa");
        System.setProperty("password", "");
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            AiwRerun.main(new String[] {"1", "1a", "20"});
        } finally {
            System.setOut(out);
        }
        assertTrue(b.toString(), b.toString().matches("(?s).*\\D4\\D+3\\s*"));
        assertEquals(3, peer.posts.size());
        String post = (String) peer.posts.get(1);
        assertTrue(post, post.startsWith("/realgate/DataCapture <?xml version=\"1.0\" encoding=\"shift_jis\"?>\n<DC>\n"));
        assertTrue(post, post.indexOf(" StoreID=\"102\" TermID=\"2\" TxID=\"13\" ") > 0);
        assertTrue(post, post.indexOf("<Item code=\"11\" attr=\"0\">\n  <Field code=\"1\" enc=\"\">1200</Field>") > 0);
        c.close();
        peer.stop();
    }
}
