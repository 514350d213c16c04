package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * TlxCopy through its main: the day's rows at status 0 of one H2 database go into another on the
 * Oracle stand-in (orah2), texts through its CLOB.
 */
public class TlxCopyTest extends TestCase {
    static final String INIT = ";MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    public void testDaysWaitingRowsAreCopied() throws Exception {
        Connection src = DriverManager.getConnection("jdbc:h2:mem:tlxsrc" + INIT, "sa", "");
        String[] rows = {"X'01', DATE '2024-01-05', 0, '<a/>'", "X'02', DATE '2024-01-05', 1, '<b/>'",
            "X'03', DATE '2024-01-06', 0, '<c/>'", "X'04', DATE '2024-01-05', 0, '<d/>'"};
        for (int i = 0; i < rows.length; i++)
            src.createStatement().executeUpdate("insert into TXL_TXLOG (GUID, BizDate, Status, Tx, LogTime, CorpID,"
                + " StoreID, TermID, TxID, TrType, GqCode, WsalID) values (" + rows[i] + ", sysdate, 1, 101, 1, 1, 1, 1, X'F001')");
        TlxCopy.main(new String[] {"20240105", "jdbc:h2:mem:tlxsrc" + INIT, "DB_USER/DB_PASSWORD",
            "jdbc:orah2:mem:tlxdst" + INIT, "DB_USER/DB_PASSWORD"});
        ResultSet rs = DriverManager.getConnection("jdbc:h2:mem:tlxdst" + INIT, "DB_USER", "DB_PASSWORD")
            .createStatement().executeQuery("select RAWTOHEX(GUID), Tx, RAWTOHEX(WsalID) from TXL_TXLOG order by GUID");
        String copied = "";
        while (rs.next())
            copied += rs.getString(1) + rs.getString(2) + rs.getString(3) + " ";
        assertEquals("01<a/>f001 04<d/>f001 ", copied);
        src.close();
    }
}
