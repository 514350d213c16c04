package ncr.realgate.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Two nodes of a fail-over pair on this machine, each in a network namespace that the run makes
 * itself (unshare): node B in one, node A in one inside it, joined by a veth pair. Their addresses
 * are in the loopback range (A = 127.1.0.2, B = 127.1.0.1; route_localnet lets them onto the
 * link), so no packet leaves the namespaces. Each node runs a shell command; its output goes to
 * A.out or B.out in the given folder.
 */
public class TwoNodes {
    public static final String A = "127.1.0.2";
    public static final String B = "127.1.0.1";

    /** Brings up the loopback of a new namespace with 127.0.0.1 alone, so 127.1.0.x is routed out. */
    static final String LO = "echo 1 > /proc/sys/net/ipv4/conf/all/route_localnet; ip link set lo up;"
        + " ip addr del 127.0.0.1/8 dev lo; ip addr add 127.0.0.1/32 dev lo; ";

    static final String SCRIPT =
        "set -e\n"
        + LO + "\n"
        + "ip link add hb0 type veth peer name hb1\n"
        + "unshare -n sh -c 'while ! ip link show hb1 >/dev/null 2>&1; do sleep 0.05; done; " + LO
        + " ip addr add " + A + "/24 dev hb1; ip link set hb1 up; exec sh -c \"$NODE_A\" > A.out 2>&1' &\n"
        + "A=$!\n"
        + "while [ \"$(readlink /proc/$A/ns/net)\" = \"$(readlink /proc/self/ns/net)\" ]; do sleep 0.05; done\n"
        + "ip link set hb1 netns $A\n"
        + "ip addr add " + B + "/24 dev hb0; ip link set hb0 up\n"
        + "echo $A > A.pid\n"
        + "exec sh -c \"$NODE_B\" > B.out 2>&1\n";

    private final File dir;
    private final Process outer;
    private long pidA;

    public TwoNodes(File dir, String nodeA, String nodeB) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        new File(dir, "A.pid").delete();
        new File(dir, "A.out").delete();
        new File(dir, "B.out").delete();
        ProcessBuilder pb = new ProcessBuilder(new String[] {"unshare", "-rn", "sh", "-c", SCRIPT});
        pb.directory(dir);
        pb.environment().put("NODE_A", nodeA);
        pb.environment().put("NODE_B", nodeB);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(dir, "setup.out"));
        outer = pb.start();
    }

    /**
     * Waits up to ms for the text in the output of node "A" or "B".
     */
    public boolean await(String node, String text, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
            if (output(node).indexOf(text) >= 0) return true;
        return false;
    }

    public String output(String node) throws IOException {
        File f = new File(dir, node + ".out");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** Stops node A at once, as a crash or a power failure would. */
    public void stopA() throws Exception {
        File f = new File(dir, "A.pid");
        for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(100);
        BufferedReader r = new BufferedReader(new FileReader(f));
        pidA = Long.parseLong(r.readLine().trim());
        r.close();
        ProcessHandle.of(pidA).ifPresent(ProcessHandle::destroyForcibly);
    }

    public void close() throws Exception {
        if (pidA == 0 && new File(dir, "A.pid").exists()) stopA();
        outer.destroyForcibly();
        outer.waitFor();
    }
}
