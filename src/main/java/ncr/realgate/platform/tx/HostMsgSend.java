/*
 * Sends a ByteArrayTx to a host through HstmsgJ and, when the transaction expects a reply, stores
 * the reply back into it. execute runs three steps in order on one HstmsgJ. First it prepares with
 * the store, terminal and transaction IDs, then it builds the store header and sends, and last it
 * receives. A failing step logs a warning and records the return code with setHstMsgStatus. It
 * then throws HostMsgSendException when the transaction is throwable; otherwise it ends the chain
 * and execute still returns true. isSendCheck comes from configuration or setSendCheck and is
 * passed to hstMsgExecute.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;

import ncr.realgate.aiwj.RsfReformatHelper;
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.tools.HstmsgJ;
import ncr.realgate.util.HexDump;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

/**
 * HstmsgJをラップする取引対応のRetailApplication
 */
public class HostMsgSend implements RetailApplication {

    /**
     * Defaults to true, so the destination check is on unless configuration turns it off.
     */
    private boolean isSendCheck = true;

    public void initialize(AppContext env) {
        try {
            Object o = env.lookup("HostMsgSend/SendCheck");
            if (o != null) {
                // Boolean.valueOf yields true only for the text "true" in any letter case, so any
                // other configured value turns the check off; a failing lookup keeps it on.
                isSendCheck = Boolean.valueOf(o.toString()).booleanValue();
            }
        } catch (Exception ex) {
            isSendCheck = true;
        }
    }

    public boolean execute(AppContext env, TransactionBase tx) 
        throws DbException, TxException 
    {
        Trace.Printer dbg = env.createPrinter(getClass().getName());
        dbg.methodEnter("execute");

        // HstmsgJのインスタンスを生成する
        HstmsgJ hst = new HstmsgJ();

        // Only ByteArrayTx carries the byte payload and routing fields the later steps read.
        if (!(tx instanceof ByteArrayTx)) {
            throw new TxException("入力TXがByteArrayTxでない");
        }

        // 送信電文作成の準備
        if (!msgPrepare(env, (ByteArrayTx)tx, hst))
            return dbg.methodExit(true);

        // 送信電文作成と送信
        if (!msgExecute(env, (ByteArrayTx)tx, hst))
            return dbg.methodExit(true);

        // 応答受信
        if (((ByteArrayTx)tx).isResponsable()) {
            // Only transactions flagged as responsable wait for a reply; others finish after the
            // send.
            msgReceive(env, (ByteArrayTx)tx, hst);
        }
        
        return dbg.methodExit(true);
    }

    /*
     **************************************************
     * 送信電文作成の準備                         
     **************************************************
     */
    boolean msgPrepare(AppContext env, ByteArrayTx tx, HstmsgJ hst) {
        Trace.Printer dbg = env.createPrinter(getClass().getName());
        dbg.methodEnter("msgPrepare");
        
        // hstMsgPrepareを実行する
        int ret = hst.hstMsgPrepare(
                      tx.getStoreID(), 
                      tx.getTerminalID(), 
                      tx.getTransactionID());

        // Any non-zero return from hstMsgPrepare is a failure, and the code itself becomes the
        // transaction's status.
        if (ret != 0) {
            // 関数エラーを表示
            env.writeIoW('W', "HstMsgSd", "01", 
                            "関数エラー：hstMsgPrepare (" + ret + ")");
            dbg.println("関数エラー：hstMsgPrepare (" + ret + ")");
            tx.setHstMsgStatus(ret);
            // HostMsgSendException is a RuntimeException, so it leaves this method and execute
            // without a throws clause.
            if (tx.isThrowable()) {
                throw new HostMsgSendException("hstMsgPrepareエラー");
            }
            return dbg.methodExit(false);
        }

        return dbg.methodExit(true);
    }
    
    /*
     **************************************************
     * 送信電文作成と送信                         
     **************************************************
     */
    boolean msgExecute(AppContext env, ByteArrayTx tx, HstmsgJ hst) {
        Trace.Printer dbg = env.createPrinter(getClass().getName());
        dbg.methodEnter("msgExecute");

        int ret = 0;
        // The 48-byte store header is passed to hstMsgExecute together with the payload.
        ByteArrayOutputStream strh = makeStoreHeader(env, tx);
        int dstSvrID;

        // 宛先サーバーＩＤの設定
        if (tx.getDstSvrID() == null) {
            // A missing destination ID means this server's own ID. A given one is parsed as hex,
            // so "1A" gives 26, and text that is not hex throws NumberFormatException.
            dstSvrID = hst.getMyServerID();
        } else {
            dstSvrID = Integer.parseInt(tx.getDstSvrID(), 16);
        }
        
        // 送信サーバーＩＤの設定
        int srcSvrID;
        if (tx.getSrcSvrID() == null) {
            // Same rule as the destination ID.
            srcSvrID = hst.getMyServerID();
        } else {
            srcSvrID = Integer.parseInt(tx.getSrcSvrID(), 16);
        }

        // hstMsgExecuteを実行する
        if (env.isDebugging()) {
            dbg.println(HexDump.dump(tx.getData(), "送信データ"));
            dbg.println("送信先稼動チェック", isSendCheck);
        }
        ret = hst.hstMsgExecute(strh, 
                                tx.getByteArrayData(), 
                                tx.getOutputFlag(),
                                tx.getSendType(),
                                dstSvrID,
                                srcSvrID,
                                tx.getSendTimer(), 
                                isSendCheck);
        // On failure the warning also carries HstmsgJ's error status and errno.
        if (ret != 0) {
            // 関数エラーを表示
            env.writeIoW('W', "HstMsgSd", "02", 
                            "関数エラー：hstMsgExecute (" + ret + ")\n" +
                            "stat = " + hst.getErrStatus() + " errno = " +
                             hst.getErrNo());
            dbg.println("関数エラー：hstMsgExecute (" + ret + ")");
            tx.setHstMsgStatus(ret);
            if (tx.isThrowable()) {
                throw new HostMsgSendException("hstMsgExecuteエラー");
            }
            return dbg.methodExit(false);
        }
        
        return dbg.methodExit(true);
    }

    /*
     **************************************************
     * 応答受信                         
     **************************************************
     */
    void msgReceive(AppContext env, ByteArrayTx tx, HstmsgJ hst) {
        Trace.Printer dbg = env.createPrinter(getClass().getName());
        dbg.methodEnter("msgReceive");

        // getRcvTxを呼び出す
        ByteArrayOutputStream ba;
        try {
            ba = hst.getRcvTx();
        } catch (NullPointerException e) { // 受信データなし
            env.writeIoW('W', "HstMsgSd", "03", "関数エラー：getRcvTx (null)");
            tx.setHstMsgStatus(1);
            dbg.methodExit();
            return;
        }

        // The reply replaces the transaction's payload.
        tx.setData(ba.toByteArray());
        if (env.isDebugging()) {
            dbg.println(HexDump.dump(tx.getData(), "受信データ"));
        }

        // TX-TYPEをセットする
        try {
            ByteArrayOutputStream baw = hst.getRcvStoreHdr();
            byte[] strhdr = baw.toByteArray();
            // The TX type is read from the nibble-packed received store header at offset 8; if no
            // header is available, the type stays as it was.
            tx.setTxType(Nibble.toInt(strhdr, 8));
        } catch (NullPointerException e) {
        }
        
        dbg.methodExit();
    }

    /*
     **************************************************
     * ストアーヘッダを作成する                         
     **************************************************
     */
    ByteArrayOutputStream makeStoreHeader(AppContext env, ByteArrayTx tx) {
        Trace.Printer dbg = env.createPrinter(getClass().getName());
        dbg.methodEnter("makeStoreHeader");
        int hostID;
        int ccpID;
        try {
            // IDs are hex text; null, empty or non-hex values all fall back to 0, while "0F" gives
            // 15.
            hostID = Integer.parseInt(tx.getHostID(), 16);
        } catch (Exception e) {
            hostID=0;
        }
        try {
            ccpID  = Integer.parseInt(tx.getCcpID(), 16);
        } catch (Exception e) {
            ccpID=0;
        }
        ByteArrayOutputStream ba = new ByteArrayOutputStream(48);
        // Fields are set at fixed positions in a 224-byte work area, and only bytes 144 to 191 are
        // copied out as the header.
        byte[] aiw = new byte[224];
        RsfReformatHelper.setHost_id(aiw, hostID);
        RsfReformatHelper.setCcp_id (aiw, ccpID);
        RsfReformatHelper.setDev_type(aiw, 0);               // Device type
        // Each flag is cast to byte, keeping only its low eight bits.
        aiw[150] = (byte)tx.getRecoveryFlag(); // Recovery Flag
        aiw[151] = (byte)tx.getRealFlag();     // Real/notreal flag
        RsfReformatHelper.setTr_type(aiw, tx.getTxType());  // USE-TYPE
        // GQ goes to offset 154 and TQ to offset 156.
        RsfReformatHelper.setSK(aiw, 154,tx.getGQ());
        RsfReformatHelper.setSK(aiw, 156,tx.getTQ());
        RsfReformatHelper.setMlc_no(aiw, 0);                 // MLC 番号
        RsfReformatHelper.setApl_addr(aiw, 0);               // アプリケーションアドレス
        RsfReformatHelper.setStore_no(aiw, tx.getStoreID()); // OId
        RsfReformatHelper.setTerm_no(aiw, tx.getTerminalID());// RId
        RsfReformatHelper.setTr_no(aiw, tx.getTransactionID());  // Txn No.
        ba.write(aiw, 144, 48); // Use only aiwh.field_144~field_191
        if (env.isDebugging()) {
            dbg.println(HexDump.dump(aiw, "AIWH.StoreHeader", 144, 48));
		}
        dbg.methodExit();
        return ba;
    }
    
    public class HostMsgSendException extends RuntimeException {
        public HostMsgSendException(String msg) {
            super(msg);
        }
    }

    /**
     * HostMsgSend/SendCheck 送信先稼動チェック
     * @param flag true:チェックする false:チェックしない
     */
    public void setSendCheck(boolean flag) {
        // Overrides the value from initialize; a later initialize replaces it again only when the
        // configuration entry exists or its lookup fails.
        isSendCheck = flag;
    }

}
