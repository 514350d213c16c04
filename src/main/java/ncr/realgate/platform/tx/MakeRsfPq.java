/*
 * Builds the outgoing extended-format item for a price inquiry. execute runs the parent MakeRsfCa
 * first, then looks up the ByteArrayTx registered under the transaction's generation sequence and
 * sets its send timer. makeItem builds a hex string of two item sets, one for the operator code
 * and one for the inquiry type and arguments, and converts it to bytes at the end. Each set holds
 * a length, an IC, a zero attribute byte, and then for each field a length, an FC and the data.
 * Data strings get leading zeros so that each field holds an even number of bytes.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.PqTransactionBase;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

/**
 * <B>説明</B>
 * 価格照会POSサーバー用の拡張型送信データを構築する。
 */
public class MakeRsfPq extends MakeRsfCa {

	private final int NSP_HDR_LENGTH = 0; // NSPヘッダ長
	/**
	 * Timer value that execute applies to the transaction once the parent's processing has
	 * finished.
	 */
	private final int POSINQ_TIMER = 900;

	/**
	 * <B>処理内容</B>
	 * 親クラスの処理を実行した後、送信タイマー値を価格照会用に変更する。
	 */
	public boolean execute(AppContext env, TransactionBase tx)
		throws TxException, DbException {

		// トレース出力を取得
		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("execute");

		// The parent runs first so that the timer set below is the value left on the transaction;
		// the parent's result is what gets passed to methodExit.
		boolean ret = super.execute(env, tx);

		// タイマー値を変更。
		ByteArrayTx _tx = (ByteArrayTx) env.getTransaction(tx.getGentrSequence());
		_tx.setSendTimer(POSINQ_TIMER);

		return dbg.methodExit(ret);
	}

	/**
	 * <B>処理内容</B>
	 * オペレータコードと照会データ（照会種別・照会引数）から
	 * 拡張型のアイテムを構築し、バイト配列として返す。
	 */
	public byte[] makeItem(AppContext env, TransactionBase tx) throws Exception {

		// トレース出力を取得
		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("makeItem");

		PqTransactionBase pq = (PqTransactionBase) tx;
		String operator = "";
		String itemStr = "";

		operator = pq.getOperator().getData().toString();
		// An odd-length code gets a leading 0 to make whole bytes, and an odd byte count gets two
		// more zeros; e.g. 12345 becomes 012345 (3 bytes), then 00012345 (4 bytes).
		if (operator.length() % 2 != 0) {
			operator = new StringBuffer().append('0').append(operator).toString();
		}
		int dataLen = operator.length() /2;
		if (dataLen % 2 != 0) {
			dataLen = dataLen +1;
			operator = new StringBuffer().append("00").append(operator).toString();
		}

		// オペレータコードセットの構築
		int itemVliLen = dataLen + 6;
		// The item length is the data bytes plus 6 for the item length, IC, attribute, field
		// length and FC bytes, so 4 data bytes give 10. When the hex text of the length has fewer
		// than three digits, 00 is put before it; e.g. 16 gives hex 10, preceded by 00.
		if (Integer.toHexString(itemVliLen).length() < 3) {
			itemStr = new StringBuffer().append(itemStr).append("00").toString();
		}
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toHexString(itemVliLen)))).toString();
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toString(pq.getOperator().getIc()))) ).toString();
		// The attribute byte is always zero.
		itemStr = new StringBuffer().append(itemStr).append("00").toString();
		// The field length counts its own length byte and the FC along with the data.
		int fieldVliLen = dataLen + 2;
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toHexString(fieldVliLen)))).toString();
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toString(pq.getOperator().getFc())))).toString();
		itemStr = new StringBuffer().append(itemStr).append(operator).toString();

		// 処理用データの取得
		PqTransactionBase.RepData[] repData = pq.getAllReports();
		// Only the first report is read, for both the inquiry type and the arguments.
		String inqTypeData = repData[0].getCodeData().getData().toString();
		PqTransactionBase.ArgData[] argData = repData[0].getAllArgDatas();

		String argDataStr = "";
		// The arguments are joined with f between them; e.g. 123 and 45 give 123f45.
		for (int i=0; i< argData.length; i++) {
			if (i != 0) {
				argDataStr = new StringBuffer().append(argDataStr).append("f").toString();
			}
			argDataStr = new StringBuffer().append(argDataStr).append(argData[i].getData()).toString();
		}

		// 奇数文字補正
		if (inqTypeData.length() % 2 != 0){
			// These are the same two padding steps as for the operator; e.g. 123f45 is 3 bytes, so
			// it becomes 00123f45 (4 bytes).
			inqTypeData = new StringBuffer().append('0').append(inqTypeData).toString();
		}
		int dataInqTypeLen = inqTypeData.length() /2;
		if (argDataStr.length() % 2 != 0){
			argDataStr = new StringBuffer().append('0').append(argDataStr).toString();
		}
		int dataInqCodeLen = argDataStr.length() /2;

		// 奇数バイト長補正
		if (dataInqTypeLen % 2 != 0) {
			dataInqTypeLen = dataInqTypeLen +1;
			inqTypeData = new StringBuffer().append("00").append(inqTypeData).toString();
		}
		if (dataInqCodeLen % 2 != 0) {
			dataInqCodeLen = dataInqCodeLen +1;
			argDataStr = new StringBuffer().append("00").append(argDataStr).toString();
		}

		// 照会コードセットの構築
		itemVliLen = dataInqTypeLen + dataInqCodeLen + 8;
		// The length adds 8: the 4 item-header bytes plus a length byte and an FC for each of the
		// two fields.
		if (Integer.toHexString(itemVliLen).length() < 3) {
			itemStr = new StringBuffer().append(itemStr).append("00").toString();
		}
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toHexString(itemVliLen)))).toString();
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toString(repData[0].getCodeData().getIc()))) ).toString();
		itemStr = new StringBuffer().append(itemStr).append("00").toString();
		fieldVliLen = dataInqTypeLen + 2;
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toHexString(fieldVliLen)))).toString();
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toString(repData[0].getCodeData().getFc()))) ).toString();
		itemStr = new StringBuffer().append(itemStr).append(inqTypeData).toString();
		fieldVliLen = dataInqCodeLen + 2;
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toHexString(fieldVliLen)))).toString();
		// The joined argument field carries the FC of the first argument only.
		itemStr = new StringBuffer().append(itemStr).append(Nibble.toString(Nibble.toBytes(Integer.toString(argData[0].getFc()))) ).toString();
		itemStr = new StringBuffer().append(itemStr).append(argDataStr).toString();

		return Nibble.toBytes(itemStr);
	}

	/**
	 * <B>処理内容</B>
	 * NSPヘッダ長を返す。
	 */
	public int getNsphdrLength() {
		return NSP_HDR_LENGTH;
	}
}
