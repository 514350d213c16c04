/*
 * Turns a transaction into a DC message whose item body is rebuilt field by field. initialize
 * loads an IcFcEncodeTable. For each item code and field code, makeFieldData consults that table
 * to choose between hex packing, BCD or raw bytes. makeItem writes each item as a two-byte length,
 * one code byte, a modifier and its encoded fields. execute puts the result of makeData into a
 * ByteArrayTx that replaces the original, and its real flag depends on a RealGqTable lookup.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;

import ncr.realgate.aiwj.RsfReformatHelper;
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.RealGqItem;
import ncr.realgate.platform.sinfo.RealGqTable;
import ncr.realgate.util.ConvBCD;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class MakeRsfDc extends MakeRsfBase
{
    private IcFcEncodeTable encTbl = null;

    /**
     * 初期化
     * 
     * @param env
     *            業務環境
     * @exception DbException
     *                初期化エラー
     */
    public void initialize(AppContext env) throws DbException
    {
        super.initialize(env);
        try
        {
            encTbl = new IcFcEncodeTable();
            encTbl.setDefaultIcFcEncodeTable(env);
        }
        catch(Exception e)
        {
            // A failure to load the encode table stops initialization as a DbException.
            throw new DbException("初期化エラー:" + e.getMessage());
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
     *                電文エラー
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
            env.writeIoW('#', "MakeRsfDc", "01", tx.createIoWMessage("DCデータリフォーマットエラー "),
                    new Snap.SnapInfo[] { env.writeSnap("例外情報", e),
                            env.writeSnap("DcJ2Rsf", e.getMessage(), tx) });
            throw new TxException("リフォーマット・エラー", e);
        }
        newTx.copyFrom(tx);
        newTx.setData(txData);
        // Unlike CA, a DC is recoverable, has send timer 0, is not responsable and is throwable.
        newTx.setRecoveryFlag(1);
        newTx.setRealFlag(getRealFlag(env, tx));
        newTx.setOutputFlag(0);
        newTx.setSendType(0);
        newTx.setSendTimer(0);
        newTx.setSrcSvrID(tx.getCcpID());
        newTx.setResponsable(false);
        newTx.setThrowable(true);
        env.replaceTransaction(tx, newTx);
        return dbg.methodExit(true);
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

        SimpleDCTransaction dc = new SimpleDCTransaction();
        dc.copyFrom(tx);

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        DCTransactionBase.ItemData items[] = dc.getAllItems();

        // The loop is bounded by getItemCount, so items must hold at least that many entries.
        for(int i = 0; i < dc.getItemCount(); i++)
        {
            int fieldCount = items[i].getFieldCount();
            // ba is reused for each item, so it is reset so that its size measures this item
            // alone.
            ba.reset();
            // Placeholder length bytes; they are overwritten with the item's full size after its
            // fields are written.
            ba.write(0); // item length high
            ba.write(0); // item length low
            byte[] b = new byte[8];
            // The code is written as two bytes and only the second is kept, so the item code takes
            // one byte.
            RsfReformatHelper.setSK(b, 0, items[i].getCode());
            ba.write(b, 1, 1);
            ba.write(items[i].getModifier());
            DCTransactionBase.FieldData fields[] = items[i].getAllFields();
            for(int j = 0; j < fieldCount; j++)
            {
                String fdata;
                try
                {
                    fdata = makeFieldData(items[i].getCode(), fields[j].getCode(), fields[j]
                            .getData());
                }
                catch(Exception e)
                {
                    // Any encoding failure becomes this TxException without the original cause.
                    throw new TxException("FCデータ設定不可");
                }
                // Field layout: byte 0 is the field size including this 2-byte prefix, byte 1 is
                // the field code, and the value starts at byte 2. A field longer than 254 value
                // bytes overruns the 256-byte buffer.
                byte[] data = new byte[256];
                int fcSize;
                if(fdata == null)
                {
                    /* FC/NINF /UNPACK */
                    fcSize = 2 + fields[j].getData().length();
                    int cnt = 1;
                    byte[] wb = fields[j].getData().getBytes();
                    for(int f = 0; f < fcSize - 2; f++)
                    {
                        data[++cnt] = wb[f];
                    }
                }
                else
                {
                    /* FC/INF */
                    fcSize = 2 + fdata.length() / 2;
                    int cnt = 1;
                    // Each pair of hex digits becomes one byte, so "0123" gives 0x01 and 0x23 and
                    // fcSize is 4.
                    for(int f = 0; f < fdata.length(); f += 2)
                    {
                        RsfReformatHelper.setSB(b, 0, Integer.parseInt(fdata.substring(f, f + 2), 16));
                        data[++cnt] = b[1];
                    }
                }
                data[0] = (byte) (fcSize);
                RsfReformatHelper.setSK(b, 0, fields[j].getCode());
                data[1] = b[1];
                ba.write(data, 0, fcSize);
            }
            byte[] workItem = ba.toByteArray();
            int itemHdrSize = 4;
            // The stored length covers the whole item, including its four leading bytes.
            RsfReformatHelper.setSB(workItem, 0, ba.size());
            baout.write(workItem, 0, ba.size());
        }
        dbg.methodExit();
        return baout.toByteArray();
    }

    /**
     * Returns an even-length hex string, or null when the value is to be copied unpacked. With no
     * table entry, odd-length data gets a leading zero, so "123" becomes "0123". An entry marked
     * as value is converted to BCD. An entry that is neither value nor unpack passes the data
     * through unpadded.
     */
    private String makeFieldData(int ic, int fc, String fieldData) throws Exception
    {
        String fdata = fieldData;

        IcFcEncodeTable.EncodeInfo enc = encTbl.getEncodeInfo(ic, fc);
        if(enc == null)
        {
            if(fdata.length() % 2 != 0)
            {
                fdata = "0" + fieldData;
            }
        }
        else if(enc.isValue())
        {
            fdata = ConvBCD.toBCD(fieldData);
        }
        else if(enc.isUnpack())
        {
            fdata = null;
        }
        return fdata;
    }

    /**
     * goods query時、リアルＳＳかどうかを返す
     */
    private int getRealFlag(AppContext env, TransactionBase tx)
    {
        // Returns 1 when the table has an entry for this CCP ID and GQ pair, and 0 when it does
        // not.
        RealGqTable gqt = RealGqTable.getInstance(env.getStoreInfo());
        RealGqItem gq = gqt.getRealGqItem(tx.getCcpID(), tx.getGQ());
        if(gq == null)
        {
            return 0;
        }
        return 1;
    }
}
