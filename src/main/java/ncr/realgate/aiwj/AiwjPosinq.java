/*
 * Handles POSINQ requests from AIW through a LibPqGetback instance held in the libPq field. init()
 * reads the server ID and AIW number from system properties, then creates libPq and calls J_InitGB
 * once for this instance. execute() calls J_StartGB with two timer values and runs the application
 * with a byte stream installed as the context's PQ output. responseToClient() then builds the
 * reply, drops its first 224 bytes and hands the rest to J_EndGB. Every failure path instead puts
 * an error text in that output stream, with status 16 or 1.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.PqTransactionBase;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.PqAppContextImpl;
import ncr.realgate.util.Snap;

/**
 * POSINQ POIS連動<br>
 */
public class AiwjPosinq extends AiwjBase{

	/**
	 * Assigned only inside init() while holding this instance's lock; execute() and
	 * sendResponseMessage() use it, so init() must have run first.
	 */
	protected LibPqGetback libPq;

	/**
	 * AIWからリクエストされたメッセージ処理結果をAIWJ内部から自形式で返送する
	 * @param req byte[]
	 * @param status int
	 * @param message CharSequence
	 * @param ctx ApplicationContextImpl
	 */
	protected void responseToClient(byte[] req,int status,CharSequence message,ApplicationContextImpl ctx) {
		// For a non-zero status, createErrorResponse swaps the context's output stream for the
		// error text. It always returns true here, so the reply is still built and sent.
		if(status != 0) {
			if(!createErrorResponse(req,status,message,ctx))
				return;
		}
		// A null result means header conversion failed; this is logged with the request bytes and
		// nothing is sent back.
		byte[] resp = this.createRsfByteArray(ctx,req);
		if(resp == null) {
			// ヘッダ変換できなかった
			this.getIoWriter().write(' ',this.getMyName(),"51","返送メッセージ変換エラー",new Snap.SnapInfo[]{this.getSnap().write("要求データ",req,0)});
			return;
		}
		// Above debug level 2 the full reply is dumped to trace; dump failures are swallowed so
		// tracing cannot stop the reply.
		if(ctx.getDebugLevel() > 2) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(resp.length);
			try{RsfReformatHelper.dumpByteArray(out,resp,0,resp.length);}catch(Exception e){}
			ctx.writeTrace(this.getMyName()+"next send message",out.toString());
		}
		// 先頭224バイトを除いた部分を返送する
		byte[] report = new byte[resp.length-224];
		// The reply is expected to be at least 224 bytes; a 300-byte reply sends 76 bytes.
		System.arraycopy(resp,224,report,0,resp.length-224);
		this.sendResponseMessage(req,report);
	}

	/**
	 * RsfException処理結果をAIWへ返送するメッセージを作成する
	 * @param req byte[]
	 * @param status int
	 * @param message CharSequence
	 * @param ctx AppContext
	 * @return boolean true-返送メッセージ作成, false-処理済み
	 */
	protected boolean createErrorResponse(byte[] req,int status,CharSequence message,AppContext ctx) {
		// Error text goes into a new stream that replaces whatever the application wrote; ctx must
		// be a PqAppContextImpl or the cast throws ClassCastException.
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			// A null or empty message falls back to a fixed application-error text; getBytes()
			// uses the platform default charset.
			if(message == null || message.length() == 0)
				ba.write("アプリケーションエラー".getBytes());
			else
				ba.write(message.toString().getBytes());
		}catch(IOException e){}
		((PqAppContextImpl)ctx).setPqOutputStream(ba);
		return true;
	}

	/**
	 * リクエストを受け取った旨をJ_EndGB()を実行する事でAIWへ伝え、返送メッセージを返送する
	 * @param request byte[]
	 * @param buffer byte[]
	 */
	protected void sendResponseMessage(byte[] request,byte[] buffer) {
		// One-element array so J_EndGB can hand back a status value for the log line.
		int[] stat = {0};
		try {
			int ret = this.libPq.J_EndGB(request,buffer,stat);
			// Return codes 0, -2, -4 and -6 are accepted silently; any other value is logged with
			// ret, stat, errno and the reply bytes.
			switch(ret) {
			case -6:
			case -4:
			case -2:
			case 0:
				break;
			default:
				this.getIoWriter().write('#',this.getMyName(),"31"
					,"libPqGetback.J_EndGB()失敗(ret="+ret+",stat="+stat[0]+",errno="+this.libPq.getErrno()+")"
					,new Snap.SnapInfo[]{this.getSnap().write("返送データ",buffer,0)});
				break;
			}
		}catch(Exception e) {
			// Exceptions from J_EndGB are logged and not rethrown, so callers of responseToClient
			// never see a send failure.
			this.getIoWriter().write('#',this.getMyName(),"32"
				,"libPqGetback.J_EndGB()実行時に"+e.getClass().getName()+"発生"
				,new Snap.SnapInfo[]{this.getSnap().write("例外情報",e),this.getSnap().write("返送データ",buffer,0,buffer.length)});
		}
	}

	/**
	 * サーバーがビジーである旨メッセージを作成し、クライアントへ返す
	 * @param req byte[]
	 * @param resp byte[]
	 * @return boolean true-処理済/サーバーがビジーです false-処理続行
	 */
	protected boolean busy(byte[] req,byte[] resp) {
		// Always returns true, telling the caller the request is handled with a status-16 reply.
		this.getIoWriter().write(' ',this.getMyName(),"01","システム・ビジー");
		// No pooled context is free, so the reply is built in one of its own without a connection.
		this.responseToClient(req,16,null,new PqAppContextImpl().newInstance(0,(DataSource)null
			,newTransaction(),getIoWriter(),getSnap(),getSystemInfo(),lkup.newInstance()));
		return true;
	}

	/**
	 * リクエストバイト配列からヘッダを作成した際にnullが返った場合の処理。<br>
	 * 例外のメッセージをエラーとしてAIWへ返送する
	 * @param req byte[] AIWからのリクエスト
	 * @param resp byte[] クライアントへの返送メッセージ
	 * @param excep Exception 発生した例外
	 * @param ctx ApplicationContextImpl
	 */
	protected void parseError(byte[] req,byte[] resp,Exception excep,ApplicationContextImpl ctx) {
		this.getIoWriter().write(' ',this.getMyName(),"01","パーシングエラー"
			,new Snap.SnapInfo[]{this.getSnap().write("exception",excep)});
		// Status 1 plus the exception message; a null message becomes the default
		// application-error text in createErrorResponse.
		this.responseToClient(req,1,excep.getMessage(),ctx);
	}

	/**
	 * POSINQ POISのためトップエレメント名は"POSINQ"とする
	 * @return String 固定文字列"POSINQ"
	 */
	protected String getTopElementName() {
		return "POSINQ";
	}

	/**
	 * DB例外発生時には1<br>
	 */
	protected int getDBExceptionStatus() {
		// All three failure-status hooks return 1, so DB, Tx and application failures get the same
		// status here.
		return 1;
	}

	/**
	 * TX例外発生時には1<br>
	 */
	protected int getTxExceptionStatus() {
		return 1;
	}

	/**
	 * app例外発生時には1<br>
	 */
	protected int getAppExceptionStatus() {
		return 1;
	}

	/**
	 * 1）画面入力が無いため要求データの編集を行う必要はない<br>
	 * 2）タイミング値を設定してJ_StartGB()を実行する<br>
	 * 3）アプリケーションの実行結果はそのまま返送する<br>
	 * @param req byte[]
	 * @param resp byte[]
	 * @param ctx ApplicationContextImpl
	 * @return int 1：正常 -1：異常
	 * @throws SQLException
	 * @throws IOException
	 */

	protected int execute(
		byte[] req,
		byte[] resp,
		ApplicationContextImpl ctx)
		throws SQLException,IOException {

		int result = REQUEST_SUCCEEDED; // 返却値
		String reply = null;
		int stat = 0;

		// ApplicationContext以外はキャストで取得しておく
		TransactionBase tx = ctx.getTransaction();
		// Both casts assume a PQ context and transaction; any other type throws
		// ClassCastException.
		PqTransactionBase pqtx = (PqTransactionBase) tx;
		PqAppContextImpl pqctx = ((PqAppContextImpl) ctx);

		ctx.writeTrace(this.getMyName() + ":execute:", "Start");

		// Timer values come from context lookups; when a key is absent, 180 and 3 are used.
		Integer apltime = (Integer)ctx.lookup("aplTimer");
		long lAplTime;
		if(apltime != null) {
			lAplTime = apltime.longValue();
		}else {
			lAplTime = 180L;
		}
		Integer dmytime = (Integer)ctx.lookup("dummyTimer");
		long lDmyTime;
		if(dmytime != null) {
			lDmyTime = dmytime.longValue();
		}else {
			lDmyTime = 3L;
		}
		if(ctx.getDebugLevel() > 2) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(req.length);
			try{RsfReformatHelper.dumpByteArray(out,req,0,req.length);}catch(Exception e){}
			ctx.writeTrace(this.getMyName()+"next J_StartGB req: ",out.toString());
		}

		// J_StartGBを実行する
		try {
			int[] status = { 0 };
			// The second argument is a fixed 0L; a non-zero return is logged and turned into an
			// exception, which the catch below handles.
			int ret = this.libPq.J_StartGB(req, 0L, lAplTime, lDmyTime, status); // libPq初期化はinit()で
			if(ret != 0) {
				ctx.writeIoW('#',this.getMyName(),"21","J_StartGB()失敗(ret="+ret+",status="+status[0]+",errno="+this.libPq.getErrno()+")"
					,new Snap.SnapInfo[]{ctx.writeSnap("トランザクション","AIW             ",req,0,req.length)});
				throw new Exception("libPqGetback.J_StartGB() error");
			}
		}catch(Exception e) {
			// Both a non-zero return and any exception end here and are rethrown as IOException,
			// so the application is not run and no reply is sent.
			ctx.writeIoW('#',this.getMyName(),"22","J_StartGB()の実行時に"+e.getClass().getName()+"発生"
				,new Snap.SnapInfo[]{ctx.writeSnap("例外情報",e),ctx.writeSnap("トランザクション","AIW             ",req,0,req.length)});
			throw new IOException("J_StartGB() error");
		}

		// 実行結果の文字列を保持するオブジェクト
		ByteArrayOutputStream ba = new ByteArrayOutputStream(512);
		// A fresh 512-byte stream is installed before the application runs. Whatever the
		// application writes becomes the reply; empty output leaves reply null.
		pqctx.setPqOutputStream(ba);

		try {
			// アプリケーションを実行する
			this.getAppManager().execute(ctx, tx);

			// 正常に終了したら実行結果の文字列をつくる
			if(((ByteArrayOutputStream) pqctx.getPqOutputStream()).size() != 0) {
				// アペンドする情報があれば
				reply = ((ByteArrayOutputStream) pqctx.getPqOutputStream()).toString();
			}

		} catch (DbException e) { // DB層の例外処理
			// Each failure path sets stat 16, REQUEST_FAILED and a reply text, logs the request,
			// and calls destroyContext before the reply below.
			stat = 16;
			reply = new String("データベースエラー");
			result = REQUEST_FAILED;
			ctx.writeIoW(' ',this.getMyName(),"01",e.toString()
				,new Snap.SnapInfo[]{ctx.writeSnap("例外情報",e),ctx.writeSnap("トランザクション",reply,tx),ctx.writeSnap("トランザクション","AIW             ",req,0,req.length)});
			this.destroyContext(ctx);
		} catch (TxException e) { // Tx層の例外処理
			stat = 16;
			reply = new String("トランザクションエラー");
			result = REQUEST_FAILED;
			ctx.writeIoW(' ',this.getMyName(),"02",e.toString()
				,new Snap.SnapInfo[]{ctx.writeSnap("例外情報",e),ctx.writeSnap("トランザクション",reply,tx),ctx.writeSnap("トランザクション","AIW             ",req,0,req.length)});
			this.destroyContext(ctx);
		} catch (Exception e) {
			stat = 16;
			// Falls back to the exception class name when the message is null.
			reply = e.getMessage() == null ? new String(e.getClass().getName()) : new String(e.getMessage());
			result = REQUEST_FAILED;
			ctx.writeIoW(' ',this.getMyName(),"03","execute()実行中に例外発生"
				,new Snap.SnapInfo[]{ctx.writeSnap("例外情報",e),ctx.writeSnap("トランザクション",reply,tx),ctx.writeSnap("トランザクション","AIW             ",req,0,req.length)});
			this.destroyContext(ctx);
		}

		// Runs on success and failure alike. With stat 0 the application's stream is sent as
		// written; with stat 16 it is replaced by the reply text.
		this.responseToClient(req,stat,reply,ctx);

		ctx.writeTrace(this.getMyName() + ":execute:", "End status = " + result);

		return result;
	}

	/**
	 * サービス開始時に行う設定値のロード処理<br>
	 * システムプロパティで指定されたServerのIDなどを保持<br>
	 * @param map Map
	 * @throws Exception
	 */
	public void init(Map map)throws Exception{
		super.init(map);
		String propValue = this.fromProperties("aiwj.serverID");
		if(propValue == null) {
			this.getIoWriter().write('#',this.getMyName(),"11","aiwj.serverID取得エラー");
			throw new NamingException(this.getMyName()+" Init: aiwj.serverID is not defined");
		}
		// The server ID is parsed as hexadecimal ("1A" gives 26) and aiwNo as decimal cast to
		// short; a malformed value throws NumberFormatException out of init().
		int svrId = Integer.parseInt(propValue,16);

		propValue = this.fromProperties("aiwj.aiwNo");
		if(propValue == null) {
			this.getIoWriter().write('#',this.getMyName(),"11","aiwj.aiwNo取得エラー");
			throw new NamingException(this.getMyName()+" Init: aiwj.aiwNo is not defined");
		}
		short aiwno = (short)Integer.parseInt(propValue);

		this.getPrinter().write("-- "+this.getMyName()+" svrId:"+svrId+" aiwno:"+aiwno+" for J_InitGB()");
		this.getPrinter().println();
		this.getPrinter().flush();

		int[] stat = { 0 };
		// libPqのインスタンス化は一度だけ行うのでsynchronizedにする
		synchronized(this) {
			// Only the first init() creates libPq and calls J_InitGB; later calls skip both, so
			// their property values are only printed.
			if(this.libPq == null) {
				try {
					this.libPq = new LibPqGetback();
				}catch(Throwable t){
					this.getIoWriter().write('#',this.getMyName(),"12","LibPqGetback()のインスタンス化に失敗("
						+t.getClass().getName()+"発生)"
						,new Snap.SnapInfo[]{this.getSnap().write("throwable",t)});
					// インスタンス化に失敗したらAIWJ起動失敗
					throw new Exception("libPqGetback() instance error");
				}
				try {
					int ret = this.libPq.J_InitGB(svrId, aiwno, stat);
					if(ret != 0) {
						this.getIoWriter().write('#',this.getMyName(),"13","J_InitGB()失敗(svrId="
							+svrId+",aiwno="+aiwno+",ret="+ret+",stat="+stat[0]+", errno="+this.libPq.getErrno()+")");
						throw new Exception("libPqGetback.J_InitGB() error");
					}
				}catch(Exception e) {
					// Also catches the exception thrown for a non-zero return, so that case is
					// logged under both code 13 and code 14 before being rethrown.
					this.getIoWriter().write('#',this.getMyName(),"14","J_InitGB()実行中にException("+e.getClass().getName()+")発生"
					,new Snap.SnapInfo[]{this.getSnap().write("exception",e)});
					throw e;
				}
			}
		}
	}

	/**
	 * システムプロパティで指定した項目を取得する<br>
	 * @param key String 取得項目名
	 * @return String 取得した値
	 */
	private String fromProperties(String key) {
		try {
			// A missing key gives null, and so does a caught exception after it is logged, so
			// init() treats both as an undefined property.
			String value = System.getProperty(key);
			return value;
		}catch(Exception e) {
			this.getIoWriter().write('#',this.getMyName(),"10",key+"の値を取得する際に"+e.getClass().getName()+"が発生"
				,new Snap.SnapInfo[]{this.getSnap().write("exception",e)});
			return null;
		}
	}

}
