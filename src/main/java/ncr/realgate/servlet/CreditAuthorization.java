/*
 * Answers credit authorization requests by running the transaction through the application manager
 * and writing an XML reply, and tracks per-application run counts and times for a status page.
 * execute calls the manager, which fires startApplication on this listener to record the thread's
 * start time; endApplication or abendApplication then adds the elapsed time to a per-name SpmInfo.
 * init registers this listener and destroy removes it. commitSpm drops the thread's time entry.
 * getSpmInfo copies the counters that getSpmInformation renders as an HTML table, and resetSpm
 * clears them.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.ApplicationManager;
import ncr.realgate.platform.CaAppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.ExecuteListener;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;

/**
 * クレジットオーソリ共通処理サーブレット。
 * <p>クレジット固有処理をオーバライドする。</p>
 * @see SPMServlet
 * @see DBServletBase
 */
public class CreditAuthorization extends DBServletBase 
                         implements ExecuteListener {

  /** 処理エラーレスポンス文字列。*/
  protected String respError; 
  /** 致命的エラーレスポンス文字列。*/
  protected String respFatal;

  /** クライアントへ応答を返す。
   * <p>これは返信メッセージをクライアントに送り返す。</p>
   * @param wtr 出力文字列ライタ。
   * @param state 応答状態。
   * @param message 応答メッセージ。
   * @exception IOException 入出力異常。
   * @see #responseToClient
   */
  protected void writeXML(PrintWriter wtr, int state,
                          CharSequence message)
                            throws IOException {
      wtr.print("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\r\n<");
      wtr.print(getTopElementName());
      wtr.print(">\r\n");
      // A successful reply is written raw as the body; a configured RespFatal or RespError string
      // replaces the status form entirely. With neither configured, state 16 and message "X" give
      // <status>16</status> then <message>X</message>.
      if (state==RESP_SUCCESS) {
          wtr.print(message);
      } else if (respFatal!=null && state==RESP_FATAL) {
          wtr.print(respFatal);
      } else if (respError!=null && state==RESP_ERROR) {
          wtr.print(respError);
      } else {
          wtr.print("<status>");
          wtr.print(state);
          if (message!=null) {
              wtr.print("</status>\r\n<message>");
              wtr.print(message);
              wtr.print("</message>\r\n");
          } else {
              wtr.print("</status>\r\n");
          }
      }
      wtr.print("</");
      wtr.print(getTopElementName());
      wtr.print(">\r\n");
  }

  /** ビジー時は処理エラーとして応答する。 */
  protected boolean busy(HttpServletRequest req,
                         HttpServletResponse resp) {
      // Passes a null message, so the reply is respError if configured, otherwise just
      // <status>16</status>; returning true reports that the busy case was answered.
      responseToClient(req, resp, RESP_ERROR, null, null);
      return true;
  }

  /**
   * Unlike the base version, which sends nothing, this answers the client with RESP_FATAL and the
   * exception's message.
   */
  protected void parseError(HttpServletRequest req, HttpServletResponse resp,
                            Exception excep, AppContext ctx) {
      responseToClient(req, resp, RESP_FATAL, excep.getMessage(), ctx);
  }

  /** トップエレメント名。 
   * <p>応答XMLのトップエレメント名。</p>
   */
  protected String getTopElementName() {
    return "AuthorizationResp";
  }

  /** Transaction処理の実行。
   * <p>これは、Transactionを各ApplicationManagerにより動作するための基本シーケンス。
   * </p>
   * <p>実行中に例外が発生した場合は理由をクライアントに応答し、
   * コンテキストを破棄する。</p>
   * @param req HTTPリクエスト。
   * @param resp HTTPレスポンス。
   * @param ctx アプリケーションコンテキスト。
   */
  protected int execute(HttpServletRequest req, HttpServletResponse resp,
                        ApplicationContextImpl ctx) 
             throws SQLException, IOException {
    // Only the catch blocks change the result, to REQUEST_FAILED, and the caller receives this
    // value.
    int result = REQUEST_SUCCEEDED;
    String reply = null;
    int stat = RESP_SUCCESS;
    TransactionBase tx = ctx.getTransaction();
    // The context must be a CaAppContext, or this cast throws ClassCastException before anything
    // is traced.
    CaAppContext cactx = (CaAppContext)ctx;
    SpmItem spmItem = new SpmItem();
    long startTime = System.currentTimeMillis();
    ctx.writeTrace(getServletName()+":execute:","Start");
    try {
        getAppManager().execute(ctx, tx);
        reply = cactx.getResponse().getText();
        // The response text is read before destroyResponse, so the reply string survives the
        // context's response object.
        cactx.destroyResponse();
    } catch (DbException e) {
      // Each failure branch logs a snap and an IoW record with its own code (01 database, 02
      // transaction, 03 other), replies RESP_ERROR and destroys the context.
      ctx.writeSnap(getTopElementName(), e);
      ctx.writeIoW(' ', getServletName(), "01", e.toString());
      stat = RESP_ERROR;
      reply = "データベースエラー";
      result = REQUEST_FAILED;
      destroyContext(ctx);
    } catch (TxException e) {
      ctx.writeSnap(getTopElementName(), e);
      ctx.writeIoW(' ', getServletName(), "02", e.toString());
      stat = RESP_ERROR;
      reply = "トランザクションエラー";
      result = REQUEST_FAILED;
      destroyContext(ctx);
    } catch (Exception e) {
      ctx.writeSnap(getTopElementName(), e);
      ctx.writeIoW(' ', getServletName(), "03", e.toString());
      stat = RESP_ERROR;
      reply = e.getMessage();
      result = REQUEST_FAILED;
      destroyContext(ctx);
    }
    // Runs on both paths; after a failure the context has already been destroyed before it is
    // passed here.
    responseToClient(req, resp, stat, reply, ctx);
    // Only failed runs get a snapshot of the error text together with the transaction.
    if (result != REQUEST_SUCCEEDED)
      ctx.writeSnap(getServletName(), reply, tx);
    ctx.writeTrace(getServletName()+":execute:",
                   "End status = "+result);
    // Folds this whole run, success or not, into a summary entry named "SpmSummaryInfo", keyed
    // with the transaction's identifiers by the base addSpm.
    spmItem.updateExecution(startTime,result==REQUEST_SUCCEEDED? 
                         true : false);
    addSpm("SpmSummaryInfo",tx, spmItem);
    return result;
  }

  /**
   * <p>設定 (サーブレットパラメータ) 内容をフィールドに取り出す。
   * パラメータ名はサーブレット名＋/XXXX とする。</p>
   * @exception ServletException データベースとのコネクションが取れない場合。*/
  protected void initEnvironment() throws ServletException {
    super.initEnvironment();
    String nm = getServletName();
    // A missing parameter leaves the field null, which makes writeXML fall back to the
    // status/message form.
    respFatal = lookup(envCtx, nm+"/RespFatal", null);
    if (getDebugLevel()>0)
      System.out.println(nm+"/RespFatal = ["+respFatal+"]");
    respError = lookup(envCtx, nm+"/RespError", null);
    if (getDebugLevel()>0)
      System.out.println(nm+"/RespError = ["+respError+"]");
  }

  //
  // SPM MeasurementManager & Display
  //

  /** 以下SPM関連機能。 */
  private Map spmMap = new HashMap();
  /** 各スレッド毎の実行開始時刻を保管するマップ。 */
  private Map timeMap = Collections.synchronizedMap(new HashMap());
  /** 表示用SpmInfoリスト。 */
  private SpmInfo[] dummyInfos;

  /** 初期化処理。 
   * <p>アプリケーションマネージャに対するSPMListenerの追加処理も行う。</p>
   * @see ExecuteListener
   */
  public void init(ServletConfig config) throws ServletException {
    // The instanceof test also rejects null, so a servlet with no application manager just skips
    // registering.
    super.init(config);
    RetailApplication manager = getAppManager();
    if (manager!=null && manager instanceof ApplicationManager)
      ((ApplicationManager)manager).addExecuteListener(this);
  }

  /** 終了処理。
   * <p>アプリケーションマネージャに対するSPMListenerの削除処理も行う。
   * </p>
   */
  public void destroy() {
    // Unregisters before super.destroy so the manager stops calling back into this servlet first.
    RetailApplication manager = getAppManager();
    if (manager!=null && manager instanceof ApplicationManager)
      ((ApplicationManager)manager).removeExecuteListener(this);
    super.destroy();
  }

  /** SPM情報を確定する。 
   * <p>実行時間管理マップからスレッドに対応するエントリーを削除する。</p>
   */
  protected void commitSpm() {
    // Drops this thread's start time so a stale entry is not reused by the thread's next request.
    timeMap.remove(Thread.currentThread());
    super.commitSpm();
  }

  /** 表示用SpmInfo取得。 */
  public SpmInfo[] getSpmInfo() {
    SpmInfo[] info = null;
    // Copies the values under the lock so callers can iterate without holding it; HashMap order is
    // unspecified.
    synchronized(spmMap) {
      if (spmMap.size() > 0) {
        info = new SpmInfo[spmMap.size()];
        int ix = 0;
        for (Iterator i=spmMap.values().iterator(); i.hasNext();)
          info[ix++] = (SpmInfo)i.next();
      }
    }
    if (info==null) {
      // An empty map returns one shared zero-length array instead of null, so callers can loop
      // without a null check.
      if (dummyInfos==null)
        dummyInfos = new SpmInfo[0];
      return dummyInfos;
    }
    return info;
  }

  /**
   * Clears only this class's per-application map; the summary entries kept by addSpm are
   * untouched.
   */
  protected void resetSpm() {
    synchronized(spmMap) {
      spmMap.clear();
    }
  }

  /** SPM情報を出力する。 
   */  
  protected void getSpmInformation(Writer w) throws IOException {
    // The caller must pass a PrintWriter, or this cast fails.
    PrintWriter wtr = (PrintWriter)w;
    SpmInfo[] is = getSpmInfo();
    wtr.println("<h1>アプリケーション実行状況</h1>");
    wtr.println("<table border=\"1\"><tr><th>名前</th><th>実行件数(成功)</th><th>実行件数(失敗)</th><th>実行時間/件数</th></tr>");
    for (int i=0; i<is.length; i++) {
      wtr.print("<tr><td>");
      wtr.print(is[i].getName());
      wtr.print("</td><td align=\"right\">");
      wtr.print(is[i].getSucceeded());
      wtr.print("</td><td align=\"right\">");
      wtr.print(is[i].getFailed());
      wtr.print("</td><td align=\"right\">");
      // The average is live time divided by total runs; zero runs print "0.00" so there is no
      // division by zero.
      int div = is[i].getSucceeded()+is[i].getFailed();
      if (div == 0)
        wtr.print("0.00");
      else {
    	  // Shows two decimals without rounding: 1000 over 3 gives "333.3333333333333", cut to
    	  // "333.33"; 10 over 4 gives "2.5", padded to "2.50".
    	  String s = java.math.BigDecimal.valueOf((double)is[i].getLiveTime()/div).toPlainString();
    	  int n = s.indexOf('.');
    	  if (n < 0) {
    	    wtr.print(s);
            wtr.print(".00");
    	  } else {
    		int m = s.length()-n;
    		if (m < 3) {
              wtr.print(s);
              for (; m < 3; m++)
            	wtr.print('0');
    		} else
    	      wtr.print(s.substring(0, n+3));
    	  }
	  }
      wtr.print("</td></tr>");
    }
    wtr.println("</table>");
  }

  // ExecuteListener
  public void initializeApplication(String name, AppContext env) {}
  public void applicationInitialized(String name, AppContext env,
                                     Throwable e) {}
  public void startApplication(String name, AppContext env,
                               TransactionBase tx) {
    Date dt = new Date();
    // Records the start time for this thread; updateSpm later reads it back for the same thread.
    timeMap.put(Thread.currentThread(), dt);
  }
  public void endApplication(String name, AppContext env,
                             TransactionBase tx, boolean result) {
    // Always counted as a success here; the result flag is not consulted.
    updateSpm(name, true);
  }
  public void abendApplication(String name, AppContext env,
                               TransactionBase tx, Throwable excep) {
    updateSpm(name, false);
  }
  public void startValidator(String name, AppContext env,
                             TransactionBase current, String[] params) {}
  public void endValidator(String name, boolean result) {}
  public void abendValidator(String name, Throwable excep) {}

  /**
   * Does nothing unless startApplication recorded a time on this thread. The map lock covers only
   * lookup and creation; the update then locks just that one SpmInfo.
   */
  private void updateSpm(String name, boolean succeeded) {
    Date dt = (Date)timeMap.get(Thread.currentThread());
    if (dt != null) {
      SpmInfo info = null;
      synchronized(spmMap) {
        info = (SpmInfo)spmMap.get(name);
        if (info == null) {
          info = new SpmInfo(name);
          spmMap.put(name,info);
        }
      }
      synchronized(info) {
        info.updateExecution(dt.getTime(),succeeded);
      }
    }
  }
  
}
