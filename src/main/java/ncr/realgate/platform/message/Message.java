package ncr.realgate.platform.message;

import java.io.OutputStream;

import ncr.realgate.platform.TransactionBase;

/**
 * MessageCliant が送信するメッセージのインターフェースです。
 */
public interface Message {
	/* MSEND_LOGONLY
	 * サーバー接続コマンドを送らない（データは投入）
	 */
	int MSEND_LOGONLY = 0;

	/* MSEND_REAL
	 * 直ちに RealGateServer へ接続（通信処理の非同期）
	 */
	int MSEND_REAL = 1;

	/* MSEND_DELAY
	 * RealGateServer へ接続待ちのフラグ（ReceiptPortal の対象外）
	 */
	int MSEND_DELAY = 2;

	/**
	 *
	 * RealGateServerがこのメッセージでの処理時にtomcat上のアプリケーションを呼び出します
	 * tomcat上アプリケーションは通知されたCGIデータに基づいて自分のロジックを実行
	 */
	int MSEND_GENTR = 3;

	/**
	 * デフォルトの MTC です。
	 */
	int MTC_GENERAL = 0xe030;

	/**
	 * メッセージの送信モードを取り出します。
	 * @return		送信モード
	 */
	int getType();

	/**
	 * 宛先ＩＤを取り出します。
	 * @return		宛先 ID, not null
	 */
	String getDestinationID();

	/**
	 * MTC を設定します。
	 * @param mtc	MTC
	 */
	void setMtc(int mtc);
	/**
	 * MTC を取り出します。
	 * @return		MTC
	 */
	int getMtc();

	/**
	 * ホスト識別子を設定します。
	 * @param hostid ホスト識別子 not null or empty
	 */
	void setHostID(String hostid);

	/**
	 * ホスト識別子を取り出します。
	 * @return ホスト識別子 not null or empty
	 */
	String getHostID();

	/**
	 * 装置タイプを設定します。
	 * 0x1000末満はモニターデバイス、0x1000以上はリテールデバイスです。
	 *
	 * @param devtype 0から0x2fff の値
	 */
	void setDeviceType(int devtype);

	/**
	 * 装置タイプを取り出します。
	 * @return 装置タイプを取り出します。
	 */
	int getDeviceType();

	/**
	 * 端末 ID（装置番号）を設定します。
	 * @param mlcno 装置番号
	 */
	void setMlcNo(int mlcno);

	/**
	 * 端末 ID（装置番号）を取り出します。
	 * @return 装置番号
	 */
	int getMlcNo();

	/**
	 * 業務データ構造のアドレスを設定します。
	 *
	 * @param apladdr	業務データ構造へのポインタ(0固定)
	 */
	void setApplicationAddress(long apladdr);

	/**
	 * 業務データ構造のアドレスを取り出します。
	 * @return	業務データ構造へのポインタ(0固定)
	 */
	long getApplicationAddress();

	/**
	 * 会社IDを設定します。
	 *
	 * @param cid	会社ID※
	 */
	void setCorporateID(long cid);

	/**
	 * 会社IDを取り出します。
	 * @return		会社ID
	 */
	long getCorporateID();

	/**
	 * テレコム定義 ID を設定します。
	 *
	 * @param ccpID	テレコム定義 ID※
	 */
	void setCcpID(String ccpID);

	/**
	 * テレコム定義 ID を取り出します。
	 * @return		テレコム定義 ID
	 */
	String getCcpID();

	/**
	 * 要求キュー ID を設定します。
	 *
	 * @param q		要求キュー ID
	 */
	void setGQ(int q);

	/**
	 * 要求キュー ID を取り出します。
	 * @return		要求キュー ID
	 */
	int getGQ();

	/**
	 * 応答キュー ID を設定します。
	 *
	 * @param q		応答キュー ID
	 */
	void setTQ(int q);

	/**
	 * 応答キュー ID を取り出します。
	 * @return		応答キュー ID
	 */
	int getTQ();

	/**
	 * トランザクション・タイプを設定します。
	 * @param t		トランザクション・タイプ
	 */
	void setTxType(int t);

	/**
	 * トランザクション・タイプを取り出します。
	 * @return		トランザクション・タイプを取り出します。
	 */
	int getTxType();

	/**
	 * ストア ID を設定します。
	 *
	 * @param id	ストア ID
	 */
	void setStoreID(int id);

	/**
	 * ストア ID を取り出します。
	 *
	 * @return		ストア ID
	 */
	int getStoreID();

	/**
	 * 端末ＩＤを設定します。
	 *
	 * @param id	端末ＩＤ
	 */
	void setTerminalID(int id);

	/**
	 * 端末ＩＤを取り出します。
	 * @return		端末ＩＤ
	 */
	int getTerminalID();

	/**
	 * トランザクション ID を設定します。
	 *
	 * @param id	トランザクション ID
	 */
	void setTransactionID(int id);

	/**
	 * トランザクション ID を取り出します。
	 * @return		トランザクション ID
	 */
	int getTransactionID();

	/**
	 * リアルのフラグを設定します。
	 *
	 * @param v		リアルならtrue
	 */
	void setReal(boolean v);

	/**
	 * リアルのフラグを取り出します。
	 * @return		リアルならtrue
	 */
	boolean isReal();

	/**
	 * 復旧処理可のフラグを設定します。
	 *
	 * @param v		復旧処理可ならtrue
	 */
	void setRecoverable(boolean v);

	/**
	 * 復旧処理可のフラグを取り出します。
	 * @return	復旧処理可ならtrue
	 */
	boolean isRecoverable();

	/**
	 * TransactionBase のフィールド値を、全て設定します。
	 * TransactionPortal にてメッセージを送信する場合、７つのフィールドが対象です。
	 *
	 * @param trx		TransactionBase
	 */
	void fromTransaction(TransactionBase trx);

   /**
    * ホストデバイスへのメッセージを組み立てるための OutputStream を取り出します。
    * setData メソッドにより、byte 配列を設定した後は、
    * この OutputStream へのアクセスはできません。
    * @return		メッセージに格納されるデータの OutputStream
    */
   OutputStream getOutputStream();

	/**
	 * メッセージに含まれるデータを設定します。
	 * setData の後は、getOutputStream メソッドを呼んではいけません。
	 * @param data メッセージに含まれるデータ not null
	 */
	void setData(byte[] data);

	/**
	 * メッセージに含まれるデータを設定します。
	 * setData の後は、getOutputStream メソッドを呼んではいけません。
	 * @param data メッセージに含まれるデータ not null
	 * @param offset データ開始位置
	 * @param length データ長
	 */
	void setData(byte[] data, int offset, int length);

	/**
	 * メッセージに含まれるデータを取り出します。
	 * @return メッセージに含まれるデータ
	 */
	byte[] getData();
}
