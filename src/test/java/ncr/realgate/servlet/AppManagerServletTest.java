/*
 * Exercises AppManagerServlet through WebApp.call: GET queries carry admin commands (today, max,
 * debug, show) whose answer pages are checked for their text, and a POST of a TOD transaction
 * checks the date set by the last today command. Steps depend on order within each method: the
 * date is set before the POST, and each show=context count reflects the max set just before it.
 */
package ncr.realgate.servlet;

import junit.framework.TestCase;

/** W9: the context of src/main/conf/schedule/AppManagerServlet.xml, its commands and its pages. */
public class AppManagerServletTest extends TestCase {

    static final String TOD = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<TOD><Transaction "
        + "GUID=\"5330303100000193B4E1C2A000000004\" CorpID=\"1\" StoreID=\"101\" CCID=\"D101\"/><Request/></TOD>";

    static String get(String query) throws Exception {
        return WebApp.call("GET", "AppManagerServlet?" + query, null);
    }

    public void testCommandsAndPost() throws Exception {
        // Both a four-digit date and month 13 get the date error page, so today must be a real
        // yyyyMMdd day.
        assertTrue(get("today=2026").contains("日付指定エラー"));
        assertTrue(get("today=20261301").contains("日付指定エラー"));
        assertTrue(get("today=20261203").contains("service start, date=20261203"));
        String s = WebApp.call("POST", "AppManagerServlet", TOD);
        assertTrue(s, s.startsWith("200 <TOD>") && s.contains("<Date>2026/12/03</Date>"));
        assertEquals("200 ", WebApp.call("POST", "AppManagerServlet", TOD.replace("CorpID=\"1\"", "CorpID=\"7\"")));
        // A limit of zero is refused and the refused value is echoed.
        assertTrue(get("max=0").contains("同時実行可能数指定エラー:0"));
        assertTrue(get("debug=3").contains("debugLevel changed to 3"));
        assertTrue(get("debug=x").contains("bad paramter:x"));
        assertTrue(get("nothing=1").contains("コマンドエラー"));
    }

    /** The pages are JSPs: the test classpath needs Jetty's JSP support (apache-jsp). */
    public void testShowPages() throws Exception {
        get("today=20261203");
        WebApp.call("POST", "AppManagerServlet", TOD);
        // After one POST the context page shows 10 entries headed "<h2>#". Setting max to 2 cuts
        // that to 2, with the answer showing old and new limits (10→2), and raising it to 4 gives
        // 4.
        assertEquals(10, count(get("show=context"), "<h2>#"));
        assertTrue(get("max=2").contains("同時実行可能数:10→2"));
        assertEquals(2, count(get("show=context"), "<h2>#"));
        assertTrue(get("max=4").contains("同時実行可能数:2→4"));
        assertEquals(4, count(get("show=context"), "<h2>#"));
        String s = get("show=spm");
        // The spm page has a row for tx#setBytes with 1 after the POST above.
        assertTrue(s, s.contains("<td>tx#setBytes</td><td>1</td>") && s.contains("<td>$STOREINFO#getToday</td>"));
        s = get("show=context");
        assertTrue(s, s.contains("<td>$STOREINFO</td><td>ncr.realgate.platform.sinfo.StoreInfoImpl</td>"));
        s = get("show=storeinfo&table=ncr.realgate.platform.sinfo.GqTable");
        assertTrue(s, s.contains("<h2>ncr.realgate.platform.sinfo.GqTable</h2>") && s.contains("CASH SALES"));
        // items without toString show their properties
        assertTrue(get("show=storeinfo&table=ncr.realgate.platform.sinfo.StoreTable").contains("corpID=1 name=SAMPLE STORE 101"));
        assertTrue(get("show=x").contains("unknown command:x"));
    }

    /**
     * Counts non-overlapping occurrences of part. Quoting makes characters such as "#" literal,
     * and limit -1 keeps trailing empty pieces, so a match at the very end still counts. For
     * example, "a<h2>#b<h2>#" splits into "a", "b", "" and gives 2; an empty string gives 0.
     */
    static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
