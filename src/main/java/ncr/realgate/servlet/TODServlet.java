/*
 * Handles a client transaction by passing it to a TODAdmin. init creates one TODAdmin per servlet
 * instance, in system or business mode chosen by the environment entry named after the servlet.
 * execute runs the request between startApplication and either endApplication or abendApplication,
 * then sends a status and reply text back through responseToClient.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.tx.TODAdmin;
import ncr.realgate.platform.tx.TODTransaction;
import ncr.realgate.util.Snap;

/**
 * クライアントからのリクエストを受け、TODにより処理を実行し、
 * その結果をクライアントに送信するサーブレットです。
 */

public class TODServlet extends MonitorServletBase {
    private TODAdmin todAdm=null;

    /**
     * イニシャライズ
     * 環境設定の"サーブレット名/todtype"が"system"の場合はシステムTODとして動作します。
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The lock and null check keep a repeated init from replacing an existing TODAdmin.
        synchronized (this) {
            if(todAdm==null) {
                boolean todSystem=false;
                try {
                    Context initCtx = new InitialContext();
                    Context envCtx = (Context) initCtx.lookup("java:comp/env");
                    String nm = getServletName();
                    String todType = lookup(envCtx,nm+"/todtype","business");
                    // Only the exact value "system" selects system mode; any other value, e.g.
                    // "System", creates a business TODAdmin.
                    if(todType.equals("system")) {
                        todSystem=true;
                    }
                } catch (NamingException e) {
                    // A JNDI failure aborts init and leaves todAdm null.
                    throw new ServletException("Bad Configuration:",e);
                }
                todAdm=new TODAdmin(todSystem);
            }
        }
    }
        /**
         * XMLを構成する際のトップの名前を返します。
         */
    protected String getTopElementName() {return "TOD";}

        /**
         * トランザクションをTODAdminのrequestメソッドで処理させ、その結果をクライアントに返します。
         */
    protected int execute
        (HttpServletRequest req, HttpServletResponse resp, ApplicationContextImpl ctx)
        throws SQLException,IOException {
        int result=1;
        String reply=null;
        int stat=0;

        result = super.execute(req,resp,ctx);
        // Only when the superclass step returns 1 is the transaction processed and answered here;
        // any other result is returned unchanged without a response from this method.
        if(result ==1) {
            TODTransaction todTx=null;
            try {
                todTx= (TODTransaction) ctx.getTransaction();
                StringBuffer sb = new StringBuffer(300);
                startApplication(ctx, todTx);
                if(!todAdm.request(ctx, todTx, sb)) {
                    // When request returns false, status 16 makes endApplication receive false,
                    // and the client gets 16 along with whatever text request wrote into sb.
                    stat=16;
                }
                endApplication(ctx, todTx, (stat==0));
                reply=sb.toString();
            } catch(Exception e) {
                // todTx is still null if the exception came from getTransaction or its cast. The
                // client then receives status 16 with the exception message, and execute returns
                // -1.
                abendApplication(ctx, todTx, e);
                stat=16;
                reply=e.getMessage();
                result=-1;
                ctx.writeIoW(' ',getServletName(), "01",e.toString()
                     ,new Snap.SnapInfo[] {ctx.writeSnap("例外情報",e),
                                       ctx.writeSnap("トランザクション",reply,todTx)});
            }
            responseToClient(req, resp, stat, reply, ctx);
        }
        return result;
    }
}
