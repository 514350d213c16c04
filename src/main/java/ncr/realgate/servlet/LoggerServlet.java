/*
 * Runs the business logic for a request through getAppManager().execute and turns each failure
 * into a response status, a log entry with a code and snapshots, and a response to the client. An
 * exception counts as recoverable when its message contains a configured fragment or its class
 * name contains one. A recoverable exception gets status 16 in place of the default 1. The
 * fragments are read in initEnvironment from entries named after the servlet, and
 * isRecoverableException only consults them after that has run. Every execution, whether it
 * succeeds or fails, is then recorded as an SpmItem with its elapsed time.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.util.Snap;

public abstract class LoggerServlet extends DBServletBase {

	/**
	 * ビジー時の処理をします。
	 * このクラスのデフォルト実装ではステータス16を返し、trueを返します。
	 * @return この処理の結果、スレッドの実行が妨げられる
	 */
	protected boolean busy(HttpServletRequest req,
				HttpServletResponse resp) {
		// The null message and null context mean the response carries only status 16.
		responseToClient(req, resp, 16, null, null);
		return true;
	}

	/**
	 * パースエラーの処理をします
	 * @param req ServletRequest
	 * @param resp ServletResponse
	 * @param excep 例外
	 * @param ctx AppContext
	 */
	protected void parseError(HttpServletRequest req,	HttpServletResponse resp,Exception excep,AppContext ctx)
	{
		// リカバリー可能な例外なら16、それ以外は1を返す
		int stat = (isRecoverableException(ctx,excep)) ? 0x0010:0x0001;
		responseToClient(req, resp, stat, excep.getMessage(), ctx);
	}

	/**
	 * Subclasses can override these three hooks to choose the status for each failure category;
	 * execute still replaces the chosen value with 16 when the exception is recoverable.
	 */
	protected int getDBExceptionStatus()
	{
		return 1;
	}
	protected int getTxExceptionStatus()
	{
		return 1;
	}
	protected int getAppExceptionStatus()
	{
		return 1;
	}

	/**
	 * パースされたリクエストから実行をします
	 * @param req ServletRequest
	 * @param resp ServletResponse
	 * @return int 1:正常終了  -1:異常終了
	 */
	protected int execute(HttpServletRequest req,HttpServletResponse resp, ApplicationContextImpl ctx)
		throws SQLException,IOException
	{
		int result = REQUEST_SUCCEEDED;		// 1:正常 －1:異常
		String reply = null;
		int stat = 0;		// レスポンスステータス
		TransactionBase tx = ctx.getTransaction();
		SpmItem spmItem = new SpmItem();

		// The start time is taken before the business call, so the elapsed time recorded in SPM
		// covers failed runs as well.
		long startTime = System.currentTimeMillis();			// 開始時間
		Exception ex = null;
		try {
			//--- 業務 ----
			getAppManager().execute(ctx,tx);
		}
		catch(DbException e) {
			// DbException and TxException are caught before the generic Exception handler, so each
			// gets its own status hook and its own log code ("01", "02"); the generic branch must
			// stay last.
			stat = getDBExceptionStatus();
			// Database and transaction failures send a fixed reply text, not the exception
			// message.
			reply = "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a8\u30e9\u30fc";
			result = REQUEST_FAILED;

			// The log entry carries two snapshots, the exception and the transaction together with
			// the reply text.
			ctx.writeIoW(' ',getServletName(),"01",e.toString(),
				new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
				ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, tx)});
			ex = e;
		}
		catch(TxException e) {
			stat = getTxExceptionStatus();
			reply = "\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u30a8\u30e9\u30fc";
			result = REQUEST_FAILED;

			ctx.writeIoW(' ',getServletName(),"02",e.toString(),
				new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
				ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, tx)});
			ex = e;
		}
		catch(Exception e) {
			stat = getAppExceptionStatus();
			// Only the generic branch passes the exception's own message to the client, and that
			// message may be null.
			reply = e.getMessage();
			result = REQUEST_FAILED;

			ctx.writeIoW(' ',getServletName(),"03",e.toString(),
				new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
				ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, tx)});
			ex = e;
		}
		finally {
			// The override and destroyContext run only on failure. For example, a DbException
			// whose message contains a configured fragment first gets stat 1 from
			// getDBExceptionStatus and then leaves this block with stat 16.
			if (ex != null) {
				if (isRecoverableException(ctx,ex) == true) {
					stat = 0x0010;
				}
				destroyContext(ctx);
			}
		}
		// The response is sent on every path: stat 0 with a null reply on success, otherwise the
		// status and reply set above.
		responseToClient(req, resp, stat, reply, ctx);
		// SPMに計上
		spmItem.updateExecution(startTime,(result==1));
		addSpm("SpmSummaryInfo",tx,spmItem);

		return result;
	}

	//---------------------------------------
	// 環境初期化
	//---------------------------------------
	protected void initEnvironment() throws ServletException
	{
		super.initEnvironment();
		//
		// Recoverableエントリの読み込み
		//
		String nm = getServletName();
		// The key is the servlet name plus "/RecoverableMsgs"; the null default yields no entries,
		// so no message can match.
		String msgs = lookup(envCtx,nm+"/RecoverableMsgs",null);
		if(getDebugLevel() > 0) System.out.println(nm + "/RecoverableMsgs Recoverable Message Entry");
		recoverableMsgs = getRecoverableEntries(msgs);

		String exceps = lookup(envCtx,nm+"/RecoverableExceps",null);
		if(getDebugLevel() > 0) System.out.println(nm + "/RecoverableExceps Recoverable Exception Entry");
		recoverableExceps = getRecoverableEntries(exceps);
	}

	//
	// リカバリーポジブル入力値をよみこみます
	//
	protected String[] getRecoverableEntries(String value)
	{
		// A null value returns null, meaning no entries. Otherwise the value is split on ":::", so
		// "timeout:::lock wait" gives two entries.
		String[] entries = null;
		if ( value != null ) {
			entries = value.split(":::");
			if(getDebugLevel() > 0) {
				for(int i=0;i<entries.length;i++) {
					System.out.println("Recoverable Entry[" + i + "]" + entries[i]);
				}
			}
		}
		return(entries);
	}

	//
	// 例外がリカバリーポジブル例外か判断します
	// @param excep 例外
	// @return リカバリーポジブルの場合true それ以外の場合false
	//
	protected boolean isRecoverableException(AppContext ctx,Exception e) {
		// A null exception is never recoverable.
		if (e == null) return(false);
		// メッセージによる判定
		String expMsg = null;
		// Messages are checked before class names, and the first entry found anywhere in the text
		// wins; a match is logged with code "04".
		if (recoverableMsgs != null 	&&
		(expMsg=e.getMessage()) != null) {
			for(int i=0;i<recoverableMsgs.length;i++) {
				// This is a substring test: the message "lock timeout at row 5" matches the entry
				// "timeout".
				if (expMsg.indexOf(recoverableMsgs[i]) != -1) {
					if(getDebugLevel() > 0) {
				 		ctx.writeTrace("RecoverableMsg match",recoverableMsgs[i]+"\n");
					}
					ctx.writeIoW(' ',getServletName(),"04","\u30ea\u30ab\u30d0\u30ea\u30fc\u53ef\u80fd\u4f8b\u5916[" + recoverableMsgs[i] + "]");
					return(true);
				}
			}
		}
		// 例外による判定
		String expName = null;
		// The fully qualified class name is searched, so the entry "Timeout" matches
		// java.net.SocketTimeoutException; a match is logged with code "05".
		if (recoverableExceps != null									&&
			(expName=e.getClass().getName()) != null) {
			for(int i=0;i<recoverableExceps.length;i++) {
				if (expName.indexOf(recoverableExceps[i]) != -1) {
					if(getDebugLevel() > 0) {
				 		ctx.writeTrace("RecoverableException match",recoverableExceps[i]+"\n");
					}
				 ctx.writeIoW(' ',getServletName(),"05","\u30ea\u30ab\u30d0\u30ea\u30fc\u53ef\u80fd\u4f8b\u5916[" + recoverableExceps[i] + "]");
				 return(true);
				}
			}
		}

		return(false);
	}

	//
	// リカバリーポジブルエントリ
	// str1:::str2:::str3..."のような形式
	// nullの場合、リカバリーポジブルエントリなしと判断
	//
	protected String[] 	recoverableMsgs;
	/**
	 * Both arrays are assigned only in initEnvironment and are read by isRecoverableException on
	 * each failing request.
	 */
	protected String[] 	recoverableExceps;
}
