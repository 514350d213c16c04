package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

/**
 * tools.PostLog run from its main, as the README gives it, on the H2 database and an HTTP peer in
 * the place of the data capture servlet.
 */
public class PostLogTest extends TestCase {
    static final String DB = "jdbc:h2:mem:postLog;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    String run(String[] args) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            PostLog.main(args);
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    /**
     * The entry of the AIW log of the given store, terminal and transaction is posted as XML,
     * with the fields typed by numericType and stringType, and the answer printed; an entry that
     * is not there is not posted.
     */
    public void testTheEntryOfAStoreTerminalAndTransactionIsPosted() throws Exception {
        HttpPeer peer = new HttpPeer();
        Connection c = DriverManager.getConnection(DB, "sa", "");
        byte[][] items = {AiwRows.item(10, new byte[][] {AiwRows.field(1, AiwRows.bcd(1200, 3)),
            AiwRows.field(2, "ABC".getBytes())})};
        AiwRows.insert(c, 2, 1, 101, 1, 21, 0x1A, 101, items);
        AiwRows.insert(c, 2, 2, 101, 1, 22, 0x1A, 101, items);
        AiwRows.insert(c, 2, 3, 101, 2, 22, 0x1A, 101, items);
        System.setProperty("url", "http://127.0.0.1:" + peer.getPort() + "/realgate/DataCapture");
        System.setProperty("connection", DB);
        System.setProperty("user", "sa");
        System.setProperty("password", "");
        System.setProperty("numericType", "1001");
        System.setProperty("stringType", "1002");

        assertTrue(run(new String[] {"2", "101", "1", "22"}).indexOf("<status>0</status>") > 0);
        assertEquals(1, peer.posts.size());
        String post = (String) peer.posts.get(0);
        assertTrue(post, post.indexOf(" StoreID=\"101\" TermID=\"1\" TxID=\"22\" ") > 0);
        assertTrue(post, post.indexOf("<Field code=\"1\" enc=\"val\">1200</Field>\n  <Field code=\"2\" enc=\"url\">ABC</Field>") > 0);

        assertEquals("", run(new String[] {"2", "101", "2", "21"}));
        assertEquals(1, peer.posts.size());
        c.close();
        peer.stop();
    }
}
