package ncr.realgate.tools.aiwlog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

import ncr.realgate.tools.AiwRows;

/**
 * AiwToXml through its main, its Oracle thin URL mapped to an H2 database by the Oracle
 * stand-in's setting orah2.thin.
 */
public class AiwToXmlTest extends TestCase {
    static final String DB = "mem:aiwToXml;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    /**
     * Each entry that the condition selects is written to standard output as an XML document of
     * its own, its fields typed by the "type = item+field codes" settings.
     */
    public void testSelectedEntriesAreWrittenAsXmlDocuments() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:" + DB, "sa", "");
        for (int i = 1; i <= 3; i++)
            AiwRows.insert(c, 1, i, 101, i, 30 + i, 0x1A, 101, new byte[][] {AiwRows.item(12, new byte[][] {
                AiwRows.field(1, new byte[] {0x00, 0x12, 0x50}), AiwRows.field(2, new byte[] {0x12, 0x50})})});
        System.setProperty("orah2.thin", "jdbc:orah2:" + DB);
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            AiwToXml.main(new String[] {"localhost", "1", "DB_SEQ_NUM >= 2", "1 = 1201"});
        } finally {
            System.setOut(out);
        }
        String[] docs = b.toString().split("<\\?xml version=\"1.0\" encoding=\"shift_jis\"\\?>\r\n");
        assertEquals(3, docs.length);
        assertTrue(docs[1], docs[1].startsWith("<DC>\n <Transaction GUID=\""));
        assertTrue(docs[1], docs[1].indexOf(" StoreID=\"101\" TermID=\"2\" TxID=\"32\" ") > 0);
        assertTrue(docs[2], docs[2].indexOf(" TermID=\"3\" TxID=\"33\" ") > 0);
        assertTrue(docs[2], docs[2].endsWith("<Item code=\"12\" attr=\"0\">\n  <Field code=\"1\" enc=\"val\">1250</Field>\n"
            + "  <Field code=\"2\" enc=\"\">1250</Field>\n </Item>\n</DC>\r\n"));
        c.close();
    }

    /** The entries of an AIW number without a status table: the database's error, not a null log. */
    public void testMissingTableIsReported() throws Exception {
        System.setProperty("orah2.thin", "jdbc:orah2:" + DB);
        try {
            AiwToXml.main(new String[] {"localhost", "9", "DB_SEQ_NUM > 0"});
            fail();
        } catch (java.sql.SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("ET_AIWSTAT09") > 0);
        }
    }
}
