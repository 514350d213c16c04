/*
 * Registers a DC transaction through MessageRegister against a named in-memory database, then runs
 * MessageSend's main on a thread of its own and checks two things: that the HTTP peer receives the
 * text, and that TXL_XMLCTL gets status 1 with the peer's URL. register writes the system
 * properties that the batch context and MessageResource read, so it must run before the main
 * thread starts. The main later opens the same database by URL. The second test only registers,
 * then reads TXL_XMLSEND back to check the bytes stored.
 */
package ncr.realgate.tools;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.message.MessageRegister;
import ncr.realgate.platform.message.MessageResource;
import ncr.realgate.platform.tx.TransactionBaseImpl;

/**
 * MessageSend through its main on the Oracle stand-in (orah2): a DC transaction that
 * MessageRegister registered for F002_DC (src/main/conf/MessageSendConf.xml; here an HTTP peer)
 * is posted, and its status written back: 1 with the URL.
 */
public class MessageSendTest extends TestCase {
    /**
     * The settings follow H2's URL syntax: DB_CLOSE_DELAY=-1 keeps the memory database after its
     * last connection closes, and the doubled backslash escapes the semicolon between the two
     * RUNSCRIPT commands inside INIT.
     */
    static final String DB = "jdbc:orah2:mem:messageSend;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    /**
     * Sets the settings of the messageSend batch context (database db, logs in dir) and of
     * MessageRegister, with the peer as F002_DC, and registers a DC transaction holding text.
     */
    static void register(String db, File dir, HttpPeer peer, String text) throws Exception {
        // The messageSend.* keys feed the batch context built under the name messageSend below,
        // and ServerTable is the path of the file the peer writes, naming itself as F002_DC.
        String[][] props = {
            {"messageSend.jdbc", db}, {"messageSend.driver", "orah2.Driver"}, {"messageSend.user", "sa"},
            {"messageSend.password", ""}, {"messageSend.snapPath", dir.getPath()},
            {"messageSend.iowPath", dir.getPath()}, {"messageSend.interval", "200"},
            {"MessageSendConf", "src/main/conf/MessageSendConf.xml"},
            {"ServerTable", peer.writeServerTable(new File(dir, "ServerTable.xml"), new String[] {"F002_DC"}).getPath()}};
        for (int i = 0; i < props.length; i++)
            System.setProperty(props[i][0], props[i][1]);
        // MessageResource takes the server table path from the property just written, so F002_DC
        // resolves to this test's peer.
        new MessageResource().setServerTablePath(System.getProperty("ServerTable"));
        BatchContext ctxt = BatchContextBuilder.newInstance("messageSend").newContext();
        MessageRegister reg = new MessageRegister();
        // The register is initialized on the same context that execute and the commit use
        // afterwards.
        reg.initialize(ctxt);
        TransactionBaseImpl tx = new TransactionBaseImpl();
        // The header's TxID 21, TxType 1 and GQ 1 are what the first test expects at the end of
        // the posted body, followed by the given text.
        tx.setText("<DC><Transaction CorpID=\"1\" StoreID=\"101\" TermID=\"1\" TxID=\"21\" TxType=\"1\" GQ=\"1\"/>"
            + text + "</DC>");
        reg.execute(ctxt, tx);
        // Commit before close, so the rows are visible to the main's connection and to the test's
        // own queries.
        ctxt.getConnection().commit();
        ctxt.close();
    }

    public void testRegisteredMessageIsPostedByMain() throws Exception {
        HttpPeer peer = new HttpPeer();
        register(DB, new File("target/messageSendTest"), peer, "<msg>1</msg>");
        // Main runs on its own thread so the test can watch the peer and the table meanwhile; it
        // is interrupted at the end.
        Thread main = new Thread() {
            public void run() {
                MessageSend.main(new String[0]);
            }
        };
        main.start();
        // await(1) is expected to report true once one post has arrived.
        assertTrue(peer.await(1));
        assertTrue((String) peer.posts.get(0), ((String) peer.posts.get(0)).endsWith(" TxID=\"21\" TxType=\"1\" GQ=\"1\"/><msg>1</msg></DC>"));
        Connection c = DriverManager.getConnection(DB, "sa", "");
        String status = "";
        for (int i = 0; i < 50 && !status.startsWith("1 "); i++, Thread.sleep(100)) {
            ResultSet rs = c.createStatement().executeQuery("select Status, URL from TXL_XMLCTL");
            assertTrue(rs.next());
            status = rs.getInt(1) + " " + rs.getString(2);
        }
        assertEquals("1 http://127.0.0.1:" + peer.getPort() + "/realgate/DataCapture", status);
        main.interrupt();
        c.close();
        peer.stop();
    }

    /** The registered text is stored as Windows-31J bytes, which its shift_jis header promises. */
    public void testRegisteredTextIsStoredAsWindows31J() throws Exception {
        // A database name of its own, so the first test's rows are not read here.
        String db = DB.replace("messageSend;", "messageSendJa;");
        HttpPeer peer = new HttpPeer();
        register(db, new File("target/messageSendTest"), peer, "<msg>\u65e5\u672c\uff5e</msg>");
        // No main runs in this test; the peer was only needed to write the server table.
        peer.stop();
        Connection c = DriverManager.getConnection(db, "sa", "");
        ResultSet rs = c.createStatement().executeQuery("select Data from TXL_XMLSEND");
        assertTrue(rs.next());
        // Going back through ISO-8859-1 turns each char 0 to 255 into one byte, and decoding those
        // as Windows-31J gives the text back only if that is how it was stored.
        String data = new String(rs.getString(1).getBytes("ISO-8859-1"), "Windows-31J");
        c.close();
        assertTrue(data, data.endsWith("<msg>\u65e5\u672c\uff5e</msg></DC>"));
    }
}
