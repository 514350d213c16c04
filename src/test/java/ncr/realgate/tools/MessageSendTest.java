package ncr.realgate.tools;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.tx.ServerTable;

/**
 * MessageSend through its public entry (its main needs Oracle: see the README) on the H2 database
 * and an HTTP peer in the place of the destinations.
 */
public class MessageSendTest extends TestCase {
    static final String DB = "jdbc:h2:mem:messageSend;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    /** Sets the settings of the messageSend batch context (H2 database, logs in dir). */
    static void settings(String db, File dir) {
        String[][] props = {
            {"messageSend.jdbc", db}, {"messageSend.driver", "org.h2.Driver"}, {"messageSend.user", "sa"},
            {"messageSend.password", ""}, {"messageSend.snapPath", dir.getPath()},
            {"messageSend.iowPath", dir.getPath()}, {"messageSend.interval", "200"}};
        dir.mkdirs();
        for (int i = 0; i < props.length; i++)
            System.setProperty(props[i][0], props[i][1]);
    }

    /** Adds a message for the destination to TXL_XMLSEND and its control row to TXL_XMLCTL. */
    static void message(Connection c, int seq, String dstid, String data, int status) throws Exception {
        PreparedStatement s = c.prepareStatement("insert into TXL_XMLSEND values (?,?,CURRENT_DATE,?)");
        s.setInt(1, seq);
        s.setString(2, dstid);
        s.setString(3, data);
        s.executeUpdate();
        s = c.prepareStatement("insert into TXL_XMLCTL values (?,?,CURRENT_DATE,null,?)");
        s.setInt(1, seq);
        s.setString(2, dstid);
        s.setInt(3, status);
        s.executeUpdate();
        s.close();
    }

    static String status(Connection c) throws Exception {
        Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("select SEQNR, Status, URL from TXL_XMLCTL order by SEQNR");
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            sb.append(rs.getInt(1) + ":" + rs.getInt(2) + ":" + rs.getString(3) + " ");
        s.close();
        return sb.toString();
    }

    /**
     * The day's messages waiting (status 0) are posted to the URL that the server table gives
     * their destination; the answer is written back: 1 sent (with the URL), 2 refused. A
     * destination without a server leaves its message at 9 (sending), which the next prepare
     * puts back to 0.
     */
    public void testWaitingMessagesArePostedAndTheirStatusWritten() throws Exception {
        HttpPeer peer = new HttpPeer();
        File dir = new File("target/messageSendTest");
        settings(DB, dir);
        ServerTable svt = new ServerTable();
        svt.setParameterFile(peer.writeServerTable(new File(dir, "ServerTable.xml"), new String[] {"AP01"}).getPath());
        Connection c = DriverManager.getConnection(DB, "sa", "");
        message(c, 1, "AP01", "<msg>1</msg>", 0);
        message(c, 2, "AP01", "<msg>BAD</msg>", 0);
        message(c, 3, "AP09", "<msg>3</msg>", 0);
        message(c, 4, "AP01", "<msg>4</msg>", 1);

        BatchContext ctxt = BatchContextBuilder.newInstance("messageSend").newContext();
        MessageSend ms = new MessageSend(svt);
        ms.prepare(ctxt);
        ms.start(ctxt, new MessageSend.MessageSendListener() {
            public boolean interval(int last) {
                return false;
            }
        });
        assertTrue(peer.await(2));
        String url = "http://127.0.0.1:" + peer.getPort() + "/realgate/DataCapture";
        String expected = "1:1:" + url + " 2:2:" + url + " 3:9:null 4:1:null ";
        for (int i = 0; i < 50 && !status(c).equals(expected); i++)
            Thread.sleep(100);
        assertEquals(expected, status(c));
        assertEquals(2, peer.posts.size());
        assertTrue(peer.posts.contains("/realgate/DataCapture <msg>1</msg>"));

        ms.prepare(ctxt);
        assertTrue(status(c).indexOf(" 3:0:null ") > 0);
        c.close();
        peer.stop();
    }
}
