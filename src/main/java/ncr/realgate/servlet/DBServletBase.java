/*
 * Base for servlets that run transactions through a pooled database context and a
 * RetailApplication manager. initEnvironment looks up the manager under "<servlet
 * name>/ApplicationManager", initializes it with the first pooled context and installs it via
 * initAppManager, which also registers a ResourceChecker listener. doExecute buffers the request
 * body, starts a transaction on the context and calls execute, which subclasses override. Replies
 * go out through responseToClient and writeXML. addSpm sums measurements per SpmKey. The "reset"
 * GET command rebuilds the manager while holding a context taken out of the pool.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.ApplicationManager;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.ExecuteListener;
import ncr.realgate.platform.PerformanceMeasurable;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.util.Snap;

public abstract class DBServletBase extends ConnectionPooledServlet {
    // Constants.
    /** 応答状態（成功）。 */
    public static final int RESP_SUCCESS = 0;
    /** 応答状態（処理エラー）。 */
    public static final int RESP_ERROR = 16;
    /** 応答状態（致命的エラー）。 */
    public static final int RESP_FATAL = 1;

    // Manager
    // Use function getAppManager to access.
    private volatile RetailApplication appManager;

    protected RetailApplication getAppManager() {
        // Checked only when assertions are enabled; otherwise a missing manager comes back as
        // null.
        assert appManager !=null;
        return appManager;
    }

    protected abstract String getTopElementName();

    /**
   * <p>設定 (サーブレットパラメータ) 内容をフィールドに取り出す。
   * アプリケーションマネージャの初期化も本メソッドで行う。</p>
   * @exception ServletException データベースとのコネクションが取れない場合。*/
    protected void initEnvironment() throws ServletException {
        super.initEnvironment();
        assert lkup!=null && ctxList!=null;
        String nm = getServletName();
        RetailApplication apm = (RetailApplication)
                                lookup(envCtx, nm+"/ApplicationManager", (Object)null);
        if (apm == null)
            throw new ServletException("DBServlet Init no AppManager is defined for "+nm);
        // 初期化準備
        ApplicationContextImpl cx = (ApplicationContextImpl)ctxList.get(0);
        cx.setDebugLevel(getDebugLevel());
    try {
      cx.prepareConnection();
      apm.initialize(cx);
      // The manager is installed only after initialize succeeds; a DbException or SQLException
      // aborts servlet start-up with a ServletException.
      initAppManager(apm);
        } catch( DbException e) {
            getSnap().write("initialize", e);
            log("AppManger Initialize Error:"+e.getMessage());
            throw new ServletException("DBServlet Initialize Error", e);
        } catch( SQLException e) {
            log("PooledConnection Error:"+e.getMessage());
            throw new ServletException("PlServlet Init Connection", e);
        } finally {
            // Runs on success and failure alike, so the borrowed context never keeps its
            // connection or trace open.
            cx.closeConnection(true);
            if (cx.isDebugging())
                cx.closeTrace();
        }
    }

    protected void initAppManager(RetailApplication am) {
        if (am instanceof ApplicationManager) {
            // A subclass can return null from getResourceChecker to skip listener registration.
            ResourceChecker rc = getResourceChecker();
            if (rc!=null)
                ((ApplicationManager)am).addExecuteListener(rc);
        }
        appManager = am;
        // Also publishes the manager as a servlet context attribute, so a reset replaces that
        // attribute too.
        getServletContext().setAttribute(getServletName()+"/ApplicationManager", am);
    }

    /** エラーレスポンスを返信する。 */
    protected void replyError(PrintWriter pw, String name, String reason, Exception ex) {
        // Builds an HTML error page from the name, the reason, the exception text and its full
        // stack trace.
        pw.write("<html><body>");
        pw.print(name);
        pw.print(' ');
        pw.print(reason);
        pw.write(":<br>");
        pw.write(ex.toString());
        pw.write("<br><hr><br>");
        ex.printStackTrace(pw);
        pw.write("</body></html>");
    }

    /**
     * GETコマンドメソッドの設定。
     */
  protected void initProcs(List list) {
    // Registers the "reset" command ahead of whatever the superclass adds.
    list.add(new ResetMethod("reset"));
    super.initProcs(list);
  }

    /** クライアントへ応答を返す。
     * @param req HTTPリクエスト。
     * @param resp HTTPレスポンス。
     * @param code 応答状態。
     * @param message 応答メッセージ。
     * @param ctx アプリケーションコンテキスト。
     * @see #writeXML
     */
    protected void responseToClient(HttpServletRequest req,
                                    HttpServletResponse resp,
                                    int code,
                                    CharSequence message, AppContext ctx) {
        // The content type is set before the writer is created, so its charset is in place when
        // the writer is obtained.
        resp.setContentType("text/html; charset=Windows-31J");
        try {
            PrintWriter wtr = createWriter(resp,ctx);
            writeXML(wtr, code, message);
            wtr.close();
        } catch (IOException ex) {
            // A write failure is only logged, with the message (or "" when null) followed by the
            // I/O error text; the client gets nothing further.
            getIoWriter().write(' ', "DBSvlet", "LO",
                              (message==null? "" : message)+ex.getMessage());
        }
    }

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
      // Example: state 16 with a null message gives <AuthorizationResp-like top
      // element><status>16</status></top>, with no message element.
      wtr.print("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<");
      wtr.print(getTopElementName());
      wtr.print("><status>");
      wtr.print(state);
      if (message!=null) {
          wtr.print("</status>\r\n<message>");
          wtr.print(message);
          wtr.print("</message>\r\n</");
      } else {
          wtr.print("</status></");
      }
      wtr.print(getTopElementName());
      wtr.print(">\r\n");
  }

    /**
     * The default sends nothing to the client on a parse failure; subclasses may override this to
     * reply.
     */
    protected void parseError(HttpServletRequest req, HttpServletResponse resp,
                              Exception excep, AppContext ctx) {
      // 既定ではクライアントへの応答は行わない。
  }

    /**
     * ストリームからTransaction取り出し。Transaction処理を実施。
     */
    protected int doExecute(HttpServletRequest req, HttpServletResponse resp,
                            ApplicationContextImpl ctx, InputStream stm)
            throws Exception {
        // 結果
        int ret = -1;
        // ストリームからTransaction取り出し。
        byte[] inputData = null;
        Exception ex = null;
        try {
            if (stm == null)
                throw new IOException("Stream is null");
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            int len = 0;
            byte[] buff = new byte[4000];
            // Reads the whole body in 4000-byte chunks so the raw bytes can be snapped if parsing
            // fails.
            while ((len = stm.read(buff)) > 0) {
                ba.write(buff, 0, len);
            }
            inputData = ba.toByteArray();
            // A TxException from here or from execute lands in the catch below; any other
            // exception propagates to the caller.
            ctx.startNewTransaction(new ByteArrayInputStream(inputData));
            ret = execute(req, resp, ctx);
        } catch (IOException ie) {
            ex = ie;
        } catch (TxException te) {
            ex = te;
        }
        if (ex != null) {
            byte[] bdata = null;
            // Prefers the transaction's original bytes for the snap; if reading them throws, it
            // falls back to the raw body. With no transaction, only the exception is snapped.
            TransactionBase tb = ctx.getTransaction();
            if (tb!=null) {
                try {
                    bdata = tb.getOriginalTransaction();
                } catch (Exception e) {
                    if (inputData != null)
                        bdata = inputData;
                }
            }
            getIoWriter().write(' ', "DBSvlet", "TX", "ParseException\n"+ex.getMessage(),
                                (bdata==null)?
                                new Snap.SnapInfo[] { getSnap().write("exception", ex) } :
                                new Snap.SnapInfo[] { getSnap().write("exception", ex),
                                                 getSnap().write("Transaction",bdata, 0) });
            // The client reply goes out before the context is destroyed.
            parseError(req, resp, ex, ctx);
            destroyContext(ctx);
        }
        return ret;
    }


  /** Transaction処理の実行。
   * <p>これは、Transactionを各ApplicationManagerにより動作するための基本シーケンス。
   * </p>
     * @param req HTTPリクエスト。
     * @param resp HTTPレスポンス。
   * @param ctx アプリケーションコンテキスト。
   */
  protected int execute(HttpServletRequest req, HttpServletResponse resp,
                        ApplicationContextImpl ctx) 
             throws SQLException, IOException {
        // The default runs nothing and reports success; subclasses supply the transaction run.
        return REQUEST_SUCCEEDED;
  }


    /** SPM Support
     * <p>PerformanceMeasurableの計測結果をSPM情報に登録する。</p>
     */
    protected void addSpm(PerformanceMeasurable pm, String name,
                          TransactionBase tx, boolean success) {
        // Stops timing, records the measurement, then resets it so the next run starts from zero.
        pm.stopSpm(success);
        addSpm(name, tx, pm.getSpmItem());
        pm.resetSpm();
    }

    protected void addSpm(String name, TransactionBase tx, SpmItem current) {
        // Entries aggregate per corporate, store, transaction type, GQ and name, so repeated keys
        // add into one SpmItem.
        SpmKey sk = new SpmKey(tx.getCorporateID(),
                                tx.getStoreID(),
                                tx.getTxType(),
                                tx.getGQ(),
                                name);
        SpmItem item = null;
        // The map lock covers only get-or-create; merging then locks the single item, so other
        // keys are not blocked.
        synchronized(spmMap) {
            item = (SpmItem)spmMap.get(sk);
            if (item == null) {
                item = new SpmItem();
                spmMap.put(sk,item);
            }
            assert item != null;
        }
        synchronized(item) {
            item.add(current);
        }
    }

    /**
     * Subclasses can override this to supply another listener or return null.
     */
    protected ResourceChecker getResourceChecker() {
        return new ResourceChecker();
    }

    // implement ExecuteListener
    protected class ResourceChecker implements ExecuteListener {
        public void initializeApplication(String name, AppContext env) {}
        public void applicationInitialized(String name, AppContext env, Throwable e) {}
        /**
         * Starts measurement and applies any per-application debug level set in debugApps for this
         * name.
         */
        public void startApplication(String name, AppContext env, TransactionBase tb) {
            if (env instanceof PerformanceMeasurable)
                ((PerformanceMeasurable)env).startSpm();
            if (env instanceof ApplicationContextImpl) {
                Integer i = (Integer)debugApps.get(name);
                if ( i != null)
                    ((ApplicationContextImpl)env).setDebugLevel(i);
            }
        }
        /**
         * After a normal end, checks resources, restores the servlet's debug level and records a
         * success measurement.
         */
        public void endApplication(String name, AppContext env, TransactionBase tb, boolean result) {
            if (env instanceof ApplicationContextImpl) {
                ApplicationContextImpl ai = (ApplicationContextImpl)env;
                ai.checkResource(name);
                ai.setDebugLevel(getDebugLevel());
            }
            if (env instanceof PerformanceMeasurable)
                addSpm((PerformanceMeasurable)env, name, tb, true);
        }
        /**
         * Same as endApplication, but the measurement is recorded as a failure.
         */
        public void abendApplication(String name, AppContext env, TransactionBase tb, Throwable excep) {
            if (env instanceof ApplicationContextImpl) {
                ApplicationContextImpl ai = (ApplicationContextImpl)env;
                ai.checkResource(name);
                ai.setDebugLevel(getDebugLevel());
            }
            if (env instanceof PerformanceMeasurable)
                addSpm((PerformanceMeasurable)env, name, tb, false);
        }
        public void startValidator(String name, AppContext env, TransactionBase cur, String[] params) {}
        public void endValidator(String name, boolean result) {}
        public void abendValidator(String name, Throwable excep) {}
    }

    // members for spm and debug control
    protected class ResetMethod extends SPMServlet.GetProc {
        ResetMethod(String procName) {
            super(procName);
        }
        protected void proc(Map map, HttpServletResponse resp) throws IOException {
            // get application context for reset
            ApplicationContextImpl ctx = null;
            // With no manager installed yet there is nothing to reset.
            if (appManager==null) {
                reply(resp, "アプリケーションマネージャ未設定");
                return;
            }
            synchronized(ctxList) {
                if (ctxList.isEmpty()) {
                    reply(resp, "データベースビジー");
                    return;
                } else {
                    // The context is removed from the pool rather than read in place, so no
                    // request can use it during the reset; an empty pool answers as busy.
                    ctx = (ApplicationContextImpl)ctxList.remove(0);
                 }
            }
            ctx.setDebugLevel(getDebugLevel());
            if (getDebugLevel()>0)
                ctx.initTrace(getTracePath(), getServletName());
            StringBuffer name = new StringBuffer(getServletName());
            name.append("/ApplicationManager");
            RetailApplication appmgr = null;
            try {
                // Clears the binding, then looks the manager up again; a null result or a naming
                // error ends in an error reply.
                envCtx.rebind(name.toString(), null);
                appmgr = (RetailApplication)lookup(envCtx, name.toString(), (Object)null);
            } catch (NamingException e) {
                getIoWriter().write(' ', "DBSvlet", "DA", "アプリケーションマネージャ再作成エラー", new Snap.SnapInfo[] { getSnap().write("exception", e) });
            }
            if (appmgr == null) {
                if (ctx.isDebugging())
                    ctx.closeTrace();
                synchronized(ctxList) {
                    // This early exit returns the context to the pool itself, since the finally
                    // block below is not reached.
                    ctxList.add(ctx);
                }
                reply(resp, "アプリケーションマネージャ再作成エラー");
                return;
            }
        try {
          ctx.prepareConnection();
            appmgr.initialize(ctx);
            // The success reply is written before the new manager is installed with
            // initAppManager.
            reply(resp, "アプリケーションマネージャ再初期化完了");
            initAppManager(appmgr);
        } catch (Exception ex) {
          getSnap().write("AppManager Reset", ex);
          try {
            resp.setContentType("text/html; charset=Windows-31J");
            resp.setHeader("Connection","close");
            PrintWriter pw = new PrintWriter(resp.getWriter());
            // The error page names the class of the manager still installed, not the one that
            // failed.
            replyError(pw, appManager.getClass().getName(),"初期化エラー",ex);
            pw.flush();
          } catch (Exception e) {}
        } finally {
          // Always closes the connection and trace and returns the context to the pool, whatever
          // the result.
          ctx.closeConnection(true);
          if (ctx.isDebugging())
            ctx.closeTrace();
          synchronized(ctxList) {
            ctxList.add(ctx);
          }
        }
        }
    }

}
