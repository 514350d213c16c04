/*
 * Sends GET admin commands, as method parameters, to TODServlet and once to DataCapture, checking
 * the Japanese text of each answer page. Order matters: resetSpm is confirmed by the zero request
 * count that follows it, and debugSetting reports the levels set by the two calls just before it.
 */
package ncr.realgate.servlet;

import junit.framework.TestCase;

/** W11: the GET admin commands of the database servlets. */
public class SPMServletTest extends TestCase {

    static String get(String query) throws Exception {
        return WebApp.call("GET", "TODServlet?" + query, null);
    }

    public void testAdminCommands() throws Exception {
        WebApp.call("GET", "init/initialize?today=20261201", null);
        assertTrue(get("method=getSpm").contains("<td>総要求数</td><td>"));
        assertTrue(get("method=resetSpm").contains("SPM情報を初期化しました"));
        assertTrue(get("method=getSpm").contains("<td>総要求数</td><td>0</td>"));
        assertTrue(get("method=debugLevel&level=3").contains("デバッグレベル：3"));
        assertTrue(get("method=debugLevel&level=x").contains("無効なデバッグレベル：x"));
        assertTrue(get("method=debugApp&name=Capture&level=2").contains("アプリケーション：Capture, デバッグレベル：2"));
        String s = get("method=debugSetting");
        assertTrue(s, s.contains("<td>システム</td><td>3</td>") && s.contains("<td>Capture</td><td>2</td>"));
        assertTrue(get("method=debugApp&name=Capture&level=0").contains("デバッグレベル：0"));
        assertTrue(get("method=debugTrue").contains("デバッグモードを開始しました"));
        assertTrue(get("method=debugFalse").contains("デバッグモードを終了しました"));
        // corpID may repeat, and each value gets its own row: 1 shows the day set by initialize, 7
        // shows no date set, and x is flagged as a bad corporation code.
        s = get("method=currentDate&corpID=1&corpID=7&corpID=x");
        assertTrue(s, s.contains("<td>1</td><td>2026-12-01</td>") && s.contains("<td>7</td><td>日付設定無し</td>")
                   && s.contains("<td>x</td><td>企業コード異常</td>"));
        // The context page reports a configured maximum of 40.
        assertTrue(get("method=context").contains("<td>最大数(設定値)</td><td align=\"right\">40</td>"));
        assertTrue(get("method=reset").contains("アプリケーションマネージャ再初期化完了"));
        // a transaction servlet too (its env-entry DataCapture/debug makes the name that reset rebinds)
        assertTrue(WebApp.call("GET", "DataCapture?method=reset", null).contains("アプリケーションマネージャ再初期化完了"));
        // An unknown method and an empty query each get their own error page.
        assertTrue(get("method=none").contains("無効な呼び出し"));
        assertTrue(get("").contains("引数無し"));
    }
}
