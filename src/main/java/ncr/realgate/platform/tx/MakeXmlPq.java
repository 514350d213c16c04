/*
 * Writes the detail records of a received reply to the POS output stream. The first 12 bytes are
 * skipped and the rest is read as 41-byte records; for each, the first 40 bytes are written,
 * followed by CRLF in place of the last byte. initialize does nothing.
 */
package ncr.realgate.platform.tx;

import java.io.IOException;
import java.io.OutputStream;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.PqAppContext;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

/**
 * <B>説明</B>
 * 業務COMからの応答電文の明細部分を、改行コードを付けてPOSに送る。
 */
public class MakeXmlPq implements RetailApplication {

	private final byte[] CRLF = {(byte)0x0d, (byte)0x0a};

	/**
	 * <B>処理内容</B>
	 * 何もしない。
	 */
	public void initialize(AppContext env) throws DbException {
		return;
	}

	/**
	 * <B>処理内容</B>
	 * 受信データの12バイト目以降を41バイト単位の明細として扱い、
	 * 各明細の先頭40バイトを書き込み、残りの1バイトの代わりに
	 * 改行コードのCRLFをのせてPOSに送る。
	 */
	public boolean execute(AppContext env, TransactionBase tx)
		throws DbException, TxException {

		// トレース出力を取得
		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("execute");

		OutputStream os = ((PqAppContext) env).getPqOutputStream();
		ByteArrayTx btx;
		try {
			btx = (ByteArrayTx) tx;
		} catch (ClassCastException ex) {
			throw new TxException("入力TXがByteArrayTxでない");
		}
		byte[] bdat = btx.getData();


		try {
			// A trailing partial record is not written; e.g. 104 bytes give records at 12 and 53,
			// and the last 10 bytes are dropped.
			for (int i = 12; i < bdat.length && bdat.length - i >= 41; i += 41) {

				os.write(bdat, i, 40);
				os.write(CRLF, 0, 2);
			}
		} catch (IOException e) {
			// A write failure is passed on as a TxException carrying only the message text.
			throw new TxException(e.getMessage());
		}

		return dbg.methodExit(true);
	}
}
