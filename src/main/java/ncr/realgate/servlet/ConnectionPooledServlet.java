/*
 * Keeps a pool of application contexts, each built on a connection from the data source named by
 * Constants.POOLDSRC_KEY, and lends one to each POST. init builds the minimum number of contexts.
 * post takes the head of ctxList, creates a new context while the live count is below
 * maxConnections (a negative value means no limit), or otherwise answers through busy. After
 * doExecute, the connection is closed with true only for a result of 1. The context then returns
 * to the tail of the list, or, if errorSet flagged it, is destroyed and uncounted. Both counters
 * change under the ctxList lock.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.JNDILookup;
import ncr.realgate.platform.context.MapLookup;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * コネクションプーリングを行うサーブレットの基底
 * 
 */
public abstract class ConnectionPooledServlet extends ncr.realgate.servlet.SPMServlet
    implements ApplicationContextImpl.ConnectionErrorEventListener {

    
   /**
    * Configured upper bound, 40 by default; post treats any negative value as unlimited.
    */
   protected int maxConnections = 0;
   /**
    * Counts live contexts, pooled or in use; it is raised before a new context is built and
    * lowered when one is discarded or fails to build.
    */
   protected volatile int currConnections = 0;
   /**
    * Last sequence number handed out, used as the context number and the snap-name suffix. It is
    * never lowered, so numbers keep rising as contexts are replaced.
    */
   protected volatile int ctxGeneration = 0;
   /**
    * Holds the idle contexts; it is also the lock that guards both counters in post.
    */
   protected List ctxList;
   /**
    * Contexts to destroy when their current request ends, instead of returning them to the pool.
    */
   protected Set errorSet;
   protected Context envCtx;
   protected ResourceLookup lkup;
   
   private ConnectionPoolDataSource pdataSource = null;
   private DataSource dataSource = null;
   
   private MessageFormat snapFormat;   
   
   /**
    * SPM情報
    */
   protected HashMap spmMap = new HashMap();

    protected StoreInfo getStoreInfo(){
        return (StoreInfo)getServletContext()
            .getAttribute( Constants.STOREINFO_KEY );
    }
    
   protected Snap getSeparatedSnap(int cn){
       return new Snap( getSnapPath() , snapFormat.format(new Object[]{ new Integer(cn) }) );
   }
   
   /**
    * Setup runs only while envCtx is null, under this instance's lock. If it fails, any contexts
    * already built are destroyed before the exception is rethrown.
    */
   public void init( ServletConfig config ) throws ServletException {
      super.init( config );
      synchronized ( this ){
         if ( envCtx==null ){
            try {
                initEnvironment();
            } catch ( ServletException e ){
               if ( ctxList!=null ){
                  cleanup();
               }
               throw e;
            } 
         }
      }
    }
    
    /**
     * With a JNDI environment, settings are read from it; otherwise every servlet init parameter
     * is copied into a map that serves as the lookup.
     */
    private ResourceLookup newLookup( Context ctx ){
        if ( ctx!=null ){
            return new JNDILookup(ctx);
        }
        HashMap mp = new HashMap();
        for ( Enumeration e = servletConfig.getInitParameterNames() ; e.hasMoreElements() ; ){
            String paraName = e.nextElement().toString();
            String paraValue = servletConfig.getInitParameter( paraName );
            mp.put( paraName , paraValue );
        }
        return new MapLookup(mp);
    }
    
    protected void initEnvironment() throws ServletException {
        InitialContext initCtx = null;
        try {
            // A failed JNDI lookup is ignored and leaves envCtx null, which switches newLookup to
            // init parameters.
            initCtx = new InitialContext();
            envCtx = (Context)initCtx.lookup( "java:comp/env" );
        } catch ( Exception e ){
            // なにもしない
        }
        try {
            lkup = newLookup( envCtx );
            String nm = getServletName();
            
            getServletContext().setAttribute(
                nm + Constants.SPMINFO_KEY , spmMap );
            
            // A snap name is the server ID plus the servlet name, cut to ten characters, then a
            // two-digit number. For example, ID "SRV01" and name "OrderServlet" give the pattern
            // "SRV01Order{0,number,00}", so context 3 gets "SRV01Order03" and context 123 gets
            // "SRV01Order123".
            StringBuffer sb = new StringBuffer( getSystemInfo().getServerID() );
            sb.append( nm );
            if ( sb.length()>10 ){
                sb.delete( 10 , sb.length() );
            }
            sb.append( "{0,number,00}" );
            
            snapFormat = new MessageFormat(sb.toString());
            
            // An object implementing both interfaces is used as a ConnectionPoolDataSource. Null
            // or any other type ends in a ClassCastException, reported as "PlServlet Bad Setup".
            Object objds = lookup(envCtx,Constants.POOLDSRC_KEY,(Object)null);
            if ( objds instanceof ConnectionPoolDataSource ) {
                pdataSource = ((ConnectionPoolDataSource)objds);
            } else if ( objds instanceof DataSource ){
                dataSource = ((DataSource)objds);
            } else {
                throw new ClassCastException("bad DataSource :" +objds );
            }
            maxConnections = lookup( envCtx , nm + "/maxConnections" , 40 );
            int minCons = lookup( envCtx , nm + "/minConnections" , 8 );
            // maxとminが-1と上限無し指定でも全く問題無い
            errorSet = Collections.synchronizedSet( new HashSet() );
            List ctlst = new LinkedList();
            ctxList = ctlst;
            // Contexts are numbered from 1. The loop leaves currConnections one past minCons, so
            // the pre-decrement sets both counters to minCons: with 8, contexts 1 to 8 exist and
            // both counters are 8; with 0 or less, none are built and both become 0.
            for ( currConnections = 1 ; currConnections <= minCons ; currConnections++ ){
            	ApplicationContextImpl ac = null;
            	if( pdataSource != null){
            		ac = newAppContext( currConnections , pdataSource.getPooledConnection() , 
                            newTransaction() , getIoWriter() , getSeparatedSnap(currConnections) , getSystemInfo() , lkup.newInstance() );
            	}else if( dataSource != null){
            		ac = newAppContext( currConnections , dataSource , 
                            newTransaction() , getIoWriter() , getSeparatedSnap(currConnections) , getSystemInfo() , lkup.newInstance() );
            	}
            	// Registering the servlet lets a connection failure flag this context in errorSet.
            	ac.addConnectionErrorEventListener( this );
            	ctlst.add( ac );
            }
            ctxGeneration = --currConnections;
            ctxList = ctlst;
        } catch( SQLException e ){
            log( "PooledConnection Error:" + e.getMessage() );
            throw new ServletException( "PlServlet Init Connection" , e );
        } catch ( Exception e ){
            log( "Initialize Error :" + e.getMessage() );
            throw new ServletException( "PlServlet Bad Setup" , e );
        }
    }


   private void cleanup(){
      for ( Iterator it = ctxList.iterator() ; it.hasNext() ; ) {
         ApplicationContextImpl ctx = (ApplicationContextImpl)it.next();
         ctx.removeConnectionErrorEventListener( this );
         ctx.destroy();
        }
      ctxList.clear();
      ctxList = null;
   }
   
      
   public void destroy(){
      cleanup();
      super.destroy();
    }
    
    protected void initProcs( List list ){
      list.add( new ContextInfoMethod("context") );
      super.initProcs( list );
    }
    
    protected class ContextInfoMethod extends SPMServlet.GetProc {
      ContextInfoMethod( String name ){
         super( name );
      }
      /**
       * Renders one HTML table with the generation number, the live count and the configured
       * maximum; the values are read without the ctxList lock.
       */
      protected void proc( Map map , HttpServletResponse resp )
         throws IOException {
            StringBuffer buff = new StringBuffer( "<center><h3>コンテキスト情報</h3></center>" );
            buff.append( "<table border=\"1\">" );
            buff.append( "<tr><th>項目</th><th>値</th></tr>" );
            
            buff.append( "<tr><td>世代番号</td><td align=\"right\">" );
            buff.append( ctxGeneration ).append( "</td></tr>" );
            
            buff.append( "<tr><td>有効数</td><td align=\"right\">" );
            buff.append( currConnections ).append( "</td></tr>" );
            
            buff.append( "<tr><td>最大数(設定値)</td><td align=\"right\">" );
            buff.append( maxConnections ).append( "</td></tr>" );
            
            buff.append( "</table>" );
            reply( resp , buff );
         }
    }
    
    /**
     * The context is not removed here. post destroys it at the end of the request that holds it,
     * or at the end of its next request if it is idle.
     */
    public void connectionErrorOccurred( ApplicationContextImpl ctx , ConnectionEvent e ){
      errorSet.add( ctx );
      getIoWriter().write( ' ' , "DBSvlet" , "DB" , "コネクションプールで致命的な障害" ,
         new Snap.SnapInfo[]{getSnap().write("exception",e.getSQLException())} );
    }
    
    /**
     * Control of POST proessing
     * 1　HTTPリクエストを受け取る
     * 2　アプリケーションコンテキストを取得する
     * 3　doExecuteを呼ぶ
     * 4 a) 1の時にコミットする
     * 4 b) 0 or -1の時にトランザクションを終了する。
     * 5 アプリケーションコンテキストを返却する
     */
    protected int post( HttpServletRequest req , HttpServletResponse resp ) throws ServletException , IOException {
      ApplicationContextImpl ctx = null;
      boolean newObj = false;
      boolean capture = false;
      int ctxseq = 0;
      
      
      // Without StoreInfo in the servlet context, the request gets a 503 and returns 0 before the
      // pool is touched.
      StoreInfo sinfo = getStoreInfo();
      if ( sinfo==null ){
          resp.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
          return 0;
      }
      
      // Taking from the pool and reserving a slot happen under one lock, so the count cannot pass
      // maxConnections. With a maximum of 40 and 40 live contexts all in use, neither branch runs
      // and the request goes to busy.
      synchronized ( ctxList ){
        if ( !ctxList.isEmpty() ){
            ctx = (ApplicationContextImpl)ctxList.remove( 0 );
        }
        else if ( maxConnections<0 || currConnections < maxConnections ){
            newObj = true;
            currConnections++;
            // The number is reserved here, but the context is built outside the lock, so slow
            // connection setup does not hold up other requests.
            ctxseq = ++ctxGeneration;
        }
      }
      
      if ( ctx==null ){
         // Reached only when the pool is exhausted; the default busy sends a 503 and returns true,
         // ending the request with 0.
         if ( !newObj && busy( req , resp ) ){
            return 0;
         }
         // Until created is set, the finally block undoes the work on any exception, including one
         // from initNewContext. A partly built context is destroyed and the reserved count
         // released, though the sequence number is not reused.
         boolean created = false;
         try {
             if( pdataSource != null){
             ctx = newAppContext( ctxseq , pdataSource.getPooledConnection() , 
                  newTransaction() , getIoWriter() , getSeparatedSnap(ctxseq) , getSystemInfo() , lkup.newInstance() );
             }else if( dataSource != null){
             	ctx = newAppContext( ctxseq , dataSource , 
                         newTransaction() , getIoWriter() , getSeparatedSnap(ctxseq) , getSystemInfo() , lkup.newInstance() );
             }
             ctx.addConnectionErrorEventListener( this );
             initNewContext( ctx );
             created = true;
             if ( getDebugLevel()>0 ){
                 log( "create context: " + ctx + ",currentCount=" + currConnections );
             }
         } catch ( SQLException ex ){
             throw new ServletException( "Failed to retreat pooled connection" + ex.getMessage(), ex ); 
         } finally {
             if ( !created ){
                 if ( ctx!=null ){
                     ctx.removeConnectionErrorEventListener( this );
                     ctx.destroy();
                 }
                 if ( newObj ){
                     synchronized ( ctxList ){
                         currConnections --;
                     }
                 }
             }
         }
      }

      //task for appcontext
      int ret = -1;
      // prepareDebug also opens the trace; closeTrace in the finally block runs on every path.
      capture = prepareDebug( ctx );
      
      ctx.setStoreInfo(sinfo);
      
      // Any failure is logged with a snap, traced as an abort when capturing, and flags the
      // context. ret stays -1, so the finally block closes the connection with false and then
      // discards the context.
      try {
            InputStream stm = createStream( req , ctx , capture );
            ctx.prepareConnection();
            ret = doExecute( req , resp , ctx , stm );
       } catch ( Exception ex ){
            getIoWriter().write( ' ' , "DBSvlet" , "DC" , "AppException\n" + ex.getMessage() ,
               new Snap.SnapInfo[]{getSnap().write("exception",ex)} );
            if (capture){
                ctx.writeTrace("Capture","Transaction abort (" + ex.getMessage() + ")" );
            }
            destroyContext( ctx );
            throw new ServletException( "AppException" , ex );
       } finally {
            ctx.closeConnection( ret==1 );

            if ( capture ){
                ctx.writeTrace( "Capture" , "Transaction End, ret=" + ret );
            }
            ctx.closeTrace();
            // remove both tests the flag and clears it. Healthy contexts go to the tail while
            // borrowing takes the head, so idle contexts are used in rotation.
            if ( errorSet.remove( ctx ) ){
               ctx.removeConnectionErrorEventListener( this );
               ctx.destroy();
               synchronized ( ctxList ){
                  currConnections --;
               }
            } else {
               synchronized ( ctxList ){
                  ctxList.add( ctx );
               }   
            } 
       }
      return ret;
   }
   
   /**
    * Hook for contexts built in post only, not those from initEnvironment; throwing from it
    * discards the new context.
    */
   protected void initNewContext( ApplicationContextImpl appctx ) throws ServletException {
   }

   /**
    * アプリケーション処理を実行する
    * 
    * @return 1の時にコミットする
    */
   protected abstract int doExecute( HttpServletRequest req , HttpServletResponse resp , ApplicationContextImpl cx , InputStream inp ) throws Exception;
   
   /**
    * Only flags the context and post destroys it afterwards, so the logged remainder is
    * currConnections-1, the count once it is gone.
    */
   protected void destroyContext( AppContext ctx ){
      errorSet.add( ctx );
      if ( getDebugLevel()>0 ){
        StringBuffer sb = new StringBuffer("コンテキスト(");
        sb.append( ctx );
        sb.append("廃棄: 残数=").append(currConnections-1);
        getIoWriter().write(' ',"DBSvlet","CX",sb);
        log( sb.toString() );
      }
   }
   /**
    * A positive debug level traces and captures every request. Otherwise a non-empty debugApps
    * opens the trace, and capture starts only when its "Capture" entry is a positive Integer,
    * which also sets that printer's level.
    */
   boolean prepareDebug( ApplicationContextImpl ctx ){
      boolean capture = false;
      ctx.setDebugLevel( getDebugLevel() );
      if ( getDebugLevel()>0 ){
          ctx.initTrace( getTracePath() , getServletName() );
          capture = true;
      }
      else if ( debugApps.size()>0 ){
          ctx.initTrace( getTracePath() , getServletName() );
          Integer lev = (Integer)debugApps.get( Constants.DEBUG_TRACE );
          if ( lev!=null ){
              int level = lev.intValue();
              if ( level>0 ){
                 Trace.Printer prt = ctx.createPrinter( Constants.DEBUG_TRACE );
                 prt.setDebugLevel(level);
                 capture = true;
             }
          }
      }
      
      return capture;
   }
   
    /**
     * Returns true whether or not the 503 could be sent, which makes post return 0.
     */
    protected boolean busy( HttpServletRequest req , HttpServletResponse resp ){
        try {
            resp.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
        } catch ( IOException e ){
            return true;
        }
        return true;
   }
    
   /**
    * With capture on, a start marker is traced and the body is wrapped so its bytes are logged as
    * IN when reading ends; post calls this before prepareConnection.
    */
   protected InputStream createStream( HttpServletRequest req , AppContext ctx , boolean capture ) throws IOException {
    InputStream stm = req.getInputStream();
      // キャプチャー指定時は入力をトレースする
      if ( capture ){
         ctx.writeTrace( "Capture" , "Transaction Start" );
         stm = new CaptureHelper.TraceServletInputStream(stm,ctx);
      }
      return stm;
   }

   /**
    * The header is set after the writer is obtained. The writer is wrapped when a context is given
    * and either the debug level is positive or debugApps has a "Capture" key, whatever its level.
    */
   protected PrintWriter createWriter( HttpServletResponse resp , AppContext ctx ) throws IOException {
      PrintWriter wtr = resp.getWriter();
      resp.setHeader( "Cache-Control" , "no-cache" );
      if ( ctx!=null && ( getDebugLevel()>0 || debugApps.containsKey( Constants.DEBUG_TRACE ) ) ){
          wtr = new CaptureHelper.TracePrintWriter(wtr,ctx);
      }
      return wtr;
   }
}
