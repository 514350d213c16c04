/*
 * Runs repeated message-sending passes only while this process holds the HeartBeat influence.
 * HeartBeat calls won and lost on this object, and abort is also public; each one changes go or
 * abort under the object's monitor and calls notifyAll to wake run from its wait. run builds the
 * MessageSend lazily once go is true and reuses it while go stays true. It drops the instance
 * after a lost, so the next win makes a fresh one. Each send pass runs outside the monitor, so
 * lost and abort can call stopService on the running instance.
 */
package ncr.realgate.tools;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.HeartBeat;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import oracle.jdbc.OracleConnection;

import org.xml.sax.SAXException;

/**実際の送信処理の実行クラス
 */
public class MessageSendRunner implements HeartBeat.InfluenceListener {

    private static final String PROGID = "MSGSENDR"; //プログラムＩＤ

    private AppContext ctxt;
    private ServerTable svt;
    private MessageSendProp prop;
    private HeartBeat heart;
    private MessageSend exec; //送信処理実行クラス


    /**
     * Set by won and cleared by lost and abort; run blocks in wait while it is false.
     */
    private boolean go;

    private boolean abort;

    /**メッセージ送信実行クラスを生成する
     */
    public MessageSendRunner(AppContext ctx, ServerTable sv) {
        ctxt = ctx;
        svt = sv;
        prop = new MessageSendProp();
        heart = new HeartBeat();
        heart.addInfluenceListener(this);
    }

    /**
     * Shared by every getContext call, so the first context in main and each one rebuilt after a
     * database error come from the same "messageSend" builder.
     */
    static private BatchContextBuilder bb = BatchContextBuilder.newInstance("messageSend");

    public void run() {
        Trace.Printer prt = ctxt.createPrinter("MSGRunner");
        prt.methodEnter("run");
        heart.start();
        while (!abort) {
            synchronized (this) {
                prt.println("go", go);
                prt.println("exec", exec);
                // With go true but no instance yet, the wait is skipped and the instance is
                // created at once. With go false the thread blocks until won, lost or abort calls
                // notifyAll.
                if (!go || exec == null) {
                    try {
                        if (!go) {
                            this.wait();
                        }
                        prt.println("after:wait,go", go);
                        prt.println("after:wait,exec", exec);
                        if (go) {
                            if (exec == null) {
                                exec = newMessageSend(ctxt, svt, prop);
                                prt.println("messageSend Class", exec.getClass().getName());
                            }
                        } else {
                            // Reached after lost or abort woke the thread, so the next won builds
                            // a new MessageSend instead of reusing the stopped one.
                            exec = null;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt leaves the loop at once, even when abort was never called.
                        break;
                    }
                }
            }
            // The pass runs outside the monitor so won, lost and abort are not blocked while it
            // sends.
            if (go) {
                prt.println("go,exec", exec);
                if (exec != null) {
                    prt.methodEnter("sendMessage");
                    sendMessage();
                    prt.methodExit();
                }
            }
            prt.println("bottom of the loop, go", go);
        }
        prt.methodExit();
    }

    public void won(HeartBeat.InfluenceEvent evt) {
        synchronized (this) {
            go = true;
            this.notifyAll();
        }
    }

    public void lost(HeartBeat.InfluenceEvent evt) {
        synchronized (this) {
            go = false;
            if (exec != null) {
                exec.stopService();
            }
            this.notifyAll();
        }
    }

    /**
     * Unlike lost it also sets abort, so after the wake-up run leaves its loop instead of waiting
     * again.
     */
    public void abort() {
        synchronized (this) {
            go = false;
            abort = true;
            if (exec != null) {
                exec.stopService();
            }
            this.notifyAll();
        }
    }

    /**
     * One pass calls prepare and then start on the current context, and logs the send count when
     * it succeeds. On DbException the old connection is closed and a new BatchContext replaces
     * ctxt, so the next pass of run works on the new connection.
     */
    private void sendMessage() {
        //同時送信処理数ログを出力
        ctxt.writeIoW('L', PROGID, "A0", "処理開始ー同時送信件数：" + prop.getThreadCount());
        //メッセージ送信処理の実行クラスのメッセージ送信処理を実行する
        try {
            //実行前処理を行う
            exec.prepare(ctxt);
            //実行処理を行う
            exec.start(ctxt, null);
            //メッセージを送信した件数をログ出力する
            ctxt.writeIoW('L', PROGID, "A1", "処理終了ー送信件数：" + exec.getSendCount());
        } catch (DbException e) {  //データベースでエラーが起きた場合
            //エラーログを出力する
            ctxt.writeIoW(' ', PROGID, "A2", "処理中断ー送信件数：" + exec.getSendCount(), new Snap.SnapInfo[]{ctxt.writeSnap("exception", e)});
            try {
                Connection c = ctxt.getConnection();
                if (c != null) {
                    c.close();
                }
            } catch (SQLException es) {
                /* nothing to do */
            }
            //AppContextを生成しなおす
            BatchContext newCtxt = getContext();
            if (newCtxt != null) {
                ctxt = newCtxt;
            } else {
                // A database still down is retried once an interval, not in a busy loop.
                try {
                    // Thread.sleep reads the interval as milliseconds. An interrupt here is turned
                    // into abort, which ends run once this pass returns.
                    Thread.sleep(prop.getInterval());
                } catch (InterruptedException ie) {
                    abort();
                }
            }
        }
    }

    public static void main(String[] args) {
        BatchContext ctxt = getContext();
        if (ctxt == null) {
            System.err.println("コンテキスト作成エラー");
            return;
        }

        //サーバーテーブルを読み込む
        ServerTable svt = initServerTable(ctxt);
        if (svt == null) {
            try {
                ctxt.getConnection().close();
            } catch (SQLException e1) {
                /* nothing to do */
            }
            return;
        }

        //メッセージ送信実行クラスオブジェクトを生成する
        MessageSendRunner runner = new MessageSendRunner(ctxt, svt);
        //オブジェクトを実行する
        runner.run();
        try {
            // runner.ctxt is read here, not the local ctxt, because sendMessage may have replaced
            // the context; this closes the current connection.
            runner.ctxt.getConnection().close();
        } catch (SQLException e) {
            /* nothing to do */
        }
    }

    /**送信コンテキストを作成する
     * @return 作成したAppContext
     */
    static private BatchContext getContext() {
        // newContext may return null. The connection is cast to an Oracle connection and given a
        // five-statement implicit cache. A SQLException here trips the assert only when assertions
        // are enabled; otherwise it is printed and the context is still returned.
        BatchContext batchCtx = bb.newContext();
        if (batchCtx != null) {
            try {
                OracleConnection c = (OracleConnection) batchCtx.getConnection();
                c.setStatementCacheSize(5);
                c.setImplicitCachingEnabled(true);
            } catch (SQLException e) {
                assert false;
                e.printStackTrace();
            }
        }
        return batchCtx;
    }

    //サーバーテーブルを読み込み、オブジェクト化する
    private static ServerTable initServerTable(BatchContext sctxt) {
        ServerTable svt = new ServerTable();
        try {
            svt.setDefaultServerTable(sctxt);
        } catch (SAXException e) {
            //サーバーテーブルの読み込みエラー
            sctxt.writeIoW(' ', PROGID, "90", "ServerTable読み込みエラー", new Snap.SnapInfo[]{sctxt.writeSnap("exception", e)});
            System.err.println("ServerTable読み込みエラー");
            return null;
        }
        return svt;
    }

    protected MessageSend newMessageSend(AppContext ctx, ServerTable sv, MessageSendProp pr) {
        // A class named by messageSend.messageSendClass needs a public (ServerTable,
        // MessageSendProp) constructor. Any failure while loading or constructing it is rethrown
        // as an IllegalArgumentException with the cause attached; this exception is not caught in
        // run and ends it. Without the setting, the plain MessageSend is used.
        String className = (String) ctx.lookup("messageSend.messageSendClass");
        if (className != null) {
            try {
                Class msgcls = Class.forName(className);
                Constructor init =
                        msgcls.getConstructor(new Class[]{
                            ServerTable.class,
                            MessageSendProp.class});
                return (MessageSend) init.newInstance(new Object[]{sv, pr});
            } catch (Exception e) {
                IllegalArgumentException iae = new IllegalArgumentException(className + "をインスタンス化出来ません");
                iae.initCause(e);
                throw iae;
            }
        } else {
            return new MessageSend(sv, pr);
        }
    }
}
