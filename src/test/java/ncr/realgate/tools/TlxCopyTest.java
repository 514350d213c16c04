/*
 * Fills TXL_TXLOG of a source H2 memory database with four rows, then runs TlxCopy's main with a
 * business day, the source URL and login, and the destination URL and login. The destination is
 * read back through a plain jdbc:h2 URL of the same memory name, and only the rows of that day at
 * status 0 are expected there, with GUID, text and WsalID intact.
 */
package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import junit.framework.TestCase;
import ncr.realgate.util.Nibble;

/**
 * TlxCopy through its main: the day's rows at status 0 of one H2 database go into another on the
 * Oracle stand-in (orah2), texts through its CLOB.
 */
public class TlxCopyTest extends TestCase {
    static final String INIT = ";MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";

    public void testDaysWaitingRowsAreCopied() throws Exception {
        Connection src = DriverManager.getConnection("jdbc:h2:mem:tlxsrc" + INIT, "sa", "");
        // Each row holds GUID hex, business date, status and text. 02 is at status 1 and 03 falls
        // on another day, so only 01 and 04 should be copied.
        String[][] rows = {{"01", "2024-01-05", "0", "<a/>"}, {"02", "2024-01-05", "1", "<b/>"},
            {"03", "2024-01-06", "0", "<c/>"}, {"04", "2024-01-05", "0", "<d/>"}};
        PreparedStatement s = src.prepareStatement("insert into TXL_TXLOG (GUID, BizDate, Status, Tx, LogTime,"
            + " CorpID, StoreID, TermID, TxID, TrType, GqCode, WsalID) values (?, ?, ?, ?, sysdate, 1, 101, 1, 1, 1, 1, ?)");
        for (int i = 0; i < rows.length; i++) {
            s.setBytes(1, Nibble.toBytes(rows[i][0]));
            s.setDate(2, Date.valueOf(rows[i][1]));
            s.setInt(3, Integer.parseInt(rows[i][2]));
            s.setString(4, rows[i][3]);
            s.setBytes(5, Nibble.toBytes("F001"));
            s.executeUpdate();
        }
        TlxCopy.main(new String[] {"20240105", "jdbc:h2:mem:tlxsrc" + INIT, "DB_USER/DB_PASSWORD",
            "jdbc:orah2:mem:tlxdst" + INIT, "DB_USER/DB_PASSWORD"});
        // Opened through jdbc:h2 under the memory name tlxdst given to main on the orah2 URL.
        ResultSet rs = DriverManager.getConnection("jdbc:h2:mem:tlxdst" + INIT, "DB_USER", "DB_PASSWORD")
            .createStatement().executeQuery("select RAWTOHEX(GUID), Tx, RAWTOHEX(WsalID) from TXL_TXLOG order by GUID");
        String copied = "";
        while (rs.next())
            copied += rs.getString(1) + rs.getString(2) + rs.getString(3) + " ";
        // Rows come in GUID order; each entry is GUID hex, text, then WsalID hex.
        assertEquals("01<a/>f001 04<d/>f001 ", copied);
        src.close();
    }
}
