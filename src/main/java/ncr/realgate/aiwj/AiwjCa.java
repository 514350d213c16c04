/*
 * Handles one AIW authorization request and answers it. execute runs the application manager
 * inside the context's transaction, turns any exception into a status and a message, and then
 * passes them to responseToClient. responseToClient builds the reply bytes with
 * createRsfByteArray, checks them, and hands them to sendResponseMessage, which sends them through
 * the native libaiwj call. A nonzero status goes to createErrorResponse first; this class's
 * version returns false, so nothing is sent in that case. busy and parseError log the condition
 * and go through the same response path.
 */
package ncr.realgate.aiwj;

import java.io.IOException;
import java.sql.SQLException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.aiwlog.AiwLog;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.CaAppContextImpl;
import ncr.realgate.util.Snap;

/**
 *　AiwjCaは、CAE機能のAiwjクラスです。<br>
 */

public class AiwjCa extends AiwjBase {

  /**
   * A status of 0 means success; any other status first asks createErrorResponse whether a reply
   * should still be built and sent.
   */
  protected void responseToClient(byte[] req, int status, CharSequence message, ApplicationContextImpl ctx) {
    //AIWへのレスポンスを行う。
    boolean cont = true;
    if(status != 0 ) {
	  cont = this.createErrorResponse( req, status, message, ctx );
	}
    // With this class's createErrorResponse, every nonzero status ends here, so busy passes a null
    // context and that context is never read.
    if( ! cont ) {
      return;
    }

    // A null result means the reply could not be converted; this is logged as code 51 with the
    // request snapshot, and nothing is sent.
    byte[] resp = this.createRsfByteArray(ctx, req);
    if(resp == null)
    {
      this.getIoWriter().write(' ', this.getMyName(), "51", "返送メッセージ変換エラー",
                               new Snap.SnapInfo[]{this.getSnap().write("要求データ", req, 0)});
      return;
    }

    // Replies shorter than 224 bytes are logged as code 52 with both the request and the response
    // data, and are not sent.
    if( resp.length < 224 )
    {
      this.getIoWriter().write(' ', this.getMyName(), "52", "返送メッセージ変換(長さ)エラー",
                               new Snap.SnapInfo[]{this.getSnap().write("要求データ", req, 0),
                                                   this.getSnap().write("レスポンスデータ", ((CaAppContextImpl) ctx).getResponse().getData())});
      return;
    }

    this.sendResponseMessage( resp );
  }
  /**
   * Hook for building an error reply. Returning true lets responseToClient go on to build and send
   * a reply; this version returns false.
   */
  protected boolean createErrorResponse(byte[] req, int status, CharSequence message, AppContext ctx) {
	  //エラー時のレスポンス作成、ここでは何もしない。
	  return false;
	}

  protected void sendResponseMessage(byte[] buffer) {
    //AIWにレスポンスを送信する。
    int[] length = new int[1];
    int[] stat = new int[1];
                                                                                        
    stat[0] = 0;
    // The send length is read from the platform header in the buffer. For example, an offset of 32
    // and a length of 200 send 232 bytes.
    length[0] = AiwLog.PlatformHeader.getOffset(buffer) + AiwLog.PlatformHeader.getLength(buffer);

    try
    {
      // The one-element arrays serve as in/out parameters for the native call. A nonzero return is
      // logged as code 61 with the returned stat and errno.
      if( libaiwj.J_SendMessageApl( 1, buffer, length, stat ) != 0 )
      {
        this.getIoWriter().write(' ', this.getMyName(), "61", "SendMessageApl()失敗(stat["+stat[0]+"],errno["+libaiwj.getErrno()+"])",
                                 new Snap.SnapInfo[]{this.getSnap().write("返送データ", buffer, 0)});
      }
    }
    catch(Exception e)
    {
      // Any exception from the native call is logged as code 62 with the whole buffer and is not
      // rethrown.
      this.getIoWriter().write(' ', this.getMyName(), "62", "SendMessageApl()実行時に"+e.getClass().getName()+"発生",
                                 new Snap.SnapInfo[]{this.getSnap().write("例外情報", e),
                                                     this.getSnap().write("返送データ", buffer, 0, buffer.length)});
    }
  }
  protected boolean busy(byte[] req, byte[] resp) {
    //サーバービジー状態であることをレスポンスする。

    this.getIoWriter().write(' ', this.getMyName(), "01", "システム・ビジー");
    this.responseToClient( req, 0x10, null, null );
    return true;
  }

  protected void parseError(byte[] req, byte[] resp, Exception excep, ApplicationContextImpl ctx) {
    //パーシングエラーをレスポンスする

    this.getIoWriter().write(' ', this.getMyName(), "01", "パーシングエラー",
                             new Snap.SnapInfo[]{this.getSnap().write("exception", excep)});

    this.responseToClient( req, 1, excep.getMessage(), ctx );
  }

  protected String getTopElementName() {
    return "Authorization";
  }

  protected int getDBExceptionStatus() {
    return 1;
  }

  protected int getTxExceptionStatus() {
    return 1;
  }

  protected int getAppExceptionStatus() {
    return 1;
  }

  /**
   * Returns REQUEST_SUCCEEDED unless the application manager throws, in which case it returns
   * REQUEST_FAILED.
   */
  protected int execute(byte[] req, byte[] resp, ApplicationContextImpl ctx) throws SQLException, IOException {
    int result = REQUEST_SUCCEEDED;
    int stat = 0;
    String reply = null;
    TransactionBase tx = ctx.getTransaction();

    CaAppContextImpl cactx = (CaAppContextImpl)ctx;
    ctx.writeTrace(this.getMyName()+":execute:","Start");

    try
    {
      this.getAppManager().execute(ctx, tx);
      // The reply text is the response's toString, and only when a response exists; otherwise
      // reply stays null.
      if(cactx.getResponse() != null)
      {
        reply = cactx.getResponse().toString();
      }
    }
    catch( DbException e )
    {
      // Every catch here sets the status to 0x10 directly; the get...ExceptionStatus methods are
      // not consulted.
      stat = 0x10;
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
      stat = 0x10;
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
      stat = 0x10;
      reply = e.getMessage();
      result = REQUEST_FAILED;
      ctx.writeIoW(' ', this.getMyName(), "03", e.toString(),
                   new Snap.SnapInfo[] {ctx.writeSnap("例外情報", e),
                                        ctx.writeSnap("トランザクション", reply,tx),
                                        ctx.writeSnap("トランザクション", "AIW             ",req, 0, req.length)});
      this.destroyContext(ctx);
    }
    this.responseToClient(req, stat, reply, ctx);
    ctx.writeTrace(this.getMyName()+":execute:","End status = "+result);
    return result;
  }

}
