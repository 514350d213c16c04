/*
 * Holds the per-context state for a worker, including resource lookup, store and system info, the
 * current and added transactions, the JDBC connection, SPM timing, and the IoWriter, Snap and
 * Trace outputs, and offers logging, snap and trace helpers over them. Two public constructors
 * choose the connection source, either a PooledConnection (with this object registered as its
 * event listener and Oracle statement caching enabled) or a DataSource, and both delegate to a
 * private constructor that sets the shared fields. prepareConnection must run before getConnection
 * returns a live connection, and closeConnection commits or rolls back and drops it. destroy
 * releases the pooled connection, the trace and the snap. Pool error events are forwarded to
 * registered ConnectionErrorEventListeners, and the newInstance methods, overridden in
 * CaAppContextImpl and CaSafeAppContext, build further contexts of the receiver's type.
 */
package ncr.realgate.platform.context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.PerformanceMeasurable;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OraclePooledConnection;

/**
 * デーモンごとに1つあるアプリケーション情報を保持する.
 *
 * ログ出力や、トレース出力のためのメソッドを提供
 * する.また、DBへの接続情報をも保持する.<br>
 */
public class ApplicationContextImpl implements AppContext,
        ConnectionEventListener,
        PerformanceMeasurable
{
    /** オラクルのキャッシュ・サイズの既定値。 */
    private static final int DEF_CACHESIZE = 300;

    /** クラス名 */
    private static final String myName = "APPCNTXT";

    /** トレースファイル名整形用のフォーマッター */
    private final MessageFormat traceFormat = new MessageFormat("#{0,number,integer}-{1,time,HHmmss}");

    /**
     * Exactly one of these two is set by the public constructors, and prepareConnection prefers
     * pooledConnection when both are non-null.
     */
    private PooledConnection pooledConnection = null;
    private DataSource dataSource = null;

    /** Connection */
    private Connection connection;

    /** リソース取得オブジェクト */
    private ResourceLookup resourceLookup;

    /** 店舗情報 */
    private StoreInfo storeInfo;

    /** システム情報 */
    private SystemInfo systemInfo;

    /** デフォルトのTransactionオブジェクト */
    private TransactionBase originalTx;

    /** 内部ｽﾄﾚｰｼﾞ */
    protected IoWriter ioWriter;

    /** snapストレージ */
    private Snap snap;

    /** trace */
    private Trace trace;

    /** print */
    private Trace.Printer printer;

    /** DebugLevel for trace */
    private int debugLevel = 0;

    /** AppContextのID(GenTransactionのID) */
    private Integer myID;

    /** 現在のトランザクション */
    private TransactionBase txBase;

    /** 追加されたトランザクションを保持する配列 */
    private ArrayList txArray;

    /**
     * Accumulates execution statistics fed by stopSpm; it is created in every constructor, so the
     * asserts on it hold.
     */
    protected SpmItem spmItem;

    /**
     * Millisecond timestamp taken by startSpm and handed to spmItem by stopSpm; it is zero or
     * stale unless startSpm ran first.
     */
    private long startTime;

	/**
	 * A HashSet, so adding the same listener twice registers it once, and notification order is
	 * unspecified.
	 */
	private Set listeners = new HashSet();

    /**
     * Receives pool connection errors together with the context that observed them, so one
     * listener can serve many contexts.
     */
    public interface ConnectionErrorEventListener {
		void connectionErrorOccurred(ApplicationContextImpl app,ConnectionEvent e);
	}

    /**
     * コンストラクタ
     */
	public ApplicationContextImpl (int seq, PooledConnection pc
			, TransactionBase tx, IoWriter iow, Snap snap
			, SystemInfo sinfo, ResourceLookup lkup)
	{
		// The shared fields must be set first, because the pool setup below uses lkup and
		// registers this fully built object as a listener.
		this(seq,tx, iow, snap, sinfo, lkup );
		int cacheSize = DEF_CACHESIZE;
		// A non-numeric "jdbc/cacheSize" value makes Integer.parseInt throw NumberFormatException
		// and aborts construction.
		String sz = (String) lkup.lookup("jdbc/cacheSize");
		if (sz != null) {
			cacheSize = Integer.parseInt(sz);
		}
		pooledConnection = pc;
		// Registration routes the pool's error events into connectionErrorOccurred, which fans
		// them out to the listeners.
		pc.addConnectionEventListener(this);
		if (pc instanceof OraclePooledConnection) {
			// The cache size is only ever raised. For example, a pool already at 500 stays at 500
			// with the default of 300, while one at 100 is raised to 300. A SQLException here is
			// swallowed and construction continues.
			try {
				OraclePooledConnection pcon = (OraclePooledConnection)pc;
				pcon.setImplicitCachingEnabled(true);
				if (pcon.getStatementCacheSize() < cacheSize) {
					pcon.setStatementCacheSize(cacheSize);
				}
			} catch (SQLException ex) {
			}
		}
	}
    /**
     * コンストラクタ
     */
	public ApplicationContextImpl (int seq, DataSource ds
			, TransactionBase tx, IoWriter iow, Snap snap
			, SystemInfo sinfo, ResourceLookup lkup)
	{
		this(seq,tx, iow, snap, sinfo, lkup );
		dataSource = ds;
	}
    /**
     * コンストラクタ
     */
    private ApplicationContextImpl(int seq, TransactionBase tx, IoWriter iow, Snap snap,
			SystemInfo sinfo, ResourceLookup lkup ) {
        // Boxed so it can be passed straight to traceFormat as the integer argument in initTrace.
        myID = new Integer(seq);
        txBase = tx;
        originalTx = tx;
        ioWriter = iow;
        resourceLookup = lkup;
        systemInfo = sinfo;
        this.snap = snap;
        trace = new Trace();
        printer = trace.createPrinter(getClass());
        spmItem = new SpmItem();
    }
    /**
     * クローズ
     */
    public void destroy() {
    	// The listener is removed before closing, so no pool events reach this context after it is
    	// destroyed.
    	if (pooledConnection != null) {
    		pooledConnection.removeConnectionEventListener(this);
    		try {
    			pooledConnection.close();
    		} catch (SQLException ex) {
				// A close failure is only logged and not rethrown, so trace and snap below are
				// still closed.
				ioWriter.write(' ', "AppCxtIm", "AJ", "destory",
					new Snap.SnapInfo[] {
						snap.write("exception", ex)
					});
    		}
    	}
		trace.close();
		snap.close();
    }

    /**
     * Only spmItem is set here. The connection source, trace, printer, ioWriter and snap stay
     * null, so the output helpers that use trace, printer or snap without a null check cannot be
     * used on such an instance.
     */
    public ApplicationContextImpl () {
    	spmItem = new SpmItem();
    }
    /**
     * コピー
     */
	public ApplicationContextImpl newInstance(int seq, PooledConnection pc, TransactionBase tx, IoWriter iow, Snap snap,
			SystemInfo sinfo, ResourceLookup lkup)
	{
		// Builds a new, independent context from the receiver; subclasses override this so that
		// the created object has their own type.
		return new ApplicationContextImpl(seq, pc, tx, iow, snap, sinfo, lkup);
	}
    /**
     * コピー
     */
	public ApplicationContextImpl newInstance(int seq, DataSource ds, TransactionBase tx, IoWriter iow, Snap snap,
			SystemInfo sinfo, ResourceLookup lkup)
	{
		return new ApplicationContextImpl(seq, ds, tx, iow, snap, sinfo, lkup);
	}
    /**
     * リソースを取得します。
     * @param name
     * @return Object
     */
    public Object lookup(CharSequence name)
    {
        // Delegates to the ResourceLookup given at construction, so the result is null or whatever
        // that lookup returns for the name.
        return resourceLookup.lookup(name);
    }

    /**
	 * Connectionを作成して、取得します。
     * <br>
     * 本メソッドよりIoWriterに関わる例外が発生した場合には本クラスの
     * ioWriterにより例外出力処理（ログ出力処理）を行います。
     * @throws SQLException
     */
    public void prepareConnection() throws SQLException
    {

    	try {
	    	// The pooled connection takes priority, and the DataSource is used only when no pool
	    	// was supplied.
	    	if (pooledConnection != null) {
	    		connection = pooledConnection.getConnection();
	    	} else if (dataSource != null) {
	    		connection = dataSource.getConnection();
	    	}
			if (connection instanceof OraclePooledConnection) {
				OracleConnection con = (OracleConnection)connection;
				con.setImplicitCachingEnabled(true);
			}
		    // 自動コミットしない。
		    connection.setAutoCommit(false);

    	} catch (SQLException ex) {
    		// Clearing the field on failure makes a later closeConnection return at once instead
    		// of touching a broken connection.
    		connection = null;
    		ioWriter.write(' ', "AppCxtIm", "AI",
                               new StringBuffer().append("get:").append(ex.getMessage()).toString(),
                               new Snap.SnapInfo[] {
        					snap.write("exception", ex)
        				});
        	// The caller still sees the original SQLException after it has been logged with a snap
        	// of the exception.
        	throw ex;
    	}
    }

	/**
	 * Ignores app and always reports the resource as available.
	 */
	public boolean checkResource(String app) {
		return true;
	}
    /**
     * Connectionをクローズします。
     * 本メソッドよりIoWriterに関わる例外が発生した場合には本クラスの
     * ioWriterにより例外出力処理（ログ出力処理）を行います。
     * @param commitable
     *            commit可能ならtrue
     */
    public void closeConnection(boolean commitable) {
    	// A missing connection is a no-op, which covers a failed or skipped prepareConnection.
    	if (connection == null) {
    		return;
    	}
        try {
          // Auto-commit was turned off in prepareConnection, so this choice decides whether the
          // unit of work persists.
          if (commitable) {
            connection.commit();
          } else {
            connection.rollback();
          }
          connection.close();
          connection = null;
        } catch (Exception ex) {
        	ioWriter.write(' ', "AppCxtIm", "AI",
                               new StringBuffer().append("close:").append(ex.getMessage()).toString(),
                               new Snap.SnapInfo[] {
        					snap.write("exception", ex)
        				});
    		// After a failed commit or rollback, a second close is attempted and its own errors
    		// are discarded.
    		if (connection != null) {
    			try {
    		       connection.close();
    		       connection = null;
    			} catch (Exception ex2)
    			{
    			}
    		}
        }
        // The field ends up null on every path, so a later prepareConnection always obtains a
        // fresh connection.
        connection = null;
    }

    /**
     * SPM Item に測定の開始を通知する。
     */
    public void startSpm()
    {
        assert spmItem != null;
        // The asserts are checked only when assertions are enabled, and startSpm itself only
        // records the time; spmItem sees nothing until stopSpm.
        startTime = System.currentTimeMillis();
    }

    /**
     * SPM Item に測定の完了を通知する。
     * @param success 測定の成否
     */
    public void stopSpm(boolean success)
    {
        assert spmItem != null;
        // The start time and outcome are passed to spmItem, which derives the measurement from
        // them.
        spmItem.updateExecution(startTime, success);
    }

    /**
     * SPM Item をリセットする。
     */
    public void resetSpm()
    {
        assert spmItem != null;
        // Clears the accumulated statistics but leaves startTime as it is.
        spmItem.clear();
    }

    /**
     * SPM Item を取得する。
     * @return SPM Item
     */
    public SpmItem getSpmItem()
    {
        assert spmItem != null;
        return spmItem;
    }

    /**
     * 新しいトランザクションを使う。
     * @param newTransaction トランザクション
     * @exception TxException
     */
    public void startNewTransaction(InputStream newTransaction) throws TxException {
        // Any failure while loading the stream or setting up the transaction becomes a TxException
        // "Parse error", and txBase and the added transactions stay unchanged in that case.
        try {
           originalTx.setStream(newTransaction);
           originalTx.setup(this);
        } catch (Exception e) {
			throw new TxException("Parse error", e);
        }
        // On success the current transaction reverts to the original and the added ones are
        // dropped, so getTransactionCount returns 1 again.
        txBase = originalTx;
        if (txArray != null) {
            txArray.clear ();
        }
    }

    /**
     * トレースの初期化をします。
     * @param path
     *            作成するディレクトリ名
     * @param name
     *            作成するファイル名
     */
    public void initTrace(CharSequence path, CharSequence name)
    {
        // The trace path is built as directory, separator, name, then "#<id>-<HHmmss>". For
        // example, path "/tmp", name "gt", id 3 at 14:25:30 gives "/tmp/gt#3-142530".
        StringBuffer sb = new StringBuffer(path.toString());
        // A path of length 0 or 1 always gets a separator appended, whatever its last character.
        if (path.length() <= 1 || path.charAt(path.length() - 1) != File.separatorChar) {
            sb.append(File.separatorChar);
        }
        sb.append(name.toString());
        // The format appends into sb directly, so the id and time suffix follow the name.
        traceFormat.format(new Object[] {myID, new Date()}, sb, null);
        trace.initNew(sb, debugLevel);
    }

    /**
     * トレースをクローズします.
     */
    public void closeTrace()
    {
        if (trace != null) {
            trace.close();
        }
    }

    /**
     * debugLevelの設定をします。
     * 0..9の10段階
     * 0 の時は、トレース出力なし
     * @param newLevel debugレベル
     */
    public void setDebugLevel(int newLevel)
    {
        // Levels above 9 are clamped to 9, while negative values are stored unchanged and count as
        // debugging because they are nonzero.
        if (newLevel > 9) {
            newLevel = 9;
        }
        debugLevel = newLevel;
        if (trace != null) {
            trace.setDebugLevel(debugLevel);
        }
    }

    /**
     * 店舗情報を設定します.
     * @param newStoreInfo 店舗情報
     */
    public void setStoreInfo(StoreInfo newStoreInfo) {
        storeInfo = newStoreInfo;
    }
    /**
     * 店舗情報を取得します。
     * @return 店舗情報
     */
    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

	/**
	 * システムプロパティを取得します
	 * @return システムプロパティ
	 */
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

    /**
     * 現在のトランザクションを取得します。
     * @return トランザクションベース
     */
    public TransactionBase getTransaction()
    {
        return txBase;
    }

    /**
     * 内部保持トランザクションを取得します.
     * @param index インデックス
     * @return トランザクション・ベース
     * @exception IndexOutOfBoundsException
     *                インデックス確保エラー
     */
    public TransactionBase getTransaction(int index)
    {
        assert (index >= 0);

        // Index 0 is always the current transaction, and index n (n ≥ 1) maps to txArray position
        // n-1. With two added transactions, index 2 returns txArray.get(1).
        if (index == 0) {
            return txBase;
        }
        // From here index is zero-based, so the exception message reports the decremented value.
        index--;
        if (txArray != null && index < txArray.size()) {
            return (TransactionBase) txArray.get(index);
        }
        throw new IndexOutOfBoundsException
           (new StringBuffer().append("getTransaction for " ).append(index).toString());
    }
    /**
     * 内部保持トランザクションの数を取得します.
     * @return 配列の個数
     */
    public int getTransactionCount()
    {
        // Counts the current transaction plus the added ones, matching the valid range 0..count-1
        // of getTransaction(int).
        return 1 + (txArray == null ? 0 : txArray.size());
    }
	public void replaceTransaction(TransactionBase oldTx, TransactionBase newTx) {
		// Both transactions must be non-null; the message names oldTx when both are null.
		if (oldTx == null || newTx == null) {
			throw new NullPointerException((oldTx== null ? "oldTx" : "newTx") + "is null");
		}
        // Matching is by identity (==), not equals, and the current transaction is checked before
        // the added list.
        if (oldTx == txBase) {
            txBase = newTx;
            return;
        }
        if (txArray != null) {
        	// Only the first identical entry is replaced, and its sequence number is left as it
        	// was.
        	for (int i = 0; i < txArray.size(); i++) {
        		if (txArray.get(i) == oldTx) {
	            	txArray.set(i, newTx);
	            	return;
            	}
	        }
    	}
		throw new IllegalArgumentException("oldTx is not found");
	}

    /**
     * トランザクションを追加します.
     * @param tx トランザクション
     */
    public void addTransaction(TransactionBase tx)
    {
        if (txArray == null) {
            txArray = new ArrayList();
        }
        txArray.add(tx);
        // The sequence equals the list size after adding, so the first added transaction gets 1,
        // the same number getTransaction uses to return it.
        tx.setGentrSequence(txArray.size());
    }

    /**
     * デバッグ・レベルを取得します。
     * @return 現在のDebugLevelを返す。
     */
    public int getDebugLevel()
    {
        return debugLevel;
    }
    /**
     * デバッグ中かどうかチェックします。
     * デバッグ中であれば、trueを返します。
     * @return Debug中がどうか
     */
    public boolean isDebugging()
    {
        // Any nonzero level, including a negative one, counts as debugging, and the same zero test
        // gates every writeTrace overload.
        return debugLevel != 0;
    }

    // ---- DataBase Utility

    /**
     * connection を取得します
     * @return 　Connection オブジェクト
     */
    public Connection getConnection()
    {
        return connection;
    }

    // ---- IoWriter Utility

    /**
     * 動作異常ログを出力します。
     * @param msg
     *            メッセージ
     * @param level
	 *            (O/E/!)
     * @param id
     *            (AA00000-ZZ99999)
     */
    public void writeIoW(char level, String name, String id, CharSequence msg)
    {
        // Each writeIoW overload silently drops the message when no IoWriter is set, as on a
        // context built with the no-argument constructor.
        if (ioWriter != null) {
			ioWriter.write(level, name, id, msg);
        }
    }
    /**
     * 動作異常ログを出力します。
     * @param msg
     *            メッセージ
     * @param level
	 *            (O/E/!)
     * @param id
     *            (AA00000-ZZ99999)
     */
    public void writeIoW(char level, String name, String id, String[] msg)
    {
        if (ioWriter != null) {
			ioWriter.write(level, name, id, msg);
        }
    }

    /**
     *  SnapInfoを含む動作異常ログを出力します。
     * @param msg
     *            メッセージ
     * @param level
	 *            (O/E/!)
     * @param id
     *            (AA00000-ZZ99999)
     * @param snaps
     *            SnapInfoの配列
     */
    public void writeIoW(char level, String name, String id, CharSequence msg,
			Snap.SnapInfo[] snaps)
    {
        if (ioWriter != null) {
	        ioWriter.write(level, name, id, msg, snaps);
        }
    }

    /**
     *  SnapInfoを含む動作異常ログを出力します。
     * @param msg
     *            メッセージ
     * @param level
	 *            (O/E/!)
     * @param id
     *            (AA00000-ZZ99999)
     * @param snaps
     *            SnapInfoの配列
     */
    public void writeIoW(char level, String name, String id, String[] msg,
			Snap.SnapInfo[] snaps) {
        if (ioWriter != null) {
	        ioWriter.write(level, name, id, msg, snaps);
        }
    }

	// ---- Snap Utility

    /**
     * Transactionの内容をSnap出力します。
     * nameにはトランザクションコード＋"(受信),(応答)"などを付ける。
     * @param name
     *            snap名
     * @param msg
     *            トランザクションに付け加えるメッセージ
     * @param tx
     *            トランザクション
     * @return snap情報
     */
    public Snap.SnapInfo writeSnap(String name, CharSequence msg,
            TransactionBase tx)
    {
        if (name == null) {
            throw new NullPointerException("writeSnap null for name");
        }
        if (tx == null) {
            throw new NullPointerException("writeSnap null for tx");
        }
        if (snap != null) {
            String txstr = tx.getText();
			if (msg != null) {
                // The message is placed before the transaction text. For example, msg "RECV:" and
                // text "ABC" are written as "RECV:ABC"; the extra 8 in the capacity is only slack.
                StringBuffer bf = new StringBuffer(msg.length() + txstr.length() + 8);
                bf.append(msg).append(txstr);
                return snap.write(name, bf);
            } else {
                return snap.write(name, txstr);
            }
        }
        // With no snap storage, an empty SnapInfo is returned, so callers can still pass the
        // result to the log methods.
        return Snap.getEmptyInfo();
    }

    /**
     * 文字列をsnap出力します。
     * @param name
     *            snap名
     * @param msg
     *            メッセージ
     * @return snap情報
     */
    public Snap.SnapInfo writeSnap(String name, CharSequence msg)
    {
        if (snap != null) {
            return snap.write(name, msg);
        }
        return Snap.getEmptyInfo();
    }

    /**
     * 文字列ともにバイト列をsnap出力します.
     * @param name
     *            snap名
     * @param msg
     *            メッセージ
     * @param buff
     *            データ
     * @param offset
     *            buff配列の開始位置
     * @param length
     *            数
     * @return snap情報
     */
    public Snap.SnapInfo writeSnap(String name, CharSequence msg, byte[] buff, int offset, int length)
    {
        if (buff == null) {
            throw new NullPointerException("writeSnap null for buff");
        }
        // Only offset is range-checked, so an empty buffer always throws here, while length is
        // passed on unchecked.
        if (offset < 0 || offset >= buff.length) {
            throw new IndexOutOfBoundsException(
					new StringBuffer().append("writeSnap offset=").append(offset).append("/" ).append(buff.length).toString()
            	);
        }
        if (snap != null) {
            if (msg == null) {
                return snap.write(name, buff, offset, length);
            } else {
                // The message is encoded with the platform default charset and joined with the
                // slice. For example, msg "AB", offset 4 and length 3 give five bytes: 'A', 'B',
                // buff[4], buff[5] and buff[6].
                byte[] bts = msg.toString().getBytes();
                ByteArrayOutputStream ba = new ByteArrayOutputStream(bts.length + length);
                ba.write(bts, 0, bts.length);
                ba.write(buff, offset, length);
                bts = ba.toByteArray();
                return snap.write(name, bts, 0); 
            }
        }
        return Snap.getEmptyInfo();
    }

    /**
     * Throwables をsnap 出力します。
     * @param name
     *            snap名
     * @param data
     *            データ
     * @return snap情報
     */
    public Snap.SnapInfo writeSnap(String name, Throwable data)
	{
        if (data == null) {
            throw new NullPointerException("writeSnap null for data");
        }
        if (snap != null) {
            return snap.write(name, data);
        }
        return Snap.getEmptyInfo();
    }

	// ---- Trace

	/**
	 * 名前を指定してトレース出力用のPrinterを作成します。
	 * @param name
	 * @return Printer
	 */
	public Trace.Printer createPrinter(String name)
	{
		return trace.createPrinter(name);
	}

	/**
	 * クラスを指定してトレース出力用のPrinterを作成します。
	 * @param klass
	 * @return Printer
	 */
	public Trace.Printer createPrinter(Class klass)
	{
		return trace.createPrinter(klass);
	}



	// ---- For TRACE

    /**
     * デバッグレベル毎のデバッグトレース指定。
     * @param name
     *            タイトル
     * @param msg
     *            デバッグ対象のメッセージ
     */
    public void writeTrace(String name, CharSequence msg)
    {
        if (debugLevel == 0) {
            return;
        }
        // With a nonzero level, the title line is printed with a timestamp.
        printer.setTimestampMode(true).println(name, msg);
    }

    /**
     * デバッグレベル毎のデバッグトレース指定。
     * @param name
     *            タイトル
     * @param msg
     *            デバッグ対象のメッセージ
     * @param tx
     *            トランザクション
     */
    public void writeTrace(String name, CharSequence msg, TransactionBase tx)
    {
        if (debugLevel == 0) {
            return;
        }
        // The message line carries the timestamp, and the transaction dump that follows is printed
        // without one, so both read as a single entry.
        printer.setTimestampMode(true).println(name, msg);
        printer.setTimestampMode(false).println(name, tx);
    }

    /**
     * デバッグレベル毎のデバッグトレース指定。
     * @param name
     *            タイトル
     * @param msg
     *            デバッグ対象のメッセージ
     * @param buff
     *            データ
     * @param offset
     *            buff配列の開始位置
     * @param length
     *            数
     */
    public void writeTrace(String name, CharSequence msg, byte[] buff, int offset, int length)
    {
        if (debugLevel == 0) {
            return;
        }
        printer.setTimestampMode(true).println(name, msg);
        printer.setTimestampMode(false).println(name, buff, offset, length);
    }

	// ---- Get Utility
	protected Snap getSnap() { return snap; }
	protected Trace getTrace() { return trace; }
	protected IoWriter getIoWriter() { return ioWriter; }
	/* (non-Javadoc)
	 * @see javax.sql.ConnectionEventListener#connectionClosed(javax.sql.ConnectionEvent)
	 */
	public void connectionClosed(ConnectionEvent e) {
	}
	/* (non-Javadoc)
	 * @see javax.sql.ConnectionEventListener#connectionErrorOccurred(javax.sql.ConnectionEvent)
	 */
	public void connectionErrorOccurred(ConnectionEvent e) {
		// Each registered listener is called with this context and the original event, in HashSet
		// iteration order.
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ConnectionErrorEventListener el = (ConnectionErrorEventListener)i.next();
			el.connectionErrorOccurred(this,e);
		}
	}
	/**
	 * Listeners are kept until they are removed explicitly, and the same instance is held only
	 * once.
	 */
	public void addConnectionErrorEventListener(ConnectionErrorEventListener e) {
		listeners.add(e);
	}
	public void removeConnectionErrorEventListener(ConnectionErrorEventListener e) {
		listeners.remove(e);
	}
	static Class classForName(String className) {
		try {
			try {
				// A missing class becomes a NoClassDefFoundError whose cause is the original
				// ClassNotFoundException.
				return Class.forName(className);
			}
			catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable t) {
			// rethrow never returns; the throw keyword only satisfies the compiler, and the
			// Throwable propagates unchanged.
			throw rethrow(t);
		}
	}
	/**
	 * T is inferred as RuntimeException at the call site, so the unchecked cast lets any
	 * Throwable, checked ones included, be thrown without being declared.
	 */
	private static <T extends Throwable>RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
	static Class applicationContextImplClass;
}
