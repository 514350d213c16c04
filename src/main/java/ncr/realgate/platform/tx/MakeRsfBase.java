/*
 * Builds an outgoing message as one byte array: a fixed message header, then an NSP header, then
 * an item body that each subclass supplies. initialize must run first, because it reads both
 * header lengths from the context, and makeHeader sizes and lays out the header from them.
 * makeData calls makeHeader and then makeItem, joins the two results and writes the total length
 * over the first two bytes. Subclasses call makeData from their execute methods.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import ncr.realgate.aiwj.RsfReformatHelper;
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.HexDump;
import ncr.realgate.util.Trace;

public abstract class MakeRsfBase implements RetailApplication
{
    ////////////////
    // constant

    private final int MSG_HDR_LENGTH = 22;
    private final int NSP_HDR_LENGTH = 44;

    ////////////////
    // instance variable

    private int msghdrlen;
    private int nsphdrlen;
    private RsfReformatHelper helper;

    ////////////////
    // methods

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
        try
        {
            // Any exception from the lookup or the parse, such as a missing key or a non-numeric
            // value, leaves the default of 22; the NSP length below works the same way with a
            // default of 44.
            msghdrlen = Integer.parseInt(env.lookup("MakeRsf/MsgHdrLen").toString());
        }
        catch(Exception e)
        {
            msghdrlen = MSG_HDR_LENGTH;
        }
        try
        {
            nsphdrlen = Integer.parseInt(env.lookup("MakeRsf/NspHdrLen").toString());
        }
        catch(Exception e)
        {
            nsphdrlen = NSP_HDR_LENGTH;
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
    abstract public boolean execute(AppContext env, TransactionBase tx) throws TxException,
            DbException;

    /**
     * ヘッダー作成
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @return ヘッダー
     * @exception Exception
     *                例外終了
     */
    protected byte[] makeHeader(AppContext env, TransactionBase tx) throws Exception
    {
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("makeHeader");
        // The array starts zero-filled, so any field not written below stays zero; with the
        // defaults it is 66 bytes long.
        byte[] msgHdr = new byte[getMsghdrLength() + getNsphdrLength()];
        Calendar cal;
        String s;
        byte[] workData = new byte[16];

        // Offsets 0 and 1 are left at zero here because makeData later writes the total length
        // there.
        helper.setSL(msgHdr, 2, tx.getMessageType());

        cal = tx.getCalendar();
        // When the transaction has no calendar, the store's current date is used instead.
        if(cal == null)
        {
            cal = env.getStoreInfo().getToday(0);
        }
        // Each value is written as two bytes into workData and only the second byte is copied, so
        // year, month, day and terminal type take one byte each at offsets 4 to 7. Calendar.MONTH
        // counts from zero, hence the +1.
        helper.setSK(workData, 0, cal.get(Calendar.YEAR));
        msgHdr[4] = workData[1];
        helper.setSK(workData, 0, cal.get(Calendar.MONTH) + 1);
        msgHdr[5] = workData[1];
        helper.setSK(workData, 0, cal.get(Calendar.DAY_OF_MONTH));
        msgHdr[6] = workData[1];
        helper.setSK(workData, 0, tx.getTerminalType());
        msgHdr[7] = workData[1];

        helper.setSK(msgHdr, 8, tx.getStoreID());
        helper.setSK(msgHdr, 10, tx.getTerminalID());

        // The receive time is read as an HHMMSS string; if it is missing, the current clock time
        // is used. For example, 9:05:07 gives 90507, which is padded to "090507".
        s = tx.getStoreReceiveTime();
        if(s == null || s.length() == 0)
        {
            cal = Calendar.getInstance(); // 現時刻
            s = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE)
                    * 100 + cal.get(Calendar.SECOND));
            if(s.length() < 6)
            {
                s = "000000" + s;
                s = s.substring(s.length() - 6); // 先頭は"0"
            }
        }
        // A supplied time shorter than six characters makes substring throw, and that exception
        // leaves makeHeader.
        helper.setSK(workData, 0, Integer.parseInt(s.substring(0, 2)));
        msgHdr[12] = workData[1];
        helper.setSK(workData, 0, Integer.parseInt(s.substring(2, 4)));
        msgHdr[13] = workData[1];
        helper.setSK(workData, 0, Integer.parseInt(s.substring(4, 6)));
        msgHdr[14] = workData[1];
        msgHdr[15] = (byte) tx.getStatus();

        helper.setSB(msgHdr, 16, 0x8001);
        helper.setSK(msgHdr, 18, tx.getTransactionID());
        helper.setSK(msgHdr, 20, tx.getTQ());

        // Each NSP block is written only when the configured length covers it: length, store,
        // terminal and transaction ID need 8 bytes, the unique ID at offsets +10 to +25 needs 26,
        // and the corporate ID at +26 needs 30. The default of 44 covers all three blocks.
        if(8 <= getNsphdrLength())
        {
            helper.setSL(msgHdr, getMsghdrLength(), getNsphdrLength());
            helper.setSK(msgHdr, getMsghdrLength() + 2, tx.getStoreID());
            helper.setSK(msgHdr, getMsghdrLength() + 4, tx.getTerminalID());
            helper.setIK(msgHdr, getMsghdrLength() + 6, tx.getTransactionID());
        }
        if(30 <= getNsphdrLength())
        {
            helper.setIK(msgHdr, getMsghdrLength() + 26, (int) tx.getCorporateID());
        }
        if(26 <= getNsphdrLength())
        {
            byte b[] = tx.getUniqueID();
            if(b != null)
            {
                // The copy reads 16 bytes from the unique ID, so a shorter array throws.
                for(int i = 0; i < 16; i++)
                    msgHdr[getMsghdrLength() + 4 + 6 + i] = b[i];
            }
        }
        dbg.methodExit();
        return msgHdr;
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
    abstract protected byte[] makeItem(AppContext env, TransactionBase tx) throws Exception;

    /**
     * 電文データ作成
     * 
     * @param env
     *            業務環境
     * @param tx
     *            電文
     * @return 電文データ(ヘッダー付き)
     * @exception Exception
     *                例外終了
     */
    protected byte[] makeData(AppContext env, TransactionBase tx) throws Exception
    {
        Trace.Printer dbg = env.createPrinter(this.getClass().getName());
        dbg.methodEnter("makeData");
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // The header is written before the item, so the item starts at msghdrlen + nsphdrlen.
        ba.write(makeHeader(env, tx));
        ba.write(makeItem(env, tx));

        byte[] b = ba.toByteArray();
        int size = ba.size();

        // size equals b.length and includes both headers; it replaces the two zero bytes that
        // makeHeader left at offset 0.
        helper.setSB(b, 0, size);

        // Hex dumps of the three sections are printed only when the debug level is above 5.
        if(5 < env.getDebugLevel())
        {
            dbg.println(HexDump.dump(b, "MsgHeader", 0, getMsghdrLength()));
            dbg.println(HexDump.dump(b, "NspHeader", getMsghdrLength(), getNsphdrLength()));
            dbg.println(HexDump.dump(b, "Item", getMsghdrLength() + getNsphdrLength(), size
                    - getMsghdrLength() - getNsphdrLength()));
        }
        dbg.methodExit();
        return b;
    }

    public int getMsghdrLength()
    {
        return msghdrlen;
    }

    public int getNsphdrLength()
    {
        return nsphdrlen;
    }
}
