/*
 * Answers a server query that performs no business processing. The base class first checks that
 * the request's CCPID lies under this node's store servers. After that check, a MonitorAdmin
 * builds the reply, with the call wrapped in the resource-checker start, end and abend hooks.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.tx.MonitorAdmin;
import ncr.realgate.platform.tx.MonitorTransaction;
import ncr.realgate.util.Snap;

//############################################
/**
 * <p>業務処理を行わないエンドサーバ問合せサービス</p>
 */
public class MonitorServlet extends MonitorServletBase
{
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The lock and the null check let repeated init calls keep the MonitorAdmin that already
		// exists for this instance.
		synchronized(this) {
			if(monAdm == null)
				monAdm = new MonitorAdmin();
		}
	}

	protected String getTopElementName()
	{
		return "ReadServerResp";
	}

	protected int execute(HttpServletRequest req, HttpServletResponse resp, ApplicationContextImpl ctx)
		throws SQLException,IOException
	{
		int result = REQUEST_SUCCEEDED;		// 1:正常 －1:異常
		String reply = null;
		int stat = 0;		// レスポンスステータス

		result = super.execute(req, resp, ctx);
		// When the base check fails, the base has already responded, so no second response is
		// written here.
		if ( result == 1 )
		{
			MonitorTransaction monTx =null;
			try {
				// The cast assumes the transaction is a MonitorTransaction; if it is not, the
				// catch below runs with monTx still null.
				monTx = (MonitorTransaction) ctx.getTransaction();
				StringBuffer sb = new StringBuffer(300);
				this.startApplication(ctx,monTx);
				// A false return sets status 16 but leaves result as success, and the buffer's
				// text is still sent as the reply.
				if(!monAdm.request(ctx, monTx, sb))
					stat = 0x0010;
				// endApplication reports success only if stat is still 0.
				this.endApplication(ctx,monTx,(stat==0));
				reply = sb.toString();
			}
			catch (Exception e) {
				abendApplication(ctx,monTx,e);
				stat = 0x0010;
				reply = e.getMessage();
				result = REQUEST_FAILED;

				ctx.writeIoW(' ',getServletName(),"01",e.toString(),
					new Snap.SnapInfo[]{ctx.writeSnap("\u4f8b\u5916\u60c5\u5831",e),
					ctx.writeSnap("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3",reply, monTx)});
			}
			responseToClient(req, resp, stat, reply, ctx);
		}

		return result;
	}

	private MonitorAdmin monAdm = null;
}
