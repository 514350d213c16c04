package ncr.realgate.platform.tx;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

/**
 * The filter of the rerun table (HttpRerun's httpRerun.rerunTable).
 */
public class RerunTableTest extends TestCase {
    static final String XML = "<?xml version=\"1.0\"?>\n"
        + "<r:rerunTable xmlns:r=\"http://www.ncr.com/realgate/rerunTable\">\n"
        + " <r:rerunInclude><r:wsal> 0001 </r:wsal><r:wsal>0002</r:wsal>"
        + "<r:txgq r:txtype=\"1A\" r:start=\"100\" r:end=\"199\"/><r:txgq r:txtype=\"20\"/><r:txgq r:txtype=\"30\"/></r:rerunInclude>\n"
        + " <r:rerunExclude><r:wsal>0002</r:wsal><r:txgq r:txtype=\"30\"/></r:rerunExclude>\n"
        + " <r:recoveryInclude><r:wsal>0003</r:wsal><r:txgq r:txtype=\"1A\"/></r:recoveryInclude>\n"
        + " <rerunInclude><wsal>0009</wsal></rerunInclude>\n"
        + "</r:rerunTable>\n";

    File file = new File("target/rerunTableTest.xml");

    RerunTable read(String xml, boolean rerun) throws Exception {
        Files.write(file.toPath(), xml.getBytes());
        return RerunTable.newInstance(file, rerun);
    }

    /**
     * rerun reads the rerun part, recovery the recovery part: WSAL IDs, and transaction types (hex)
     * with GQ ranges whose ends count, 0-9999 where none is given. An exclude takes back what an
     * include gave; elements outside the table's namespace count for nothing. A bad type fails.
     */
    public void testEachPartFiltersByWsalTypeAndGq() throws Exception {
        RerunTable rerun = read(XML, true);
        assertTrue(rerun.isIncluded("0001"));
        assertFalse(rerun.isIncluded("0002"));
        assertFalse(rerun.isIncluded("0003"));
        assertFalse(rerun.isIncluded("0009"));
        assertTrue(rerun.isIncluded(0x1A, 100) && rerun.isIncluded(0x1A, 199));
        assertFalse(rerun.isIncluded(0x1A, 99) || rerun.isIncluded(0x1A, 200));
        assertTrue(rerun.isIncluded(0x20, 0) && rerun.isIncluded(0x20, 9999));
        assertFalse(rerun.isIncluded(0x30, 100));

        RerunTable recovery = read(XML, false);
        assertTrue(recovery.isIncluded("0003"));
        assertFalse(recovery.isIncluded("0001"));
        assertTrue(recovery.isIncluded(0x1A, 500));
        assertFalse(recovery.isIncluded(0x20, 500));

        try {
            read(XML.replace("\"20\"", "\"2G\""), true);
            fail();
        } catch (SAXException e) {
        }
    }
}
