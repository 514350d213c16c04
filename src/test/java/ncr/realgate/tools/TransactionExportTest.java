package ncr.realgate.tools;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import junit.framework.TestCase;

/**
 * TransactionExport run from its main, as the README gives it (a JVM of its own, in the folder
 * that gets the files), on an H2 file database.
 */
public class TransactionExportTest extends TestCase {
    File dir = new File("target/txExportTest");

    /** Runs the main in dir with the clause txExp.query and returns what it printed. */
    String run(String db, String query) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-DtxExp.jdbc=" + db, "-DtxExp.driver=org.h2.Driver",
            "-DtxExp.user=sa", "-DtxExp.password=", "-DtxExp.query=" + query, TransactionExport.class.getName()});
        pb.directory(dir);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /**
     * Each transaction that the clause selects is written to a file of its own, TXLOG.1.xml,
     * TXLOG.2.xml, ... in the order of business date and log time; a bad clause writes none.
     */
    public void testSelectedTransactionsAreWrittenOneFileEach() throws Exception {
        dir.mkdirs();
        File[] old = dir.listFiles();
        for (int i = 0; i < old.length; i++)
            old[i].delete();
        String db = "jdbc:h2:" + new File(dir, "db").getAbsolutePath() + ";MODE=Oracle";
        Connection c = DriverManager.getConnection(db + ";INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'", "sa", "");
        PreparedStatement s = c.prepareStatement("insert into TXL_TXLOG values (?,DATE '2024-05-02',?,1,101,1,?,0,101,hextoraw('0001'),1,?)");
        String[][] rows = {{"2024-05-02 10:00:02", "<DC>2</DC>"}, {"2024-05-02 10:00:01", "<DC>1</DC>"}, {"2024-05-01 10:00:03", "<DC>3</DC>"}};
        for (int i = 0; i < rows.length; i++) {
            s.setBytes(1, new byte[] {(byte) i});
            s.setTimestamp(2, java.sql.Timestamp.valueOf(rows[i][0]));
            s.setInt(3, i);
            s.setString(4, rows[i][1]);
            s.executeUpdate();
        }
        c.createStatement().executeUpdate("update TXL_TXLOG set BizDate = DATE '2024-05-01' where TxID = 2");
        c.close();

        run(db, "WHERE STATUS=1 AND BIZDATE = DATE '2024-05-02' ");
        assertEquals("<DC>1</DC>", new String(Files.readAllBytes(new File(dir, "TXLOG.1.xml").toPath())));
        assertEquals("<DC>2</DC>", new String(Files.readAllBytes(new File(dir, "TXLOG.2.xml").toPath())));
        assertFalse(new File(dir, "TXLOG.3.xml").exists());

        new File(dir, "TXLOG.1.xml").delete();
        run(db, "WHERE NOSUCHCOLUMN=1 ");
        assertFalse(new File(dir, "TXLOG.1.xml").exists());
    }
}
