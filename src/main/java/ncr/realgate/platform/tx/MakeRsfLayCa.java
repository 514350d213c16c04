/*
 * Issues a layaway CA message. It reuses MakeRsfCa's header and execute flow but builds its own
 * item body. initialize also loads a LayawayTxConf, which makeItem gives to an RsfLayawayCaTx
 * before copying the transaction into it, and it reads a separate send timer. execute lets the
 * parent build the new ByteArrayTx and put it in place, then fetches it back to overwrite the
 * timer the parent set.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;

import ncr.realgate.aiwj.RsfReformatHelper;
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

/**
 * Layaway取消電文発行クラス
 * 
 * CA発行.
 */
public class MakeRsfLayCa extends MakeRsfCa
{
    /**
     * Read from MakeRsfLayCa/CaTimer with a default of 30; in execute it takes the place of the
     * MakeRsfCa timer.
     */
    private int laycaTimer = 0;
    private final int LAYCA_TIMER = 30;

    private LayawayTxConf conf = null;

    /**
     * 初期化
     * 
     * @param env
     *            業務環境
     * @exception DbException
     *                例外終了
     */
    public void initialize(AppContext env) throws DbException
    {
        super.initialize(env);
        try
        {
            conf = new LayawayTxConf();
            conf.setDefaultConf(env);
        }
        catch(Exception e)
        {
            // A failure to load the layaway configuration stops initialization as a DbException.
            throw new DbException("初期化エラー:" + e.getMessage());
        }
        try
        {
            laycaTimer = Integer.parseInt(env.lookup("MakeRsfLayCa/CaTimer").toString());
        }
        catch(Exception e)
        {
            laycaTimer = LAYCA_TIMER;
        }
    }

    /**
     * 電文処理
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @return 処理が正しく行われればtrue. 電文が不正などで処理を行わなければfalse.
     * @exception TxException
     *                例外終了
     * @exception DbException
     *                データベース・エラー
     */
    public boolean execute(AppContext env, TransactionBase tx) throws TxException, DbException
    {
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("execute");

        // If the parent throws, the timer is never adjusted; when it returns normally, ret is
        // always true.
        boolean ret = super.execute(env, tx);

        // Looks up the replacement transaction by the original's gentr sequence; the cast fails if
        // the entry found there is not a ByteArrayTx.
        ByteArrayTx baTx = (ByteArrayTx)env.getTransaction(tx.getGentrSequence());
        baTx.setSendTimer(laycaTimer);
        
        return dbg.methodExit(ret);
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
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("makeItem");

        RsfLayawayCaTx ca = new RsfLayawayCaTx();
        ca.setLayawayTxConf(conf);

        ca.copyFrom(tx);
        dbg.methodExit();
        return makeByteData(ca);
    }

    /**
     * Uses the same item layout as MakeRsfDc, but every field is hex-packed with no table lookup.
     */
    static byte[] makeByteData(RsfLayawayCaTx ca)
    {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ByteArrayOutputStream baout = new ByteArrayOutputStream();

        RsfLayawayCaTx.ItemData items[] = ca.getAllItems();

        for(int i = 0; i < ca.getItemCount(); i++)
        {
            int fieldCount = items[i].getFieldCount();
            ba.reset();
            ba.write(0); // item length high
            ba.write(0); // item length low
            byte[] b = new byte[8];
            RsfReformatHelper.setSK(b, 0, items[i].getCode());
            ba.write(b, 1, 1);
            ba.write(items[i].getModifier());
            RsfLayawayCaTx.FieldData fields[] = items[i].getAllFields();
            for(int j = 0; j < fieldCount; j++)
            {
                /* Field Data  */
                String fdata = fields[j].getData();
                // An empty field becomes "0000", which is two zero bytes with fcSize 4. An odd
                // length gets a leading zero, so "ABC" gives 0x0A and 0xBC.
                if(fdata.length() == 0) fdata = "0000";
                if(fdata.length() % 2 != 0)
                {
                    fdata = "0" + fdata;
                }
                byte[] data = new byte[256];
                int fcSize = 2 + fdata.length() / 2;
                int cnt = 1;
                for(int f = 0; f < fdata.length(); f += 2)
                {
                    RsfReformatHelper.setSB(b, 0, Integer.parseInt(fdata.substring(f, f + 2), 16));
                    data[++cnt] = b[1];
                }
                data[0] = (byte) (fcSize);
                RsfReformatHelper.setSK(b, 0, fields[j].getCode());
                data[1] = b[1];
                ba.write(data, 0, fcSize);
            }
            byte[] workItem = ba.toByteArray();
            // Fills the two placeholder bytes with the size of the whole item, including its
            // header.
            RsfReformatHelper.setSB(workItem, 0, ba.size());
            baout.write(workItem, 0, ba.size());
        }
        return baout.toByteArray();
    }
}
