/*
 * Wraps native host-message calls from the HstmsgJ library. A send runs in order: hstMsgPrepare
 * obtains a sequence and reserves a unique ID, hstMsgExecute sends under that ID, and hstMsgCancel
 * releases it, so both depend on an earlier prepare on the same instance. Each operation clears
 * errNo and errStatus first, and after that only the public setters change them. Received store
 * header and transaction bytes collect in buffers created by hstMsgExecute when waitTime is 2 or
 * more.
 */
package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

/**
 * 	ホストメッセージ送信モジュール
 */
public class HstmsgJ {
	
	public native int J_HstmsgGetSequence (int storeNo,int termNo,int trNo); //自動送電ＳＥＱ　取得メソッド
	public native int J_HstmsgPrepare(int storeNo,int termNo,int trNo,int seq,int unique); //送信準備
	public native int J_HstmsgCancel(int unique); //送信キャンセル
	public native int J_HstmsgExecute (int unique,byte[] sendStoreHdr,byte[] sendTx,int sendTxLength,int output,int sendType,int dstId,int srcId,int waitTime); //送信メソッド
	public native int J_HstmsgSendCheck(int svrId); //送信可否チェック
	public native int J_HstmsgGetMyServerID(); //サーバＩＤ取得
	
	private int errStatus;
	private int errNo;
	private int uniqueId;
	private int mySvr;

	private ByteArrayOutputStream rcvTx;
	private ByteArrayOutputStream rcvStore;
	
	/**
	 * Read once at class load; stays false when the data model property is missing or is not "64".
	 */
	private static boolean is64bit = false;
	
	//クラスロード時に、HstmsgJライブラリを読み込み
	static {
		System.loadLibrary("HstmsgJ");
		try{
			if(System.getProperty("sun.arch.data.model").equals("64")){
				is64bit = true;
			}
		}catch(Exception e){
			//無視
		}
		
	}
	
	//コンストラクタ
	public HstmsgJ(){
		errNo = 0;
		errStatus = 0;
		uniqueId = 0;
		mySvr = J_HstmsgGetMyServerID();
	}

	//送信タイプ
	public final int SENDTYPE_OK_RETURN = 1;
	public final int SENDTYPE_NG_RETURN = 2;
	public final int SENDTYPE_OK_NG_RETURN = 3;
	
	/**
	 * 送信準備
	 * @param store
	 * @param term
	 * @param tran_no
	 * @return
	 */
	public int hstMsgPrepare(int store, int term, int tran_no){

		errNo = 0;
		errStatus = 0;

		// 自動送電ＳＥＱの取得
		int seq = 0;
		// Sequence results -1 and -2 end the call with -2 and -3.
		if ((seq = J_HstmsgGetSequence(store, term, tran_no)) < 0) {
			if (seq == -1) { return -2; }
			if (seq == -2) { return -3; }
		}
		
		uniqueId = 0;
		
		// Each pass builds a new ID from the current sequence; prepare results 0, -2, -3, -4, -5
		// and -7 return 0 through -5 in that order, and any other result raises the sequence by
		// one and tries again.
		while (true) {
			// ユニークＩＤの生成
			uniqueId = makeUniqueId(store, term, tran_no, seq);
			
			// 送信準備
			int ret = J_HstmsgPrepare(store, term, tran_no, seq, uniqueId);

			if (ret == 0) { return 0;  }
			else if (ret == -2) { return -1; }
			else if (ret == -3) { return -2; }
			else if (ret == -4) { return -3; }
			else if (ret == -5) { return -4; }
			else if (ret == -7) { return -5; }
			else  { seq += 1; }
		}
	}
	
	/**
	 * 送信可否
	 * @param serverId
	 * @return
	 */
	public int hstMsgCheckSendSvr(int serverId) {
		errNo = 0;
		errStatus = 0;
		return J_HstmsgSendCheck(serverId);
	}
	
	/**
	 * 送信
	 * @param sendStoreHdr
	 * @param sendTx
	 * @param output
	 * @param sendType
	 * @param dstId
	 * @param srcId
	 * @param waitTime
	 * @return
	 */
	public int hstMsgExecute(
		ByteArrayOutputStream sendStoreHdr,
		ByteArrayOutputStream sendTx,
		int output,
		int sendType,
		int dstId,
		int srcId,
		int waitTime) {
			
			errNo = 0;
			errStatus = 0;
			
			if (waitTime >= 2) {
				rcvStore = new ByteArrayOutputStream(48);
				rcvTx = new ByteArrayOutputStream();
			}
			
			// The length sent is the transaction buffer's byte count, and uniqueId is the one left
			// by the last hstMsgPrepare.
			return J_HstmsgExecute(uniqueId,sendStoreHdr.toByteArray(),sendTx.toByteArray(),sendTx.size(),output,sendType,dstId,srcId,waitTime);
			
		}
		
		/**
		 * Same as the seven-argument form apart from the output remapping below.
		 */
		public int hstMsgExecute(
				ByteArrayOutputStream sendStoreHdr,
				ByteArrayOutputStream sendTx,
				int output,
				int sendType,
				int dstId,
				int srcId,
				int waitTime,
				boolean isSendCheck) {
				
				errNo = 0;
				errStatus = 0;
				
				if (waitTime >= 2) {
					rcvStore = new ByteArrayOutputStream(48);
					rcvTx = new ByteArrayOutputStream();
				}
				
				//outputが1で送信可否チェックをしない場合は、outputを2として送信する
				int out = output;
				if(output == 1 && !isSendCheck){
					out = 2;
				}
				
				return J_HstmsgExecute(uniqueId,sendStoreHdr.toByteArray(),sendTx.toByteArray(),sendTx.size(),out,sendType,dstId,srcId,waitTime);
				
			}

	
	
	/**
	 * 送信キャンセル
	 * @return
	 */
	public int hstMsgCancel() {
		errNo = 0;
		errStatus = 0;
		
		return J_HstmsgCancel(uniqueId);
	}
	
	/**
	 * 受信ストアヘッダの取得
	 * @return
	 */
	public ByteArrayOutputStream getRcvStoreHdr() throws NullPointerException {
	
	    // Throws when nothing was written, as with a buffer freshly made by a send that received
	    // no data.
	    if(rcvStore.size() == 0){ throw new NullPointerException(); }
	    
		 return rcvStore;
	}
	
	/**
	 * 受信Txの取得
	 * @return
	 */
	public ByteArrayOutputStream getRcvTx() throws NullPointerException {
	    
	    if(rcvTx.size() == 0){ throw new NullPointerException(); }
	    
		 return rcvTx;
	}
	
	public void setRcvStoreHdr(byte[] buff,int length) {
		// Appends to the buffer created by the last hstMsgExecute called with a waitTime of 2 or
		// more.
		rcvStore.write(buff, 0,length);
	}
	
	public void setRcvTx(byte[] buff,int length) {
		rcvTx.write(buff, 0, length);
	}
	
	public void setErrStatus(int errStatus) {
		this.errStatus = errStatus;
	}
	
	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}
	
	public int getErrStatus() {
		return errStatus;
	}
	
	public int getErrNo() {
		return errNo;
	}
	
	public int getMyServerID() {
		return mySvr;
	}
	
	//ユニークＩＤ生成
	private int makeUniqueId(int store, int term, int tran_no, int seq) {
		
		// Each field is padded to at least four digits and joined before hashing, so store 12,
		// term 3, transaction 45 and sequence 7 give "0012000300450007"; the hash goes through
		// Math.abs only when the data model is not 64-bit.
		DecimalFormat f = new DecimalFormat("0000");
		
		String s = f.format(store)+f.format(term)+f.format(tran_no)+f.format(seq);
		
		return (is64bit == true) ? s.hashCode() : Math.abs(s.hashCode());
	}

}
