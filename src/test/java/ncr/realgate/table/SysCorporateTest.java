package ncr.realgate.table;

import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

/**
 * A table row as the batch programs use it (README B1 calls SysCorporate#findBy): its business
 * date follows the row read last, and a row that isn't there is inserted under the key searched.
 */
public class SysCorporateTest extends TestCase {
    public void testDateFollowsTheRowAndAMissInsertsUnderTheKey() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:corp;MODE=Oracle;INIT=RUNSCRIPT FROM "
            + "'src/main/conf/db/schema.sql'", "sa", "");
        con.createStatement().executeUpdate("insert into MST_SYS_Corporate values (1, DATE '2026-01-05', 0, 'A', 'A')");
        con.createStatement().executeUpdate("insert into MST_SYS_Corporate values (2, DATE '2026-02-10', 0, 'B', 'B')");
        SysCorporate row = new SysCorporate();
        assertTrue(row.findBy(con, 1));
        assertEquals(5, row.getBizDate().get(java.util.Calendar.DATE));
        assertTrue(row.findBy(con, 2));
        assertEquals(10, row.getBizDate().get(java.util.Calendar.DATE));

        assertFalse(row.findBy(con, 3));
        row.setName("C");
        assertEquals(1, row.update(con));
        java.sql.ResultSet rs = con.createStatement().executeQuery("select CorpID, Name from MST_SYS_Corporate order by CorpID");
        StringBuffer sb = new StringBuffer();
        while (rs.next()) sb.append(rs.getLong(1)).append(rs.getString(2));
        assertEquals("1A2B3C", sb.toString());
        con.close();
    }
}
