/*
 * Base class for end-server query servlets. At init it builds a ServerTable from the first context
 * in ctxList and looks up the enterprise info for this node; if the node is not defined, init
 * fails. execute rejects any request whose CCPID is not under that enterprise's store servers and
 * answers status 16 itself. On success execute writes nothing, leaving the response to the
 * subclass. writeXML writes responses with a shift_JIS declaration and wraps failures in the
 * element named by getTopElementName. The application hooks forward to the resource checker
 * obtained at init, if there is one.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.Snap;

import org.xml.sax.SAXException;

//############################################
/**
 * エンドサーバ問合せサーブレットの基底クラス<br>
 * 接続サーバテーブルを保持し、リクエストのCCPIDが配下に存在するかを確認します。
 */

abstract public class MonitorServletBase extends DBServletBase
{
	//---------------------------------------------
	// レスポンスをXMLで書き出します
	//
	// status 0で message部をそのまま返します
	//		status != 0でtopElementName,
	//	 status, messageをXML形式で返します
	//---------------------------------------------
	protected void writeXML(PrintWriter wtr,int status,CharSequence message)
		throws IOException
	{
		// The XML declaration is written before either branch.
		wtr.print("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n");
		// With status 0 the message is written unchanged, so the caller must supply the complete
		// document body.
		if ( status == 0 )
			wtr.print(message);
		else {
			wtr.print("<");
			wtr.print(getTopElementName());
			wtr.print(">");
			wtr.print("\r\n");
			// For example, status 16 with the message "busy" under ReadServerResp gives
			// <ReadServerResp>, then <error>16</error>, then <message>busy</message>, then
			// </ReadServerResp>, each on its own line.
			wtr.print("<error>");
			wtr.print(status);
			if(message != null) {
				wtr.print("</error>");
				wtr.print("\r\n");
				wtr.print("<message>");
				wtr.print(message);
				wtr.print("</message>");
				wtr.print("\r\n");
				wtr.print("</");
			}
			else {
				// With no message the output is <error>16</error></ReadServerResp> on a single
				// line.
				wtr.print("</error></");
			}
			wtr.print(getTopElementName());
			wtr.println('>');
		}
	}
	protected ServerTable getServerTable()
	{
		// The assertion is checked only when assertions are enabled; otherwise this returns null
		// if init has not built the table.
		assert svrTbl != null;
		return(svrTbl);
	}
	//---------------------------------------------
	// サーブレット初期化処理
	// 接続サーバテーブルを初期化
	//---------------------------------------------
	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);

		// Locking on the instance makes the check-and-create steps atomic, so only the first init
		// builds the checker and the table.
		synchronized(this)
		{
			if (resChecker==null) resChecker = getResourceChecker();
			if(svrTbl == null) {
				ApplicationContextImpl cx = null;
				try {
					// The table is built from the first context in ctxList, which super.init must
					// already have filled.
					cx = (ApplicationContextImpl)this.ctxList.get(0);
					svrTbl = new ServerTable();
					svrTbl.setDefaultServerTable(cx);

					// 自ノードが属するエンタープライズ情報を取得する
					entInfo = svrTbl.getEnterprizeInfo(this.getSystemInfo().getNodeName());
					// A node that is not defined raises IllegalArgumentException, which the catch
					// below turns into a ServletException.
					if(entInfo == null)
						throw new IllegalArgumentException("ServerTable Node["
							+ this.getSystemInfo().getNodeName() + "] not define");
				}
				catch(SAXException e) {
					// Both failure kinds are written to the snapshot, logged and rethrown as
					// ServletException, so the servlet fails to initialise.
					getSnap().write("MonitorServletBase initialize", e);
					log("MonitorTransaction Initialize Error SAXException:" + e.getMessage());
					throw new ServletException("MonitorServletBase Initialize Error",e);
				}
				catch(IllegalArgumentException e) {
					getSnap().write("MonitorServletBase initialize", e);
					log("MonitorTransaction Initialize Error IllegalArgumentException:" + e.getMessage());
					throw new ServletException("MonitorServletBase Initialize Error",e);
				}
				finally {
					// The trace on cx is closed whether or not initialisation succeeded.
					if(cx.isDebugging())
						cx.closeTrace();
				}
			}
		}
	}
	//-------------------------------------------------
	// ビジー時の処理をします
	//
	// このクラスのデフォルト実装ではステータス16で応答し、trueを返します。
	//
	// @return true なら通信が妨げられる
	// false なら通常の処理を行う。
	//-------------------------------------------------
	protected boolean busy(HttpServletRequest req,HttpServletResponse resp)
	{
		// Unlike the other busy handler, this one sends a fixed message with status 16.
		responseToClient(req, resp, 16, "\u30b5\u30fc\u30d0\u30fc\u30d3\u30b8\u30fc", null);
		return(true);
	}
	//------------------------------------------
	// パースエラーの処理をします
	//
	// responseToClientでステータス1を返します。
	//------------------------------------------
	protected void parseError(HttpServletRequest req,HttpServletResponse resp,Exception excep,AppContext envObj)
	{
		// Parse errors here always get status 1, with no recoverable check.
		responseToClient(req, resp, 1, excep.getMessage(), envObj);
	}
	//-------------------------------------------------
	// リクエストのCCPIDが配下のストアサーバに存在するか確認します
	//
	// 存在しない場合やエラーの場合はログを出力し、
	// ステータス16で応答して-1を返します。
	//-------------------------------------------------
	protected int execute(HttpServletRequest req, HttpServletResponse resp, ApplicationContextImpl ctx)
		throws SQLException,IOException
	{
		int result = REQUEST_SUCCEEDED;		// 1:正常 －1:異常
		String reply = null;
		int stat = 0;		// レスポンスステータス
		TransactionBase tx = ctx.getTransaction();

		try {
			String ccid = tx.getCcpID();
			// A CCPID that is not under this enterprise raises a TxException naming the CCPID and
			// the enterprise; the catch below answers with status 16, a fixed reply and log code
			// "01".
			if(!entInfo.isExistsUnderStoreServer(ccid))
				throw new TxException(ccid + " \u306f " + this.entInfo.getName() + " \u914d\u4e0b\u306b\u306f\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
		}
		catch(TxException e) {
			stat = 0x0010;
			reply = "\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u30a8\u30e9\u30fc";
			result = REQUEST_FAILED;
			ctx.writeIoW(' ',getServletName(),"01",e.toString(),
				new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
				ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, tx)});
		}
		catch(Exception e) {
			// Any other failure also answers status 16, but sends the exception's message and logs
			// with code "02".
			stat = 0x0010;
			reply = e.getMessage();
			result = REQUEST_FAILED;
			ctx.writeIoW(' ',getServletName(),"02",e.toString(),
				new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
				ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, tx)});
		}
		// The response is written only on failure; on success this method leaves the response to
		// the subclass's execute.
		if(result != 1)
			responseToClient(req, resp, stat, reply, ctx);

		return result;
	}
	//----------------------------
	// リソースチェックを行うハンドラー
	//----------------------------
	public void startApplication(AppContext env,TransactionBase tx)
	{
		// These three hooks do nothing when getResourceChecker returned null at init.
		if(resChecker != null)
			resChecker.startApplication(getServletName(),env,tx);
	}
	public void endApplication(AppContext env,TransactionBase tx,boolean result)
	{
		if(resChecker != null)
			resChecker.endApplication(getServletName(),env,tx,result);
	}
	public void abendApplication(AppContext env,TransactionBase tx,Throwable excep)
	{
		if(resChecker != null)
			resChecker.abendApplication(getServletName(),env,tx,excep);
	}

	/**
	 * These three fields are set once in init under the instance lock and read on every request.
	 */
	private ServerTable svrTbl = null;
	private ServerTable.EnterprizeInfo entInfo;
	private DBServletBase.ResourceChecker resChecker;

}
