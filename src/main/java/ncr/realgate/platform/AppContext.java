package ncr.realgate.platform;

import java.sql.Connection;

import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * AppContext - アプリケーション・コンテキスト<BR>
 * <P>
 *   トランザクションの配信・各種ログの出力インターフェース.<br>
 *   トランザクション処理中に必要な情報を取得するためのインターフェースとして
 *   機能する.
 */
public interface AppContext {
	/**
	 * アプリケーション・パラメータの取得.
	 * @param name パラメータ名
	 * @return 取得した値
	 */
	Object lookup(CharSequence name);

	/**
	 * 店舗情報.
	 */
	StoreInfo getStoreInfo();
	
	/**
	 * システム情報
	 * @return システム情報
	 */
	SystemInfo getSystemInfo();

	/**
	 * 配信されるトランザクションを直接取得する.
	 * @return トランザクション
	 */
	TransactionBase getTransaction();

	/**
	 *  別途生成されるトランザクションを取得する.
	 *  @param offset 相対位置.オフセットが0の場合は配信されるトランザクションを返す.
	 *  @return トランザクション
	 */
	TransactionBase getTransaction(int offset);

	/**
	 * トランザクションの数を取得する.
	 */
	int getTransactionCount();

	/**
	 * トランザクションを入れ替える.<br>
	 * @param oldTx 入れ替えるトランザクション
	 * @param newTx 入れ替えたトランザクション
	 */
	void replaceTransaction(TransactionBase oldTx, TransactionBase newTx);

	/**
	 * トランザクションを追加する
	 * @param tx
	 */
	void addTransaction(TransactionBase tx);

	/**
	 * デバッグレベルの取得.
	 */
	int getDebugLevel();

	/**
	 * デバッギングの取得.
	 */
	boolean isDebugging();

	/**
	 * コネクションの取得.
	 * @return database Connection
	 */
	Connection getConnection();

	/**
	 * ioW出力.
	 * @param ioType ioW種別
	 * @param module モジュールID
	 * @param code エラーID
	 * @param msg メッセージ
	 */
	void writeIoW(char ioType, String module, String code, CharSequence msg);

	/**
	 * ioW出力.
	 * @param ioType ioW種別
	 * @param module モジュールID
	 * @param code エラーID
	 * @param msg メッセージ
	 * @param snap Snapへのリンク
	 */
	void writeIoW(char ioType, String module, String code, CharSequence msg, Snap.SnapInfo[] snap);

	/**
	 * ioW出力.
	 * @param ioType ioW種別
	 * @param module モジュールID
	 * @param code エラーID
	 * @param msg メッセージ
	 */
	void writeIoW(char ioType, String module, String code, String[] msg);

	/**
	 * ioW出力.
	 * @param ioType ioW種別
	 * @param module モジュールID
	 * @param code エラーID
	 * @param msg メッセージ
	 * @param snap Snapへのリンク
	 */
	void writeIoW(char ioType, String module, String code, String[] msg, Snap.SnapInfo[] snap);

	/**
	 * Snap 出力.
	 * @param module モジュールID
	 * @param msg メッセージ
	 * @param tx トランザクション
	 */
	Snap.SnapInfo writeSnap(String module, CharSequence msg, TransactionBase tx);
	
	/**
	 * Snap 出力.
	 * @param module モジュールID
	 * @param msg メッセージ
	 */
	Snap.SnapInfo writeSnap(String module, CharSequence msg);

	/**
	 * Snap 出力.
	 * @param module モジュールID
	 * @param msg メッセージ
	 * @param buff バイト配列
	 * @param offset	バッファのオフセット
	 * @param size バッファのサイズ
	 */
	Snap.SnapInfo writeSnap(String module, CharSequence msg, byte[] buff, int offset, int size);
	
	/**
	 * Snap 出力.
	 * @param module モジュールID
	 * @param exception 例外
	 */
	Snap.SnapInfo writeSnap(String module, Throwable exception);

	/**
	 * Trace プリンタ生成.
	 * @param module モジュールID
	 */
	Trace.Printer createPrinter(final String module);
	
	/**
	 * Trace プリンタ生成.
	 * @param cls クラス
	 */
	Trace.Printer createPrinter(final Class cls);

	/**
	 * Trace 出力.
	 * @param module モジュールID
	 * @param mesg メッセージ
	 */
	void writeTrace(String module, CharSequence mesg);
	
	/**
	 * Trace 出力.
	 * @param module モジュールID
	 * @param msg メッセージ
	 * @param tx トランザクション
	 */
	void writeTrace(String module, CharSequence msg, TransactionBase tx);
	
	/**
	 * Trace 出力.
	 * @param module モジュールID
	 * @param msg メッセージ
	 * @param buff バイト配列
	 * @param offset バッファのオフセット
	 * @param length バッファのサイズ
	 */
	void writeTrace(String module, CharSequence msg, byte[] buff, int offset, int length);
}
