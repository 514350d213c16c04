/*
 * Runs a POS inquiry by handing the HTTP response's output stream to the PQ application context,
 * so the application manager writes its report straight to the client. execute turns a false
 * result or any exception into REQUEST_FAILED with an error text, then writes that text to the
 * same stream. Busy and parse errors are answered through responseToClient instead. A nested
 * resource checker traces each application's start and end, and starts it under a name cut to four
 * characters.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.PqAppContext;
import ncr.realgate.platform.PqTransactionBase;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.util.Snap;

public class PosInquirery extends DBServletBase{
	/**
	 * nstat is ignored; the block is printed as is.
	 */
	protected void writeXML(PrintWriter wtr,int nstat,CharSequence block)
		throws IOException{
		wtr.print(block);
	}
	protected boolean busy(HttpServletRequest req,HttpServletResponse resp){
		responseToClient(req,resp,16,"サーバービジー",null);
		// Returns true after the client has already been sent status 16.
		return true;
	}

	protected void parseError(HttpServletRequest req,HttpServletResponse resp,Exception excep,AppContext ctx){
		responseToClient(req,resp,1,excep.getMessage(),ctx);
	}
	protected String getTopElementName(){
		return "POSINQ";
	}

	protected int execute(HttpServletRequest req, HttpServletResponse resp,ApplicationContextImpl ctx)throws SQLException,IOException{
		boolean		ret = false;
		int result = REQUEST_SUCCEEDED;
		StringBuffer reply=null;
		int stat = 0;
		TransactionBase tx = ctx.getTransaction();
		PqTransactionBase pqtx = (PqTransactionBase)tx;
		PqAppContext pqctx = (PqAppContext)ctx;
		// SpmItem設定
		SpmItem spmItem = new SpmItem();
		long startTime = System.currentTimeMillis();

		try{
			OutputStream pqos = resp.getOutputStream();
			try{
				// Set before the manager runs so the application can find the client stream
				// through the context.
				pqctx.setPqOutputStream(pqos);
				ret = getAppManager().execute(ctx,tx);
				if(!ret){
					reply = new StringBuffer("レポート出力エラー");
					result = REQUEST_FAILED;
				}
			}
			catch(DbException e){
				stat = 16;
				reply = new StringBuffer("データベースエラー");
				result = REQUEST_FAILED;
				// reply is set first so the transaction snapshot includes the error text; 01, 02
				// and 03 tell the three exception paths apart in the log.
				ctx.writeIoW(' ',getServletName(),
					"01",
					e.toString(),
					new Snap.SnapInfo[]{
						ctx.writeSnap("例外情報",e),
						ctx.writeSnap("トランザクション", reply, tx),
				}
				);
				destroyContext(ctx);
			}
			catch(TxException e){
				stat = 16;
				reply = new StringBuffer("データ処理エラー");
				result = REQUEST_FAILED;
				ctx.writeIoW(' ',getServletName(),
					"02",
					e.toString(),
					new Snap.SnapInfo[]{
						ctx.writeSnap("例外情報",e),
						ctx.writeSnap("トランザクション", reply, tx),
				}
				);
				destroyContext(ctx);
			}
			catch(Exception e){
				stat = 16;
				reply = new StringBuffer(e.getMessage() != null ? e.getMessage() :
				"予期しないエラー");
				result = REQUEST_FAILED;
				ctx.writeIoW(' ',getServletName(),
					"03",
					e.toString(),
					new Snap.SnapInfo[]{
						ctx.writeSnap("例外情報",e),
						ctx.writeSnap("トランザクション", reply, tx),
				}
				);
				destroyContext(ctx);
			}
		}
		catch(IOException e){
			stat = 16;
			reply = new StringBuffer("レポート出力先エラー");
			result = REQUEST_FAILED;
		}
		// ret is still false after any exception, so every failure path reaches this write with
		// reply set.
		if(!ret){
			// 異常終了時のエラーメッセージを出力する
			OutputStream os = pqctx.getPqOutputStream();
			// getBytes() uses the platform default charset for the Japanese messages.
			os.write(reply.toString().getBytes());
		}
						
		// SPM処理
		spmItem.updateExecution(startTime, result == 1 );
		addSpm("SpmSummaryInfo", tx, spmItem);

		return result;
	}
	protected ResourceChecker getResourceChecker(){
		return new PqResourceChecker();
	}
	protected class PqResourceChecker extends ResourceChecker{
		public void startApplication(String name, AppContext env, TransactionBase tx) {
			
			if (env.isDebugging()) {
				env.writeTrace("PosInqry", "start-" + name);
			} 
			
			// The start is registered under the truncated name, while endApplication passes the
			// full name.
			super.startApplication(extractAppName(name),env,tx);

		}
	    public void endApplication(String name, AppContext env, TransactionBase tx, boolean result) {
	    	
			if (env.isDebugging()) {
				env.writeTrace("PosInqry", "end-" + name);
			} 
			
			super.endApplication(name,env,tx,result);

	    }
	}
	/**
	 * Keeps the first four characters, so "ABCDEFG" gives "ABCD"; names of four or fewer
	 * characters come back unchanged.
	 */
	String extractAppName(String name){
		if(name.length()>4){
			return name.substring(0,4);
		}
		else{
			return name;
		}
	}
}
