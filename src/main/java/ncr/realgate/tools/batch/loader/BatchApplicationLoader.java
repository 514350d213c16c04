/*
 * Loads a class by name, creates an instance of it, injects the configured properties and context
 * resources, and then calls one of its public methods by name, converting the string arguments to
 * the method's parameter types. invoke drives the run. It resets the state, instantiates the
 * class, builds a BatchContext with auto-commit off, notifies the listener, injects values through
 * PropertySetter, and then finds and calls the method. After the call it commits on success, or
 * records and logs the error and rolls back on failure. main parses "class#method", "+key=value"
 * options and positional arguments, then maps the outcome to a process exit code.
 */
package ncr.realgate.tools.batch.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.LoaderUtil;
import ncr.realgate.util.Snap;

/**
 * バッチアプリケーションを起動するローダクラスです．
 *
 */

public class BatchApplicationLoader {
    /**
     * Default context category name; it also prefixes the system properties that DATE and DEBUG
     * set, for example "batch.today".
     */
    public static final String CONTEXT_NAME = "batch";
    /**
     * Option ids that convTable renames, so that "+CID=..." reaches setCorporationId rather than a
     * setter named setCID.
     */
    static final String ARG_DEBUG = "DEBUG";
    static final String ARG_DATE = "DATE";
    static final String ARG_CID = "CID";
    static final String ARG_SID = "SID";

    /**
     * Maps an option id to a ConvKey that supplies the stored property name and any value
     * conversion; it is filled once in the constructor.
     */
    private HashMap convTable;
    /**
     * Exit codes of main: 200 when invoke returns true, 201 on AfterException, 2 when invoke
     * returns false, and 1 for usage errors or IllegalArgumentException.
     */
    static final int EXIT_SUCCESS = 200;
    static final int EXIT_FAILED = 201;
    static final int EXIT_ABORT = 2;
    static final int EXIT_ARGERROR = 1;

    /** コンテキストカテゴリ名 */
    private String contextName;
    /** ローダするクラス名 */
    private String className;
    /** 呼び出すメソッド名 */
    private String methodName;
    /** メソッドの引数 */
    private String[] arguments;
    /** 実行後の結果を格納します．正常に実行できなければnullがセットされます */
    private Object result;
    /** 実行後の例外インスタンス．正常に実行できた場合はnull */
    private Throwable exception;
    /** アプリケーションオブジェクトのクラス */
    private Class klass;
    /** プロパティの設定値 */
    private Map properties;
    /** BatchContextBuilderインスタンス */
    private BatchContextBuilder contextBuilder;

    /**
     * Shared empty array, so arguments is never null and convertArguments can rely on its length.
     */
    private static final String[] NO_ARGS = new String[0];
    /**
     * Optional listener, called in invoke after the instance and context exist and before property
     * injection.
     */
    ContextInstantiateEventListener listener;

    public void setContextInstantiateEventListener(ContextInstantiateEventListener newListener) {
        listener = newListener;
    }

    public ContextInstantiateEventListener getContextInstantiateEventListener() {
        return listener;
    }

    public BatchApplicationLoader() {
        this(CONTEXT_NAME);
    }

    /**
     * The context name is used both for BatchContextBuilder.newInstance and as the system property
     * prefix.
     */
    public BatchApplicationLoader(String initContextName) {
        contextName = initContextName;
        arguments = NO_ARGS;
        properties = new HashMap();
        // setup conversion table
        convTable = new HashMap();
        convTable.put(ARG_CID, new ConvKey("CorporationId"));
        convTable.put(ARG_SID, new ConvKey("StoreId"));
        // DATE also publishes the raw value as contextName + ".today" and passes it unchanged to
        // setBusinessDate.
        convTable.put(ARG_DATE, new ConvKey("BusinessDate") {
            Object convertValue(Object o) {
                setSystemProperty(".today", o);
                return o;
            }
        });
        // DEBUG maps "0" to "false" and any other value to "true", because Boolean.valueOf would
        // read "1" as false. For example, "+DEBUG=1" stores "true", and PropertySetter then calls
        // setDebug(true).
        convTable.put(ARG_DEBUG, new ConvKey("Debug") {
            Object convertValue(Object o) {
                setSystemProperty(".debug", o);
                if ("0".equals(o)) {
                    return "false";
                } else {
                    return "true";
                }
            }
        });
    }

    /**
     * システムプロパティ（プロパティの固定部分は，contextNameで決定されます）へコンテキストから得られる値を設定します．
     *
     * @param sysKey システムプロパティのキー
     * @param o 設定値（キーが同じ場合，最後の値が保持されます．文字列以外のオブジェクトが設定された場合は無視されます）
     */
    void setSystemProperty(String sysKey, Object o) {
        // Null or non-String values leave the system property untouched; a repeated key keeps the
        // last value.
        if (o instanceof String) {
            System.setProperty(contextName + sysKey, (String)o);
        }
    }

    /**
     * ローダするクラス名を設定します．
     *
     * @param newClassName クラス名
     */
    public void setClassName(String newClassName) {
        assert newClassName != null;
        className = newClassName;
    }

    /**
     * ローダするクラス名を取得します．
     *
     * @return クラス名
     */
    public String getClassName() {
        return className;
    }

    /**
     * 呼び出すメソッド名を設定します．
     *
     * @param newMethodName メソッド名
     */
    public void setMethodName(String newMethodName) {
        assert newMethodName != null;
        methodName = newMethodName;
    }

    /**
     * 呼び出すメソッド名を取得します．
     *
     * @return メソッド名
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * メソッドの引数を設定します．
     *
     * @param args メソッドの引数（nullを指定するとゼロ引数の設定になります）
     */
    public void setArguments(String[] args) {
        if (args == null) {
            arguments = NO_ARGS;
        } else {
            // Copies the array so that later changes to the caller's array cannot alter the
            // arguments of a later invoke.
            arguments = new String[args.length];
            System.arraycopy(args, 0, arguments, 0, args.length);
        }
    }

    /**
     * メソッドの引数の配列を取得します．
     *
     * @return メソッドの引数
     */
    public String[] getArguments() {
        assert arguments != null;
        String[] ret = new String[arguments.length];
        System.arraycopy(arguments, 0, ret, 0, arguments.length);
        return ret;
    }

    /**
     * プロパティを設定します．
     *
     * @param id プロパティ識別子
     * @param value プロパティ値
     */
    public void setProperty(String id, String value) {
        assert properties != null;
        assert id != null;
        // Known ids are stored under their converted name; for example, setProperty("CID", "0012")
        // stores "CorporationId" -> "0012". Other ids are stored as given, and PropertySetter
        // prefixes them with "set", so they must match a setter suffix exactly.
        ConvKey ck = (ConvKey)convTable.get(id);
        if (ck != null) {
            properties.put(ck.getKeyName(), ck.convertValue(value));
        } else {
            properties.put(id, value);
        }
    }

    /**
     * 設定済みのプロパティを削除します．
     *
     * @param id プロパティ識別子
     */
    public void removeProperty(String id) {
        assert id != null;
        // Uses the same id mapping as setProperty so that removing "CID" finds "CorporationId";
        // any system property already set for DATE or DEBUG stays as it was.
        ConvKey ck = (ConvKey)convTable.get(id);
        if (ck != null) {
            properties.remove(ck.getKeyName());
        } else {
            properties.remove(id);
        }
    }

    /**
     * 設定されたプロパティを全て削除します．
     */
    public void clearProperties() {
        assert properties != null;
        properties.clear();
    }

    /**
     * 現在の設定済みプロパティ一覧を取得します．
     *
     * @return 設定済みプロパティ
     */
    public Map getProperties() {
        assert properties != null;
        // The read-only view still shows later changes made through setProperty or removeProperty.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * オブジェクトのメソッドを実行して得られた戻り値を取得します．
     *
     * @return 戻り値
     */
    public Object getResult() {
        return result;
    }

    /**
     * オブジェクトのメソッドを実行中に発生した例外を取得します．
     *
     * @return 例外
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * クラスをロードし，メソッドを実行します．
     * アプリケーションが，BatchContextに従う場合は，AutoCommit=falseに設定されます．
     * ロードしたクラスがTraceablePrinterを機能拡張する場合は，AppContextから初期化されます．
     * 
     * @return 実行結果を返します．メソッドを正常に実行できた場合はtrueを返します．
     */
    public boolean invoke() {
        assert className != null;
        assert methodName != null;
        assert arguments != null;

        // 初期化
        init();
        // アプリケーションオブジェクトの生成
        Object o = loadClass();
        assert klass != null;
        // BatchContextの生成
        BatchContext cx = getContext();
        Method m;
        Object[] args;
        // Preparation phase: the finally below does not cover it, so a RuntimeException here
        // closes the context before it is rethrown. loadClass runs before the context is created,
        // so its failure leaves nothing to close.
        try {
            if (listener != null) {
                listener.instantiate(o, cx, properties);
            }
            // BatchContextがセットアップされたインスタンスをセット
            setProperties(o, cx);
            // メソッドオブジェクトの検索
            m = getMethod();
            assert m != null;
            // 引数の生成
            args = convertArguments(m);
            assert args != null;
        } catch (RuntimeException e) {
            if (cx != null) {
                cx.close();
            }
            throw e;
        }

        try {
            // オブジェクトのメソッドを実行
            result = m.invoke(o, args);
            // JDBCコネクションに対する操作
            processConnection(cx, "commit", new JdbcOpe() {
                public void exec(Connection c) throws SQLException {
                    c.commit();
                }
            });
            return true;
        } catch (AfterException e) {
            throw e;
        } catch (Throwable e) {
            // エラーメッセージの形成
            displayException(cx, args, e);
            // JDBCコネクションに対する操作
            processConnection(cx, "rollback", new JdbcOpe() {
                public void exec(Connection c) throws SQLException {
                    c.rollback();
                }
            });
            return false;
        } finally {
            if (cx != null) {
                cx.close();
            }
        }
    }

    // reset execution state fields
    private void init() {
        exception = null;
        result = null;
        klass = null;
    }

    /**
     * The builder is created once and cached, but each call makes a new context with auto-commit
     * switched off, so commit and rollback in invoke decide the outcome of the transaction.
     */
    private BatchContext getContext() {
        if (contextBuilder == null) {
            contextBuilder = BatchContextBuilder.newInstance(contextName);
        }
        if (contextBuilder == null) {
            return null;
        } else {
            BatchContext bc = contextBuilder.newContext();
            processConnection(bc, "setAutoCommit", new JdbcOpe() {
                public void exec(Connection cn) throws SQLException {
                    cn.setAutoCommit(false);
                }
            });
            return bc;
        }
    }

    /**
     * Does nothing when the context or its connection is null. An SQLException is wrapped with the
     * operation name, for example "JDBC commit failure".
     */
    private void processConnection(BatchContext bc, String mt, JdbcOpe op) {
        Connection cn = (bc == null) ? null : bc.getConnection();
        if (cn != null) {
            try {
                op.exec(cn);
            } catch (SQLException e) {
                throw new AfterException("JDBC " + mt + " failure", e);
            }
        }
    }

    /**
     * Needs a public no-argument constructor; any loading or instantiation failure becomes an
     * IllegalArgumentException that keeps the cause, and main maps it to exit code 1.
     */
    private Object loadClass() {
        try {
            klass = LoaderUtil.loadClass(className);
            return klass.newInstance();
        } catch (Exception e) {
            IllegalArgumentException iae = new IllegalArgumentException
                ("クラスのロード: " + className);
            iae.initCause(e);
            throw iae;
        }
    }

    private void setProperties(Object o, BatchContext cx) {
        PropertySetter prop = new PropertySetter(o, cx);
        prop.setup(properties);
    }

    /**
     * Picks a public method, inherited ones included, whose name and parameter count match. Among
     * overloads with the same count, the choice follows getMethods order, which is not fixed.
     */
    private Method getMethod() {
        Method[] m = klass.getMethods();
        for (int i = 0; i < m.length; i++) {
            if (methodName.equals(m[i].getName())) {
                Class[] ps = m[i].getParameterTypes();
                if (ps.length == arguments.length) {
                    return m[i];
                }
            }
        }
        throw new IllegalArgumentException
            (arguments.length + "引数のメソッド: " + methodName + "が未定義");
    }

    /**
     * Each string is converted according to its parameter's type name. For testMethod(int, long)
     * with "3" and "4", this gives Integer 3 and Long 4, which reflection unwraps; an unsupported
     * type throws IllegalArgumentException.
     */
    private Object[] convertArguments(Method m) {
        Class[] ps = m.getParameterTypes();
        assert ps.length == arguments.length;
        Object[] rs = new Object[ps.length];
        for (int i = 0; i < ps.length; i++) {
            rs[i] = TypeConverter.getConverter(ps[i].getName()).convert(arguments[i]);
        }
        return rs;
    }

    /**
     * Stores the application's own exception rather than the reflection wrapper. The message lists
     * the arguments as "a","b", and setLength drops the trailing comma; it is logged with id 80.
     */
    private void displayException(BatchContext cx, Object[] args, Throwable e) {
        if (e instanceof InvocationTargetException) {
            e = e.getCause();
        }
        exception = e;
        StringBuffer sb = new StringBuffer(250);
        sb.append(className).append('#').append(methodName).append("実行エラー");
        if (args.length > 0) {
            sb.append(", 引数：");
            for (int i = 0; i < args.length; i++) {
                sb.append('\"').append(args[i].toString()).append("\",");
            }
            sb.setLength(sb.length()-1);
        }
        writeIoW(cx, "80", sb, e);
    }

    /**
     * Used from main, where no context is at hand, so it obtains one through getContext.
     */
    private void writeIoW(String id, CharSequence msg, Throwable e) {
        BatchContext cx = getContext();
        writeIoW(cx, id, msg, e);
    }

    /**
     * With a context, the message goes to the context's writer together with an exception
     * snapshot. Without one, it goes to an IoWriter in java.io.tmpdir (falling back to
     * "/var/tmp"), and the stack trace goes to stderr.
     */
    private void writeIoW(BatchContext cx, String id, CharSequence msg, Throwable e) {
        if (cx != null) {
            cx.writeIoW(' ', "BLoader", id, msg, new Snap.SnapInfo[]{
                    cx.writeSnap("Exception", e)
                });
        } else {
            IoWriter out = new IoWriter(System.getProperty("java.io.tmpdir", "/var/tmp"));
            out.write(' ', "BLoader", id, msg);
            e.printStackTrace();
        }
    }

    /**
     * For example, "pkg.Job#run +CID=0012 5" calls setCorporationId("0012") and then run with the
     * argument "5". The class and method names are split at the first '#'.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java BatchApplicationLoader class#method [options...]");
            System.exit(EXIT_ARGERROR);
        }
        BatchApplicationLoader loader = new BatchApplicationLoader();
        ArrayList alist = new ArrayList();
        int sep = args[0].indexOf('#');
        if (sep < 0) {
            System.err.println("usage: java BatchApplicationLoader class#method [options...]");
            System.exit(EXIT_ARGERROR);
        }
        loader.setClassName(args[0].substring(0, sep));
        loader.setMethodName(args[0].substring(sep+1));
        for (int i = 1; i < args.length; i++) {
            // Arguments starting with '+' are options split at the first '='; all others are
            // positional method arguments, kept in order.
            if (args[i].charAt(0) == '+') {
                int eql = args[i].indexOf('=');
                loader.setProperty(args[i].substring(1, eql), args[i].substring(eql+1));
            } else {
                alist.add(args[i]);
            }
        }
        loader.setArguments((String[])alist.toArray(new String[0]));
        // invoke returning false, meaning the application failed and was rolled back, exits with
        // EXIT_ABORT.
        try {
            // run application
            System.exit(loader.invoke() ? EXIT_SUCCESS : EXIT_ABORT);
        } catch (AfterException e) {
            // 前処理完了後に発生した例外
            loader.writeIoW("90", "終了時エラー", e);
            System.exit(EXIT_FAILED);
        } catch (IllegalArgumentException e) {
            // Logged with id 91; control then falls through to exit with EXIT_ARGERROR.
            loader.writeIoW("91", loader.getClassName() + "#" +
                            loader.getMethodName() + "呼び出しエラー", e);
        }
        System.exit(EXIT_ARGERROR);
    }

    /**
     * JDBCコネクションに対する操作
     */
    interface JdbcOpe {
        void exec(Connection cn) throws SQLException;
    }

    /**
     * 前処理完了後（コミット・ロールバック時）に発生する例外
     */
    public class AfterException extends RuntimeException {
        AfterException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    /**
     * アプリケーションオブジェクトとコンテキストの生成時に通知を受けるリスナ
     */
    public interface ContextInstantiateEventListener {
        public void instantiate(Object target, BatchContext ctx, Map props);
    }

    /**
     * キーの変換を行うユーティリティクラス
     */
    private static class ConvKey {
        private String keyName;

        ConvKey(String initKeyName) {
            keyName = initKeyName;
        }

        String getKeyName() {
            return keyName;
        }

        Object convertValue(Object o) {
            return o;
        }
    }
}
