/*
 * Runs a pool of ContextManager instances in freeList and uses them to answer POSTed requests. A
 * GET with today=YYYYMMDD builds the pool from the schedule file and sets the business date. Until
 * then, POST answers with the SOD error XML. Each POST borrows a context, passes the raw body to
 * eval, and replies with the context's responseData as XML text, a serialized object or an error.
 * The context then goes back to the pool, or is replaced if an exception occurred. Other GET
 * parameters resize the pool, change the debug level, reopen the trace or forward snapshots to
 * JSPs; freeList, maxConn and today are shared by all of these.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.tool.ContextManager;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.MultiTrace;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * 
 * <code>AppManagerServlet</code> アプリケーション管理サーブレット。
 * 
 * 
 */
public class AppManagerServlet extends HttpServlet {

  /**
   * 　HTTPレスポンスの処理結果コードで、正常終了を表す。 
   */
  public static final int RESP_SUCCESS = 0;
  /**
   * 　エラーモードコード(0x10) 
   */
  public static final int RESP_ERROR = 0x10;
  /**
   * 　重障害コード(1) 
   */
  public static final int RESP_FATAL = 1;
  /**
   * スケジュールファイル名を指定する初期化パラメータ(ScheduleParam) 
   */
  public final static String SCHEDULE_PARAM = "ScheduleParam";
  /**
   * 初期化パラメータ名(spmApl)。
   */
  public final static String SPM_APL = "spmApl";
  /**
   * 同時処理可能最大数指定(maxConnections)。この個数のコンテキストが生成される。
   */
  public final static String MAX_CONNECTIONS = "maxConnections";
  /**
   * SNAPレベル指定(snapLevel)。
   */
  public final static String SNAP_LEVEL = "snapLevel";
  /**
   * デフォルトコネクション数(10)。 
   */
  final static int DEFAULT_CONNECTIONS = 10;

  /**
   * 同時接続可能数の上限 */
  final static int LIMIT_CONNECTIONS = 300;

  /**
   * increaseContext checks this deadline only after each one-second wait, so its timeout can run
   * up to about one wait interval past five seconds.
   */
  final static long /** msec */
      MAX_LOCK_TIME = 5000L;
  /**
   * コンテキストの変数名(requestData)。 
   */
  public final static String INPUTDATA = "requestData";
  /**
   * コンテキストの変数名(responseData)。 
   */
  public final static String OUTPUTDATA = "responseData";
  /**
   * コンテキストの変数名(mediaType)。 
   */
  public final static String MEDIATYPE = "mediaType";
  /**
   * コンテキストの変数名(egyoYmd)。 
   */
  public final static String BUSINESSDATE = "egyoYmd";
  /**
   * コンテキストの変数名(gymYmd)。 
   */
  public final static String BUSINESSDATE2 = "gymYmd";

  /**
   * SNAPレベル(-1)。入力データもコンテキストもSNAP出力しない。 
   */
  public final static int SNAP_LEVEL_LOW = -1;
  /**
   * SNAPレベル(0)。例外と入力データをSNAP出力する。 
   */
  public final static int SNAP_LEVEL_NORMAL = 0;
  /**
   * SNAPレベル(5)。コンテキストもSNAP出力する。 
   */
  public final static int SNAP_LEVEL_HIGH = 5;

  /**
   * 表参照のリクエストパラメータ(show)。 
   */
  static final String REQ_SHOW = "show";
  /**
   * 同時実行可能数変更のリクエストパラメータ(max)。 
   */
  static final String REQ_MAXTHREAD = "max";
  /**
   * 業務日付指定による初期化のリクエストパラメータ(today)。 
   */
  static final String REQ_INIT = "today";
  /**
   * ログレベル変更のリクエストパラメータ(debug)。 
   */
  static final String REQ_DEBUGLEVEL = "debug";
  /**
   * トレース再作成のリクエストパラメータ(trace)。 
   */
  static final String REQ_TRACE = "trace";
  /**
   * SPM変数参照時のリクエストパラメータ(spm)。 
   */
  static final String PARAM_SPM = "spm";
  /**
   * SPM変数表示用JSP(/WEB-INF/spm.jsp)。 
   */
  static final String JSP_SPM = "/WEB-INF/spm.jsp";

  /**
   * Context参照時のリクエストパラメータ(context)。 
   */
  static final String PARAM_CONTEXT = "context";
  /**
   * Context表示用JSP(/WEB-INF/context.jsp)。 
   */
  static final String JSP_CONTEXT = "/WEB-INF/context.jsp";

  /**
   * 店舗情報参照時のリクエストパラメータ(storeinfo)。 
   */
  static final String PARAM_STOREINFO = "storeinfo";
  /**
   * 店舗情報参照時のリクエストパラメータ(table)。 
   */
  static final String PARAM_TABLE = "table";

  /**
   * 店舗情報表示用JSP(/WEB-INF/storeinfo.jsp)。 
   */
  static final String JSP_STOREINFO = "/WEB-INF/storeinfo.jsp";
  /**
   * リクエストパラメータ(flush)。 
   */
  static final String PARAM_FLUSHONLY = "flush";
  /**
   * 同時実行数変更時のリクエストパラメータ(connection)。 
   */
  static final String PARAM_CONNECTION = "connection";

  /**
   * リクエストパラメータで指定された文字列と実行メソッド(カレントコンテキストの再作成、最大同時実行可能数変更など)の対応マップ。
   */
  final Map COMMAND_MAP = new HashMap() {
    {
      // doGet walks these entries in HashMap order and runs the first whose key is present as a
      // request parameter, so a request carrying several command parameters runs just one of them,
      // and which one is not fixed by this insertion order.
      put(REQ_SHOW, new ShowHandler());
      put(REQ_INIT, new InitHandler());
      put(REQ_MAXTHREAD, new ChangeThreadCountHandler());
      put(REQ_DEBUGLEVEL, new DebugLevelHandler());
      put(REQ_TRACE, new TraceHandler());
    }
  };
  /**
   * 表参照リクエストパラメータとhandlerクラスのマップ。 */
  final Map SHOW_COMMAND_MAP = new HashMap() {
    {
      // Keyed by the value of the show parameter, so ?show=spm reaches SpmHandler through
      // ShowHandler.
      put(PARAM_SPM, new SpmHandler());
      put(PARAM_CONTEXT, new ContextHandler());
      put(PARAM_STOREINFO, new StoreInfoHandler());
    }
  };

  /**
   * 　空XMLデータ。
   */
  static final String DEFAULT_XML = "<?xml version=\"1.0\"?><no-content/>";
  // 各種初期値
  String scheduleParam;
  /**
   * Target pool size: releaseContext destroys a returned context when the free list already holds
   * this many, and changeMaxConnection grows or shrinks the list toward it.
   */
  int maxConn;

  /**
   * Replaced wholesale by InitHandler and destroy, and also used as the lock for pool changes.
   * Callers read it once into a local and release into that same list, which lets releaseContext
   * spot a context from a pool that has since been replaced.
   */
  volatile ArrayList freeList = new ArrayList();

  /**
   * Null until the first valid today command; doPost and changeMaxConnection treat null as "not
   * started".
   */
  Calendar today;
  /**
   * Taken from $IOW of the newest pool in InitHandler; while null, iowlog falls back to the
   * servlet log.
   */
  IoWriter ioWriter;

  /**
   * One read buffer per request thread (8193 - 193 = 8000 bytes), so concurrent doPost calls never
   * share it and it is not reallocated per request.
   */
  ThreadLocal inputBuffer = new ThreadLocal() {
    protected Object initialValue() {
      return new byte[8193 - 193];
    }
  };

  /**
   * Below 0 only the exception is snapped, 0 adds the input data, and above 0 also adds the $ENV
   * context.
   */
  int snapLevel;
  /**
   * Sized for the most entries log(Exception, ...) can fill: exception, input data and context.
   */
  final static int MAX_SNAPINFO = 3;

  /**
   * 呼び出し可能コマンドを追加する。
   * 
   * @param str
   *          識別文字列
   * @param handler
   *          実行handlerのインスタンス
   */
  protected void addCommandHandler(String str, CommandHandler handler) {
    // doGet reads this plain HashMap without locking, so additions belong in setup before requests
    // arrive; a key that is already present has its handler replaced.
    COMMAND_MAP.put(str, handler);
  }

  /**
   * 表参照コマンドを追加する。
   * 
   * @param str
   *          識別文字列(spm,context...)
   * @param handler
   *          実行handlerのインスタンス
   */
  protected void addShowCommandHandler(String str, ShowCommandHandler handler) {
    // The key is matched against the value of the show parameter; an existing key is overwritten.
    SHOW_COMMAND_MAP.put(str, handler);
  }

  /**
   * 初期化処理。<br/>
   * スケジュールファイルの確認、同時接続処理上限設定、SNAPレベル設定の3つ。 <br/>
   * 
   */
  public void init(ServletConfig cfg) throws ServletException {
    super.init(cfg);

    scheduleParam = cfg.getInitParameter(SCHEDULE_PARAM);
    // Init fails unless the schedule file exists, since InitHandler later builds every context
    // from it.
    File f = new File(scheduleParam);
    if (f.exists() == false) {
      throw new ServletException(scheduleParam + " not found");
    }
    String cnt = cfg.getInitParameter(MAX_CONNECTIONS);
    if (cnt != null) {
      // A non-numeric value makes parseInt throw NumberFormatException and init fails; the value
      // is not compared with LIMIT_CONNECTIONS here.
      this.maxConn = Integer.parseInt(cnt);
    } else {
      this.maxConn = DEFAULT_CONNECTIONS;
    }
    String level = cfg.getInitParameter(SNAP_LEVEL);
    if (level != null) {
      // Any integer is accepted; log compares it only against SNAP_LEVEL_NORMAL.
      this.snapLevel = Integer.parseInt(level);
    } else {
      this.snapLevel = SNAP_LEVEL_NORMAL;
    }
  }

  /**
   * コンテキストの解放と終了処理。<br/>
   * 
   */
  public void destroy() {
    super.destroy();
    List list = freeList;
    // Publishing an empty list first means later getFreeContext calls find nothing, and contexts
    // still on loan are destroyed on release because their list is no longer freeList.
    freeList = new ArrayList();
    destroyContext(list);
  }

  /**
   * コンテキストの完全解放。<br/>
   * 
   */
  void destroyContext(List list) {
    // Locks the list being torn down so it cannot interleave with getFreeContext or releaseContext
    // working on the same list.
    synchronized (list) {
      for (Iterator i = list.iterator(); i.hasNext();) {
        ContextManager env = (ContextManager) i.next();
        env.destroyAll();
      }
      list.clear();
    }
  }

  /**
   * 空きコンテキストを取得する。空きがなければnullを返す。<br/>
   * 
   */
  protected ContextManager getFreeContext(
      HttpServletResponse resp,
      List list)
      throws java.io.IOException {

    // Never waits: it pops the last entry (most recently released, LIFO) or returns null when
    // nothing is free.
    ContextManager env = null;
    synchronized (list) {
      if (list.size() > 0) {
        env = (ContextManager) list.remove(list.size() - 1);
      }
    }
    return env;
  }

  /**
   * 利用後のコンテキストを開放する。<br/>
   * 
   */
  protected void releaseContext(
      List list,
      ContextManager env,
      boolean excep) {
    synchronized (list) {
      // The context came from a pool that InitHandler or destroy has already replaced, so it is
      // destroyed instead of being put back.
      if (freeList != list) {
        env.destroyAll(); // 既に作り直した設定のもの。もう必要はない。
        return;
      }
      // For example, after the limit drops to 4 while contexts are on loan, any context returned
      // when 4 are already free is destroyed here rather than kept.
      if (list.size() >= maxConn) {
        // 上限を超える分は破棄する
        env.destroy(true);
      } else {
        if (excep) {
          // 例外発生の場合は、過去の処理で属性値が破壊されているかも知れないので
          // 新しいインスタンスを作成し、元のものは破棄する。
          ContextManager tmp = env.newInstance(true);
          setBusinessDate(tmp, today);
          env.destroy(true);
          env = tmp;
        }
        list.add(env);
      }
      // Wakes increaseContext, which waits on this list for a context to clone.
      list.notifyAll();
    }
  }

  /**
   * 「サーバービジー」エラーをレスポンスXMLにセットする。<br/>
   * 　空きコンテキストがない場合にdoPostメソッドから使われる。
   */
  protected void busy(HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
    // Reached when the pool has been set up but every context is on loan; the reply carries status
    // 0x10.
    writeXml(RESP_ERROR, "サーバービジー", resp);
  }

  /**
   * 「受信エラー」エラーをレスポンスXMLにセットする。<br/>
   * 　xmlデータをInputStreamから読みこみ中にIOExceptionが発生した場合に呼ばれる。 */
  protected void readError(HttpServletRequest req, HttpServletResponse resp)
      throws java.io.IOException {
    writeXml(RESP_ERROR, "受信エラー", resp);
  }

  /**
   * 「SOD未処理」エラーをレスポンスXMLにセットする。<br/>
   * 　SODがまだ指定されていない状態で、リクエストが入ってきた場合に呼ばれる。 */
  protected void notInitialized(HttpServletRequest req, HttpServletResponse resp)
      throws java.io.IOException {
    writeXml(RESP_ERROR, "SOD未処理", resp);
  }

  /**
   * 継承時にXMLのroot要素名を変えるためのフック。<br/>
   * 　「realgate」要素が切り替わる。 */
  protected String getRootElementName() {
    return "realgate";
  }

  /**
   * レスポンスXMLの出力処理。<br/>
   * 　status要素と、msgがnullでない場合はmessage要素が出力される。
   */
  protected void writeXml(int stat, String msg, HttpServletResponse resp)
      throws java.io.IOException {
    // For stat 16 and msg "受信エラー" the body is the XML declaration, then
    // <realgate><status>16</status>, a message element and the closing root tag, with CRLF between
    // lines; with a null msg the message element is left out.
    resp.setContentType("text/xml; charset=shift_jis");
    PrintWriter p = resp.getWriter();
    p.print("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<");
    p.print(getRootElementName());
    p.print("><status>");
    p.print(stat);
    if (msg != null) {
      p.print("</status>\r\n<message>");
      p.print(msg);
      p.print("</message>\r\n</");
    } else {
      p.print("</status></");
    }
    p.print(getRootElementName());
    p.print(">\r\n");
  }

  /**
   * サーブレットのエントリポイント。<br/>
   * getFreeContextメソッドでコンテキストを拾い、xmlデータを読みこみ、evalを実行後、
   * replyXmlメソッド でレスポンスを作成する。<br/>
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException {

    // Read once so the context is released into the same list it came from, even if InitHandler
    // swaps freeList meanwhile.
    List list = freeList;
    ContextManager env = getFreeContext(resp, list);
    // No context means either the pool was never built (today is null) or all contexts are on
    // loan; note that after destroy the list is empty while today stays set, which also gives the
    // busy reply.
    if (env == null) {
      if (today == null) {
        notInitialized(req, resp);
      } else {
        busy(req, resp);
      }
      return;
    }
    boolean excep = false; // 例外発生した場合はコンテキストを再作成する
    byte[] requestData = null;
    ByteArrayOutputStream ba = null;
    try {
      // リクエストストリームを読み込む
      // InputStreamからのデータ取り出しバッファはThreadLocal
      byte[] buff = (byte[]) inputBuffer.get();
      // The body is collected whole in memory, up to 8000 bytes per read, until read reports end
      // of stream.
      ba = new ByteArrayOutputStream();
      try {
        int len = 0;
        while ((len = req.getInputStream().read(buff)) > 0) {

          ba.write(buff, 0, len);
        }
      } catch (IOException e) {
        // 受信エラーの場合はリクエストdumpを出しておく。
        log(e, env, ba.toByteArray());
        // Returning here still runs the finally block, so the context is released with excep
        // false.
        readError(req, resp);
        return;
      }
      requestData = ba.toByteArray();
      // Made available to eval under mediaType so it can see the request's content type.
      env.setValue(MEDIATYPE, req.getContentType());
      // eval's boolean result becomes the success flag passed to replyXml.
      if (env.eval(INPUTDATA, requestData)) {
        replyXml(true, env, resp);
      } else {
        replyXml(false, env, resp);
      }

    } catch (Exception e) {
      // requestData is still null if the failure came before the body was copied, so the snap then
      // leaves out the input data.
      log(e, env, requestData);
      exceptionHandler(e, req, resp); // カテゴリ別のエラー処理処理のフック。
      // Makes releaseContext swap this context for a fresh instance.
      excep = true;
    } finally {
      if (ba != null) {
        try {
          ba.close();
        } catch (IOException e) {

        }
      }
      // Every path after a successful borrow ends here, so the context always goes back to its
      // pool.
      releaseContext(list, env, excep);
    }
  }

  /**
   * 例外発生時にSNAP、IoWriter経由でログを出力する。<br/>
   */
  protected void log(Exception e, ContextManager env, byte[] data) {
    // The snap writer and IoWriter come from the borrowed context, so logging depends on what that
    // context holds.
    Snap snap = (Snap) env.getValue("$SNAP");
    IoWriter iow = (IoWriter) env.getValue("$IOW");
    // Slots are filled in order and unused ones stay null; at snapLevel -1 only si[0] holds the
    // exception.
    Snap.SnapInfo[] si = new Snap.SnapInfo[MAX_SNAPINFO];
    if (snap != null) {
      int i = 0;
      si[i++] = snap.write("exception", e);
      if (snapLevel >= SNAP_LEVEL_NORMAL) {
        if (data != null) {
          si[i++] = snap.write("input-data", data, 0);
        }
        if (snapLevel > SNAP_LEVEL_NORMAL) {
          si[i++] = snap.writeObject("context", env.getValue("$ENV"));
        }
      }
    }
    if (iow != null) {
      // With an IoWriter, one record refers to all snaps; without one, only the servlet log gets
      // the message and exception.
      iow.write(' ', "APPLMNGR", "01", "Application Error", si);
    } else {
      this.log("Application Error", e);
    }
  }

  /**
   * ログ出力処理
   * 
   * @param o
   *          ログ対象オブジェクト
   * @param env
   *          コンテキスト
   * @param msg
   *          出力メッセージ
   */
  protected void log(Object o, ContextManager env, String msg) {
    // Used by replyXml for an output value of unsupported type: the object is snapped, plus the
    // context when snapLevel is above 0.
    Snap snap = (Snap) env.getValue("$SNAP");
    IoWriter iow = (IoWriter) env.getValue("$IOW");
    Snap.SnapInfo[] si = new Snap.SnapInfo[2];
    if (snap != null) {
      int i = 0;
      si[i++] = snap.writeObject("Object", o);
      if (snapLevel > SNAP_LEVEL_NORMAL) {
        si[i++] = snap.writeObject("context", env.getValue("$ENV"));
      }
    }
    if (iow != null) {
      iow.write(' ', "APPLMNGR", "01", msg, si);
    } else {
      this.log(msg);
    }
  }

  /**
   * IOWriterが使える場合はIOWriterを。使えない場合は普通のログ出力でログ出力する。<br/>
   * 
   * @param msg
   *          ログ出力対象
   */
  protected void iowlog(String msg) {
    if (ioWriter != null) {
      // Pool-level messages (start, resize) go out with type 'L', separate from the per-request
      // error records.
      ioWriter.write('L', "APPLMNGR", "A1", msg);
    } else {
      this.log(msg);
    }
  }

  /**
   * コマンド実行のエントリポイント。<br/>
   * 初期化、同時実行可能数変更、ログレベル変更、TRACE再作成、表参照などを行う。
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException {

    // For ?max=20 the max entry matches and ChangeThreadCountHandler receives "20"; if no key is
    // present, the HTML reply says コマンドエラー.
    Iterator i = COMMAND_MAP.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry e = (Map.Entry) i.next();
      String cmd = req.getParameter((String) e.getKey());
      if (cmd != null) {
        ((CommandHandler) e.getValue()).doCommand(cmd, req, resp);
        return;
      }
    }
    reply("コマンドエラー", resp);

  }

  /**
   * 同時処理可能数の変更。<br/>
   * 
   */
  protected void changeMaxConnection(
      HttpServletRequest req,
      HttpServletResponse resp,
      String cmd)
      throws javax.servlet.ServletException, java.io.IOException {
    // Before the first today command there is no pool to resize, so the request is refused with
    // 503.
    if (today == null) {
      resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); // 503
      // 初期化のないままの処理拒否
      return;

    }
    int count = 0;
    try {
      count = Integer.parseInt(cmd);
    } catch (NumberFormatException e) {
      reply("同時実行可能数指定エラー:" + cmd, resp);
      return;
    }
    // Valid counts are 1 to 300; "0", "301" or non-numeric text get an error page and leave
    // maxConn unchanged.
    if (count < 1 || count > LIMIT_CONNECTIONS) {
      reply("同時実行可能数指定エラー:" + cmd, resp);
      return;

    }
    String respMsg = "同時実行可能数:" + maxConn + "→" + cmd;
    // Holding the list lock keeps releaseContext from adding or dropping contexts during the
    // resize; the wait inside increaseContext gives the lock up while it sleeps.
    synchronized (freeList) {

      if (maxConn < count) {
        try {
          // On timeout or interrupt count is reset so maxConn stays as it was, and the reply
          // reports the failure instead of the change.
          if (!increaseContext(count)) {
            respMsg = "リソース確保タイムアウト";
            count = maxConn;
          }
        } catch (InterruptedException ee) {
          respMsg = "リソース確保エラー";
          count = maxConn;
        }
      } else {
        // Also taken when count equals maxConn; the free list is then only trimmed if it holds a
        // different number of entries.
        decreaseContext(count);
      }
      maxConn = count;
    }// synchronized

    iowlog(respMsg);
    reply(respMsg, resp);

  }

  /**
   * Must run with freeList's lock held, since it calls wait on it. It needs one free context to
   * clone: going from 10 to 15 waits for one, then adds 5 new instances with today's business
   * date.
   */
  boolean increaseContext(int to) throws InterruptedException {
    long before = System.currentTimeMillis();
    boolean timeout = false;
    // The loop ends when a context has been released (notifyAll in releaseContext) or the deadline
    // passes.
    while (!timeout && freeList.size() == 0) {
      freeList.wait(1000);
      if (before + MAX_LOCK_TIME < System.currentTimeMillis()) {
        timeout = true;
      }
    }
    if (timeout) {
      return false;
    }
    ContextManager cm =
        (ContextManager) freeList.remove(freeList.size() - 1);
    // The template is only looked at: it goes straight back onto the list.
    freeList.add(cm);
    for (int i = maxConn; i < to; i++) {
      ContextManager tmp = cm.newInstance();
      setBusinessDate(tmp, today);
      freeList.add(tmp);
    }
    return true;
  }

  /**
   * Destroys free contexts from the front until the free count equals to; from 10 free down to 4
   * it removes 6. If fewer than to are free, the != test never matches and every free context is
   * removed, after which returns refill the list up to maxConn.
   */
  void decreaseContext(int to) {
    int current = freeList.size();
    for (Iterator i = freeList.iterator(); i.hasNext() && current != to; current--) {
      ContextManager cm = (ContextManager) i.next();
      cm.destroy(true);
      i.remove();
    }
  }

  void setBusinessDate(ContextManager cm, Calendar c) {
    // Both context variable names refer to the same Calendar object.
    cm.setValue(BUSINESSDATE, c);
    cm.setValue(BUSINESSDATE2, c);
  }

  /**
   * 日付文字列からカレンダー値を取得する。<br/>
   * 
   * @param str
   *          日付文字列（YYYYMMDD）
   * @return カレンダー
   */
  private Calendar getToday(String str) {
    // Only exactly eight characters are parsed, as year (0-3), month (4-5) and day (6-7); the
    // month is reduced by one because Calendar months start at zero.
    if (str == null || str.length() != 8) {
      return null;
    }
    Calendar cal = null;
    try {
      cal =
          new GregorianCalendar(
              Integer.parseInt(str.substring(0, 4)),
              Integer.parseInt(str.substring(4, 6)) - 1,
              Integer.parseInt(str.substring(6)));
      // Turning leniency off makes getTime throw on an out-of-range month or day, such as month 13
      // or day 32, instead of rolling over. Any such failure, like non-digit text, yields null.
      cal.setLenient(false);
      cal.getTime();
      cal.setLenient(true);
    } catch (Exception e) {
      return null;
    }
    return cal;
  }

  /**
   * 　リプライ処理<br/>
   * 返信の内容はそのままHTMLとして画面に表示する。
   */
  private void reply(String msg, HttpServletResponse resp)
      throws java.io.IOException {
    // Admin replies are HTML pages whose single message is escaped before output.
    resp.setContentType("text/html; charset=shift_jis");
    PrintWriter p = resp.getWriter();
    p.println("<html><head></head><body>");
    p.println(escapeHtml(msg));
    p.println("</body></html>");
  }

  /**
   * HTML本文として出力するために文字列をエスケープする。
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      // Only these five characters are replaced; everything else is copied unchanged.
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * XMLによるレスポンス出力<br/>
   * env.getValue(OUTPUTDATA)により取得したレスポンスデータを出力する。
   */
  protected void replyXml(
      boolean success,
      ContextManager env,
      HttpServletResponse resp)
      throws java.io.IOException {
    // The CharSequence test must come before Serializable, because String is also Serializable and
    // would otherwise be sent as a serialized object instead of text.
    Object o = env.getValue(OUTPUTDATA);
    if (o == null) {
      // The cast makes the call go to the String overload, which writes DEFAULT_XML.
      replyXml((String) o, resp);
    } else if (o instanceof CharSequence) {
      replyXml(o.toString(), resp);
    } else if (o instanceof Serializable) {
      replyObject(o, resp);
    } else {
      log(o, env, "出力タイプ判定エラー");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * XMLによるレスポンス出力。<br/>
   * 　XMLの内容はそのまま文字列としてレスポンス出力されるが、nullの場合はDEFAULT_XMLが出力される。
   */
  protected void replyXml(String data, HttpServletResponse resp)
      throws java.io.IOException {
    resp.setContentType("text/xml; charset=shift_jis");
    PrintWriter p = resp.getWriter();
    if (data != null) {
      p.write(data);
    } else {
      p.write(DEFAULT_XML);
    }
  }

  /**
   * シリアライズしたオブジェクトをレスポンス出力する。<br/>
   */
  protected void replyObject(Object o, HttpServletResponse resp)
      throws java.io.IOException {
    // Clients must read this body with Java object deserialization.
    resp.setContentType("x-application/x-java");
    ObjectOutputStream oos = new ObjectOutputStream(resp.getOutputStream());
    oos.writeObject(o);
    // Closing flushes the buffered serialized data into the response.
    oos.close();
  }

  /**
   * カテゴリ別のエラー処理のフック。
   */
  protected void exceptionHandler(
      Exception e,
      HttpServletRequest req,
      HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException {

  }

  /* call back part */
  /**
   * <code>CommandHandler</code>
   * 実行部分の呼び出しインターフェイス
   */
  protected interface CommandHandler {
    /**
     * 指定された文字列を処理。
     * 
     * @param cmd
     *          cmdを指定された文字列
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String cmd, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException;
  }

  /**
   * <code>ShowCommandHandler</code> 表参照部分の実行
   */
  protected interface ShowCommandHandler {
    /**
     * 指定された表示を処理。
     * 
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void show(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException;
  }

  /**
   * <code>ShowHandler</code> 表参照コマンドのフレームワーク部
   */
  protected class ShowHandler implements CommandHandler {
    /**
     * 指定された文字列を処理。
     * 
     * @param cmd
     *          cmdを指定された文字列
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String cmd, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      // doGet only calls handlers with a parameter value it found, so this never sees null.
      assert cmd != null;
      // cmd is the value of the show parameter, such as spm, context or storeinfo.
      ShowCommandHandler hnd = (ShowCommandHandler) SHOW_COMMAND_MAP.get(cmd);
      if (hnd != null) {
        hnd.show(req, resp);
      } else {
        reply("unknown command:" + cmd, resp);
      }

    }
  }

  /**
   * <code>InitHandler</code> Applicationの起動実行
   */
  protected class InitHandler implements CommandHandler {

    /**
     * 指定された文字列を処理。
     * 
     * @param date
     *          日付
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String date, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      // Builds a whole new pool before touching the old one, so a bad date or failing setup leaves
      // the running pool in place.
      Calendar cal = getToday(date);
      if (cal == null) {
        reply("日付指定エラー", resp);
        return;
      }
      ContextManager cm = null;
      try {
        // Any construction failure becomes a ServletException; freeList and today stay as they
        // were.
        cm = new ContextManager(scheduleParam);
        cm.setNoException(false);
      } catch (Exception e) {
        throw new ServletException("initialize error", e);
      }
      setBusinessDate(cm, cal);
      // Only this first context is set up directly; the others come from newInstance after setup.
      cm.setup(cal);
      ArrayList list = new ArrayList();
      // Starts at 1 because cm itself fills the last slot: with maxConn 10 there are 9 copies plus
      // cm.
      for (int i = 1; i < maxConn; i++) {
        ContextManager tmp = cm.newInstance();
        setBusinessDate(tmp, cal);
        list.add(tmp);
      }
      // Placed last, cm is the first context getFreeContext hands out.
      list.add(cm);

      // destroy old env

      List oldList = freeList;
      // The new pool is published in one assignment, and only then are the old contexts destroyed;
      // contexts still on loan from the old pool are destroyed on release.
      freeList = list;
      // local variable used : for assure order, before assign-current-context
      // can be get by doPost
      destroyContext(oldList);
      // Set after the new pool is in place; from here on doPost and changeMaxConnection treat the
      // service as started.
      today = cal;
      // Pool-level logging uses the IoWriter of the newest pool's first context.
      ioWriter = (IoWriter) cm.getValue("$IOW");
      String msg = "service start, date=" + date;
      iowlog(msg);
      reply(msg, resp);

    }
  }

  /**
   * <code>ChangeThreadCountHandler</code> 同時実行可能数 の変更
   */
  class ChangeThreadCountHandler implements CommandHandler {
    /**
     * 指定された文字列を処理。
     * 
     * @param cmd
     *          cmdを指定された文字列
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String cmd, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      assert cmd != null;
      // Validation and range checks happen in changeMaxConnection.
      changeMaxConnection(req, resp, cmd);
    }
  }

  /**
   * <code>DebugLevelHandler</code> ログレベル の変更
   */
  class DebugLevelHandler implements CommandHandler {
    /**
     * 指定された文字列を処理。
     * 
     * @param cmd
     *          cmdを指定された文字列
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String cmd, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      assert cmd != null; // called map cmd
      // A context is borrowed only to reach its $TRACE object, and it is returned in finally
      // whether or not the level parsed.
      List list = freeList;
      ContextManager env = getFreeContext(resp, list);
      if (env == null) {
        resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); // 503
        return;
      }
      String s;
      try {
        // A non-numeric value only changes the reply to a bad-parameter message.
        int level = Integer.parseInt(cmd);
        Trace trace = (Trace) env.getValue("$TRACE");
        trace.setDebugLevel(level);
        s = "debugLevel changed to " + cmd;
      } catch (NumberFormatException e) {
        s = "bad paramter:" + cmd;
      } finally {
        // Returned with excep false, so the context is kept, not recreated.
        releaseContext(list, env, false);
      }
      // The reply is sent after the context is already back in the pool.
      reply(s, resp);
    }
  }

  /**
   * <code>TraceHandler</code> トレースの再作成
   */
  class TraceHandler implements CommandHandler {
    /**
     * 指定された文字列を処理。
     * 
     * @param cmd
     *          cmdを指定された文字列
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void doCommand(String cmd, HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {

      // Same borrow-and-release pattern as DebugLevelHandler; with no free context the request
      // gets 503.
      List list = freeList;
      ContextManager env = getFreeContext(resp, list);
      if (env == null) {
        resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); // 503
        return;
      }
      Trace trace = (Trace) env.getValue("$TRACE");
      // A MultiTrace reopens on its own; any other trace is reopened at its current path name.
      if (trace instanceof MultiTrace) {
        ((MultiTrace) trace).initNew();
      } else {
        trace.initNew(trace.getPathName());
      }
      // Released before replying so the context is free again as early as possible.
      releaseContext(list, env, false);
      reply("done", resp);

    }
  }

  /**
   * <code>ContextHandler</code> コンテキスト情報の参照。
   */
  class ContextHandler implements ShowCommandHandler {
    /**
     * 指定された表示を処理。
     * 
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void show(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      // Copied under the lock so the JSP walks a snapshot; contexts on loan at that moment are not
      // included.
      ArrayList list = new ArrayList();
      synchronized (freeList) {
        for (Iterator i = freeList.iterator(); i.hasNext();) {
          list.add(i.next());
        }
      }
      req.setAttribute("context", list);
      getServletContext().getRequestDispatcher(JSP_CONTEXT).forward(req, resp);

    }
  }

  /**
   * <code>SpmHandler</code> SPM情報の参照。
   */
  class SpmHandler implements ShowCommandHandler {
    /**
     * 指定された表示を処理。
     * 
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void show(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
      // The context is back in the pool before the forward, so the JSP renders the SPM object
      // after release.
      List list = freeList;
      ContextManager ee = getFreeContext(resp, list);
      if (ee == null) {
        resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); // 503
        return;
      }
      req.setAttribute("spm", ee.getGlobalSpm());
      releaseContext(list, ee, false);
      getServletContext().getRequestDispatcher(JSP_SPM).forward(req, resp);
    }
  }

  /**
   * Forwards the $STOREINFO tables of one borrowed context to the store-info JSP, either all of
   * them or one chosen by class name.
   */
  class StoreInfoHandler implements ShowCommandHandler {
    /**
     * 指定された表示を処理。
     * 
     * @param req
     *          リクエスト
     * @param resp
     *          レスポンス
     */
    public void show(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, java.io.IOException {
      List list = freeList;
      ContextManager env = getFreeContext(resp, list);
      if (env == null) {
        resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); // 503
        return;
      }
      // Without store info the context is still released before the text reply.
      StoreInfo si = (StoreInfo) env.getValue("$STOREINFO");
      if (si == null) {
        releaseContext(list, env, false);
        reply("店舗情報なし", resp);
        return;
      }
      // The table parameter must equal a table object's fully qualified class name; only the first
      // match is kept, and no match gives the JSP an empty iterator.
      String tbl = req.getParameter(PARAM_TABLE);
      if (tbl != null) {
        ArrayList list2 = new ArrayList();
        for (Iterator i = si.tables(); i.hasNext();) {
          Object o = i.next();
          if (o != null && tbl.equals(o.getClass().getName())) {
            list2.add(o);
            break;
          }
        }
        req.setAttribute(PARAM_STOREINFO, list2.iterator());
      } else {
        // Without a table parameter, the JSP receives the iterator over every table.
        req.setAttribute(PARAM_STOREINFO, si.tables());
      }
      // Released before forwarding, so the JSP works with iterators from a context that may
      // already be in use again.
      releaseContext(list, env, false);
      getServletContext().getRequestDispatcher(JSP_STOREINFO).forward(req,
          resp);

    }
  }
}
