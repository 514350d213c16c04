/*
 * Drives the init servlet's initialize and changeDate requests, checks each refused input against
 * its error page text, and reads the day that was set back through MonitorServlet's currentDate.
 */
package ncr.realgate.servlet;

import junit.framework.TestCase;

public class InitServletTest extends TestCase {

    /** W1: the StoreInfo is built for the given day; bad input gets its error page. */
    public void testInitializeAndChangeDate() throws Exception {
        // A missing today, a letter in it, or month 13 each get the date error page.
        assertTrue(WebApp.call("GET", "init/initialize", null).contains("日付指定エラー"));
        assertTrue(WebApp.call("GET", "init/initialize?today=2026x201", null).contains("日付指定エラー"));
        assertTrue(WebApp.call("GET", "init/initialize?today=20261301", null).contains("日付指定エラー"));
        String s = WebApp.call("GET", "init/initialize?today=20261201", null);
        assertTrue(s, s.startsWith("200 ") && s.contains("初期化完了：日付=20261201"));
        assertTrue(WebApp.call("GET", "MonitorServlet?method=currentDate&corpID=1", null).contains("2026-12-01"));
        // A non-numeric corpID gets the company code error even with a valid date, and changeDate
        // without today gets the date error.
        assertTrue(WebApp.call("GET", "init/changeDate?corpID=x&today=20261202", null).contains("企業コードエラー"));
        assertTrue(WebApp.call("GET", "init/changeDate?corpID=1", null).contains("日付指定エラー"));
        assertTrue(WebApp.call("GET", "init/nothing", null).contains("リクエストエラー"));
    }
}
