/*
 * Keeps a pool of ApplicationContextImpl objects, each holding a pooled database connection, and
 * lends one to each request passed to post. init reads its settings once from the supplied map: it
 * builds the data source, request converter, initial contexts, application manager and status
 * updater, then asks doGet to run the init procedure, which loads StoreInfo for a given day. post
 * takes or creates a context, turns the request into an input stream and runs the subclass's
 * execute. It then records the outcome through AiwstatUpdater and either returns the context to
 * ctxList or destroys it if errorSet marks it. ctxList's own lock guards both the idle list and
 * the currConnections and ctxGeneration counters.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.ConnectionPoolDataSource;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.MapLookup;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * Base class providing functions often used in AIW-J applications
 */

public class AiwjBase extends AiwjSpm implements ApplicationContextImpl.ConnectionErrorEventListener
{
  public static final int RESP_SUCCESS = 0;
  public static final int RESP_ERROR   = 16;
  public static final int RESP_FATAL   = 1;
  /**
   * Upper limit on counted contexts, read in initContext with a default of 40; post treats a
   * negative value as no limit.
   */
  protected int maxConnections = 0;
  /**
   * Number of contexts counted against maxConnections; post changes it only while holding the
   * ctxList lock.
   */
  protected volatile int currConnections = 0;
  /**
   * Last sequence number given to a context, so each new counted context gets a distinct snap file
   * suffix.
   */
  protected volatile int ctxGeneration = 0;
  /**
   * Idle contexts: borrowers remove from the head and return to the tail, always under this list's
   * lock.
   */
  protected List ctxList;
  /**
   * Contexts marked for destruction, by the connection error listener or destroyContext; post's
   * finally block destroys them instead of returning them to ctxList.
   */
  protected Set errorSet;
  protected Map envMap;
  protected ResourceLookup lkup;
  protected LibAiwJ libaiwj;
  private ConnectionPoolDataSource dataSource = null;
  private MessageFormat snapFormat;
  private RetailApplication appManager;
  private AiwstatUpdater aiwstatUp;
  private StoreInfo storeInfo;
  private RequestConverter reqConverter;

  /**
   * Writes the manager to the trace printer on every call, so frequent callers produce one trace
   * line each time.
   */
  protected RetailApplication getAppManager() 
  {
    assert appManager != null;
    getPrinter().write("-- "+getMyName()+".getAppManager: "+appManager);
    getPrinter().println();
    getPrinter().flush();

    return appManager;
  }

  protected StoreInfo getStoreInfo() {
    return storeInfo;
  }

  /**
   * The number is formatted as at least two digits, e.g. cn 5 gives the prefix followed by 05;
   * values above 99 print in full.
   */
  protected Snap getSeparatedSnap(int cn) {
    return new Snap(getSnapPath(),snapFormat.format(new Object[] {new Integer(cn)}));
  }

  public void init(Map map) throws Exception {

    super.init(map);

    // The envMap null check inside the lock makes the setup run only on the first call; later
    // calls skip it but still dispatch the init procedure below.
    synchronized (this) {
      if (envMap==null) {
        try {

          envMap = map;
          lkup = new MapLookup(envMap);
          if(getMyName() == null) {
            String lnm = getClass().getName();
            setMyName(lnm.substring(lnm.lastIndexOf('.') + 1));
          }

          // Example: server ID SV01 plus name OrderServer gives SV01OrderServer, cut to
          // SV01OrderS, so context 5 writes to SV01OrderS05.
          StringBuffer sb = new StringBuffer(getSystemInfo().getServerID());
          sb.append(getMyName()); // server ID plus name is cut to ten characters
                                  // before the sequence number is appended
          if(sb.length() > 10) sb.delete(10,sb.length());
          sb.append("{0,number,00}");
          snapFormat = new MessageFormat(sb.toString());

          // Order matters: dataSource must exist before initContext opens connections, and
          // initAppManager needs the context list that initContext fills.
          initLibAiwJ();
          AiwjDataSource ads = new AiwjDataSource();
          dataSource = ads.getPoolDataSource(envMap);
          // A converter configured in the map takes precedence; only when the lookup yields null
          // is DefaultConverter used.
          reqConverter = (RequestConverter)
                         lookup(envMap,getMyName()+"/requestConverter",(Object)null);
          if(reqConverter == null)
            reqConverter = new DefaultConverter();

          initContext();

          // Only DbException, NamingException and SQLException are logged here before being
          // rethrown; any other exception leaves init unlogged.
          try {
            initAppManager();
          } catch(DbException e) {
            getIoWriter().write(' ',"AiwjBase","01",
                        "アプリケーションマネージャのイニシャライズ処理でエクセプション発生",
                        new Snap.SnapInfo[] {getSnap().write("exception", e)});
            throw e;
          }
          initStatusUpdater();
        } catch(javax.naming.NamingException e) {
          getIoWriter().write(' ',"AiwjBase","02",
                      "イニシャライズ処理でNamingException発生",
                      new Snap.SnapInfo[] {getSnap().write("exception", e)});
          throw e;
        } catch(java.sql.SQLException e) {
          getIoWriter().write(' ',"AiwjBase","03",
                      "PooledConnectionのイニシャライズ処理でSQLException発生",
                      new Snap.SnapInfo[] {getSnap().write("exception", e)});
          throw e;
        }
      }
    }

    // The form names method init, the name under which initProcs registers InitMethod, and passes
    // the aiwj.today system property as the day to load.
    HashMap hm = new HashMap();
    hm.put("method","init");
    hm.put("aiwj.today",System.getProperty("aiwj.today"));
    getPrinter().write("-- next doGet() method:"+hm.get("method")+" aiwj.today:"+hm.get("aiwj.today"));
    getPrinter().println();
    getPrinter().flush();
    doGet(hm);
  }

  protected void initLibAiwJ() throws javax.naming.NamingException
  {
    assert lkup != null;

    // In rerun mode a missing library is accepted, so libaiwj may stay null.
    boolean rerun = "rerun".equals(lookup(envMap,"AIWJ/runMode",""));

    libaiwj = (LibAiwJ)lookup(envMap,"AIWJ/libAiwJ",(Object)null);
    if(libaiwj == null && ! rerun)
      throw new javax.naming.NamingException("AiwjBase Init"
                                            +" no libaiwj is defined for "+getMyName());
  }

  protected void initContext() throws java.sql.SQLException
  {
    maxConnections = lookup(envMap,getMyName()+"/maxConnections",40);
    int minCons = lookup(envMap,getMyName()+"/minConnections",8);

    errorSet = Collections.synchronizedSet(new HashSet());

    LinkedList list = new LinkedList();
    // currConnections doubles as the loop counter and ends one past minCons, hence the decrement
    // below; with minCons 8, contexts 1 to 8 are made and both counters end at 8, so the next
    // created context gets 9.
    for(currConnections = 1; currConnections <= minCons; currConnections++)
    {

      ApplicationContextImpl ac
       = newAppContext(currConnections,
                       dataSource.getPooledConnection(),
                       newTransaction(),
                       getIoWriter(),
                       getSeparatedSnap(currConnections),
                       getSystemInfo(),
                       lkup.newInstance());

      ac.addConnectionErrorEventListener(this);

      list.add(ac);
    }
    ctxGeneration = --currConnections;

    // The field is assigned only after every context is built, so a SQLException part way leaves
    // ctxList unset.
    ctxList = list;
  }

  protected void initAppManager()
    throws javax.naming.NamingException, DbException, java.sql.SQLException
  {
    assert lkup != null;
    assert ctxList.size() > 0;

    appManager = (RetailApplication)
                 lookup(envMap,getMyName()+"/ApplicationManager",(Object)null);

    if(appManager == null)
      throw new javax.naming.NamingException("AiwjBase Init"
                                            +" no AppManager is defined for "+getMyName());

    getPrinter().write("-- "+getMyName()+"/ApplicationManager:"+appManager.getClass().getName()+":"+appManager);
    getPrinter().println();
    getPrinter().flush();

    // The first pooled context lends its connection to the manager's initialize; it stays in
    // ctxList afterwards, with its connection closed and any trace ended.
    ApplicationContextImpl cx = (ApplicationContextImpl)ctxList.get(0);
    cx.setDebugLevel(getDebugLevel());
    try {
      cx.prepareConnection();
      appManager.initialize(cx);
    } finally {
      cx.closeConnection(true);
      if(cx.isDebugging())
        cx.closeTrace();
    }
  }

  protected void initStatusUpdater() throws javax.naming.NamingException
  {
    aiwstatUp = (AiwstatUpdater)
                lookup(envMap,getMyName()+"/AiwstatUpdater",(Object)null);

    // A missing updater is rejected unless the run mode is rerun.
    if(aiwstatUp == null) {
      boolean rerun = "rerun".equals(lookup(envMap,"AIWJ/runMode",""));
      if(! rerun) {
        throw new javax.naming.NamingException("AiwjBase Init"
                                              +" no AiwstatUpdater is defined for "+getMyName());
      }

    }
  }

  /**
   * Called by a context when its pooled connection reports a fatal error; the context is only
   * marked here and is destroyed when post's finally block next sees it.
   */
  public void connectionErrorOccurred(ApplicationContextImpl ctx,
                                      javax.sql.ConnectionEvent e)
  {
    errorSet.add(ctx);
    getIoWriter().write(
                  ' ',getMyName(),"11","コネクションプールで致命的な障害",
                  new Snap.SnapInfo[] {getSnap().write("exception", e.getSQLException())});
  }

  protected void initProcs(LinkedList list)
  {
    // Registered ahead of the procedures added by the superclass.
    list.add(new InitMethod("init"));

    super.initProcs(list);
  }

  protected int post(byte[] req, byte[] resp) throws Exception
  {
    ApplicationContextImpl ctx = null;
    boolean newObj = false, overflow = false;
    int ctxseq = 0;
    // The lock is held only to choose between reusing, counting a new context, or neither;
    // creating the context happens outside it.
    synchronized (ctxList) {
      if(! ctxList.isEmpty()) {
        ctx = (ApplicationContextImpl)ctxList.remove(0);
      } else {
        // Example: maxConnections 40 with 40 counted and none idle gives neither; busy then
        // decides, and if it declines, an uncounted overflow context is made with sequence 0.
        if(maxConnections < 0 || currConnections < maxConnections) {
          newObj = true;
          currConnections++;
          ctxseq = ++ctxGeneration;
        }
      }
    }

    if(ctx == null) {
      if(! newObj) {
        if(busy(req,resp)) return REQUEST_REJECTED;
        overflow = true;
      }

      try {
        ctx = newAppContext(ctxseq,
                            dataSource.getPooledConnection(),
                            newTransaction(),
                            getIoWriter(),
                            getSeparatedSnap(ctxseq),
                            getSystemInfo(),
                            lkup.newInstance());
        ctx.addConnectionErrorEventListener(this);

      } catch (java.sql.SQLException ex) {
        // Only a counted context reserved a slot, so only it gives the slot back when no
        // connection could be obtained.
        if(newObj) synchronized(ctxList) { currConnections--; }
        throw new Exception("Failed to retreat pooled connection"
                                         +ex.getMessage(),ex);
      }
    }

    int ret = REQUEST_FAILED;
    ctx.setDebugLevel(getDebugLevel());
    // Tracing is set up when the server debug level is above zero or any per-application debug
    // levels are registered.
    if(getDebugLevel()   >  0 ||
       debugApps.size()  >  0 )   {
      ctx.initTrace(getTracePath(),getMyName());

      // for debug in method execution
      synchronized (debugApps) {
        for(Iterator i = debugApps.entrySet().iterator(); i.hasNext();) {
          Map.Entry e = (Map.Entry)i.next();
          Trace.Printer p = ctx.createPrinter((String)e.getKey());
          p.setDebugLevel((Integer)e.getValue());
        }
      }
    }

    try {
      ctx.prepareConnection();
      ctx.setStoreInfo(storeInfo);
      // The connection and store info are set before the transaction is started from the converted
      // request; a conversion IOException falls to the general catch below.
      ctx.startNewTransaction(createStream(ctx,req));

      ret = execute(req,resp,ctx);

    } catch(TxException ex) {
      byte[] bdata = null;
      TransactionBase tb = ctx.getTransaction();
      if(tb != null) bdata = tb.getOriginalTransaction();
      getIoWriter().write(
          ' ',getMyName(),"12",
          "ParseException\n"+ex.getMessage(),
          bdata == null? new Snap.SnapInfo[] {getSnap().write("exception",ex)}:
                         new Snap.SnapInfo[] {getSnap().write("exception",ex),
                                              getSnap().write("Transaction",bdata,0)});

      parseError(req,resp,ex,ctx);
      destroyContext(ctx);

    } catch(Exception ex) {
      getIoWriter().write(
         ' ',getMyName(),"13",
         "AppException\n"+ex.getMessage(),
         new Snap.SnapInfo[] {getSnap().write("exception",ex)});

      destroyContext(ctx);
      throw new Exception("AppException",ex);

    } finally {
      int aiwno = getAiwno(req);
      int logseq = getLogseq(req);
      try {
        // A failed message's own work is rolled back first; its status row is then committed.
        // execute returns 1 (REQUEST_SUCCEEDED) on success, for which AiwstatUpdater writes Q.
        if(ret != REQUEST_SUCCEEDED) ctx.getConnection().rollback();
        getPrinter().write("next aiwstatUp#execute(ctx,"+ret+","+aiwno+","+logseq+")");
        getPrinter().println();
        getPrinter().flush();
        aiwstatUp.execute(ctx,ret,aiwno,logseq);
      } catch (Exception e) {
        getIoWriter().write(
                    ' ',getMyName(),"14",
                    "AIWSTATのステータス更新で"+e.getClass().getName()
                    +"発生(aiwno="+aiwno+", logseqno="+logseq+", ret="+ret+")",
                    new Snap.SnapInfo[] {getSnap().write("exception", e)});
      }
      ctx.closeConnection(true);
      if(ctx.isDebugging())
        ctx.closeTrace();

      // Overflow contexts never incremented currConnections, so destroying one leaves the count
      // alone; an overflow context that ends without error joins ctxList like any other.
      if(errorSet.remove(ctx)) {
        ctx.removeConnectionErrorEventListener(this);
        ctx.destroy();
        if(! overflow) synchronized(ctxList) { currConnections--; }
      } else {
        synchronized(ctxList) {
          ctxList.add(ctx);
        }
      }
    }

    return ret;
  }

  /**
   * Only marks the context; post's finally block performs the destruction, and the remaining count
   * logged here is currConnections minus one, read without the lock.
   */
  protected void destroyContext(AppContext ctx)
  {
    errorSet.add(ctx);
    if(getDebugLevel() > 0)
    {
      StringBuffer sb = new StringBuffer("コンテキスト(").append(ctx);
      sb.append("廃棄: 残数=").append(currConnections-1);
      getIoWriter().write(' ',"AiwjBase","CX",sb);
      System.out.println(sb.toString());
    }
  }

  protected int getAiwno(byte[] req) {
    // Reads the number at byte offset 64 of the request.
    return Nibble.toIntFromLS(req,64);
  }

  protected int getLogseq(byte[] req) {
    // Reads the number at byte offset 66 of the request.
    return Nibble.toIntFromL(req,66);
  }

  protected AiwstatUpdater getAiwstatUpdater()
  {
    return aiwstatUp;
  }

  protected InputStream createStream(ApplicationContextImpl ctx, byte[] req)
                                         throws IOException
  {
    assert reqConverter !=null : "reqConverter";
    // reqConverter is set during init, so this must not be called before init has run.
    return reqConverter.convert(ctx,req);
  }

  /**
   * Returning true means resp already holds a busy reply, and post then returns REQUEST_REJECTED
   * without processing.
   */
  protected boolean busy(byte[] req, byte[] resp)
  {
    return false;
  }

  protected void parseError(byte[] req, byte[] resp, Exception excep,
                            ApplicationContextImpl ctx)
  {

  }

  /**
   * Subclasses override this method; the default reports every request as succeeded.
   */
  protected int execute(byte[] req, byte[] resp,
                        ApplicationContextImpl ctx)
                        throws SQLException, IOException
  {
    return REQUEST_SUCCEEDED;
  }

  /**
   * Returns null, after logging under code 16, 17 or 18, when no reformatter is configured or
   * conversion fails, so callers must handle null.
   */
  protected byte[] createRsfByteArray(ApplicationContextImpl ctx, byte[] req)
  {
    RsfReformat rfmt = (RsfReformat)
                       ctx.lookup(getMyName()+"/RsfReformat");

    if(rfmt == null) {
      ctx.writeIoW(' ',getMyName(),"16","RsfReformatクラス未定義");
      return null;
    }

    ByteArrayOutputStream ba = new java.io.ByteArrayOutputStream();
    try {
      rfmt.toRsf(ba,req,ctx);
    } catch(IOException e) {
      ctx.writeIoW(' ',getMyName(),"17","返信データの変換時にIOException発生",
                   new Snap.SnapInfo[] {ctx.writeSnap("exception", e)});
      return null;
    }
    try {
      ba.flush();
    } catch(Exception e) {
      ctx.writeIoW(' ',getMyName(),"18",
                       "変換データの書き込み時に"+e.getClass().getName()+"発生",
                       new Snap.SnapInfo[] {ctx.writeSnap("exception", e)});
      return null;
    }

    return ba.toByteArray();
  }

    /**
     * Turns the raw request into XML through the configured RsfReformat, using the configured data
     * tag name and the platform default charset, and hands it back as an input stream.
     */
    protected class DefaultConverter implements RequestConverter
    {
        public InputStream convert(AppContext ctx, byte[] req)
                  throws IOException
        {
            RsfReformat rfmt = (RsfReformat)
                               ctx.lookup(getMyName()+"/RsfReformat");

            if(rfmt == null) {
              ctx.writeIoW(' ',getMyName(),"15","RsfReformatクラス未定義");
              // Unlike createRsfByteArray, a missing reformatter here is an IOException, which
              // post logs and rethrows.
              throw new IOException(getMyName()+"/RsfReformat未定義");
            }

            java.io.ByteArrayOutputStream aos = new java.io.ByteArrayOutputStream();
            java.io.OutputStreamWriter wtr = new java.io.OutputStreamWriter(aos);
            rfmt.setTagName((String)ctx.lookup(getMyName()+"/dataTagName"));
            rfmt.toXml(wtr,req);
            // Flushing pushes the writer's buffered characters into aos before the bytes are
            // copied out.
            wtr.flush();
            getPrinter().write("-- after toXml --");
            getPrinter().println();
            getPrinter().write("["+aos.toString()+"]");
            getPrinter().println();
            getPrinter().flush();
            return new java.io.ByteArrayInputStream(aos.toByteArray());
        }
    }

  /**
   * Handles the init procedure: validates the requested day, builds a StoreInfo for it on a
   * borrowed context, and replaces storeInfo only when setup succeeds.
   */
  protected class InitMethod extends AiwjSpm.GetProc
  {
    InitMethod(String s) { super(s); }

    protected void proc(Map form) throws IOException
    {
      String s = (String)form.get("aiwj.today");
      getPrinter().write("-- InitMethod#proc IN aiwj.today["+s+"]");
      getPrinter().println();
      getPrinter().flush();

      // The date must be eight characters, yyyyMMdd. clear() zeroes the time fields, and the month
      // is made zero-based for Calendar. Non-numeric text and out-of-range days or months are
      // rejected.
      if(s != null && s.length() == 8)
      {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.clear();

        StoreInfo sinfo;
        try {
          cal.set(
            Integer.parseInt(s.substring(0,4)), Integer.parseInt(s.substring(4,6)) - 1,
            Integer.parseInt(s.substring(6,8)));
          // Strict mode makes getTime reject impossible field values; leniency is then restored
          // before the calendar is passed on to setup.
          cal.setLenient(false);
          cal.getTime();
          cal.setLenient(true);
        } catch(Exception e) {
          getIoWriter().write('#',getMyName(),"05","日付指定エラー:"+s);
          return;
        }
        try {
          AiwjStoreInfo asi = new AiwjStoreInfo();
          // A naming failure means the StoreInfo settings are absent (code 06); any other failure
          // is a construction error (code 07).
          sinfo = asi.createInstance(getMyName(),envMap);
        } catch(javax.naming.NamingException e) {
          getIoWriter().write(' ',getMyName(),"06","StoreInfo未設定",
                  new Snap.SnapInfo[] {getSnap().write("exception", e)});
          return;
        } catch(Exception e) {
          getIoWriter().write(' ',getMyName(),"07","StoreInfo生成エラー",
                  new Snap.SnapInfo[] {getSnap().write("exception", e)});
          return;
        }

        ApplicationContextImpl ctx = null;
        // No new context is created here; if all are in use the day is not loaded and the current
        // storeInfo remains.
        synchronized (ctxList) {
          if(ctxList.isEmpty()) {
            getIoWriter().write(' ',getMyName(),"08","データベースビジー");
            return;
          }
          ctx = (ApplicationContextImpl)ctxList.remove(0);
        }

        ctx.setDebugLevel(getDebugLevel());
        if(getDebugLevel()>0)
          ctx.initTrace(getTracePath(),getMyName());
        try {
          ctx.prepareConnection();
          sinfo.setup(ctx,cal);
          // Assigned only after setup succeeds, so a failed setup keeps the previous StoreInfo.
          storeInfo = sinfo;

          getIoWriter().write('L',getMyName(),"09","初期化完了：日付＝"+s);

        } catch(Exception ex) {
          getIoWriter().write(' ',getMyName(),"10","StoreInfo初期化エラー",
                  new Snap.SnapInfo[] {getSnap().write("exception", ex)});
        } finally {
          ctx.closeConnection(true);
          if(ctx.isDebugging())
            ctx.closeTrace();

          // The borrowed context is always returned, even after a setup failure, and is never
          // added to errorSet here.
          synchronized (ctxList) {
            ctxList.add(ctx);
          }
        }
      } else {
        // Reached for a null value or any length other than eight.
        getIoWriter().write('#',getMyName(),"04","日付設定エラー:"+s);
      }
    }
  }
}
