/*
 * Turns a transaction into a CA message. execute builds the bytes with the inherited makeData,
 * copies the original into a new ByteArrayTx with those bytes and fixed send settings, and asks
 * the context to put it in place of the original. makeHeader rewrites the message type at offset 2
 * after the base header is built. makeItem takes the item body from a SimpleCATransaction that is
 * copied from the input.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.aiwj.RsfReformatHelper;
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class MakeRsfCa extends MakeRsfBase
{
    /**
     * Becomes the send timer of each new transaction; it is read from MakeRsfCa/CaTimer and falls
     * back to 30 on any failure.
     */
    private int caTimer = 0;
    private final int CA_TIMER = 30;

    public void initialize(AppContext env) throws DbException
    {
        super.initialize(env);
        try
        {
            caTimer = Integer.parseInt(env.lookup("MakeRsfCa/CaTimer").toString());
        }
        catch(Exception e)
        {
            caTimer = CA_TIMER;
        }
    }

    /**
     * トランザクション処理
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @return 電文を処理したらtrue. 電文が不正で処理しなかったらfalse.
     * @exception TxException
     *                例外終了
     * @exception DbException
     *                システムエラー
     */
    public boolean execute(AppContext env, TransactionBase tx) throws TxException, DbException
    {
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("execute");

        ByteArrayTx newTx = new ByteArrayTx();
        byte[] txData;
        try
        {
            txData = makeData(env, tx);
        }
        catch(Exception e)
        {
            // Any failure in building the data is logged with an exception snapshot and a
            // transaction snapshot, then rethrown, so the original transaction is not replaced.
            env.writeIoW('#', "MakeRsfCa", "01", tx.createIoWMessage("CAデータリフォーマットエラー "),
                    new Snap.SnapInfo[] { env.writeSnap("例外情報", e),
                            env.writeSnap("MakeRsfCa", e.getMessage(), tx) });
            throw new TxException("リフォーマット・エラー", e);
        }
        newTx.copyFrom(tx);

        // These setters run after copyFrom, so any value it copied for these fields is replaced.
        newTx.setData(txData);
        newTx.setRecoveryFlag(0);
        newTx.setRealFlag(1);
        newTx.setOutputFlag(0);
        newTx.setSendType(0);
        newTx.setSendTimer(caTimer);
        newTx.setSrcSvrID(tx.getCcpID());
        // Unlike the DC path, a CA is sent with recovery flag 0, is responsable and is not
        // throwable.
        newTx.setResponsable(true);
        newTx.setThrowable(false);
        env.replaceTransaction(tx, newTx);
        return dbg.methodExit(true);
    }

    /**
     * ヘッダー作成
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @exception Exception
     *                例外終了
     */
    protected byte[] makeHeader(AppContext env, TransactionBase tx) throws Exception
    {
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("makeHeader");

        byte[] mhdr = super.makeHeader(env, tx);
        // Overwrites the message type that the base header wrote with setSL at the same offset.
        RsfReformatHelper.setSB(mhdr, 2, tx.getMessageType());
        dbg.methodExit();
        return mhdr;
    }

    /**
     * 電文明細アイテム作成
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @return 電文明細アイテム
     * @exception Exception
     *                例外終了
     */
    protected byte[] makeItem(AppContext env, TransactionBase tx) throws Exception
    {
        SimpleCATransaction ca = new SimpleCATransaction();
        ca.copyFrom(tx);
        return ca.getByteData();
    }
}
