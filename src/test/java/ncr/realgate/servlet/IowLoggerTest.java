/*
 * Posts IOWLOG documents to the IowLogger servlet, then reads the target/IOWLOG and target/NSPLOG
 * files whole. Each run tags its messages with System.nanoTime, so lines left in those files by
 * earlier runs cannot satisfy the checks.
 */
package ncr.realgate.servlet;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/** W8: IOWLOG items go to the IOW log (but R6_MONITOR-10, named in IowLogger/SkipIowLog) and to NSPLOG. */
public class IowLoggerTest extends TestCase {

    public void testIowLog() throws Exception {
        WebApp.call("GET", "init/initialize?today=20261201", null);
        String id = Long.toString(System.nanoTime());
        String s = WebApp.call("POST", "IowLogger", "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<IOWLOG>\n"
            + "<Transaction GUID=\"5330303100000193B4E1C2A000000003\" CorpID=\"1\" StoreID=\"101\" CCID=\"D101\" EntID=\"S001\"/>\n"
            + "<item EventLevel=\"警告\" ProgID=\"POSAPP\" EventID=\"LEVEL1-0-01\">"
            + "<time>12:34:56.789</time><program>POSAPP</program><message>paper " + id + "</message></item>\n"
            + "<item EventLevel=\"エラー\" ProgID=\"R6_MONITOR\" EventID=\"LEVEL1-0-10\">"
            + "<time>12:35:00.000</time><program>R6_MONITOR</program><message>drawer " + id + "</message></item>\n"
            + "</IOWLOG>");
        assertTrue(s, s.startsWith("200 ") && s.contains("<Status>0</Status>"));
        String iow = new String(Files.readAllBytes(new File("target/IOWLOG").toPath()));
        String nsp = new String(Files.readAllBytes(new File("target/NSPLOG").toPath()));
        // A line carries CCID, a one-letter level, program and the last part of EventID before the
        // message: 警告 gives W, and LEVEL1-0-01 gives 01.
        assertTrue(iow.contains("D101 W POSAPP 01 paper " + id));
        assertFalse(iow.contains("drawer " + id));
        assertTrue(nsp.contains("D101 W POSAPP 01 paper " + id));
        // For エラー the level column is blank, and the R6_MONITOR event 10 appears in NSPLOG
        // although the IOW log leaves it out.
        assertTrue(nsp.contains("D101   R6_MONITOR 10 drawer " + id));
        // A document whose root is not IOWLOG is answered with error 1.
        s = WebApp.call("POST", "IowLogger", "<LOG/>");
        assertTrue(s, s.contains("<error>1</error>"));
    }

    /** The logged time goes to the IOW log, and text around an entity keeps its spaces. */
    public void testTimeAndMessage() throws Exception {
        WebApp.call("GET", "init/initialize?today=20261201", null);
        String id = Long.toString(System.nanoTime());
        WebApp.call("POST", "IowLogger", "<IOWLOG><Transaction GUID=\"5330303100000193B4E1C2A000000004\" CorpID=\"1\" StoreID=\"101\""
            + " CCID=\"D101\" EntID=\"S001\"/>"
            + "<item EventLevel=\"警告\" ProgID=\"POSAPP\" EventID=\"LEVEL1-0-02\"><time>01:02:03.456</time>"
            + "<program>POSAPP</program><message>paper &amp; ink " + id + "</message></item></IOWLOG>");
        String iow = new String(Files.readAllBytes(new File("target/IOWLOG").toPath()));
        // Only the hours, minutes and seconds of the item time lead the line, and &amp; is written
        // as & with the spaces around it kept.
        assertTrue(iow, iow.contains("01:02:03 D101 W POSAPP 02 paper & ink " + id));
    }
}
