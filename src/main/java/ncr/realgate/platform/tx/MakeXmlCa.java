/*
 * Base application that builds a reply from the received bytes. initialize reads the message and
 * NSP header lengths from lookup keys, falling back to 22 and 44 when the lookup or parse fails.
 * execute creates a response, sets its element name, and fills its data either from getItem when
 * the transaction succeeded or from makeTimeoutMessage. getItem uses the VLI at the start of the
 * data to choose which bytes to return as a hex string. Subclasses change the result by overriding
 * getItem, getElementName and makeTimeoutMessage.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.CaAppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.HexDump;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

/**
 * <B>説明</B>
 * 返信電文の構築用アプリケーションのスーパークラス。
 * 業務COM受信電文を元に、（XMLで分解する前の段階の）拡張型電文文字列を
 * 取得して、返信データに設定する。
 */
public class MakeXmlCa implements RetailApplication {

	private final int MSG_HDR_LENGTH = 22; // メッセージヘッダ長
	private final int NSP_HDR_LENGTH = 44; // NSPヘッダ長

	private int msghdrlen;
	private int nsphdrlen;

	/**
	 * <B>処理内容</B>
	 * ヘッダ長を環境変数から取得する。取得できない場合は既定値を使う。
	 */
	public void initialize(AppContext env) throws DbException {

		// メッセージヘッダ部長さ　環境変数から取得
		try {
			// Any failure, including a missing key or non-numeric text, falls into the catch and
			// the default is used.
			msghdrlen = Integer.parseInt(env.lookup("MakeRsf/MsgHdrLen").toString());
		} catch (Exception e) {
			msghdrlen = MSG_HDR_LENGTH;
		}

		// NSPヘッダ部長さ　環境変数から取得
		try {
			nsphdrlen = Integer.parseInt(env.lookup("MakeRsf/NspHdrLen").toString());
		} catch (Exception e) {
			nsphdrlen = NSP_HDR_LENGTH;
		}
	}

	/**
	 * <B>処理内容</B>
	 * レスポンスを作成し、成功時は受信データ、失敗時はタイムアウト用の
	 * データを設定する。
	 */
	public boolean execute(AppContext env, TransactionBase tx)
		throws DbException, TxException {

		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("execute");

		// The response is set up before the success check, so a failed transaction still gets a
		// response holding the timeout data.
		ResponseBaseImpl rsp = (ResponseBaseImpl) ((CaAppContext) env).createResponse();

		rsp.initNew();
		rsp.initAttributes(tx);
		rsp.setElementName(getElementName());

		if (((ByteArrayTx) tx).isSuccess()) {
			rsp.setData(getItem(env, tx));
		} else {
			// 失敗時はタイムアウト用のレスポンスデータを設定
			rsp.setData(makeTimeoutMessage());
		}

		if (env.isDebugging()) {
			dbg.println(rsp.getText());
		}

		return dbg.methodExit(true);
	}

	/**
	 * <B>処理内容</B>
	 * 受信データの先頭のVLIを元にヘッダ部分を除いた拡張型データを取り出し、
	 * 文字列として返す。
	 */
	protected String getItem(AppContext env, TransactionBase tx)
		throws TxException {

		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("getItem");

		// 変数の定義
		ByteArrayTx btx;
		try {
			btx = (ByteArrayTx) tx;
		} catch (ClassCastException ex) {
			throw new TxException("入力TXがByteArrayTxでない");
		}
		byte[] bdat = btx.getData();

		// VLI部の取得
		int vli = Nibble.toIntFromBS(bdat, 0);
		int hlen = getMsghdrLength();

		if (env.isDebugging()) {
			dbg.println(HexDump.dump(bdat, "返送データ"));
			dbg.println("vli = " + vli);
		}

		// VLIとデータ長の関係に応じて取り出す範囲を決める
		if (vli == bdat.length) {

			if (hlen < vli) {
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				ba.write(bdat, hlen, bdat.length - hlen);
				dbg.methodExit();
				
				return Nibble.toString(ba.toByteArray());
			}
			dbg.methodExit();
			return Nibble.toString(bdat);

		} else if (vli < bdat.length) {

			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			ba.write(bdat, vli, bdat.length - vli);
			dbg.methodExit();

			return Nibble.toString(ba.toByteArray());

		} else {
			throw new TxException("VLI異常：VLI長がデータ長よりも長い");
		}
	}

	/*
	 * メッセージヘッダ長を返す
	 */
	public int getMsghdrLength() {
		return msghdrlen;
	}

	/*
	 * NSPヘッダ長を返す
	 */
	public int getNsphdrLength() {
		return nsphdrlen;
	}

	/**
	 * 要素名を取得する
	 */
	public String getElementName() {
		return "Item";
	}

	/**
	 * <B>処理内容</B>
	 * タイムアウト時のデフォルトのレスポンスデータを返す。
	 * これと違う場合は、オーバーライドすればいい。
	 */
	 public String makeTimeoutMessage() {
		// This is a hex string like the one getItem returns, so it takes the same slot in the
		// response.
		return "000A6000060600000029";
	 }
}
