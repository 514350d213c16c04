package ncr.realgate.platform;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * アプリケーション・コンテキスト.
 */
public class BatchContext implements AppContext {
	private	int debug;			// デバッグレベル

	private	Connection	conn;		// データベースコネクション

	private	TransactionBase tx;		// 現在処理するトランザクション

	private	Trace			trace;
	private	Snap			snap;
	protected	IoWriter	ioWriter;

	private	Trace.Printer	printer;

	private	ArrayList		txArray = new ArrayList();

	private	StoreInfo		storeInfo;
	private	SystemInfo		systemInfo;

/*
 * Constructor
 */
	public BatchContext() {
		// The default debug level is 5, and snaps go to the temporary directory with a fixed name.
		this(5);
	}

	/**
	 * コンストラクタ.<br>
	 *<br>
	 * @param	debug	デバッグレベル
	 */
	public BatchContext(final int debug) {
		this(debug, new Snap(System.getProperty("java.io.tmpdir"), "TestCon"));
	}
	
	/**
	 * コンストラクタ.<br>
	 *<br>
	 * @param	debug	デバッグレベル
	 * @param	snap	スナップクラス
	 */
	public BatchContext(final int debug, final Snap snap) {
		this(debug, snap, new Trace(System.out), null);
	}
	
	/**
	 * コンストラクタ.<br>
	 *<br>
	 * @param	debug	デバッグレベル
	 * @param	snap	スナップクラス
	 * @param	trace	トレースクラス
	 * @param	ioWriter	IOWライタ
	 */
	public BatchContext(final int debug, final Snap snap, final Trace trace, final IoWriter ioWriter) {
		// Snap and trace are required, but ioWriter may be null. When it is null, the writeIoW
		// methods print to standard output.
		if(snap == null)
			throw new NullPointerException("Snap File is Null");
		if(trace == null)
			throw new NullPointerException("Trace File is Null");
		this.trace = trace;
		this.printer = trace.createPrinter("BatchContext");
		this.debug = debug;
		this.snap = snap;
		this.ioWriter = ioWriter;
	}

	public Snap getSnap() {
		return snap;
	}

	public IoWriter getIoWriter() {
		return ioWriter;
	}
	
	/**
	 * 使用したリソースをクローズする.
	 */
	public void close() {
		// Each resource is set to null after it is closed, so calling close again does nothing.
		// ioWriter is not closed here.
		if(conn != null) {
			try { conn.close(); } catch(SQLException e) {;}
			conn = null;
		}
		if(trace != null) {
			trace.close();
			trace = null;
		}
		if(snap != null) {
			snap.close();
			snap = null;
		}
	}
	
	/*
	 * 店舗情報のセット.
	 * @param newInfo 新しい店舗情報
	 */
	public void setStoreInfo(final StoreInfo newInfo) {
		storeInfo = newInfo;
	}
	
	/**
	 * 店舗情報の取得.
	 * @return 店舗情報
	 */
	public StoreInfo getStoreInfo() {
		return storeInfo;
	}
	
	/**
	 * システム情報のセット.
	 * @param newInfo システム情報
	 */
	public void setSystemInfo(final SystemInfo newInfo) {
		systemInfo = newInfo;
	}
	
	/**
	 * システム情報の取得.
	 * @return システム情報
	 */
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	/**
	 * トランザクションを設定する.<br>
	 * @param tx set transaction
	 */
	public void setTransaction(final TransactionBase tx) {
		// A null transaction is rejected only when assertions are enabled.
		assert(tx != null);
		this.tx = tx;
	}

	public TransactionBase getTransaction() {
		assert(tx != null);
		return tx;
	}
	
	/**
	 * 別途生成されるトランザクションを取得する.
	 */
	public TransactionBase getTransaction(final int offset) {
		// Offset 0 is the delivered transaction, and offset n maps to txArray index n - 1. For
		// example, offset 2 reads index 1. Negative offsets below -1 are not guarded here.
		if(offset == 0)
			return tx;
		else {
			int index = offset - 1;
			if(txArray.size() > index)
				return (TransactionBase)txArray.get(index);
			else
				throw new IndexOutOfBoundsException("getTransaction " + index + "/" + txArray.size());
		}
	}

	/**
	 * 別途生成されるトランザクションの数.
	 */
	public int getTransactionCount() {
		// The count includes the delivered transaction, so it is at least 1 even when the list is
		// empty.
		return (1 + txArray.size());
	}

	/** 
	 * トランザクションの入れ替え.<br>
	 * @param oldtx oldRetailTx
	 * @param newtx newRetailTx
	 */
	public void replaceTransaction(final TransactionBase oldtx, final TransactionBase newtx) {
		assert(oldtx != null && newtx != null);

		// Matching uses reference identity, not equals. The delivered transaction is checked
		// before the list.
		if(tx == oldtx) {
			tx = newtx;
		} else {
			for(int i = 0; i < txArray.size(); i++) {
				if(txArray.get(i) == oldtx) {
					txArray.set(i, newtx);
					return;
				}
			}
			// Reached only when oldtx is neither the delivered transaction nor in the list.
			throw new IllegalArgumentException("oldtx is not found");
		}
	}

	/**
	 * トランザクションの追加.
	 * @param tx add transaction
	 */
	public void addTransaction(final TransactionBase tx) {
		assert(tx != null);
		txArray.add(tx);
	}
	
	/**
	 * システムプロパティの取得.
	 * @param name プロパティ名
	 * @return プロパティ値
	 */
	public Object lookup(CharSequence name) {
		assert(name != null);
		
		// Lookup reads JVM system properties only. An unset name returns null.
		return System.getProperty(name.toString());
	}

/*
 * Debug Level.
 */
	public void setDebugLevel(final int debug) {
		// The trace is updated only when the level actually changes.
		if (this.debug != debug) {
			if(trace != null)
				trace.setDebugLevel(debug);
			this.debug = debug;
		}
	}

	public int getDebugLevel() {
		return debug;
	}

	public boolean isDebugging() {
		// Any nonzero level, negative ones included, counts as debugging.
		return debug != 0;
	}

	/**
	 * データベース・コネクションを設定する.<br>
	 * @param conn set database connection
	 */
	public void setConnection(final Connection conn) {
		this.conn = conn;
	}

	/**
	 * データベース・コネクションを取得する.<br>
	 * @return connection
	 */
	public Connection getConnection() {
		assert(conn != null);
		return conn;
	}

	public void writeIoW(final char ioType, final String module, final String code, final CharSequence msg) {
		if(ioWriter == null)
			System.out.println("writeIoW:" + module + ":" + code + ":" + msg);
		else
			ioWriter.write(ioType, module, code, msg);
	}

	public void writeIoW(final char ioType, final String module, final String code, final String[] msg) {
		if(ioWriter == null) {
			for(int i = 0; i < msg.length; i++)
				System.out.println("writeIoW:" + module + ":" + code + ":" + msg[i]);
		} else
			ioWriter.write(ioType, module, code, msg);
	}

	public void writeIoW(final char ioType, final String module, final String code, final CharSequence msg, final Snap.SnapInfo[] snaps) {
		if(ioWriter == null) {
			System.out.println("writeIoW:" + module + ":" + code + ":" + msg);
			// In the fallback path, snaps must not be null because its length is read directly.
			for(int i = 0; i < snaps.length; i++)
				System.out.println("Snap=" + snaps[i].getPathName() + "," + snaps[i].getComment() + ",offset=" + snaps[i].getOffset());
		} else
			ioWriter.write(ioType, module, code, msg, snaps);
	}

	public void writeIoW(final char ioType, final String module, final String code, final String[] msg, final Snap.SnapInfo[] snaps) {
		if(ioWriter == null) {
			for(int i = 0; i < msg.length; i++)
				System.out.println("writeIoW:" + module + ":" + code + ":" + msg[i]);
			for(int i = 0; i < snaps.length; i++)
				System.out.println("Snap=" + snaps[i].getPathName() + "," + snaps[i].getComment() + ",offset=" + snaps[i].getOffset());
		} else
			ioWriter.write(ioType, module, code, msg, snaps);
	}

	/**
	 * write snap file.
	 * @param comment	コメント
	 * @param msg		メッセージ
	 * @param tx		トランザクション
	 */
	public Snap.SnapInfo writeSnap(final String comment, final CharSequence msg, final TransactionBase tx) {
		String txstr = tx.getText();
		if(msg != null) {
			// The extra 8 characters are spare capacity. The snap content is the message followed
			// by the transaction text.
			StringBuffer bf = new StringBuffer(msg.length() + txstr.length() + 8);
			bf.append(msg).append(txstr);
			return snap.write(comment, bf);
		} else
			return snap.write(comment, txstr);
	}

	/**
	 * write snap file.
	 * @param comment コメント
	 * @param data データ
	 */
	public Snap.SnapInfo writeSnap(final String comment, final CharSequence data) {
		return snap.write(comment, data);
	}

	/**
	 * write snap file.
	 * @param comment	コメント
	 * @param e			エクセプション
	 */
	public Snap.SnapInfo writeSnap(final String comment, final Throwable e) {
		return snap.write(comment, e);
	}

	public Snap.SnapInfo writeSnap(final String comment, final CharSequence msg, final byte[] data, final int offset, final int length) {
		if(msg == null)
			return snap.write(comment, data, offset, length);
		else {
			// The message is encoded with the platform default charset and written before the data
			// bytes.
			byte[] bts = msg.toString().getBytes(); 
			ByteArrayOutputStream ba = new ByteArrayOutputStream(bts.length + length);
			ba.write(bts, 0, bts.length);
			ba.write(data, offset, length);
			bts = ba.toByteArray();
			return snap.write(comment, bts, 0);
		}
	}

	/**
	 * トレースプリンター取得.
	 * @param name トレース名
	 * @return	プリンター
	 */
	public Trace.Printer createPrinter(final String name) {
		return trace.createPrinter(name);
	}

	/**
	 * トレースプリンター取得.
	 * @param name クラス名
	 * @return	プリンター
	 */
	public Trace.Printer createPrinter(final Class name) {
		return trace.createPrinter(name);
	}

	/**
	 * write trace file.
	 * @param subject 件名
	 * @param message メッセージ
	 */
	public void writeTrace(final String subject, final CharSequence message) {
		// At debug level 0, all writeTrace calls return without writing.
		if(debug == 0)
			return;
		printer.setTimestampMode(true).println(subject, message);
	}

	/**
	 * write trace file.
	 * @param subject 件名
	 * @param message	メッセージ
	 * @param tx	トランザクション
	 */
	public void writeTrace(final String subject, final CharSequence message, final TransactionBase tx) {
		if(debug == 0)
			return;
		printer.setTimestampMode(true).println(subject, message);
		// The transaction is printed without a timestamp so that it follows the timestamped
		// message line.
		printer.setTimestampMode(false).println(subject, tx);
	}

	/**
	 * write trace file.
	 * @param subject	件名
	 * @param message	メッセージ
	 * @param buffer	データバイト配列
	 * @param offset	バッファーのオフセットアドレス
	 * @param length	バッファーの長さ
	 */
	public void writeTrace(final String subject, final CharSequence message, final byte[] buffer, final int offset, final int length) {
		if(debug == 0)
			return;
		printer.setTimestampMode(true).println(subject, message);
		printer.setTimestampMode(false).println(subject, buffer, offset, length);
	}
}
