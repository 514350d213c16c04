/*
 * Base class for handlers that run the application manager but send no reply. responseToClient is
 * empty, so busy, parseError and execute only log. execute maps each kind of exception to a status
 * taken from an overridable getter, logs it with snapshots, destroys the context and returns
 * REQUEST_FAILED. Subclasses supply only the top element name.
 */
package ncr.realgate.aiwj;

import java.io.IOException;
import java.sql.SQLException;

import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.util.Snap;

/**
 *　AiwjLoggerは、水平機能のAiwjクラスのスーパークラスです。<br>
 */

public abstract class AiwjLogger extends AiwjBase {

  /**
   * Empty, so the status and message computed by callers are dropped unless a subclass overrides
   * this method.
   */
  protected void responseToClient(byte[] req, int status, CharSequence message, ApplicationContextImpl ctx) {
  }

  protected boolean busy(byte[] req, byte[] resp) {
    this.getIoWriter().write(' ', this.getMyName(), "01", "システム・ビジー");
    // The context is null here, which the empty responseToClient never reads.
    this.responseToClient( req, 0x10, null, null );
    return true;
  }

  protected void parseError(byte[] req, byte[] resp, Exception excep, ApplicationContextImpl ctx) {
    this.getIoWriter().write(' ', this.getMyName(), "01", "パーシングエラー",
                             new Snap.SnapInfo[]{this.getSnap().write("exception", excep)});
    this.responseToClient( req, 1, excep.getMessage(), ctx );
  }

  protected abstract String getTopElementName();
  /**
   * All three statuses default to 1; overriding them changes the status that execute passes to
   * responseToClient.
   */
  protected int getDBExceptionStatus() { return 1; }
  protected int getTxExceptionStatus() { return 1; }
  protected int getAppExceptionStatus() { return 1; }

  protected int execute(byte[] req, byte[] resp, ApplicationContextImpl ctx) throws SQLException, IOException {
    int result = REQUEST_SUCCEEDED;
    int stat = 0;
    String reply = null;
    TransactionBase tx = ctx.getTransaction();

    try
    {
      this.getAppManager().execute(ctx, tx);
    }
    catch( DbException e )
    {
      // Unlike AiwjCa, the status comes from the overridable getter rather than a fixed value.
      stat = this.getDBExceptionStatus();
      reply = "データベースエラー";
      result = REQUEST_FAILED;
      ctx.writeIoW(' ', this.getMyName(), "01", e.toString(),
                   new Snap.SnapInfo[] {ctx.writeSnap("例外情報", e),
                                        ctx.writeSnap("トランザクション", reply,tx),
                                        ctx.writeSnap("トランザクション", "AIW             ",req, 0, req.length)});
      this.destroyContext(ctx);
    }
    catch( TxException e )
    {
      stat = this.getTxExceptionStatus();
      reply = "トランザクションエラー";
      result = REQUEST_FAILED;
      ctx.writeIoW(' ', this.getMyName(), "02", e.toString(),
                   new Snap.SnapInfo[] {ctx.writeSnap("例外情報", e),
                                        ctx.writeSnap("トランザクション", reply,tx),
                                        ctx.writeSnap("トランザクション", "AIW             ",req, 0, req.length)});
      this.destroyContext(ctx);
    }
    catch( Exception e )
    {
      stat = this.getAppExceptionStatus();
      reply = e.getMessage();
      result = REQUEST_FAILED;
      ctx.writeIoW(' ', this.getMyName(), "03", e.toString(),
                   new Snap.SnapInfo[] {ctx.writeSnap("例外情報", e),
                                        ctx.writeSnap("トランザクション", reply,tx),
                                        ctx.writeSnap("トランザクション", "AIW             ",req, 0, req.length)});
      this.destroyContext(ctx);
    }
    // Reached on both success and failure; the result tells the caller whether the application
    // manager completed.
    this.responseToClient(req, stat, reply, ctx);
    return result;
  }

}
