/*
 * Builds and runs a context defined by an XML file. NodeBuilder reads variable and application
 * nodes, initVariables executes each variable node and files recognized results under fixed "$"
 * names in one shared env map, and eval runs the application nodes in order against that map. Each
 * of setup, setupResource and eval borrows a connection from the ResourceManager under RESMGR,
 * publishes it under CONNECTION, and in finally hands it back with closeConnection(commitable),
 * where commitable is cleared by any failed step. Call setup(date) after construction and before
 * eval; destroy walks exTable to close or release held objects.
 */
package ncr.realgate.platform.tool;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.context.ResourceManager;
import ncr.realgate.platform.tool.real.DIHelper;
import ncr.realgate.platform.tool.real.ExecuteHelper;
import ncr.realgate.platform.tool.real.Node;
import ncr.realgate.platform.tool.real.NodeBuilder;
import ncr.realgate.platform.tool.real.Nodes;
import ncr.realgate.platform.tool.real.ResourceNode;
import ncr.realgate.platform.tool.real.SpmHelper;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.MultiSnap;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.xml.sax.SAXException;

/**
 * アプリケーションコンテキストマネージャ
 */
public class ContextManager {
    /**
     * Application id written with every log line sent through the IoWriter.
     */
    static final String APP_ID = "CNTXTMGR";

    /**
     * コンテキスト変数名‐データベースコネクション
     */
    public static final String CONNECTION = "$CONNECTION";
    /**
     * コンテキスト変数名‐環境マップ
     * <p>
     * コンテキスト変数を保持するマップ自身への参照を保持します。
     */
    public static final String ENV = "$ENV";
    /**
     * コンテキスト変数名‐データソース
     */
    public static final String DATASOURCE = "$DATASOURCE";
    /**
     * コンテキスト変数名‐ConnectionPoolDataSource
     */
    public static final String POOLDATASOURCE = "$POOLDATASOURCE";
    /**
     * コンテキスト変数名‐リソースマネージャ
     */
    public static final String RESMGR = "$RESOURCEMANAGER";
    /**
     * コンテキスト変数名‐店舗情報
     */
    public static final String STOREINFO = "$STOREINFO";
    /**
     * コンテキスト変数名‐システム情報
     */
    public static final String SYSINFO = "$SYSINFO";
    /**
     * コンテキスト変数名‐ＩＯライタ
     */
    public static final String IOW = "$IOW";
    /**
     * コンテキスト変数名‐掃き出し管理
     */
    public static final String SNAP = "$SNAP";
    /**
     * コンテキスト変数名‐トレース管理
     */
    public static final String TRACE = "$TRACE";
    /**
     * コンテキスト変数名‐変数のクリア用ダミー変数
     */
    public static final String NULL = "$NULL";

    /**
     * Class caches filled by loadClass while exTable is built; connectionClass stays null until
     * the first setup, setupResource or eval loads it.
     */
    static Class dataSourceClass;
    static Class connectionPoolDataSourceClass;
    static Class connectionClass;
    static Class storeInfoClass;
    static Class systemInfoClass;
    static Class ioWriterClass;
    static Class multiSnapClass;
    static Class snapClass;
    static Class traceClass;
    /**
     * The exTable built below pairs each type with the fixed env name it is stored under; its
     * order matters because initVariables stops at the first entry whose type matches.
     */
    static Class resourceManagerClass;

    //destroy,接続断,Closeを呼ぶクラスとフィールドのテーブル
    protected static final ExVar[] exTable = {
        new ExVar(DATASOURCE, (dataSourceClass == null ?
                                dataSourceClass = ContextManager.loadClass("javax.sql.DataSource") : dataSourceClass)),
        new ExVar(POOLDATASOURCE, (connectionPoolDataSourceClass == null ? connectionPoolDataSourceClass
                                    = loadClass("javax.sql.ConnectionPoolDataSource") : connectionPoolDataSourceClass)),
        new ExVar(STOREINFO, (storeInfoClass == null ? storeInfoClass = loadClass("ncr.realgate.platform.StoreInfo")
                                                         : storeInfoClass)),
        new ExVar(SYSINFO, (systemInfoClass == null
                             ? systemInfoClass = loadClass("ncr.realgate.platform.SystemInfo") : systemInfoClass)),
        new ExVar(IOW, (ioWriterClass == null ? ioWriterClass = loadClass("ncr.realgate.util.IoWriter")
                                                  : ioWriterClass)),
        new ExMultiSnap(SNAP, (multiSnapClass == null
                                ? multiSnapClass = loadClass("ncr.realgate.util.MultiSnap") : multiSnapClass)),
        new ExSnap(SNAP, (snapClass == null ? snapClass = loadClass("ncr.realgate.util.Snap")
                                                : snapClass)),
        new ExTrace(TRACE, (traceClass == null ? traceClass = loadClass("ncr.realgate.util.Trace")
                                                   : traceClass)),
        new ExResMgr(RESMGR,
                (resourceManagerClass == null ? resourceManagerClass = loadClass("ncr.realgate.platform.context."
                                                    + "ResourceManager") : resourceManagerClass))
    };

    /**
     * Variable nodes: each is executed once per env by initVariables, and setupResourceNode walks
     * the same list again for ResourceNode entries.
     */
    List variables;
    /**
     * Application nodes, executed in list order by every eval call.
     */
    List applications;
    EnvMap env;

    /**
     * When true, eval logs an application error and returns false; when false it throws
     * EvalException once the connection is released.
     */
    boolean swallowException = true;
    /**
     * When false, setup and setupResource only log a failure; the connection is still closed with
     * commitable false, and the call returns normally.
     */
    boolean setupExceptionEnabled = true;
    /**
     * Stays null for instances built by the protected constructor unless newInstance copies it in.
     */
    String pathName;

    /**
     * 例外をインスタンス内で処理するかどうかを設定します。
     * @param b true の場合、インスタンス内で例外を飲み込みます。
     */
    public void setNoException(boolean b) {
        swallowException = b;
    }

    /**
     * 例外をインスタンス内で処理するかどうかを返します。
     * @return true の場合、インスタンス内で例外を飲み込みます。
     */
    public boolean isNoException() {
        return swallowException;
    }

    /**
     * コンテキストマネージャ構築
     * @param initPathName 初期化用のXMLファイルの名前
     */
    public ContextManager(String initPathName) {
        // Runs first so that env exists and holds ENV before any node is executed.
        this();

        // Both read failures become IllegalArgumentException with the original as cause, so no
        // half-built manager is returned.
        try {
            NodeBuilder nb = new NodeBuilder();

            nb.read(initPathName, true);

            variables = nb.variables();
            applications = nb.applications();
        } catch (IOException e) {
            IllegalArgumentException ia = new IllegalArgumentException(initPathName + " read error");
            ia.initCause(e);
            throw ia;
        } catch (SAXException e) {
            IllegalArgumentException ia = new IllegalArgumentException(initPathName + " read error");
            ia.initCause(e);
            throw ia;
        }
        // Set only after a successful read.
        pathName = initPathName;

        // Executes every variable node now; the first failing node aborts construction with
        // IllegalArgumentException.
        initVariables();
    }

    /**
     * コンテキストマネージャ構築
     */
    protected ContextManager() {
        // The synchronized map lets several threads read and write context variables of one
        // manager.
        env = new SynchronizedEnvMap();
        // The map stores itself under ENV so nodes can reach every variable through one entry.
        env.put(ENV, env);
    }

    /**
     * 変数配列を設定
     * @param vars 変数ノード配列
     * @exception IllegalArgumentException vars に変数以外のノードが含まれていた場合
     */
    protected void setVariables(List vars) {
        // The whole list is checked before assignment, so on an invalid node the previous list
        // stays in place.
        for (Iterator i = vars.iterator(); i.hasNext();) {
            Node n = (Node)i.next();

            if (!Nodes.isVariable(n)) {
                throw new IllegalArgumentException("invalid variables:" + n);
            }
        }
        variables = vars;
    }

    /**
     * アプリケーション配列を設定
     * @param apps アプリケーションノード配列
     * @exception IllegalArgumentException apps にアプリケーション以外のノードが含まれていた場合
     */
    protected void setApplications(List apps) {
        // Same all-or-nothing check as setVariables, for application nodes.
        for (Iterator i = apps.iterator(); i.hasNext();) {
            Node n = (Node)i.next();

            if (!Nodes.isApplication(n)) {
                throw new IllegalArgumentException("invalid applications:" + n);
            }
        }
        applications = apps;
    }

    /**
     * コンテキストマネージャ構築に使用したXMLファイルのパス名を取得
     * @return コンテキストマネージャ構築に使用したXMLファイルのパス名を返す。括られたコンテキストマネージャの場合 null
     */
    public String getPathName() {
        return pathName;
    }


    /**
     * セットアップ例外通知フラグを設定
     * @param enable セットアップ例外を通知する場合 true を指定。
     * @see #setup
     */
    public void setSetupExceptionEnabled(boolean enable) {
        setupExceptionEnabled = enable;
    }

    /**
     * セットアップ例外通知フラグを取得
     * @return セットアップ例外を通知する場合 true 。
     * @see #setup
     */
    public boolean isSetupExceptionEnabled() {
        return setupExceptionEnabled;
    }

    /**
     * コンテキストマネージャ構築,変数設定
     * <p>
     * コンテキストマネージャ構築時に渡す変数値のセットアップに相当した処理を
     * 追加する必要がある場合に使用します。XML定義から構築した後で、
     * このメソッドで必要な処理を行い、<code>eval()</code> メソッドを
     * 呼ぶことで期待した動作となります。
     * 店舗情報および各リソースノードの初期化を1つのDBトランザクションで
     * 行います。
     * トランザクションに失敗した場合、デフォルトではSetupExceptionを
     * 投げます。
     * @param date システム日付
     * @exception SetupException DBコネクションの取得およびトランザクション実行に失敗した場合
     * @see #eval()
     * @see #isSetupExceptionEnabled()
     */
    public void setup(Calendar date) {
        assert env != null;

        // Without a ResourceManager there is no connection, so store info and resource nodes are
        // left uninitialized.
        ResourceManager rm = (ResourceManager)env.get(RESMGR);

        if (rm == null) {
            return;
        }
        // Starts true; each failed step clears it so that closeConnection in finally receives
        // false.
        boolean commitable = true;

        try {
            //リソースマネージャ経由でコネクション取得
            rm.prepareConnection();

            Connection c = rm.getConnection();

            // Registers the connection by the Connection type for injection, besides the named
            // CONNECTION entry below.
            DIHelper.putObject((connectionClass == null
                                  ?  (connectionClass = loadClass("java.sql.Connection")) : connectionClass),
                    c, env);
            env.put(CONNECTION, c);
            //店舗情報を設定
            try {
                // Runs StoreInfo.setup on this same connection, so its work shares the transaction
                // closed in finally.
                setupStoreInfo(date, c);
            } catch (DbException e) {
                commitable = false;
                log("StoreInfo initialize error", e);
                // When disabled, the failure is only logged and setup goes on with tables and
                // resource nodes, but still closes with commitable false.
                if (setupExceptionEnabled) {
                    throw new SetupException("店舗情報初期化エラー", e);
                }
            }

            // Registers the store info tables only after StoreInfo.setup has run on them.
            setupSinfo();
            //各リソースノードを初期化
            if (!setupResourceNode(true)) {
                // A resource node failure only clears commitable; it never throws, even when setup
                // exceptions are enabled.
                commitable = false;
            }
        } catch (SetupException e) {
            // Rethrown as is so the store info message is not rewrapped as a connection error by
            // the next catch.
            throw e;
        } catch (Exception e) {
            // Covers errors such as a failed prepareConnection; closeConnection in finally still
            // runs with commitable false.
            commitable = false;
            log("DataBaseConnection initialize error", e);
            if (setupExceptionEnabled) {
                throw new SetupException("データベース接続エラー", e);
            }
        } finally {
            //リソースマネージャ経由でコネクション開放
            rm.closeConnection(commitable);
            // The connection is closed at this point, so its name is removed from env.
            env.remove(CONNECTION);
        }
    }

    /**
     * 店舗情報の初期化
     * <p>
     * まず環境をセットアップし、次に店舗情報のsetupメソッドを呼び出します。
     * @param date システム日付
     * @param c データベースコネクション
     * @exception Exception 店舗情報で例外が発生した場合
     */
    void setupStoreInfo(Calendar date, final Connection c) throws Exception {
        // Does nothing when no StoreInfo was created from the XML.
        StoreInfo si = (StoreInfo)env.get(STOREINFO);

        if (si != null) {
            // Snap, Trace and IoWriter come from env and may be null; the anonymous subclass hands
            // out the caller's connection instead of opening one.
            si.setup(new BatchContext(1, (Snap) env.get(SNAP),
                    (Trace) env.get(TRACE), (IoWriter) env.get(IOW)) {
                    public Connection getConnection() {
                        return c;
                    }
                }, date);
        }
    }

    /**
     * Registers each object from StoreInfo.tables() in env under its runtime class; needs no
     * connection, so newInstance can call it directly.
     */
    void setupSinfo() {
        StoreInfo si = (StoreInfo)env.get(STOREINFO);

        if (si != null) {
            for (Iterator i = si.tables(); i.hasNext();) {
                Object o = i.next();

                DIHelper.putObject(o.getClass(), o, env);
            }
        }
    }

    /**
     * 各リソースクラスの初期化
     */
    void setupResource() {
        // Same connection bracket as setup without the store info step, and it passes false to
        // setupResourceNode; used by newInstance.
        assert env != null;

        ResourceManager rm = (ResourceManager)env.get(RESMGR);

        if (rm == null) {
            return;
        }
        boolean commitable = true;

        try {
            //リソースマネージャ経由でコネクション取得
            rm.prepareConnection();

            Connection c = rm.getConnection();

            DIHelper.putObject((connectionClass == null
                                  ? (connectionClass = loadClass("java.sql.Connection")) : connectionClass), c, env);
            env.put(CONNECTION, c);
            //各リソースノードを初期化
            if (!setupResourceNode(false)) {
                commitable = false;
            }
        } catch (Exception e) {
            commitable = false;
            log("DataBaseConnection initialize error", e);
            if (setupExceptionEnabled) {
                throw new SetupException("データベース接続エラー", e);
            }
        } finally {
            //リソースマネージャ経由でコネクション開放
            rm.closeConnection(commitable);
            // Runs even when prepareConnection failed, so the ResourceManager always receives
            // closeConnection.
            env.remove(CONNECTION);
        }
    }

    /**
     * 各リソースノードを初期化
     * @return 初期化が成功した場合 true を返す。例外が発生した場合 false を返す。
     */
    boolean setupResourceNode(boolean original) {
        // Only a failed initialize makes the result false; the loop goes on, so every resource
        // node is attempted.
        boolean result = true;

        for (Iterator i = variables.iterator(); i.hasNext();) {
            // Variables that are not resource nodes give null here and are skipped.
            ResourceNode rn = Nodes.resourceNode(i.next());

            if (rn == null) {
                continue;
            }
            try {
                // A reinject failure is only logged and does not change the result.
                rn.reInjectInterface(env, original);
            } catch (Exception e) {
                log("error reinject for '" + ((Node)rn).getDescription() + "'", e);
            }
            if (rn.isInitializable()) {
                try {
                    rn.initialize(env, original);
                } catch (Exception e) {
                    log("error in '" + ((Node)rn).getDescription() + "'", e);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 同一XMLファイル，および同一設定からコンテキストマネージャを生成<br>
     * <code>@SPM</code>は破棄されます。
     */
    public ContextManager newInstance() {
        // Gives the new manager a fresh SPM map via SpmHelper.initSpm instead of copying this
        // one's.
        return newInstance(false);
    }

    /**
     * 同一XMLファイル，および同一設定からコンテキストマネージャを生成
     * @param copySpm 真の場合，<code>@SPM</code>をコピーします。
     * @return 生成したコンテキストマネージャ
     */
    public ContextManager newInstance(boolean copySpm) {
        assert env != null;

        // Uses the protected constructor, so the XML file is not parsed again and the new env
        // holds only ENV.
        ContextManager nm = new ContextManager();

        nm.swallowException = swallowException;
        nm.setupExceptionEnabled = setupExceptionEnabled;
        nm.pathName = pathName;
        // The node lists are shared by reference with this manager, not copied.
        nm.variables = variables;
        nm.applications = applications;
        // Re-executes the variable nodes into the new env, so the new manager gets its own
        // objects; StoreInfo.setup from setup(date) is not repeated.
        nm.initVariables();
        nm.setupSinfo();
        nm.setupResource();
        // Either copies this manager's SPM map into the new env or starts a fresh one from it.
        if (copySpm) {
            SpmHelper.copySpm(env, nm.env);
        } else {
            SpmHelper.initSpm(env, nm.env);
        }
        return nm;
    }

    /**
     * コンテキスト変数値の取得
     * @param key 変数名
     * @return 変数値
     */
    public Object getValue(String key) {
        assert env != null;

        // Returns null for a name that was never set.
        return env.get(key);
    }

    /**
     * コンテキスト変数値の設定。<code>getValue()</code>で取得可能になります。
     * 変数名は "$" または "@" から始まる文字列を（たとえば "$SYSINFO"）
     * 指定します。
     * @param key 変数名
     * @param val 変数値
     */
    public void setValue(String key, Object val) {
        assert env != null;
        env.put(key, val);
    }

    /**
     * %M %Sの置換文字列、&amp;の登録用バックグランドマップ取得
     * @return バックグランドマップ
     */
    public Map getSpm() {
        return SpmHelper.getSpm(env);
    }

    /**
     * 単一プロセス共通の%M %Sの置換文字列、&amp;の登録用バックグランドマップ取得
     * @return 単一プロセス共通のバックグランドマップ
     */
    public Map getGlobalSpm() {
        return SpmHelper.getGlobalSpm(env);
    }

    /**
     * 変数を設定してコンテキストを実行
     * @param key 変数名
     * @param val 変数値
     * @return 正常終了の場合 true を返す。
     */
    public boolean eval(String key, Object val) {
        assert env != null;
        // Removes keys captured by the previous eval(key, val) call unless they begin with "$" or
        // "@"; if the last call put "order" and nodes added "tmp" and "@X", this removes "order"
        // and "tmp" and keeps "@X".
        env.reset();
        // Capture starts before the put, so the caller's key and every key the applications put
        // are recorded for the next reset.
        env.startCapture();
        env.put(key, val);

        boolean b = eval();

        env.stopCapture();
        return b;
    }

    /**
     * コンテキスト設定済みで評価
     * @throws EvalException 例外を飲み込まない設定で、処理中に例外が発生した場合
     * @return 正常終了の場合 true を返す。予期しない例外が発生した場合 false を返す。
     * @see #setNoException(boolean b)
     */
    public boolean eval() {
        assert env != null;
        //リソースマネージャ経由でコネクション取得
        ResourceManager rm = (ResourceManager)env.get(RESMGR);

        // Without RESMGR the applications run with no connection in env and nothing is committed.
        if (rm != null) {
            try {
                rm.prepareConnection();
            } catch (SQLException e) {
                log("Connection preparation error", e);
                // Returns before any application runs and before startSpm, so there is nothing to
                // close.
                return false;
            }

            Connection c = rm.getConnection();

            DIHelper.putObject((connectionClass == null
                                  ?  (connectionClass = loadClass("java.sql.Connection")) : connectionClass), c, env);
            env.put(CONNECTION, c);
        }

        boolean commitable = true;
        // Keeps the node being executed so the error message can name it.
        Node n = null;

        try {
            // Paired with stopSpm in finally, which runs on success and on failure.
            SpmHelper.startSpm(env);
            for (Iterator i = applications.iterator(); i.hasNext();) {
                n = (Node)i.next();
                n.execute(env);
            }
        } catch (Exception e) {
            commitable = false;

            Node cause = n;

            // Unwraps ExecuteException so the message names the inner node and the log or
            // EvalException carries the real cause.
            if (e instanceof ExecuteHelper.ExecuteException) {
                ExecuteHelper.ExecuteException ee = (ExecuteHelper.ExecuteException)e;

                cause = ee.getNode();
                e = (Exception)e.getCause();
            }

            StringBuffer msg = new StringBuffer("アプリケーション処理エラー at ");

            // n is still null when the application list is empty or the first next() fails.
            if (cause == null) {
                msg.append("null");
            } else {
                msg.append(cause.getDescription());
            }
            if (swallowException) {
                log(msg.toString(), e);
            } else {
                throw new EvalException(msg.toString(), e);
            }
        } finally {
            //まず、全DBの変更結果をコミット又はロールバックする

            //リソースマネージャ経由でコネクション開放
            if (rm != null) {
                // Commits or rolls back all database changes before stopSpm and before CONNECTION
                // is removed.
                rm.closeConnection(commitable);
            }
            SpmHelper.stopSpm(env);
            env.remove(CONNECTION);
        }
        // True only when every application node ran without an exception.
        return commitable;
    }

    /**
     * コンテキストマネージャが保持する変数のうちdestroy可能なものを
     * destroyします
     * @param onlyThis このインスタンスに限った後始末のみ行う場合に true を指定（Snap、Traceは閉じません）
     */
    public void destroy(boolean onlyThis) {
        assert env != null;
        // Each entry checks the value under its own name; only an entry whose type matches acts,
        // and nothing is removed from env.
        for (int i = 0; i < exTable.length; i++) {
            SpmHelper.removeSpm(env);
            // With onlyThis, Snap and MultiSnap stay open and Trace is flushed, but a
            // ResourceManager is destroyed in both cases.
            exTable[i].destroy(env, onlyThis);
        }
    }

    /**
     * destroy(false) と同様の機能です
     * @see #destroy(boolean)
     */
    public void destroyAll() {
        destroy(false);
    }

    /**
     * 変数の初期化
     * @exception IllegalArgumentException 何らかの処理に失敗した場合
     */
    protected void initVariables() {
        // Nodes run in list order; the first failure throws, and variables set by earlier nodes
        // stay in env.
        for (Iterator i = variables.iterator(); i.hasNext();) {
            Node n = (Node)i.next();
            Object o;

            try {
                o = n.execute(env);
            } catch (Exception e) {
                IllegalArgumentException ia = new IllegalArgumentException(n.getDescription() + " init failed");
                ia.initCause(e);
                throw ia;
            }
            // The result is stored under the name of the first exTable entry whose type matches; a
            // result matching none is not stored by this loop.
            for (int j = 0; j < exTable.length; j++) {
                if (exTable[j].checkAndSet(o, env)) {
                    break;
                }
            }
        }
    }

    /**
     * Writes an exception snapshot through Snap when one is set, otherwise logs with empty snap
     * info; an IoWriter must be present under IOW.
     */
    void log(CharSequence msg, Throwable ex) {
        Snap snap = (Snap)env.get(SNAP);
        IoWriter iow = (IoWriter)env.get(IOW);
        Snap.SnapInfo info = Snap.getEmptyInfo();

        if ((snap != null) && (ex != null)) {
            info = snap.write("exception", ex);
        }
        iow.write(' ', APP_ID, "01", msg, new Snap.SnapInfo[] {info});
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure while exTable is built makes
     * initialization of ContextManager itself fail.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Binds one type to one fixed env name, used both to file a new variable and to clean it up on
     * destroy.
     */
    protected static class ExVar {
        String name;
        Class type;

        protected ExVar(String initName, Class initType) {
            name = initName;
            type = initType;
        }

        /**
         * False for null, because isInstance(null) is false.
         */
        boolean isType(Object o) {
            return type.isInstance(o);
        }

        boolean checkAndSet(Object o, Map m) {
            if (isType(o)) {
                apply(o, m);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns true only when a value of this type was found under the name and handed to
         * cleanup.
         */
        boolean destroy(Map m, boolean onlyThis) {
            Object o = m.get(name);

            if ((o != null) && isType(o)) {
                cleanup(o, onlyThis);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Overwrites any earlier value under the name, so of two variables of the same type only
         * the last one executed stays.
         */
        protected void apply(Object o, Map m) {
            m.put(name, o);
        }
        /**
         * No-op by default, so DataSource, ConnectionPoolDataSource, StoreInfo, SystemInfo and
         * IoWriter values are left as they are.
         */
        protected void cleanup(Object o, boolean onlyThis) {}
    }

    static class ExMultiSnap extends ExVar {
        ExMultiSnap(String name, Class type) {
            super(name, type);
        }
        /**
         * Closed only by a full destroy.
         */
        protected void cleanup(Object o, boolean onlyThis) {
            if (!onlyThis) {
                ((MultiSnap)o).close();
            }
        }
    }

    static class ExSnap extends ExVar {
        ExSnap(String name, Class type) {
            super(name, type);
        }
        /**
         * Closed only by a full destroy, so destroy(true) leaves it writable.
         */
        protected void cleanup(Object o, boolean onlyThis) {
            if (!onlyThis) {
                ((Snap)o).close();
            }
        }
    }

    static class ExTrace extends ExVar {
        ExTrace(String name, Class type) {
            super(name, type);
        }
        /**
         * A full destroy closes the trace; destroy(true) only flushes it.
         */
        protected void cleanup(Object o, boolean onlyThis) {
            if (!onlyThis) {
                ((Trace)o).close();
            } else {
                ((Trace)o).flush();
            }
        }
    }

    static class ExResMgr extends ExVar {
        ExResMgr(String name, Class type) {
            super(name, type);
        }
        /**
         * Destroyed whatever onlyThis says.
         */
        protected void cleanup(Object o, boolean onlyThis) {
            ((ResourceManager)o).destroy();
        }
    }

    /**
     * HashMap that records the keys put while capture is on, so reset can later drop them.
     */
    class EnvMap extends HashMap {
        /**
         * May hold the same key more than once; removing a key twice is harmless.
         */
        ArrayList keyList = new ArrayList();
        boolean capture;

        void startCapture() {
            capture = true;
        }

        void stopCapture() {
            capture = false;
        }

        void reset() {
            for (Iterator i = keyList.iterator(); i.hasNext();) {
                Object o = i.next();

                if (o instanceof String) {
                    String s = (String)o;

                    // Keys beginning with "$" or "@" survive reset; an empty key or a key that is
                    // not a String is always removed.
                    if ((s.length() > 0) && ((s.charAt(0) == '$') || (s.charAt(0) == '@'))) {
                        continue;
                    }
                }
                remove(o);
            }
            keyList.clear();
        }

        /**
         * Records the key before storing it, so a key already present is recorded again too.
         */
        public Object put(Object key, Object val) {
            if (capture) {
                keyList.add(key);
            }
            return super.put(key, val);
        }
    }

    /**
     * eval() の例外
     */
    public static class EvalException extends RuntimeException {
        /**
         * Carries the application error message and the unwrapped cause from eval.
         */
        EvalException(String msg, Exception org) {
            super(msg, org);
        }
    }

    /**
     * Non-static inner class, so each instance belongs to the manager that threw it from setup or
     * setupResource.
     */
    public class SetupException extends RuntimeException {
        SetupException(String msg, Throwable t) {
            super(msg, t);
        }

        SetupException(String msg) {
            super(msg);
        }
    }

    /**
     * マルチスレッド対応EnvMap
     */
    public class SynchronizedEnvMap extends EnvMap {
        
        /**
         * Each override locks this map; reset and remove both take the same lock, so reset removes
         * its keys under one reentrant lock.
         */
        SynchronizedEnvMap() {
            super();
        }
        
        public synchronized int hashCode() {
            return super.hashCode();
        }

        /**
         * The returned wrapper locks on itself, not on this map, so iterating it still needs the
         * caller to synchronize on the map.
         */
        public synchronized Set entrySet() {
            return Collections.synchronizedSet(super.entrySet());
        }

        public synchronized boolean isEmpty() {
            return super.isEmpty();
        }

        public synchronized Object get(Object obj) {
            return super.get(obj);
        }

        /**
         * Same wrapper lock as entrySet: iteration is not covered by the map's lock.
         */
        public synchronized Collection values() {
            return Collections.synchronizedCollection(super.values());
        }

        public synchronized String toString() {
            return super.toString();
        }

        synchronized void reset() {
            super.reset();
        }

        public synchronized Object put(Object key, Object val) {
            return super.put(key, val);
        }

        synchronized void stopCapture() {
            super.stopCapture();
        }

        synchronized void startCapture() {
            super.startCapture();
        }

        public synchronized void putAll(Map map) {
            super.putAll(map);
        }

        public synchronized Object remove(Object obj) {
            return super.remove(obj);
        }

        /**
         * Same wrapper lock as entrySet: iteration is not covered by the map's lock.
         */
        public synchronized Set keySet() {
            return Collections.synchronizedSet(super.keySet());
        }

        public synchronized boolean containsValue(Object obj) {
            return super.containsValue(obj);
        }

        public synchronized boolean containsKey(Object obj) {
            return super.containsKey(obj);
        }

        public synchronized void clear() {
            super.clear();
        }

        public synchronized boolean equals(Object obj) {
            return super.equals(obj);
        }

        public synchronized int size() {
            return super.size();
        }
        
    }
}
