/*
 * Fills in the header fields of an incoming transaction and hands a rebuilt copy of it to the
 * context. execute runs the setters in a fixed order: corporate ID from the store table, business
 * date, GUID, transaction type, GQ, CCID, receive time and terminal date and time. Each setter
 * writes into the transaction and then calls syncAttributes. After that, execute splices the
 * regenerated Transaction opening tag into the document text and queues the copy. The order
 * matters because setCCID reads the corporate ID that setCorpID has just stored. Any failure in
 * these steps is rethrown as a TxException carrying only the message.
 */
package ncr.realgate.platform.tx;

import java.text.DecimalFormat;
import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.StoreItem;
import ncr.realgate.platform.sinfo.StoreTable;
import ncr.realgate.platform.sinfo.SvrStoreItem;
import ncr.realgate.platform.sinfo.SvrStoreTable;
import ncr.realgate.platform.sinfo.TqGqItem;
import ncr.realgate.platform.sinfo.TqGqTable;
import ncr.realgate.util.Guid;
import ncr.realgate.util.Trace;

import org.xml.sax.SAXException;

/**
 * 業務処理クラスです。<p>
 */
public class TxHeader extends TransactionBaseImpl implements RetailApplication  {

	/**
	 * Built in initialize. setTxType builds an encoder of its own on every call and does not use
	 * this one.
	 */
	private MTxTypeEncode mxte = null;
/**
 * 初期化を行います。<P>
 */
public void initialize(AppContext env)
throws DbException {
	// Builds the message-type encoder and loads its defaults from the context; any failure becomes
	// a DbException that keeps only the message text.
	try{
		//	 MessageType -> TxTypeエンコードクラスを生成し、初期化する
		mxte = new MTxTypeEncode();
		mxte.setDefaultMTxTypeEncode(env);
	} catch (Exception e) {
		throw new DbException("初期化エラー:" + e.getMessage());
	}
}
/**
 * 取引ヘッダを設定し、取引を追加します。
 * @param env 環境情報
 * @param tx 取引文書
 * @return つねに true
 */
public boolean execute(AppContext env, TransactionBase tx)
throws DbException, TxException  {
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("execute");

	try {
		//	 法人コード設定
		setCorpID(env, tx);
		//	 業務日付セット
		setBizDate(env, tx);
		//	 GUID設定
		setGuid(env, tx);
		//	 トランザクションタイプ設定
		setTxType(env, tx);
		//	 GQ設定
		setGQ(env, tx);
		//  CCID設定
		setCCID(env, tx);
		//	時刻設定
		setTime(env, tx);
		//	日付設定
		setDate(env, tx);
		// The queued transaction is a fresh instance. Only the spliced text, the encryption flag
		// and the sequence are copied into it from the original.
		TransactionBaseImpl orgTx = (TransactionBaseImpl)tx;
		TransactionBaseImpl newTx = (TransactionBaseImpl)orgTx.newInstance();
		// ヘッダ部もとりだしてみる
		StringBuffer xml = new StringBuffer(orgTx.getText());
		StringBuffer txh = new StringBuffer(orgTx.getTransactionString());
		// start is the index of the first "<Transaction" and end is one past the first ">" after
		// it. For example, in "<Transaction a=\"1\">…", end - 2 is the closing quote, not '/'. If
		// the text has no "<Transaction", start is -1 and the replace below throws, which ends up
		// as a TxException.
		int start = xml.indexOf("<Transaction");
		int end = xml.indexOf(">", start) + 1;
		// The opening tag does not end in "/>", so the element has children: the "/" is dropped
		// from the regenerated "/>" so it stays an opening tag.
		if(xml.charAt(end - 2) != '/'){
			txh.deleteCharAt(txh.indexOf("/>"));
		}
		if(env.isDebugging()){
			dbg.println("開始位置", start);     
			dbg.println("終了位置", end);
		}
		// Only the first Transaction opening tag is replaced with the header string, which now
		// holds the values set above; the element body is kept as it was.
		xml.replace(start, end, txh.toString());
		// xmlのヘッダのデータを上書き
		newTx.setText(xml.toString());
		newTx.setEncrypted(orgTx.isEncrypted());
		newTx.setGentrSequence(orgTx.getGentrSequence());
		//	取引を追加
		env.addTransaction(newTx);
		
		} catch (Exception e) {
			throw new TxException(e.getMessage());
	}

	
	// methodExit hands back the value it is given, so execute returns true whenever no exception
	// was raised.
	return dbg.methodExit(true);
}

/**
 * Always overwrites the incoming corporate ID with the one in the store table entry for the
 * transaction's store ID, whatever the input held.
 */
public void setCorpID(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setCorpID");
	
	if(env.isDebugging()){
		dbg.println("入力法人コード", tx.getCorporateID());
		dbg.println("店番号", tx.getStoreID());
	}
		
	StoreTable st = StoreTable.getInstance(env.getStoreInfo());
	StoreItem si = st.getStore(tx.getStoreID());
	// 取引ヘッダの法人コードに店舗マスタの法人コード設定
	((TransactionBaseImpl)tx).setCorporateID(si.getCorpID());
	((TransactionBaseImpl)tx).syncAttributes();
	if(env.isDebugging()){
		dbg.println("法人コード", tx.getCorporateID());
	} 
	dbg.methodExit();	
}
public void setBizDate(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setBizDate");	//メソッド出力
	
	DecimalFormat yyyy = new DecimalFormat("0000");
	DecimalFormat mm = new DecimalFormat("00");
	DecimalFormat dd = mm;
	StoreInfo stInfo = env.getStoreInfo();
	StoreTable st = StoreTable.getInstance(env.getStoreInfo());
	StoreItem si = st.getStore(tx.getStoreID());
	// The business date is the store-info "today" for the store's corporate ID, not the system
	// clock.
	Calendar bizdate = stInfo.getToday(si.getCorpID());
	((TransactionBaseImpl)tx).setCalendar(bizdate);
	((TransactionBaseImpl)tx).syncAttributes();
	
	// Only logged when a date was found. Calendar.MONTH is zero-based, so it is printed plus one;
	// for example, MONTH 0 with day 5 is printed as "0105" after the year.
	if(env.isDebugging() && bizdate != null){
		int iyy = bizdate.get(Calendar.YEAR);
		int imm = bizdate.get(Calendar.MONTH);
		int idd = bizdate.get(Calendar.DAY_OF_MONTH);
		String newDate = yyyy.format(iyy);
		newDate += mm.format(imm + 1);
		newDate += dd.format(idd);
		dbg.println("取得業務日付", newDate);
	}
	
	dbg.methodExit();	//メソッド出力

} 
public void setGuid(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setGuid");	//メソッド出力
	
			// GUIDの入力値の取得 
			byte[] guid = tx.getUniqueID();
			String sguid = tx.getUniqueIDString();
			// A GUID is generated only when the string form is null or empty. Otherwise the
			// incoming GUID is kept unchanged and only logged.
			if((sguid == null) || (sguid.equals(""))) {
				//	Systemテーブルからサーバーidの取得
				SystemInfo sysInfo = env.getSystemInfo();
				String  svrID = sysInfo.getServerID();
				//	サーバーID+GUIDの生成
				guid = Guid.create(svrID); 
				//	GUIDの設定
				((TransactionBaseImpl)tx).setUniqueID(guid);
				((TransactionBaseImpl)tx).syncAttributes();
				if(env.isDebugging()){
					dbg.println("入力GUID", "未設定");
					dbg.println("取得GUID", Guid.toString(guid));
				} 
			} else {
				if(env.isDebugging()){
					dbg.println("入力GUID", Guid.toString(guid));
				}
			}
		
	dbg.methodExit();	//メソッド出力
} 
public void setTxType(AppContext env, TransactionBase tx)throws SAXException {
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setTxType");	//メソッド出力
	
	//		メッセージタイプの取得
	int mType = 0;
	// Builds and initializes a new encoder on each call, shadowing the field set in initialize.
	MTxTypeEncode mxte = new MTxTypeEncode();
	mxte.setDefaultMTxTypeEncode(env);
	mType = tx.getMessageType();
	// Maps the numeric message type to its encode entry, whose TxType is written into the header.
	MTxTypeEncode.EncodeInfo mtInfo = mxte.getEncodeInfo(mType);
	((TransactionBaseImpl)tx).setTxType(mtInfo.getTxType());
	((TransactionBaseImpl)tx).syncAttributes();
	
	if(env.isDebugging()){
		dbg.println("MType", mType);
		dbg.println("TxType", mtInfo.getTxType());
	} 

	
	dbg.methodExit();	//メソッド出力
	
}
public void setGQ(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setGQ");	//メソッド出力
			
	int tq = tx.getTQ();
	if(env.isDebugging()){
		dbg.println("TQ", tq);
	}
	
	StoreTable st = StoreTable.getInstance(env.getStoreInfo());
	StoreItem si = st.getStore(tx.getStoreID());
	// テーブルからGQの取得
	TqGqTable tqGqTbl = TqGqTable.getInstance(env.getStoreInfo());
	TqGqItem tqgqItem = tqGqTbl.getGQ(si.getCorpID(),
								tx.getStoreID(),
								tx.getTQ());										
	// When the table has no entry for this corporate ID, store and TQ, the GQ is left as it came
	// in.
	if(tqgqItem != null){
		((TransactionBaseImpl)tx).setGQ(tqgqItem.getGQ());		
		((TransactionBaseImpl)tx).syncAttributes();
		if(env.isDebugging()){
			dbg.println("GQ", tqgqItem.getGQ());
		} 
	}
	dbg.methodExit();	//メソッド出力
}
public void setCCID(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setCCID");	//メソッド出力
	
	String ccid = tx.getCcpID();
	//	CCIDがNULLの場合
	if( ccid == null || ccid.equals("") ){
		StoreTable st = StoreTable.getInstance(env.getStoreInfo());
		st.getStore(tx.getStoreID());
		SvrStoreTable svrStrTable = SvrStoreTable.getInstance(env.getStoreInfo());
		SvrStoreItem ssi = svrStrTable.getSysSvrStore(tx.getCorporateID(),
													tx.getStoreID());
		ccid = ssi.getCCID();
		((TransactionBaseImpl)tx).setCcpID(ccid);
		((TransactionBaseImpl)tx).syncAttributes();
	}
	if(env.isDebugging()){
		dbg.println("CCID", ccid);
	}
	
	dbg.methodExit();	//メソッド出力
	
}
public void setTime(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setTIME");	//メソッド出力
	
	String sTime = tx.getStoreReceiveTime();
	// 受信時刻が未設定の時
	if(sTime == null){			
		if(env.isDebugging()){
			dbg.println("入力TIME", "未設定");
		} 
		// 現在時刻の取得
		Calendar cal = Calendar.getInstance();
		DecimalFormat frmt = new DecimalFormat("00");
		//  時、分、秒の連結
		sTime  = frmt.format(cal.get(Calendar.HOUR_OF_DAY));
		sTime += frmt.format(cal.get(Calendar.MINUTE));
		sTime += frmt.format(cal.get(Calendar.SECOND));	
		((TransactionBaseImpl)tx).setStoreReceiveTime(sTime);
		((TransactionBaseImpl)tx).syncAttributes();
	} 
	if(env.isDebugging()){
		dbg.println("TIME", sTime);
	} 
	
	dbg.methodExit();	//メソッド出力
	
}
public void setDate(AppContext env, TransactionBase tx){
	Trace.Printer dbg = env.createPrinter(getClass().getName());
	dbg.methodEnter("setDATE");	//メソッド出力
	
	String sDate = tx.getTerminalDate();
	String sTime = tx.getTerminalTime();
			// フォーマットクラス
	DecimalFormat yyyy = new DecimalFormat("0000");
	DecimalFormat mmm = new DecimalFormat("000");
	DecimalFormat frmt = new DecimalFormat("00");
			// 現在日付の取得
    Calendar cal = Calendar.getInstance();
    // The terminal date and time read above are always overwritten with the current clock. The
    // date is yyyyMMdd with the month shifted from zero-based. The time is HH:mm:ss.SSS, for
    // example 9:05:03 and 7 ms gives "09:05:03.007".
    sDate = yyyy.format(cal.get(Calendar.YEAR));
    sDate += frmt.format(cal.get(Calendar.MONTH) + 1);
    sDate += frmt.format(cal.get(Calendar.DAY_OF_MONTH));
            //	Terminal時刻の設定(現在時刻から)
	sTime  = frmt.format(cal.get(Calendar.HOUR_OF_DAY));
    sTime += ":";
    sTime += frmt.format(cal.get(Calendar.MINUTE));
    sTime += ":";
    sTime += frmt.format(cal.get(Calendar.SECOND));	
    sTime += ".";
    sTime += mmm.format(cal.get(Calendar.MILLISECOND));
	
    ((TransactionBaseImpl)tx).setTerminalDate(sDate);
	((TransactionBaseImpl)tx).setTerminalTime(sTime);
	((TransactionBaseImpl)tx).syncAttributes();
	
	if(env.isDebugging()){
		dbg.println("TerminalDATE", sDate);
		dbg.println("TerminalTime", sTime);
	}
	
	dbg.methodExit();	//メソッド出力
	
}
}
