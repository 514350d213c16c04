import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import junit.framework.TestCase;

import ncr.realgate.platform.aiwlog.AiwLog;

/**
 * AiwLog.enumerate reads the AIW log of AIW number 01 in sequence order, and each record fetches
 * its own message from ET_AIWDATA01 (tables made from the shipped SQL; the two log records are
 * the input that the AIW middleware would write).
 */
public class AiwLogTest extends TestCase {

	public void testEnumerateFetchesEachRecordsData() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:aiwlogtest;MODE=Oracle;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'", "sa", "");
		try {
			PreparedStatement stat = con.prepareStatement("insert into ET_AIWSTAT01 values (?,?,?,?,'120000.000',null,CURRENT_DATE)");
			PreparedStatement data = con.prepareStatement("insert into ET_AIWDATA01 values (?,?)");
			for (int i = 1; i <= 2; i++) {
				byte[] msg = new byte[AiwLog.AIWH_LEN];
				System.arraycopy("A010".getBytes(), 0, msg, 32, 4);
				AiwLog.PlatformHeader.setOffset(msg, 176);
				AiwLog.PlatformHeader.setLength(msg, 48);
				msg[176 + 2] = (byte) AiwLog.MTYPE_DC;
				msg[176 + 19] = (byte) i; // transaction number
				stat.setInt(1, i);
				stat.setBytes(2, new byte[] { 0 });
				stat.setBytes(3, new byte[] { 0x00, 0x01, 0x01, 0x01 });
				stat.setBytes(4, new byte[] { 0x01, 0x01, 0x00, 0x01 });
				stat.executeUpdate();
				data.setInt(1, i);
				data.setBytes(2, msg);
				data.executeUpdate();
			}
			PhaseReadListener listener = new PhaseReadListener();
			assertEquals(2, AiwLog.enumerate(con, 1, listener));
			assertEquals(2, listener.phase);
			// a log record whose message is missing has no transaction number
			stat.setInt(1, 3);
			stat.executeUpdate();
			assertEquals(-1, AiwLog.getAiwLog(con, 1).findBy(3).getTransactionID());
		} finally {
			con.close();
		}
	}
}
