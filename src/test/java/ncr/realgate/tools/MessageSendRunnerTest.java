package ncr.realgate.tools;

import java.io.File;
import java.sql.Connection;

import junit.framework.TestCase;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.TwoNodes;

/**
 * MessageSendRunner on two nodes (TwoNodes: two network namespaces, HeartBeat over UDP between
 * them), through its public entry: its main needs Oracle (see the README). Node A has priority 2,
 * node B priority 1; each node is this class's main.
 */
public class MessageSendRunnerTest extends TestCase {

    /**
     * One node: its own H2 database with one message waiting, its own HTTP peer on 127.0.0.1 as
     * the destination (it prints every post it gets), and MessageSendRunner over them.
     * args[0]: folder of its files.
     */
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        String db = "jdbc:h2:mem:node;MODE=Oracle;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";
        MessageSendTest.settings(db, dir);
        HttpPeer peer = new HttpPeer();
        ServerTable svt = new ServerTable();
        svt.setParameterFile(peer.writeServerTable(new File(dir, "ServerTable.xml"), new String[] {"AP01"}).getPath());
        BatchContext ctxt = BatchContextBuilder.newInstance("messageSend").newContext();
        Connection c = ctxt.getConnection();
        MessageSendTest.message(c, 1, "AP01", "<msg>" + args[0] + "</msg>", 0);
        final MessageSendRunner runner = new MessageSendRunner(ctxt, svt);
        new Thread() {
            public void run() {
                runner.run();
            }
        }.start();
        for (int n = 0;; Thread.sleep(100)) {
            for (; n < peer.posts.size(); n++)
                System.out.println("POSTED " + peer.posts.get(n));
        }
    }

    String node(String name, String start, String peer, int priority) {
        new File("target/messageSendRunnerTest", start).delete();
        return "while [ ! -e " + start + " ]; do sleep 0.05; done; cd " + new File("").getAbsolutePath()
            + " && exec " + System.getProperty("java.home") + "/bin/java -cp " + System.getProperty("java.class.path")
            + " -DheartBeat.peer=" + peer + " -DheartBeat.priority=" + priority
            + " -DheartBeat.tick=300 -DheartBeat.timeout=150 " + getClass().getName()
            + " target/messageSendRunnerTest/" + name;
    }

    /**
     * Only the master sends: node A, alone, becomes master and sends its message; node B, started
     * next to it, waits and sends nothing until A stops, then takes over and sends its own.
     */
    public void testOnlyTheMasterSendsAndTheOtherTakesOver() throws Exception {
        File dir = new File("target/messageSendRunnerTest");
        TwoNodes n = new TwoNodes(dir, node("A", "goA", TwoNodes.B, 2), node("B", "goB", TwoNodes.A, 1));
        try {
            new File(dir, "goA").createNewFile();
            assertTrue(n.await("A", "POSTED /realgate/DataCapture <msg>target/messageSendRunnerTest/A</msg>", 30000));
            new File(dir, "goB").createNewFile();
            assertFalse(n.await("B", "POSTED", 2500));
            n.stopA();
            assertTrue(n.await("B", "POSTED /realgate/DataCapture <msg>target/messageSendRunnerTest/B</msg>", 15000));
        } finally {
            n.close();
        }
    }
}
