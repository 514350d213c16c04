package ncr.realgate.tools;

import java.io.File;

import junit.framework.TestCase;

import ncr.realgate.util.TwoNodes;

/**
 * MessageSendRunner through its main on two nodes (TwoNodes: two network namespaces, HeartBeat
 * over UDP between them). Node A has priority 2, node B priority 1; each node is this class's
 * main.
 */
public class MessageSendRunnerTest extends TestCase {

    /**
     * One node: its own database on the Oracle stand-in with one message registered, its own
     * HTTP peer on 127.0.0.1 as the destination (it prints every post it gets), and
     * MessageSendRunner's main. args[0]: folder of its files.
     */
    public static void main(String[] args) throws Exception {
        HttpPeer peer = new HttpPeer();
        MessageSendTest.register("jdbc:orah2:mem:node;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM "
            + "'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'",
            new File(args[0]), peer, "<msg>" + args[0] + "</msg>");
        new Thread() {
            public void run() {
                MessageSendRunner.main(new String[0]);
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
            assertTrue(n.await("A", "<msg>target/messageSendRunnerTest/A</msg>", 30000));
            new File(dir, "goB").createNewFile();
            assertFalse(n.await("B", "POSTED", 2500));
            n.stopA();
            assertTrue(n.await("B", "<msg>target/messageSendRunnerTest/B</msg>", 15000));
        } finally {
            n.close();
        }
    }
}
