package ncr.realgate.servlet;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

/**
 * This class can be used as the base class for the normal servlets which are
 * residing inside realgate environment. <br>
 * This class has a functionality of accumulating and reporting online program
 * execution status in real time manners.
 */

public class SPMServlet extends HttpServlet {
	private SystemInfo sysInfo;
    private String debugLevelKey;
    
    /** Map to store the debug level and its associated application name */
    protected Map debugApps = Collections.synchronizedMap(new HashMap());
	private TransactionBase transaction = null;
	private ApplicationContextImpl appContext = null;

    /** A reference to an IoWriter */
	private IoWriter ioWriter = null;
	private SpmData spmData = new SpmData();
	private int previousRequests = 0;
	private long previousTime;

	/** Calculated trace file path */
	private String tracePath;
	/** Calculated snapshot file path */
	private String snapPath;
	/** The Snap reference for writing into a snapshot file */
	private Snap snap;

    public static final int REQUEST_REJECTED = 0;
	public static final int REQUEST_SUCCEEDED = 1;
    public static final int REQUEST_FAILED = -1;
    
    protected ServletConfig servletConfig;
	private GetProc[] procs = null;
	
	protected SystemInfo getSystemInfo() { return sysInfo; }

	/**
	 * Returns the debug level reading a corresponding integer from ServletContext.
	 * It returns 0 if it is not found.
	 */
    public int getDebugLevel() {
        Integer i = (Integer)getServletContext().getAttribute(debugLevelKey);
        if (i == null) return 0;
        return i.intValue();
    }
    
    /**
     * Sets the new level value for debugging. It places in the ServletContext
     * The minus values are amended as zero.
     * @param level  debug level (0 == no more debug)
     */
    public void setDebugLevel(int level) {
        if (level < 0) level = 0;
        getServletContext().setAttribute(debugLevelKey, new Integer(level));
    }
    
    /**
     * Instantiates a new TransactionBase object 
     * @return It returns a new object if the object is registered or
     * null if no object or context is found.
     */
    protected TransactionBase newTransaction() {
		if (transaction == null) return null;
		synchronized(transaction) {
			return transaction.newInstance();
		}
	}
    
	/**
	 * Creates a new ApplicationContext using a PooledConnection.
	 * @param seq program number for the transaction
	 * @param pc PooledConnection for the transaction
	 * @param tx TransactionBase for the transaction
	 * @param iow IoWriter for the transaction
	 * @param snap Snap for the transaction
	 * @param sinfo SystemInfo for the transaction
	 * @param lkup ResourceLookup for the transaction
	 * @return It returns a new object if the object is registered or
	 * null if no object or context is found.
	 */
    protected ApplicationContextImpl newAppContext(int seq, PooledConnection pc, 
        TransactionBase tx,	IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
		if (appContext == null) return null;
		synchronized(appContext) {
			return appContext.newInstance(seq, pc, tx, iow,	snap, sinfo, lkup);
		}
    }

	/**
	 * Creates a new ApplicationContext using a DataSource.
	 * @param seq program number for the transaction
	 * @param ds DataSource for the transaction
	 * @param tx TransactionBase for the transaction
	 * @param iow IoWriter for the transaction
	 * @param snap Snap for the transaction
	 * @param sinfo SystemInfo for the transaction
	 * @param lkup ResourceLookup for the transaction
	 * @return It returns a new object if the object is registered or
	 * null if no object or context is found.
	 */
    protected ApplicationContextImpl newAppContext(int seq, DataSource ds, 
		TransactionBase tx,	IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
    	if (appContext == null) return null;
    	synchronized(appContext) {
    		return appContext.newInstance(seq, ds, tx, iow,	snap, sinfo, lkup);
    	}
    }

	/**
	 * Returns the reference to IoWriter
	 */
    protected IoWriter getIoWriter() {
        return ioWriter;
    }
    
	/**
	 * Returns full path to snapshot file directory.
	 */

	protected String getSnapPath() {
		return snapPath;
	}

	/**
	 * Returns the reference to Snap
	 */

	protected Snap getSnap() {
		return snap;
	}

	/**
	 * Returns full path to trace file directory.
	 */

	protected String getTracePath() {
		return tracePath;
	}

    /**
     * Returns an object which holds a variant information for the servlet.<br>
     * Gives priority to an object created from the class named by the
     * parameter, then searches the context for it.
     * @param ctx InitialContext
     * @param name parameter/object name to be searched
     * @param def the default object to be specified for no parameters
     * @return Object
     * 
     */
    
    protected Object lookup(Context ctx, String name, Object def) {
        Object o = objectFactory(ctx, name);
		if (o != null) {
            System.out.println("lookup:" + o.getClass().getName());
			return o;
		}
        try {
            return ctx.lookup(name);
        } catch (Exception e) {
            return def;
        }
    }
    
    /**
     * Instantiates the class named by the parameter and passes every
     * "name/xxx" init parameter to its setXxx(String) or setXxx(int) method.
     */
    private Object objectFactory(Context ctx, String name) {
        String objnm = lookup(ctx, name, null);
        if (objnm == null) return null;
        Class clz;
        Object obj;
        try {
            clz = Class.forName(objnm);
            obj = clz.newInstance();
        } catch (Exception e) {
            return null;
        }
        String prefix = name + "/";
        for (Enumeration e = servletConfig.getInitParameterNames(); e.hasMoreElements();) {
            String s = e.nextElement().toString();
            if (s.startsWith(prefix)) {
                StringBuffer sb = new StringBuffer();
                int len = prefix.length();
                String val = servletConfig.getInitParameter(s);
                sb.append("set")
                    .append(s.substring(len, len+1).toUpperCase())
                    .append(s.substring(len+1));
                if (this.getDebugLevel() > 0) {
                    System.out.println(objnm + "#" + sb + "(" + val + ")");
                }
                try {
                    Method m = clz.getMethod(sb.toString(), 
                        new Class[]{String.class});
                    m.invoke(obj, new Object[]{val});
                } catch (Exception ex) {
                    try {
                        Method m = clz.getMethod(sb.toString(), 
                            new Class[]{int.class});
                        m.invoke(obj, new Object[] {new Integer(val)} );
                    } catch (Exception eex) {
                        System.out.println(sb + " failed:" + eex.toString());
                    }
                }
            }
        }
        return obj;
    }
    /**
     * Returns a parameter which holds a variant information for the servlet.<br>
     * Gives priority to initial parameters in the xml file and searches
     * parameter for it.
     * @param ctx InitialContext
     * @param name parameter name to be searched
     * @param def the default value to be specified
     * @return int
     * 
     */
    protected int lookup(Context ctx, String name, int def) {
        try {
            return Integer.parseInt(servletConfig.getInitParameter(name));
        } catch (NumberFormatException ex) {
            try {
                return ((Integer)ctx.lookup(name)).intValue();
            } catch (Exception e) {
                return def;
            }
        }
    }

    /**
     * Returns a parameter which holds a variant information for the servlet.<br>
     * Gives priority to initial parameters in the xml file and searches
     * parameter for it.
     * @param ctx InitialContext
     * @param name parameter name to be searched
     * @param def the default value to be specified
     * @return String
     */
    protected String lookup(Context ctx, String name, String def) {
		// 初期パラメータからもってくる
		// ただし初期パラメータは文字列なのでここでは以外の型を返却する場合は
		// サブクラスをオーバーロードすること
		String initPara = servletConfig.getInitParameter(name);
		if (initPara != null) {
			return initPara;
		} 
        try {
            return (String)ctx.lookup(name);
        } catch (Exception e) {
            return def;
        }
    }
    
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
        LinkedList list = new LinkedList();
        initProcs(list);
        procs = new GetProc[list.size()];
        list.toArray(procs);
        list = null;
        servletConfig = config;
        //initialize TransactionBase
		synchronized(this) {
			if (null == transaction) {
                Context initCtx = null;
                Context envCtx = null;
				try {
					initCtx = new InitialContext();
					envCtx = (Context) initCtx.lookup("java:comp/env");
				} catch (Exception e) {
					System.out.println("InitialContext.lookup(java:comp/env) failed");
				}
				try {
					String nm = getServletName();
                    debugLevelKey = nm + ".debugLevel";
                    getServletContext().setAttribute(nm + ".debugInfo", debugApps);
                    int debugLevel = lookup(envCtx, nm + "/debug" , 0);
                    getServletContext().setAttribute(debugLevelKey, new Integer(debugLevel));
					transaction =
						lookupTransaction(envCtx);
					appContext =
						(ApplicationContextImpl) lookup(envCtx, nm + "/AppContext", (Object) null);
					sysInfo = (SystemInfo) lookup(envCtx, "realgate/SystemInfo", (Object) null);

					String spmKey = nm + ".spm";
					getServletContext().setAttribute(spmKey, spmData);

					//For trace and snapshot
					snapPath = lookup(envCtx, "snapPath", Constants.DEF_PATH);
					tracePath = lookup(envCtx, "tracePath", Constants.DEF_PATH);
					snap = new Snap(snapPath, nm);
					String iowPath = lookup(envCtx,"iowPath", Constants.DEF_PATH);
					ioWriter = new IoWriter(iowPath, sysInfo.getServerID());
				} catch (Exception e) {
					throw new ServletException("Bad Configuration:", e);
				}
			}
		}
		previousTime = System.currentTimeMillis();
	}

    protected TransactionBase lookupTransaction(Context envCtx) throws Exception {
        return (TransactionBase) lookup(envCtx, getServletName() + "/Transaction", (Object) null);
    }

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		long current = new java.util.Date().getTime();
        int result = REQUEST_FAILED;
		// フレームワークに依存しない例外を補足
		try {
			result = post(req, resp);
			resp.flushBuffer();
		}
		catch (java.io.IOException ex) {
			log("エラー：" + ex.getMessage() + "(" + ex.toString() + ")");
		} catch (Exception ex) {
			log("エラー：" + ex.getMessage() + "(" + ex.toString() + ")");
		}

		long ptime = new java.util.Date().getTime() - current;
		synchronized (spmData) {
			spmData.update(result, ptime);
			commitSpm();
		}
	}
    
    protected void commitSpm() {

    }


    protected int post(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
        return REQUEST_SUCCEEDED;
    }

    protected void reply(HttpServletResponse resp, CharSequence replyMsg) {
        try {
            resp.setContentType("text/html; charset=Windows-31J");
			resp.setHeader("Connection", "close");
            java.io.Writer wtr = resp.getWriter();
            wtr.write("<html><body>");
            wtr.write(replyMsg.toString());
            wtr.write("</body></html>");
        } catch (Exception ex) {
            try {
                resp.getWriter().write("reply error " + ex.getMessage());
            } catch (Exception e) { }
        }        
    }

    protected void initProcs(List list) {
		list.add(new ResetSpm("resetSpm"));
        list.add(new GetSpm("getSpm"));
        list.add(new DebugTrue("debugTrue"));
        list.add(new DebugFalse("debugFalse"));
        list.add(new DebugLevel("debugLevel"));
		list.add(new DebugApp("debugApp"));
		list.add(new DebugSetting("debugSetting"));
		list.add(new CurrentDate("currentDate"));
        list.add(new DummyProc(""));
    }

	protected void doGet(
		HttpServletRequest req,
		HttpServletResponse resp)
		throws ServletException, IOException {

        Map map = req.getParameterMap();
        String[] as = (String[]) map.get("method");
        if (as != null) {
            for (int i = 0; i < procs.length; i++) {
                if (procs[i].isAcceptable(as[0])) {
                    procs[i].proc(map, resp);
                    break;
                }
            }
        } else {
            reply(resp, "引数無し");
        }
		try {
			resp.flushBuffer();
		} catch (Exception ex) { }
	}

    /**
     * Sub class and add the information of their own.
     * @param wtr <code>Writer</code> to write the HTML report to.
     */
    protected void getSpmInformation(java.io.Writer wtr) throws java.io.IOException {

    }

	protected void resetSpm() {

	}

	private static String escapeHtml(Object o) {
		String s = String.valueOf(o);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

    protected abstract class GetProc {
        private final String method;
        protected GetProc(String method) {this.method = method;}
        boolean isAcceptable(String method) {
            return this.method.equals(method);
        }
        protected abstract void proc(Map map, HttpServletResponse resp)
            throws java.io.IOException;
    }

    final protected class DummyProc extends GetProc {
        DummyProc(String nthg) {super(nthg);}
        boolean isAcceptable(String me) {
            return true;
        }
        protected void proc(Map map, HttpServletResponse resp)
        throws java.io.IOException {
            reply(resp, "無効な呼び出し");
        }
    }

    protected class DebugTrue extends GetProc {
        DebugTrue(String me) {super(me);}
        protected void proc(Map map, HttpServletResponse resp)
        throws java.io.IOException {
            setDebugLevel(1);
            reply(resp, "デバッグモードを開始しました");
        }
    }
    
    protected class DebugFalse extends GetProc {
        DebugFalse(String me) {super(me);}
        protected void proc(Map map, HttpServletResponse resp)
        throws java.io.IOException {
            setDebugLevel(0);
            reply(resp, "デバッグモードを終了しました");
        }
    }

    protected class DebugLevel extends GetProc {
        DebugLevel(String me) {super(me);}
        protected void proc(Map map, HttpServletResponse resp)
        throws java.io.IOException {
            String[] as = (String[]) map.get("level");
            int i = -1;
            try {
                i = Integer.parseInt(as[0]);
            } catch (Exception ex) { }
            if (i >= 0 && i <= 9) {
                setDebugLevel(i);
                reply(resp, "デバッグレベル：" + escapeHtml(as[0]));
            } else {
                reply(resp, "無効なデバッグレベル："
                    + escapeHtml((as != null && as.length > 0) ? as[0] : null));
            }
        }
    }
    
    /**
     * application specific debug level setter 
     */
    protected class DebugApp extends GetProc {
        DebugApp(String me) {super(me);}
        protected void proc(Map map, HttpServletResponse resp)
            throws java.io.IOException {
            String[] as = (String[]) map.get("name");
            String app = null;
            try {
                app = as[0];
            } catch (Exception ex) { }
            as = (String[]) map.get("level");
            String lev = null;
            int i = -1;
            try {
                lev = as[0];
                i = Integer.parseInt(lev);
            } catch (Exception ex) { }
            if (app != null && i >= 0 && i <= 9) {
                synchronized(debugApps) {
                    if (i == 0) {
                        debugApps.remove(app);
                    } else {
                        debugApps.put(app, new Integer(i));
                    }
                }
                reply(resp, "アプリケーション：" + escapeHtml(app) + ", デバッグレベル：" + i);
            } else {
                reply(resp, "無効な設定： アプリケーション：" + escapeHtml(app) 
					+", デバッグレベル：" + escapeHtml(lev));
            }
        }
    }

	protected class ResetSpm extends GetProc {
		ResetSpm(String me) { super(me); }

		protected void proc(Map map, HttpServletResponse resp)
		        throws java.io.IOException {
			synchronized (spmData) {
				spmData.reset();
				resetSpm();
			}
			reply(resp, "SPM情報を初期化しました");
		}
	}
	
	protected class DebugSetting extends GetProc {
		DebugSetting(String me) {super(me);}
		protected void proc(Map map, HttpServletResponse resp)
		throws java.io.IOException {
            resp.setContentType("text/html; charset=Windows-31J");
			resp.setHeader("Connection", "close");
			java.io.PrintWriter wtr = resp.getWriter();
			wtr.write("<h1>デバッグ設定</h1>\r\n");
			wtr.write("<table border=\"1\"><tr><th>項目</th><th>値</th></tr>\r\n" );
			wtr.write("<tr><td>システム</td><td>");
			wtr.print(getDebugLevel());
			wtr.println("</td></tr>");
			synchronized(debugApps) {
				for (Iterator i = debugApps.entrySet().iterator(); i.hasNext();) {
					Map.Entry ent = (Map.Entry)i.next();
					wtr.write("<tr><td>");wtr.write(escapeHtml(ent.getKey()));
					wtr.write("</td><td>");wtr.print(ent.getValue());
					wtr.println("</td></tr>");
				}
			}
			wtr.write("</table>");
			wtr.flush();
			
		}
	}
	
	protected class CurrentDate extends GetProc {
		CurrentDate(String me) {super(me);}
		protected void proc(Map map, HttpServletResponse resp)
		throws java.io.IOException {
			String[] as = (String[]) map.get("corpID");
			if (as == null || as.length == 0) {
				reply(resp, "企業コード(corpID)の指定なし");
				return;
			}
	        StoreInfo info = (StoreInfo)getServletContext().getAttribute("realgate.storeInfo");
			if (info == null) {
				reply(resp, "StoreInfo未設定");
				return;
			}
            resp.setContentType("text/html; charset=Windows-31J");
			resp.setHeader("Connection", "close");
			java.io.PrintWriter wtr = resp.getWriter();
			wtr.write("<h1>");
			wtr.write((sysInfo != null)? sysInfo.getServerID() : "");
			wtr.write("設定日付</h1>\r\n");
			wtr.write("<table border=\"1\">\r\n<tr><th>企業コード</th><th>設定日付</th></tr>\r\n");
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < as.length; i++) {
				long corpID = -1;
				wtr.write("<tr><td>");
				try {
					corpID = Long.parseLong(as[i]);
					wtr.print(corpID);
					wtr.write("</td><td>");
					java.util.Calendar cal = null;
					try {
                        cal = info.getToday(corpID);
						wtr.print((cal != null)? fmt.format(new java.util.Date(cal.getTimeInMillis())) : "日付設定無し");
					} catch (IllegalArgumentException iae) {
						wtr.print("日付設定無し");
					} catch (Exception ex) {
						wtr.print("日付取得エラー");
					}
					wtr.println("</td></tr>");					
				} catch (Exception ex) {
					wtr.write(escapeHtml(as[i]));
					wtr.println("</td><td>企業コード異常</td></tr>");
				}
			}
			wtr.write("</table>");
			wtr.flush();


		}
	}

    protected class GetSpm extends GetProc {
        GetSpm(String me) {super(me);}

    	protected void proc(Map map, HttpServletResponse resp) 
	        throws java.io.IOException {

            resp.setContentType("text/html; charset=Shift_JIS");
			resp.setHeader("Connection", "close");
            java.io.PrintWriter wtr = resp.getWriter();
            wtr.write("<html><head><title>online SPM information</title>");
            wtr.println("<link rel=\"stylesheet\" href=\"spm.css\" type=\"text/css\"/></head><body>");

            wtr.write("<h1>オンライン処理稼働状況</h1>\r\n");
            wtr.write("<table border=\"1\"><tr><th>項目</th><th>値</th></tr>");

            wtr.write("<tr><td>総要求数</td><td>");
            wtr.print(spmData.getTotalRequests());
            wtr.write("</td></tr><tr><td>ビジー件数</td><td>");
            wtr.print(spmData.getTotalRejects());
            wtr.write("</td></tr><tr><td>エラー件数</td><td>");
            wtr.print(spmData.getTotalErrors());
            wtr.write("</td></tr><tr><td>平均処理時間(ミリ秒)</td><td>");
            if (spmData.getTotalRequests() == 0) {
                wtr.print('0');
            } else {
                wtr.print(spmData.getAverageTimes());
            }
            wtr.write("</td></tr><tr><td>平均処理件数/秒</td><td>");
            long curentTime = System.currentTimeMillis();
            long deltamsec = (curentTime - previousTime);
            double deltasec = deltamsec/1000.0;
            double d = spmData.getTotalRequests() - previousRequests;
            if (deltasec == 0)
                wtr.print(d);
            else
                wtr.print(d / deltasec);
            wtr.write("</td></tr><tr><td>経過時間(ミリ秒)</td><td>");
            wtr.print(deltamsec);
            wtr.write("</td></tr><tr><td>フリーメモリー</td><td>");
            Runtime rt = Runtime.getRuntime();
            wtr.print(rt.freeMemory());
            wtr.write("</td></tr><tr><td>総メモリー</td><td>");
            wtr.print(rt.totalMemory());
            wtr.write("</td></tr><tr><td>最大メモリー</td><td>");
            wtr.print(rt.maxMemory());
            wtr.write("</td></tr></table>\r\n");
			getSpmInformation(wtr);						
            wtr.write("</body></html>");
            wtr.flush();
            previousRequests = spmData.getTotalRequests();
            previousTime = curentTime;

    	}
    }

}
