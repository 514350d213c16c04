package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ncr.realgate.platform.TransactionBase;

/**
 * <!JA!>
 * 汎用的な記帳データを表わすクラスです。
 * データを一般のバイト配列で保持します。
 *
 * <!EN!>
 * A generic deposit data.
 * This class stores a data in a common byte array.
 */
public class ByteArrayTx extends TransactionBaseImpl {

    /* バイト配列データ */
    private byte[] armisData = null;

    /*   リカバリフラグ ... INTEGER */
    private int recoveryFlag = 0;

    /*   実取引・テスト取引識別 ... 1Byts     */
    /*   0x00 実取引                          */
    /*   0x01 テスト取引                      */
    private int realFlag = 0;

    /*   ホスト接続ID ... 8Byts              */
    /*   左詰00H                             */
    private String hostID = null;

    /*   RJ電文区分 ... 1Byte                 */
    /*   0x00 requestID正常・ 異常とも出力    */
    /*   0x01 異常系のみ出力                  */
    private int outputFlag = 0;

    /*   送信分類 ... 1Byte                  */
    /*    bit0,1       0:リアルタイム送信    */
    /*                 1:先行送信            */
    /*                 2:承認クローズ送信    */
    /*    bit7 送信区分初期化済(1)未(0)      */
    private int sendType = 0;

    /*    発信サーバID ... 32Byte            */
    /*      右詰空白                         */
    private String srcSvrID = null;

    /*    着信サーバID ... 32Byte            */
    /*      右詰空白                         */
    private String dstSvrID = null;

    /*   応答タイマ ... INTEGER(4byte)       */
    /*   単位：秒                            */
    private int sendTimer;

    /*   応答待ができるかどうか              */
    private boolean responsable;

    /*   throw可能                           */
    private boolean throwable = true;

    /*   ホストメッセージステータス          */
    private int hstStat;

    /** 
     * このオブジェクトがコピーされたかどうかを示す。
     * 何もコピーしないでstoreすると問題が発生する。<br>
     */
    private boolean copied = false;

    /**
    * コピーチェック有効フラグ
    */
    private boolean enableCopyChecking = true;

    /**
     * 新たにオブジェクトを生成し返します。
     * @return 新規オブジェクト
     */
    public TransactionBase newInstance() {
        // The new instance starts with copied false, so with copy checking on, it must receive
        // copyFrom before setData, setGQ, setTQ or setTxType.
        return new ByteArrayTx();
    }

    /**
    * コピー済みフラグのon/off
    */
    public TransactionBaseImpl copyFrom(TransactionBase x) {
        // The flag is set before delegating, so it stays true even if super.copyFrom throws.
        copied = true;
        return super.copyFrom(x);
    }

    /**
    * コピーチェックの有無を設定
    */
    public void setEnableCopyChecking(boolean enabled) {
        // Passing false lets the guarded setters run on an instance that never received copyFrom.
        enableCopyChecking = enabled;
    }

    /**
     * 記帳データバイト配列を設定します。
     * @param data データ
     */
    public void setData(byte[] data) {
        // The check works only when assertions are enabled (-ea); without them nothing stops a
        // store before copyFrom. The array reference is kept, not copied, so later changes by the
        // caller show up here.
        assert (!enableCopyChecking || copied);
        armisData = data;
    }

    /**
     * 記帳データバイト配列を返します。
     * @return データ
     */
    public byte[] getData() {
        // Returns the stored array itself, or null if setData was never called.
        return armisData;
    }

    /**
     * 記帳データバイト配列を返します。
     * @return データ
     */
    public ByteArrayOutputStream getByteArrayData() {
        // Null data fails this assertion under -ea; without -ea the next line throws
        // NullPointerException.
        assert (armisData != null);
        // Sizing the stream to the data length means the write below needs no growth. The stream
        // then holds its own copy of the bytes.
        ByteArrayOutputStream ba = new ByteArrayOutputStream(armisData.length);

        try {
            // The catch exists only because write(byte[]) declares IOException; callers must still
            // allow for a null return.
            ba.write(armisData);
            return ba;
        } catch (IOException e) {
            return null;
        }
    }

    /**
    * コピーチェックあり
    */
    public void setGQ(int gq) {
        // Same copy rule as setData.
        assert (!enableCopyChecking || copied);
        super.setGQ(gq);
    }

    /**
    * コピーチェックあり
    */
    public void setTQ(int tq) {
        assert (!enableCopyChecking || copied);
        super.setTQ(tq);
    }

    /**
    * コピーチェックあり
    */
    public void setTxType(int txtype) {
        assert (!enableCopyChecking || copied);
        super.setTxType(txtype);
    }

    /**
     * リカバリフラグを設定します。
     * @param flag リカバリフラグ
     */
    public void setRecoveryFlag(int flag) {
        recoveryFlag = flag;
    }

    /**
     * リカバリフラグを返します。
     * @return リカバリフラグ
     */
    public int getRecoveryFlag() {
        return recoveryFlag;
    }

    /**
     * 実取引・テスト取引識別を設定します。
     * @param flag 実取引・テスト取引識別
     */
    public void setRealFlag(int flag) {
        realFlag = flag;
    }

    /**
     * 実取引・テスト取引識別を返します。
     * @return 実取引・テスト取引識別
     */
    public int getRealFlag() {
        return realFlag;
    }

    /**
     * ホスト接続IDを設定します。
     * @param hostid ホスト接続ID
     */
    public void setHostID(String hostid) {
        hostID = hostid;
    }

    /**
     * ホスト接続IDを返します。
     * @return ホスト接続ID
     */
    public String getHostID() {
        return hostID;
    }

    /**
     * RJ電文区分を設定します。
     * @param flag RJ電文区分
     */
    public void setOutputFlag(int flag) {
        outputFlag = flag;
    }

    /**
     * RJ電文区分を返します。
     * @return RJ電文区分
     */
    public int getOutputFlag() {
        return outputFlag;
    }

    /**
     * 送信分類を設定します。
     * @param sendtype 送信分類
     */
    public void setSendType(int sendtype) {
        // Stored as given: the bit layout in the field comment is not masked or checked.
        this.sendType = sendtype;
    }

    /**
     * 送信分類を返します。
     * @return 送信分類
     */
    public int getSendType() {
        return sendType;
    }

    /**
     * 発信サーバIDを設定します。
     * @param svrid 発信サーバID
     */
    public void setSrcSvrID(String svrid) {
        srcSvrID = svrid;
    }

    /**
     * 発信サーバIDを返します。
     * @return 発信サーバID
     */
    public String getSrcSvrID() {
        return srcSvrID;
    }

    /**
     * 着信サーバIDを設定します。
     * @param svrid 着信サーバID
     */
    public void setDstSvrID(String svrid) {
        dstSvrID = svrid;
    }

    /**
     * 着信サーバIDを返します。
     * @return 着信サーバID
     */
    public String getDstSvrID() {
        return dstSvrID;
    }

    /**
     * 応答タイマを設定します。
     * @param timer 応答タイマ
     */
    public void setSendTimer(int timer) {
        sendTimer = timer;
    }

    /**
     * 応答タイマを返します。
     * @return 応答タイマ
     */
    public int getSendTimer() {
        return sendTimer;
    }

    /**
     * 応答可否フラグを設定します。
     * @param flag 応答可否フラグ
     */
    public void setResponsable(boolean flag) {
        responsable = flag;
    }

    /**
     * 応答可否フラグを判定します。
     * @return 応答可否フラグ
     */
    public boolean isResponsable() {
        return responsable;
    }

    /**
     * throw可否フラグを設定します。
     * @param flag throw可否フラグ
     */
    public void setThrowable(boolean flag) {
        throwable = flag;
    }

    /**
     * throw可否フラグを判定します。
     * @return throw可否フラグ
     */
    public boolean isThrowable() {
        return throwable;
    }

    /**
     * ホスト記帳ステータスを設定します。
     * @param stat ホスト記帳ステータス
     */
    public void setHstMsgStatus(int stat) {
        hstStat = stat;
    }

    /**
     * ホスト記帳ステータスを返します。
     * @return ホスト記帳ステータス
     */
    public int getHstMsgStatus() {
        return hstStat;
    }

    /**
     * 取引が正常終了したかどうかを返します。
     * @return 正常終了なら true
     */
    public boolean isSuccess() {
        // hstStat defaults to 0, so an instance whose status was never set reports success.
        return (hstStat == 0);
    }
}
