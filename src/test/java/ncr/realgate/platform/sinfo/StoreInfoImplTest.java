/*
 * Sets up a batch context for the app name "sinfotest" through system properties: an in-memory H2
 * database loaded by the shipped scripts, driver, user, today and log paths. It then loads the
 * shipped storeInfo.xml into a StoreInfo and checks each table's lookups against the sample rows.
 * The context is closed in finally even when an assert fails.
 */
package ncr.realgate.platform.sinfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import junit.framework.TestCase;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.credit.CompanyIdTable;

/**
 * The shipped store-info file, set up through a batch context on a fresh database made from the
 * shipped SQL, answers from the sample rows.
 */
public class StoreInfoImplTest extends TestCase {

	public void testSetupFromParameterFileAndLookups() throws Exception {
		// Today is cut to midnight so it can equal getToday's result to the millisecond at 681.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		String app = "sinfotest";
		System.setProperty(app + ".jdbc", "jdbc:h2:mem:sinfotest;MODE=Oracle;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
		System.setProperty(app + ".driver", "org.h2.Driver");
		System.setProperty(app + ".user", "sa");
		System.setProperty(app + ".password", "");
		// The today property comes from the same calendar, so the context and setup agree on the
		// date.
		System.setProperty(app + ".today", new SimpleDateFormat("yyyyMMdd").format(today.getTime()));
		System.setProperty(app + ".iowPath", "target");
		System.setProperty(app + ".snapPath", "target");
		BatchContext env = BatchContextBuilder.newInstance(app).newContext();
		assertNotNull(env);
		try {
			StoreInfo si = StoreInfoFactory.createInstance(new File("src/main/conf/storeInfo.xml"));
			si.setup(env, today);
			assertEquals(today.getTimeInMillis(), si.getToday(1).getTimeInMillis());
			assertEquals(1L, StoreTable.getInstance(si).getStore(102).getCorpID());
			assertEquals(2, TerminalTable.getInstance(si).getTerminal(1, 101, 3).getType());
			// Terminal 4 of store 101 has no sample row, so the lookup returns null.
			assertNull(TerminalTable.getInstance(si).getTerminal(1, 101, 4));
			assertEquals(1, GqTable.getInstance(si).findBy(111).getCreditKind());
			assertEquals(111, TqGqTable.getInstance(si).getGQ(1, 102, 11).getGQ());
			assertEquals("D102", SvrStoreTable.getInstance(si).getSysSvrStore(1, 102).getCCID());
			assertFalse(CalendarTable.getInstance(si).getCalendar(1, 101, today).isNonBusinessDay());
			// the corporation's own row, then the row for all corporations
			assertEquals(20, CompanyIdTable.getInstance(si).getCompanyIdItem(1, 1, 101).getClosingDate());
			// Corporation 2 gives 15, where corporation 1 gave 20 from its own row.
			assertEquals(15, CompanyIdTable.getInstance(si).getCompanyIdItem(1, 2, 101).getClosingDate());
		} finally {
			env.close();
		}
	}
}
