package ncr.realgate.tools.net;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class CheckEphemeralTest extends TestCase {

    // Opens as many sockets on free ports as asked (-d lists each) and prints the lowest and
    // highest port it was given.
    public void testReportsRangeOfAllocatedPorts() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CheckEphemeral.main(new String[] {"-d", "5"});
        } finally {
            System.setOut(saved);
        }
        String[] lines = out.toString().trim().split("\n");
        assertEquals(6, lines.length);
        int min = Integer.MAX_VALUE, max = 0;
        for (int i = 0; i < 5; i++) {
            assertTrue(lines[i], lines[i].startsWith("allocated port="));
            int p = Integer.parseInt(lines[i].substring(15).trim());
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        assertEquals("min=" + min + ", max=" + max + ", per=5", lines[5].trim());
        assertTrue(min > 1023 && max < 65536);
    }
}
