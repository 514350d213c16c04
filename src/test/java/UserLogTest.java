/*
 * Checks that UserLog, built for a directory, server ID and file name, writes its records into
 * that named file and creates no IOWLOG beside it. One record is written directly with another
 * server's ID and time, then IoWriterTest.writeByThreads drives a UserLogWorker on this test and
 * returns the file's lines for the asserts.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import junit.framework.TestCase;
import ncr.realgate.util.UserLog;

public class UserLogTest extends TestCase {
    static final File DIR = new File("target/UserLogTest");
    UserLog writer;

    UserLog getWriter() {
        return writer;
    }

    public void testRecordsGoToTheNamedFile() throws Exception {
        File log = new File(DIR, "NSPLOG");
        // The old file is deleted so the directly written record lands at index 0 of the returned
        // lines.
        log.delete();
        DIR.mkdirs();
        writer = new UserLog(DIR.getPath(), "S002", "NSPLOG");
        // a record logged by another server keeps its server ID and time
        writer.write('E', "S009", "2026/01/02 03:04:05", "POS", "11", "remote");
        List lines = IoWriterTest.writeByThreads(new UserLogWorker(this), log, 11);
        assertEquals("2026/01/02 03:04:05 S009 E POS 11 remote", lines.get(0));
        // Index 10 is the eleventh line and must carry this writer's own ID S002; passing the line
        // as the message shows it when the match fails.
        assertTrue((String)lines.get(10), ((String)lines.get(10)).matches(".* S002 L IoWTest af message \\d+"));
        assertFalse(new File(DIR, "IOWLOG").exists());
    }
}
