/*
 * Tests IoWriter output in the IOWLOG file under target/IoWriterTest. Records written at the same
 * time by pool threads must each land as one whole line. A record with several texts and snap
 * references must spread over indented continuation lines.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import junit.framework.TestCase;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.ThreadPool;

public class IoWriterTest extends TestCase {
    static final File DIR = new File("target/IoWriterTest");
    IoWriter writer;

    IoWriter getWriter() {
        return writer;
    }

    /**
     * Runs the pool's workers over count messages and waits until the log holds that many lines.
     */
    static List writeByThreads(ThreadPool.Worker worker, File log, int count) throws Exception {
        ThreadPool pool = new ThreadPool();
        pool.start(worker, 4);
        for (int i = 0; i < count; i++)
            pool.queue("message " + i);
        List lines = null;
        // Polls every 50 ms for up to 100 rounds, about five seconds, until the file holds count
        // lines; lines stays null if the file never appears.
        for (int i = 0; i < 100 && (lines == null || lines.size() < count); i++) {
            Thread.sleep(50);
            lines = log.exists() ? Files.readAllLines(log.toPath()) : null;
        }
        pool.end();
        return lines;
    }

    public void testRecordsOfThreadsStayWhole() throws Exception {
        new File(DIR, "IOWLOG").delete();
        DIR.mkdirs();
        writer = new IoWriter(DIR.getPath(), "S001");
        List lines = writeByThreads(new IoWriterWorker(this), new File(DIR, "IOWLOG"), 40);
        HashSet seen = new HashSet();
        for (int i = 0; i < lines.size(); i++) {
            String s = (String)lines.get(i);
            assertTrue(s, s.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d S001 L IoWTest af message \\d+"));
            // The text from the last space onward is the message number; 40 distinct ones mean no
            // record was lost or merged with another.
            seen.add(s.substring(s.lastIndexOf(' ')));
        }
        assertEquals(40, seen.size());
    }

    public void testTextLinesAndSnapReferences() throws Exception {
        new File(DIR, "IOWLOG").delete();
        DIR.mkdirs();
        writer = new IoWriter(DIR.getPath(), "S001");
        Snap.SnapInfo info = new Snap.SnapInfo("/tmp/snap", "cmt", 64);
        writer.write('#', "MOD", "07", new String[] {"first", "second"},
                     new Snap.SnapInfo[] {info, Snap.getEmptyInfo()});
        writer.close();
        List lines = Files.readAllLines(new File(DIR, "IOWLOG").toPath());
        // The first text joins the header line. The rest follow, then one SNAP line per info, all
        // indented by four spaces; an empty info gives empty fields and offset -1.
        assertTrue((String)lines.get(0), ((String)lines.get(0)).endsWith(" S001 # MOD 07 first"));
        assertEquals("    second", lines.get(1));
        assertEquals("    SNAP=/tmp/snap,cmt,offset=64", lines.get(2));
        assertEquals("    SNAP=,,offset=-1", lines.get(3));
    }
}
