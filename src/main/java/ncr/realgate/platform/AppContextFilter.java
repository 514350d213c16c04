package ncr.realgate.platform;

import java.sql.Connection;

import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * AppContextFilter.<br>
 * すべての呼び出しを親コンテキストへ委譲する.
 */
public class AppContextFilter implements AppContext {

	/**
	 * Every method forwards to this parent unchanged. Subclasses override selected methods to
	 * change only that behaviour.
	 */
	AppContext cx;	// 親Context
	/**
	 * 実態のあるコンテキストと合成する
	 * @param parent 親コンテキスト
	 */
	public AppContextFilter(final AppContext parent) {
		// The parent is not checked for null. A null parent makes the first forwarded call throw
		// NullPointerException.
		this.cx = parent;
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#lookup(java.lang.CharSequence)
	 */
	public Object lookup(CharSequence name) {
		return cx.lookup(name);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getStoreInfo()
	 */
	public StoreInfo getStoreInfo() {
		return cx.getStoreInfo();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getSystemInfo()
	 */
	public SystemInfo getSystemInfo() {
		return cx.getSystemInfo();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getTransaction()
	 */
	public TransactionBase getTransaction() {
		return cx.getTransaction();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getTransaction(int)
	 */
	public TransactionBase getTransaction(int offset) {
		// Offset rules, including offset 0 meaning the delivered transaction, are decided by the
		// parent.
		return cx.getTransaction(offset);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getTransactionCount()
	 */
	public int getTransactionCount() {
		return cx.getTransactionCount();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#replaceTransaction(ncr.realgate.platform.TransactionBase, ncr.realgate.platform.TransactionBase)
	 */
	public void replaceTransaction(TransactionBase oldTx, TransactionBase newTx) {
		// The parent decides how oldTx is matched and what happens when it is not found.
		cx.replaceTransaction(oldTx, newTx);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#addTransaction(ncr.realgate.platform.TransactionBase)
	 */
	public void addTransaction(TransactionBase generatedTx) {
		// Added transactions go into the parent's list, so they count toward the parent's
		// getTransactionCount.
		cx.addTransaction(generatedTx);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getDebugLevel()
	 */
	public int getDebugLevel() {
		return cx.getDebugLevel();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#isDebugging()
	 */
	public boolean isDebugging() {
		return cx.isDebugging();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#getConnection()
	 */
	public Connection getConnection() {
		// Connection ownership stays with the parent. This filter never opens or closes it.
		return cx.getConnection();
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeIoW(char, java.lang.String, java.lang.String, java.lang.CharSequence)
	 */
	public void writeIoW(char ioType, String module, String code, CharSequence msg) {
		// The four writeIoW overloads forward to their matching overloads, so null or fallback
		// handling is the parent's.
		cx.writeIoW(ioType, module, code, msg);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeIoW(char, java.lang.String, java.lang.String, java.lang.CharSequence, SnapInfo[])
	 */
	public void writeIoW(char ioType, String module, String code, CharSequence msg, Snap.SnapInfo[] snap) {
		cx.writeIoW(ioType, module, code, msg, snap);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeIoW(char, java.lang.String, java.lang.String, java.lang.String[])
	 */
	public void writeIoW(char ioType, String module, String code, String[] msg) {
		cx.writeIoW(ioType, module, code, msg);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeIoW(char, java.lang.String, java.lang.String, java.lang.String[], SnapInfo[])
	 */
	public void writeIoW(char ioType, String module, String code, String[] msg, Snap.SnapInfo[] snap) {
		cx.writeIoW(ioType, module, code, msg, snap);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeSnap(java.lang.String, java.lang.CharSequence, ncr.realgate.platform.TransactionBase)
	 */
	public Snap.SnapInfo writeSnap(String module, CharSequence msg, TransactionBase tx) {
		// Snap output goes to the parent, and the returned SnapInfo comes from the parent as it
		// is.
		return cx.writeSnap(module, msg, tx);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeSnap(java.lang.String, java.lang.CharSequence)
	 */
	public Snap.SnapInfo writeSnap(String module, CharSequence msg) {
		return cx.writeSnap(module, msg);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeSnap(java.lang.String, java.lang.CharSequence, byte[], int, int)
	 */
	public Snap.SnapInfo writeSnap(
		String module,
		CharSequence msg,
		byte[] buff,
		int offset,
		int size) 
	{
		return cx.writeSnap(module, msg, buff, offset, size);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeSnap(java.lang.String, java.lang.Throwable)
	 */
	public Snap.SnapInfo writeSnap(String module, Throwable exception) {
		return cx.writeSnap(module, exception);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#createPrinter(java.lang.String)
	 */
	public Trace.Printer createPrinter(String module) {
		// Printers are created by the parent's trace, so debug level settings follow the parent.
		return cx.createPrinter(module);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#createPrinter(java.lang.Class)
	 */
	public Trace.Printer createPrinter(Class cls) {
		return cx.createPrinter(cls);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeTrace(java.lang.String, java.lang.CharSequence)
	 */
	public void writeTrace(String module, CharSequence mesg) {
		cx.writeTrace(module, mesg);
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeTrace(java.lang.String, java.lang.CharSequence, ncr.realgate.platform.TransactionBase)
	 */
	public void writeTrace(String module, CharSequence msg, TransactionBase tx) {
		cx.writeTrace(module, msg, tx);

	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.AppContext#writeTrace(java.lang.String, java.lang.CharSequence, byte[], int, int)
	 */
	public void writeTrace(String module, CharSequence msg, byte[] buff, int offset, int length) {
		cx.writeTrace(module, msg, buff, offset, length);
	}
}
