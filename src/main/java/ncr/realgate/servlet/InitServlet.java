/*
 * Configures the RealGate platform and loads store information on request. init reads servlet init
 * parameters and JNDI entries under java:comp/env, requires an existing store-info file and a
 * SystemInfo, and publishes the SystemInfo in the servlet context. GET requests are dispatched on
 * the last path segment. initialize builds a StoreInfo from the file and sets it up for a given
 * day, and changeDate reruns setup for a company and day, falling back to initialize when nothing
 * is loaded yet. Each setup runs in a new BatchContext with its own database connection, closed
 * afterwards.
 */
package ncr.realgate.servlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.StoreInfoFactory;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class InitServlet extends HttpServlet {
    private static final String SINFOPARAM_KEY = "storeInfoParam";
    private static final String BEANPARAM_KEY = "beanParam";

    private DataSource dataSource;
    private SystemInfo sysInfo;
    private int debugLevel;
    private String storeInfoParam, beanParam;
    private String tracePath, snapName;
    private IoWriter ioWriter;
    private ServletConfig servletConfig;

    /**
     * Builds the HHmmss suffix of trace file names; SimpleDateFormat is not thread-safe, so
     * newContext formats under a lock on it.
     */
    private final SimpleDateFormat traceFormat = new SimpleDateFormat("HHmmss");

    /**
     * Resolves an object setting in three steps: first a bean built by objectFactory from a
     * configured class name, else the JNDI object bound to the name, else def. With a null context
     * the JNDI step throws, so def is returned.
     */
    protected Object lookup(Context ctx, String name, Object def) {
        Object o = objectFactory(ctx, name);
        if (o != null) {
            return o;
        }
        try {
            return ctx.lookup(name);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The String lookup of the name gives a class name, which is created through its public
     * no-argument constructor; any failure returns null so the caller falls back to JNDI. Each
     * init parameter named "name/prop" is then applied as a setter. For example, with name
     * "jdbc/Source", a parameter "jdbc/Source/url" calls setUrl, first with a String argument and,
     * if that fails, with the value parsed as int. A setter that fails both ways is reported on
     * standard output and skipped.
     */
    private Object objectFactory(Context ctx, String name) {
        String objnm = lookup(ctx, name, null);
        if (objnm == null) {
            return null;
        }
        Class clz;
        Object obj;
        try {
            clz = Class.forName(objnm);
            obj = clz.newInstance();
        } catch (Exception e) {
            return null;
        }
        String prefix = name + "/";
        Enumeration e = servletConfig.getInitParameterNames();
        while (e.hasMoreElements()) {
            String s = e.nextElement().toString();
            if (s.startsWith(prefix)) {
                StringBuffer sb = new StringBuffer();
                int len = prefix.length();
                String val = servletConfig.getInitParameter(s);
                sb.append("set").append(s.substring(len, len + 1).toUpperCase());
                sb.append(s.substring(len + 1));
                if (debugLevel > 0) {
                    System.out.println(objnm + "#" + sb + "(" + val + ")");
                }
                try {
                    Method m = clz.getMethod(sb.toString(), new Class[] { String.class });
                    m.invoke(obj, new Object[] { val });
                } catch (Exception ex) {
                    try {
                        Method m = clz.getMethod(sb.toString(), new Class[] { Integer.TYPE });
                        m.invoke(obj, new Object[] { new Integer(val) });
                    } catch (Exception eex) {
                        System.out.println(sb + " failed:" + eex.toString());
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Integer settings come from the init parameter first. A missing or non-numeric parameter
     * makes parseInt throw, so the JNDI entry, which must be an Integer, is tried next, then def.
     */
    protected int lookup(Context ctx, String name, int def) {
        try {
            return Integer.parseInt(servletConfig.getInitParameter(name));
        } catch (NumberFormatException e) {
            try {
                Integer i = (Integer) ctx.lookup(name);
                return i.intValue();
            } catch (Exception e1) {
                return def;
            }
        }
    }

    /**
     * String settings prefer the init parameter, then the JNDI entry, then def; a null context
     * lands in the catch and yields def.
     */
    private String lookup(Context ctx, String name, String def) {
        String initPara = servletConfig.getInitParameter(name);
        if (initPara != null) {
            return initPara;
        } else {
            try {
                return (String) ctx.lookup(name);
            } catch (Exception e) {
                return def;
            }
        }
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        servletConfig = config;
        storeInfoParam = config.getInitParameter(SINFOPARAM_KEY);
        beanParam = config.getInitParameter(BEANPARAM_KEY);
        if (storeInfoParam == null) {
            throw new ServletException("no " + SINFOPARAM_KEY);
        }
        // Store info is read from this file on every initialize request, so it must exist as a
        // regular file at startup.
        File f = new File(storeInfoParam);
        if (!f.exists() || !f.isFile()) {
            throw new ServletException("invalid parameter:" + storeInfoParam);
        }
        String iowPath = null;
        Context env = null;
        // A failed JNDI lookup is not fatal: env stays null and every setting falls back to init
        // parameters or defaults.
        try {
            Context initc = new InitialContext();
            env = (Context) initc.lookup("java:comp/env");
        } catch (Exception e) {
            System.out.println("InitialContext.lookup(java:comp/env) failed");
        }
        try {
            debugLevel = lookup(env, "init/debug", 0);
            sysInfo = (SystemInfo) lookup(env, "realgate/SystemInfo", (Object) null);
            dataSource = (DataSource) lookup(env, "jdbc/Source", (Object) null);
            String snapPath = lookup(env, "snapPath", Constants.DEF_PATH);
            snapName = snapPath + "/SInitSlt";
            tracePath = lookup(env, "tracePath", Constants.DEF_PATH);
            iowPath = lookup(env, "iowPath", Constants.DEF_PATH);
        } catch (Exception e) {
            throw new ServletException("Bad Configuration", e);
        }
        // SystemInfo is the one setting that must resolve; its server ID also names the IoW log
        // writer.
        if (sysInfo == null) {
            throw new ServletException("Bad Configuration: no realgate/SystemInfo");
        }
        ioWriter = new IoWriter(iowPath, sysInfo.getServerID());
        getServletContext().setAttribute("realgate/SystemInfo", sysInfo);
    }

    private StoreInfo createStoreInfo() throws TxException {
        File f = new File(storeInfoParam);
        return StoreInfoFactory.createInstance(f);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setContentType("text/html; charset=Windows-31J");
        PrintWriter p = resp.getWriter();
        p.println("<html><head></head><body></body></html>");
        p.close();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Only the last path segment selects the action, so anything before it is ignored.
        String uri = req.getRequestURI();
        int n = uri.lastIndexOf('/');
        if (n >= 0) {
            uri = uri.substring(n + 1);
        }
        if (uri.equals("initialize")) {
            doInit(req, resp);
        } else if (uri.equals("changeDate")) {
            doChangeDate(req, resp);
        } else if (uri.equals("refresh")) {
            doRefresh(req, resp);
        } else {
            reply("リクエストエラー", resp);
        }
    }

    /**
     * Builds a new StoreInfo from the file each time and publishes it only after setup succeeds,
     * so a failed initialize leaves any earlier StoreInfo in place.
     */
    private void doInit(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        StoreInfo sinfo = null;
        try {
            sinfo = createStoreInfo();
        } catch (TxException e) {
            reply(e.getMessage(), resp);
            return;
        }

        Calendar cal = getToday(req);
        if (cal == null) {
            reply("日付指定エラー", resp);
            return;
        }
        BatchContext env = null;
        try {
            env = newContext();
            sinfo.setup(env, cal);
            getServletContext().setAttribute("realgate.storeInfo", sinfo);
            reply("初期化完了：日付=" + req.getParameter("today"), resp);
        } catch (DbException e) {
            reply("初期化エラー:(IOWLOGを参照してください)", resp);
        } finally {
            // The context owns the database connection, so once created it is closed on every
            // path.
            if (env != null) {
                env.close();
            }
        }
    }

    /**
     * Changes company and day on the StoreInfo already loaded; corpID must be a non-empty decimal
     * long.
     */
    private void doChangeDate(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        StoreInfo sinfo = (StoreInfo) getServletContext().getAttribute("realgate.storeInfo");
        if (sinfo == null) {
            doInit(req, resp);
            return;
        }
        String s = req.getParameter("corpID");
        if (s == null || s.length() == 0) {
            reply("企業コードエラー", resp);
            return;
        }
        long corp = 0;
        try {
            corp = Long.parseLong(s);
        } catch (NumberFormatException e) {
            reply("企業コードエラー", resp);
            return;
        }
        Calendar cal = getToday(req);
        if (cal == null) {
            reply("日付指定エラー", resp);
            return;
        }
        BatchContext env = null;
        try {
            env = newContext();
            sinfo.setup(env, corp, cal);
            reply("初期化完了：企業=" + s + ", 日付=" + req.getParameter("today"), resp);
        } catch (DbException e) {
            reply("初期化エラー:(IOWLOGを参照してください)", resp);
        } finally {
            if (env != null) {
                env.close();
            }
        }
    }

    private void doRefresh(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    }

    /**
     * Parses the today parameter as eight digits for year, month and day; the month is decremented
     * because Calendar months start at zero. Turning leniency off and calling getTime forces
     * validation, so month 13 or a day past the month's end throws and yields null, as does any
     * non-digit. Leniency is restored afterwards.
     */
    private Calendar getToday(HttpServletRequest req) {
        String s = req.getParameter("today");
        if (s == null || s.length() != 8) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        try {
            cal.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
                    Integer.parseInt(s.substring(6, 8)));
            cal.setLenient(false);
            cal.getTime();
            cal.setLenient(true);
        } catch (Exception e) {
            return null;
        }
        return cal;
    }

    /**
     * Writes msg as the whole HTML body and closes the writer, so nothing can be added to the
     * response afterwards.
     */
    private void reply(String msg, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html; charset=Windows-31J");
        PrintWriter p = resp.getWriter();
        p.println("<html><head></head><body>");
        p.println(msg);
        p.println("</body></html>");
        p.close();
    }

    /**
     * Creates the batch context used by setup. With debugging on, the trace goes to a file under
     * tracePath named Initializer- plus the current HHmmss time; otherwise a default Trace is
     * used. A connection failure is written to the IoW log with a snapshot of the exception and
     * rethrown as DbException.
     */
    private BatchContext newContext() throws DbException {
        Trace trace = null;
        if (debugLevel > 0) {
            StringBuffer sb = new StringBuffer(tracePath);
            synchronized (traceFormat) {
                sb.append("/Initializer-").append(traceFormat.format(new Date()));
            }
            trace = new Trace(sb);
        } else {
            trace = new Trace();
        }
        Snap snap = new Snap(snapName);
        BatchContext b = new BatchContext(debugLevel, snap, trace, ioWriter);
        b.setSystemInfo(sysInfo);
        try {
            b.setConnection(dataSource.getConnection());
        } catch (SQLException e) {
            if (ioWriter != null) {
                ioWriter.write(' ', "InitSvr", "01", "初期化時にSQL例外発生", new Snap.SnapInfo[] { snap.write("exception", e) });
            }
            throw new DbException("Context Creation Failed", e);
        }
        return b;
    }
}
