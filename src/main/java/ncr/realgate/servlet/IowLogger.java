/*
 * Monitor servlet that handles IoW log requests. When the base execute returns 1, the transaction
 * is handed to a shared IowLogAdmin, and the run is bracketed by startApplication and then
 * endApplication or abendApplication. The reply text and status then go back through
 * responseToClient.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.IowAppContextImpl;
import ncr.realgate.platform.tx.IowLogAdmin;
import ncr.realgate.platform.tx.IowLogTx;
import ncr.realgate.util.Snap;

public class IowLogger extends MonitorServletBase {
    private IowLogAdmin iowAdmin = null;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Creates the admin once per servlet instance, even if init runs again.
        synchronized (this) {
            if (iowAdmin == null) {
                iowAdmin = new IowLogAdmin();
            }
        }
    }

    protected String getTopElementName() {
        return "IOWLOG";
    }

    protected int execute(HttpServletRequest req, HttpServletResponse resp, ApplicationContextImpl ctx) throws SQLException, IOException {
        int result = REQUEST_SUCCEEDED;
        String reply = null;
        int stat = 0;
        result = super.execute(req, resp, ctx);
        // Any other base result is returned as is, and this method writes no reply.
        if (result == 1) {
            IowLogTx iowTx = null;
            try {
                iowTx = (IowLogTx) ctx.getTransaction();
                StringBuffer sb = new StringBuffer(300);
                startApplication(ctx, iowTx);
                if (!iowAdmin.request((IowAppContextImpl) ctx, iowTx, sb)) {
                    // Status 16 marks a failed request, but the admin's text in sb is still sent
                    // as the reply.
                    stat = 16;
                }
                endApplication(ctx, iowTx, stat == 0);
                reply = sb.toString();
            } catch (Exception e) {
                abendApplication(ctx, iowTx, e);
                stat = 16;
                reply = e.getMessage();
                result = REQUEST_FAILED;
                ctx.writeIoW(' ', getServletName(), "01", e.toString(),
                        new Snap.SnapInfo[] { ctx.writeSnap("例外情報", e),
                    ctx.writeSnap("トランザクション", reply, iowTx) });
            }
            responseToClient(req, resp, stat, reply, ctx);
        }
        return result;
    }
}
