/*
 * Launches one batch event method named on the command line as "class#method" and runs it inside a
 * ContextManager. setup does the work in order: it registers option converters, splits the
 * arguments into "+KEY=value" context variables and plain call arguments, and builds the target
 * call. It then wraps that call in a single procedure. invoke runs the call and reports any
 * Throwable through the context's IoWriter and Snap, optionally prints SPM statistics, and
 * destroys the context every time. main checks the arguments and turns the outcome into a process
 * exit code.
 */
package ncr.realgate.tools.batch;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.tool.ContextManager;
import ncr.realgate.platform.tool.real.Argument;
import ncr.realgate.platform.tool.real.NodeContainer;
import ncr.realgate.platform.tool.real.ObjectNode;
import ncr.realgate.platform.tool.real.PrefsNodeBuilder;
import ncr.realgate.platform.tool.real.ProcedureNode;
import ncr.realgate.platform.tool.real.StoreNode;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.TypeConverter;

/**
 * バッチアプリケーションを実行するためのランチャークラス.
 * 
 * コマンドラインからイベントクラス及びメソッドを指定し呼び出す。
 * イベント・テストを行うためのクラス。
 *
 */
public class AppManager {
    /**
     * Default context name, also used as the prefix of every system property this class reads or
     * writes.
     */
    public static final String CONTEXT_NAME = "batch";
    /**
     * Option keys, written after a leading '+' on the command line, e.g. "+DEBUG" or
     * "+DATE=value".
     */
    protected static final String ARG_DEBUG = "DEBUG";
    protected static final String ARG_DATE = "DATE";
    protected static final String ARG_CID = "CID";
    protected static final String ARG_SID = "SID";
    protected static final String ARG_MULTITHREAD = "MT";
    protected static final String ARG_SHOWSPM = "SPM";

    /**
     * Process exit codes passed to System.exit by main.
     */
    public static final int EXIT_SUCCESS = 200;
    public static final int EXIT_FAILED = 201;
    public static final int EXIT_ABORT = 2;
    public static final int EXIT_ARGERROR = 1;

    /**
     * Name of the variable that receives the target method's return value through its StoreNode;
     * getResult reads it back.
     */
    static final String RESULT = "$app-manager-result";
    
    /**
     * Set by "+MT": any value other than "0", including no value at all, turns it on; it is passed
     * on to newBuilder.
     */
    boolean multiThread;
    /**
     * Set by "+SPM" whatever its value; invoke then prints the statistics line.
     */
    boolean showSpm;
    int debugLevel;
    String contextName;
    String spmName;
    ContextManager cmgr;
    ObjectNode target;
    Throwable exception;

    /**
     * Maps an option key to the ConvKey that decides the variable name and converts the value;
     * keys with no entry are stored under their own name unchanged.
     */
    Map convTable = new HashMap();

    /**
     * Called by setup before the arguments are parsed, because addVariable looks each option up in
     * this table.
     */
    protected void registerKeys() {
        registerKey(ARG_CID, new ConvKey("corporationId"));
        registerKey(ARG_SID, new ConvKey("storeId"));
        registerKey(ARG_DATE, new BusinessDateKey("businessDate"));
        // debugのみ特別な処理で、値を持たない場合も有効
        convTable.put(ARG_DEBUG, new ConvKey("debug") {
            // An empty or missing value counts as "1", so "+DEBUG" alone sets property
            // "batch.debug" to "1" and variable debug to "true"; only "0" gives "false".
            protected String convertValue(String o) {
                if(o == null || o.length() == 0) o = "1";
                setSystemProperty(".debug", o);
                if("0".equals(o)) {
                    return "false";
                } else {
                    return "true";
                }
            }
        });
    }
    
    /**
     * The property name is the context name plus sysKey, e.g. "batch" + ".today" gives
     * "batch.today"; a null value is skipped, since System.setProperty rejects null.
     */
    protected void setSystemProperty(String sysKey, String v) {
        if(v != null) {
            System.setProperty(contextName + sysKey, v);
        }
    }
    
    protected String getSystemProperty(String sysKey) {
        return System.getProperty(contextName + sysKey);
    }

    protected void registerKey(String key, ConvKey converter) {
        assert convTable != null;
        convTable.put(key, converter);
    }
    
    /**
     * Skips args[0], the class#method. An argument starting with '+' is split at its first '=',
     * and "+KEY" alone gives a null value; for example "+CID=12" becomes variable
     * corporationId="12". Every other argument becomes a call argument, in order.
     */
    private List setupVariables(String[] args, List vars) {
        ArrayList alist = new ArrayList();
        for(int i = 1; i < args.length; i++) {
            if(args[i].length() > 0 && args[i].charAt(0) == '+') {
                int sep = args[i].indexOf('=');
                String key = sep < 0 ? args[i].substring(1) : args[i].substring(1, sep);
                String val = sep < 0 ? null : args[i].substring(sep + 1);
                if(key.equals(ARG_MULTITHREAD)) {
                    multiThread = !"0".equals(val);
                } else if(key.equals(ARG_SHOWSPM)) {
                    showSpm = true;
                } else {
                    addVariable(key, val, vars);
                }
            } else {
                alist.add(Argument.newInstance(args[i]));
            }
        }
        return alist;
    }
    
    /**
     * args[0] must contain '#'. For "a.b.Job#run" this gives class "Job", creating class "a.b.Job"
     * and method "run", and spmName "Job#run", which is the key showSpm looks up.
     */
    private ObjectNode setupObject(String[] args, List alist) {
        int sep = args[0].indexOf('#');
        String cname = args[0].substring(0, sep);
        String mname = args[0].substring(sep + 1);
        String ename = extClassName(cname);
        spmName = ename + '#' + mname;
        return ObjectNode.newInstance(
                ename, // class name
                cname, // creating class name
                mname,  // method name
                Collections.EMPTY_LIST,
                alist,
                StoreNode.newInstance(RESULT, null));
    }
    
    /**
     * Returns the text after the last '.', or the whole string if there is none.
     */
    private String extClassName(String s) {
        int sep = s.lastIndexOf('.');
        if(sep < 0) return s;
        return s.substring(sep + 1);
    }
    
    /**
     * Options with a converter are stored under the converter's key name and converted value; all
     * others are stored as typed.
     */
    private void addVariable(String key, String val, List vars) {
        ConvKey ck = (ConvKey)convTable.get(key);
        if(ck != null) {
            vars.add(
                StoreNode.newInstance(ck.getKeyName(), ck.convertValue(val)));
        } else {
            vars.add(StoreNode.newInstance(key, val));
        }
    }
    
    public static AppManager newInstance(String[] args) {
        return newInstance(CONTEXT_NAME, args);
    }
    
    /**
     * The instance is only usable after setup, which this factory always runs.
     */
    public static AppManager newInstance(String name, String[] args) {
        AppManager apm = new AppManager();
        apm.setup(name, args);
        return apm;
    }
    
    protected AppManager() {}
    
    /**
     * A BackingStoreException becomes an IllegalArgumentException that keeps the original as its
     * cause.
     */
    protected NodeContainer newBuilder(String name, boolean mt) {
        try {
            return PrefsNodeBuilder.newInstance(name, mt);
        } catch(BackingStoreException e) {
            IllegalArgumentException iae = new IllegalArgumentException(
                name + " error");
            iae.initCause(e);
            throw iae;
        }
    }
    
    /**
     * The order matters. setupVariables must run before newBuilder because it decides multiThread,
     * and the builder's variables are appended after the command-line ones. The ContextManager is
     * configured and initVariables is called inside its initializer, so vars and apps must be
     * complete by then.
     */
    protected void setup(String name, String[] args) {
        assert convTable != null;
        assert args.length > 0;
        contextName = name;
        registerKeys();
        ArrayList vars = new ArrayList();
        List alist = setupVariables(args, vars);
        NodeContainer builder = newBuilder(name, multiThread);
        vars.addAll(builder.variables());
        target = setupObject(args, alist);

        final List apps = new ArrayList();
        apps.add(ProcedureNode.newInstance(
                name,
                null, // description
                new ArrayList() {{ add(target); }}));

        this.cmgr = new ContextManager() {{
            setVariables(vars);
            setApplications(apps);
            setNoException(false);
            initVariables();
        }};

        // ".today" is set by BusinessDateKey when "+DATE" is given, or may already exist as a JVM
        // system property; it is converted to a Calendar and handed to the context after variable
        // setup.
        String dt = getSystemProperty(".today");
        if(dt != null) {
            cmgr.setup((Calendar)TypeConverter.getConverter(calendarClassName).convert(dt));
        }
    }
    final static private String  calendarClassName = "java.util.Calendar";

    /**
     * Returns the result of eval. Any Throwable is recorded and logged, and false is returned. The
     * SPM line is printed if requested, and the context is destroyed in every case.
     */
    public boolean invoke() {
        assert cmgr != null;
        assert target != null;
        try {
            return cmgr.eval();
        } catch(Throwable e) {
            displayException(e);
            return false;
        } finally {
            if(showSpm) {
                showSpm(System.out);
            }
            cmgr.destroyAll();
        }
    }
    
    /**
     * Prints a header and one CSV line for spmName, or dashes when there is no entry. Each average
     * divides by its count, and a zero count is replaced by 1 to avoid dividing by zero. For
     * example, 3 successes, 1 failure and a live time of 400 give an average of 100.0.
     */
    protected void showSpm(PrintStream o) {
        o.println("成功回数,失敗回数,平均処理時間,更新回数,平均更新時間,検索回数,平均検索時間,挿入回数,平均挿入時間");
        Map m = cmgr.getGlobalSpm();
        SpmItem si = (SpmItem)m.get(spmName);
        if(si == null) {
            o.println("-,-,-,-,-,-,-,-,-");
        } else {
            int called = si.getSucceeded() + si.getFailed() == 0 ?
                    1 : si.getSucceeded() + si.getFailed();
            double ct = (double)si.getLiveTime() / called;
            double ud = (double)si.getUpdateTime() /
                (si.getUpdateCount() == 0 ? 1 : si.getUpdateCount());
            double id = (double)si.getInsertTime() /
                (si.getInsertCount() == 0 ? 1 : si.getInsertCount());
            double qd = (double)si.getQueryTime() /
                (si.getQueryCount() == 0 ? 1 : si.getQueryCount());
            o.print(si.getSucceeded());
            o.print(',');
            o.print(si.getFailed());
            o.print(',');
            o.print(ct);
            o.print(',');
            o.print(si.getUpdateCount());
            o.print(',');
            o.print(ud);
            o.print(',');
            o.print(si.getQueryCount());
            o.print(',');
            o.print(qd);
            o.print(',');
            o.print(si.getInsertCount());
            o.print(',');
            o.println(id);
        }
    }
    
    /**
     * Reads the value that the target's StoreNode stored under RESULT.
     */
    public Object getResult() {
        return cmgr.getValue(RESULT);
    }
    
    public String getTargetDescription() {
        return target.getDescription();
    }
    
    public Throwable getException() {
        return exception;
    }
    
    /**
     * Unwraps one level of InvocationTargetException so that getException returns the target
     * method's own exception, then logs it with message id "80".
     */
    protected void displayException(Throwable e) {
        if(e instanceof InvocationTargetException) {
            e = e.getCause();
        }
        exception = e;
        StringBuffer sb = new StringBuffer();
        sb.append(target.getDescription()).append("実行エラー");
        writeIoW("80", sb, e);
    }
    
    /**
     * Takes the IoWriter and Snap from the context variables "$IOW" and "$SNAP", dumps the
     * exception into a snap, and writes a record tagged "BAppMgr" with the given id.
     */
    protected void writeIoW(String id, CharSequence msg, Throwable e) {
        IoWriter iow = (IoWriter)cmgr.getValue("$IOW");
        Snap snap = (Snap)cmgr.getValue("$SNAP");
        iow.write(' ', "BAppMgr", id, msg, new Snap.SnapInfo[] {
                snap.write("Exception", e) });
    }
    
    protected ContextManager getContextManager() {
        return cmgr;
    }
    
    // BusinessDateが有効かどうかを判定する場合はこのクラスを継承し、
    // それを返すようにする
    protected class BusinessDateKey extends ConvKey {
        protected BusinessDateKey(String name) {
            super(name);
        }
        
        protected String convertValue(String o) {
            setSystemProperty(".today", o);
            return o;
        }
    }
    
    /**
     * The default converter keeps the value unchanged; subclasses override convertValue.
     */
    protected static class ConvKey {
        String keyName;
        protected ConvKey(String initName) {
            keyName = initName;
        }
        protected String getKeyName() { return keyName; }
        protected String convertValue(String o) { return o; }
        public String toString() {
            return super.toString() + ":" + keyName;
        }
    }

    /**
     * Exits with EXIT_ARGERROR when there is no argument or the first one lacks '#'. Otherwise it
     * exits with 200 on success and EXIT_ABORT on failure. An IllegalArgumentException is logged
     * with id "91", and control then falls through to EXIT_ARGERROR.
     */
    public static void main(String[] args) {
        if(args.length < 1 || args[0].indexOf('#') < 0) {
            System.err.println("usage: java AppManager class#method [options...]");
            System.exit(EXIT_ARGERROR);
        }
        AppManager app = newInstance(args);
        try {
            System.exit(app.invoke() ? EXIT_SUCCESS : EXIT_ABORT);
        } catch(IllegalArgumentException e) {
            app.writeIoW("91",
                app.getTargetDescription() + "呼び出しエラー",
                e);
        }
        System.exit(EXIT_ARGERROR);
    }
}
