/*
 * Both tests build a BatchContext on a fresh in-memory database through system properties, then
 * drive TxLog, TxCommit and TxReader against it. The listener fixtures share the array expected:
 * its first element holds the next transaction number they expect, and they advance it.
 */
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import junit.framework.TestCase;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.TxCommit;
import ncr.realgate.platform.TxLog;
import ncr.realgate.platform.TxReader;
import ncr.realgate.platform.tx.TransactionBaseImpl;

/**
 * TxLog writes eight transactions of one business day into TXL_TXLOG of a fresh database made
 * from the shipped SQL (the third one a second after the second), TxCommit marks the last two,
 * and TxReader reads them back in log time order, by day, log time and status, with aborts.
 */
public class TxLogTest extends TestCase {

	/** A context on a fresh database (jdbc:h2 or the Oracle stand-in jdbc:orah2) named app. */
	static BatchContext context(String app, String db, String driver) {
		// Properties are keyed by app, so each test gets its own database. DB_CLOSE_DELAY=-1 keeps
		// the in-memory database alive between connections, and the escaped semicolon lets INIT
		// run both scripts.
		System.setProperty(app + ".jdbc", "jdbc:" + db + ":mem:" + app + ";MODE=Oracle;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
		System.setProperty(app + ".driver", driver);
		System.setProperty(app + ".user", "sa");
		System.setProperty(app + ".password", "");
		System.setProperty(app + ".iowPath", "target");
		System.setProperty(app + ".snapPath", "target");
		return BatchContextBuilder.newInstance(app).newContext();
	}

	/**
	 * A text of 3000 characters goes in through the CLOB (on the Oracle stand-in); the same GUID
	 * again is a duplicate (false).
	 */
	public void testLongTextThroughClobAndDuplicate() throws Exception {
		BatchContext env = context("txlogclob", "orah2", "orah2.Driver");
		TxLog log = new TxLog();
		log.initialize(env);
		TransactionBaseImpl tx = new TransactionBaseImpl();
		StringBuffer text = new StringBuffer("<Transaction GUID=\"0100000000000000000000000000000A\" CorpID=\"1\""
				+ " StoreID=\"101\" TermID=\"1\" TxID=\"1\" GQ=\"101\" TxType=\"1\" BusinessDate=\"20240105\"><!--");
		while (text.length() < 2983) text.append(text.length() % 10);
		tx.setText(text.append("--></Transaction>").toString());
		assertEquals(3000, tx.getText().length());
		assertTrue(log.execute(env, tx));
		env.getConnection().commit();
		java.sql.ResultSet rs = env.getConnection().createStatement().executeQuery("select Tx from TXL_TXLOG");
		assertTrue(rs.next());
		assertEquals(tx.getText(), rs.getString(1));
		assertFalse(log.execute(env, tx));
		env.close();
	}

	public void testWriteCommitAndReadBack() throws Exception {
		BatchContext env = context("txlogtest", "h2", "org.h2.Driver");
		assertNotNull(env);
		try {
			TxLog log = new TxLog();
			log.initialize(env);
			TxCommit commit = new TxCommit();
			TransactionBaseImpl[] tx = new TransactionBaseImpl[10];
			// Nine transactions are built but only eight are logged, so tx[9] exists to test a
			// commit of a transaction that was never logged.
			for (int i = 1; i <= 9; i++) {
				tx[i] = new TransactionBaseImpl();
				tx[i].setText("<Transaction GUID=\"0" + i + "00000000000000000000000000000A\" CorpID=\"1\""
						+ " StoreID=\"101\" TermID=\"1\" TxID=\"" + i + "\" GQ=\"101\" TxType=\"1\""
						+ " BusinessDate=\"20240105\"/>");
				// The pause comes before the third is logged, so its log time is over a second
				// after the second's. That gives a start time that cuts off the first two.
				if (i == 3) Thread.sleep(1100);
				if (i <= 8) assertTrue(log.execute(env, tx[i]));
			}
			assertTrue(commit.execute(env, tx[7]));
			assertTrue(commit.execute(env, tx[8]));
			assertFalse(commit.execute(env, tx[9])); // never logged

			java.sql.Date day = new java.sql.Date(new GregorianCalendar(2024, Calendar.JANUARY, 5).getTimeInMillis());
			byte[] expected = { 1 };
			Timestamp third = null;
			LogTimeVerifyListener inOrder = new LogTimeVerifyListener(expected);
			// The listener advances expected[0] once per event, so a value of 4 after an event
			// means that event was the third transaction.
			for (Iterator it = TxReader.newInstance(day).iterator(env.getConnection()); it.hasNext();) {
				TxReader.TxLogEvent ev = (TxReader.TxLogEvent) it.next();
				inOrder.read(ev);
				if (expected[0] == 4) {
					third = new Timestamp(ev.getLogTime());
					StringWriter text = new StringWriter();
					Reader r = ev.getTxReader();
					for (int c; (c = r.read()) >= 0;) text.write(c);
					assertEquals(tx[3].getText(), text.toString());
					assertEquals("A010", ev.getWsalID());
					assertEquals(TxReader.LOGONLY, ev.getStatus());
				}
			}
			assertEquals(9, expected[0]);

			expected[0] = 1;
			// Counts by start: all 8; an abort after four stops at 4; from the third's time six
			// remain (3 to 8), but the abort after five gives 5; LOGONLY from the third leaves 3
			// to 6, since 7 and 8 were committed; COMPLETE gives just 7 and 8.
			assertEquals(8, TxReader.newInstance(day).start(env, new GuidCountListener(expected)));
			expected[0] = 1;
			assertEquals(4, TxReader.newInstance(day).start(env, new AbortAfterFourListener(expected)));
			expected[0] = 3;
			assertEquals(5, TxReader.newInstance(day, third).start(env, new AbortAfterFiveListener(expected)));
			expected[0] = 3;
			assertEquals(4, TxReader.newInstance(day, third, TxReader.LOGONLY).start(env, new LogTimeListener(expected)));
			expected[0] = 7;
			assertEquals(2, TxReader.newInstance(day, TxReader.COMPLETE).start(env, new LogTimeCheckListener(expected)));
		} finally {
			env.close();
		}
	}
}
