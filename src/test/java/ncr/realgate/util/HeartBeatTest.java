package ncr.realgate.util;

import java.io.File;

import junit.framework.TestCase;

/**
 * The election of HeartBeat between two nodes: the HeartBeatTest2 program on each, over UDP
 * between two network namespaces (TwoNodes). Node A has priority 2, node B priority 1.
 */
public class HeartBeatTest extends TestCase {
    File dir = new File("target/heartBeatTest");

    /** The command of a node: waits for its start file in dir, then runs HeartBeatTest2. */
    String node(String start, String peer, int priority, String more) {
        new File(dir, start).delete();
        return "while [ ! -e " + start + " ]; do sleep 0.05; done; exec " + System.getProperty("java.home")
            + "/bin/java -cp " + System.getProperty("java.class.path") + " -DheartBeat.peer=" + peer
            + " -DheartBeat.priority=" + priority + " -DheartBeat.tick=300 -DheartBeat.timeout=150 "
            + more + " HeartBeatTest2";
    }

    /**
     * A node alone becomes master; a node that joins a master waits, and takes over when the
     * master stops.
     */
    public void testMasterKeepsTheRoleUntilItStops() throws Exception {
        TwoNodes n = new TwoNodes(dir, node("goA", TwoNodes.B, 2, ""), node("goB", TwoNodes.A, 1, ""));
        try {
            new File(dir, "goA").createNewFile();
            assertTrue(n.await("A", "won!", 20000));
            new File(dir, "goB").createNewFile();
            assertFalse(n.await("B", "won!", 2000));
            n.stopA();
            assertTrue(n.await("B", "won!", 10000));
        } finally {
            n.close();
        }
    }

    /**
     * A master that is not static (heartBeat.static=false) gives way to a node of higher priority
     * that comes later; a static one keeps the role.
     */
    public void testHigherPriorityTakesOverUnlessMasterIsStatic() throws Exception {
        for (int i = 0; i < 2; i++) {
            boolean stat = i == 1;
            TwoNodes n = new TwoNodes(dir, node("goA", TwoNodes.B, 2, ""),
                node("goB", TwoNodes.A, 1, "-DheartBeat.static=" + stat));
            try {
                new File(dir, "goB").createNewFile();
                assertTrue(n.await("B", "won!", 20000));
                new File(dir, "goA").createNewFile();
                assertEquals(!stat, n.await("A", "won!", stat ? 2500 : 10000));
                assertEquals(!stat, n.output("B").indexOf("lost!") >= 0);
            } finally {
                n.close();
            }
        }
    }
}
