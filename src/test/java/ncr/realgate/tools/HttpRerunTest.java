package ncr.realgate.tools;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import ncr.realgate.util.Nibble;

/**
 * HttpRerun run from its main, as the README gives it, on the H2 database and an HTTP peer in the
 * place of the data capture servlet.
 */
public class HttpRerunTest extends TestCase {
    static final String DB = "jdbc:h2:mem:httpRerun;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";
    static final String TX = "<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC>\r\n <Transaction TxID=\"{0}\">\r\n </Transaction>\r\n</DC>\r\n";

    static final String TABLE = "<?xml version=\"1.0\"?>\n<r:rerunTable xmlns:r=\"http://www.ncr.com/realgate/rerunTable\">\n"
        + " <r:rerunInclude><r:wsal>0001</r:wsal><r:txgq r:txtype=\"10\" r:start=\"100\" r:end=\"199\"/></r:rerunInclude>\n"
        + " <r:recoveryInclude><r:wsal>0001</r:wsal><r:wsal>0002</r:wsal><r:txgq r:txtype=\"10\"/></r:recoveryInclude>\n"
        + "</r:rerunTable>\n";

    File dir = new File("target/httpRerunTest");
    HttpPeer peer;

    protected void setUp() throws Exception {
        peer = new HttpPeer();
        dir.mkdirs();
        File table = new File(dir, "rerunTable.xml");
        Files.write(table.toPath(), TABLE.getBytes());
        String[][] props = {
            {"httpRerun.jdbc", DB}, {"httpRerun.driver", "org.h2.Driver"}, {"httpRerun.user", "sa"},
            {"httpRerun.password", ""}, {"httpRerun.snapPath", dir.getPath()}, {"httpRerun.iowPath", dir.getPath()},
            {"ServerTable", peer.writeServerTable(new File(dir, "ServerTable.xml"), new String[] {"0001_DC"}).getPath()},
            {"httpRerun.rerunTable", table.getPath()}};
        for (int i = 0; i < props.length; i++)
            System.setProperty(props[i][0], props[i][1]);
    }

    protected void tearDown() {
        peer.stop();
    }

    /** Adds a TXL_TXLOG row of the business date that is days from today. */
    static void log(Connection c, int days, int txid, String wsal, int trType, int gq, int status, String text) throws Exception {
        PreparedStatement s = c.prepareStatement("insert into TXL_TXLOG values (?,?,sysdate,1,101,1,?,?,?,?,?,?)");
        s.setBytes(1, Nibble.toBytes("000000000000000000000000000000" + (10 + txid)));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        s.setDate(2, java.sql.Date.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        s.setInt(3, txid);
        s.setInt(4, trType);
        s.setInt(5, gq);
        s.setBytes(6, Nibble.toBytes(wsal));
        s.setInt(7, status);
        s.setString(8, text.replace("{0}", String.valueOf(txid)));
        s.executeUpdate();
        s.close();
    }

    /**
     * Runs the main and returns its counts from the IOW log (sent/read/skipped/errors), or the
     * code 91 of a rerun without a rerun table.
     */
    String run(String mode) throws Exception {
        peer.posts.clear();
        new File(dir, "IOWLOG").delete();
        HttpRerun.main(new String[] {mode});
        String iow = new String(Files.readAllBytes(new File(dir, "IOWLOG").toPath()));
        Matcher m = Pattern.compile("HTTPRRN (A1|91) \\D*(\\d*)\\D*(\\d*)\\D*(\\d*)\\D*(\\d*)").matcher(iow);
        assertTrue(iow, m.find());
        return m.group(1).equals("91") ? "91" : m.group(2) + "/" + m.group(3) + "/" + m.group(4) + "/" + m.group(5);
    }

    /**
     * rerun sends the day's rows that the rerun table lets through, with rerun="true", to the
     * server of their WSAL ID; recovery sends the day's rows still at status 0 by the recovery
     * part of the table. Rows of other days are not read; a WSAL ID without a server, and an
     * answer other than status 0, count as errors.
     */
    public void testRerunAndRecoveryPostTheDaysRowsByTheTable() throws Exception {
        Connection c = DriverManager.getConnection(DB, "sa", "");
        log(c, 0, 1, "0001", 0x10, 101, 1, TX);
        log(c, 0, 2, "0001", 0x10, 301, 0, TX);
        log(c, 0, 3, "0002", 0x10, 101, 0, TX);
        log(c, 0, 4, "0001", 0x10, 102, 0, TX.replace("<DC>", "<DC><!-- BAD -->"));
        log(c, -1, 5, "0001", 0x10, 101, 0, TX);
        c.close();

        assertEquals("1/4/2/1", run("rerun"));
        assertEquals(2, peer.posts.size());
        assertEquals("/realgate/DataCapture <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC>\r\n"
            + " <Transaction TxID=\"1\" rerun=\"true\">\r\n </Transaction>\r\n</DC>\r\n", peer.posts.get(0));

        assertEquals("1/3/0/2", run("recovery"));
        assertTrue(((String) peer.posts.get(0)).indexOf("TxID=\"2\" rerun=\"true\"") > 0);

        System.clearProperty("httpRerun.rerunTable");
        assertEquals("91", run("rerun"));
        assertEquals(0, peer.posts.size());
    }
}
