package ncr.realgate.platform.tx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DataAccessorBase;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxAccessorBuilder;
import ncr.realgate.platform.TxConfigReader;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Guid;
import ncr.realgate.util.Trace;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>Description: DC Generate Transaction base application</p>
 */
public abstract class DCGenerateTxBase
implements RetailApplication
{
    /**
     * DC Generate用アクセッサビルダ
     */
    protected TxAccessorBuilder
    accsBuilder = null;

    /**
     * DC Generate用設定ファイルリーダ
     */
    protected TxConfigReader
    txConfig = null;

    /**
     * ヘッダアクセッサコレクション
     */
    protected LinkedHashMap
    headerAccessors = null;


    // コンストラクタ
    /**
     * コンストラクタ
     */
    public DCGenerateTxBase() {
        super();
    }


    /****************************************************************************/
    /* RetailApplication */
    /****************************************************************************/
    /**
     * DC Generate Transaction親クラス初期化処理
     *
     * @param env DB
     * @throws DbException
     */
    public void initialize(AppContext env)
    throws DbException
    {
        accsBuilder = new TxAccessorBuilder();
        try {
            accsBuilder.setup(env, "DCAccessor");
        }
        catch(IllegalArgumentException ex) {
            accsBuilder = null;
            throw new DbException( ex.getMessage());
        }
        txConfig = new TxConfigReader();
        try {
            txConfig.setup(env, "DCConfig");
        }
        catch(IllegalArgumentException ex) {
            txConfig = null;
            throw new DbException( ex.getMessage());
        }
        headerAccessors = new LinkedHashMap();
        setHeaderAccessors();
    }

    /**
     * DC Generateトランザクション用ヘッダ情報アクセッサ設定
     */
    protected void setHeaderAccessors()
    {
        // パラメータチェック
        assert accsBuilder != null && txConfig != null && headerAccessors != null;
        Iterator it = txConfig.getTransactionInfo().getAccessorInfos();
        while(it.hasNext()) {
            String id = ((TxConfigReader.AccessorInfo)it.next()).getID();
            DataAccessorBase ab = accsBuilder.getAccessor(id);    // クラスは親クラスで取得するので注意！！
            if (ab != null) {
                headerAccessors.put(id, ab);
            }
        }
    }


    /**
     * DC Generateトランザクション処理実行メイン
     *
     * PLで拾った現行Post処理のDCを見て各種処理分岐を行うこと。
     * @throws DbException 各種DB処理でエラーになった場合
     * @throws TxException トランザクション処理で何か問題が起こった場合
     */
    public boolean execute(AppContext env, TransactionBase tx)
    throws DbException, TxException
    {
        Trace.Printer debug = debugInitialize(env, "execute");

        // 現行オリジナルDC本体処理
        TransactionBase orgTx = getOriginalTransaction(env, tx);

        // 生成後DCトランザクション用意
        DCTransaction genDC = getNewDCTransaction(env, tx);

        // 各種ユーザ用初期化処理
        initDCGenTx(env, genDC, orgTx);

        // トランザクション情報コピー判断
        if(isCopyTransactionInfo(env, genDC, orgTx)) {
            // トランザクション共通情報コピー
            copyTransactionInfo(env, genDC, orgTx);
        }
        // トランザクション情報初期化処理
        if(!setTransactionInfo(env, genDC, orgTx)) {
            debugPrint(debug, "setTransactionInfo", "\u5931\u6557");
            return debug.methodExit(false);
        }
        // 以後何かあるまで使わない人は使わないでいい。
        // 最後にsetStringなんとかした時点で有効になります。
        syncAttributes(env, genDC, orgTx);

        // ヘッダ情報コピー
        if(isCopyHeaderInfo(env, genDC, orgTx)) {
            copyHeaderInfo(env, genDC, (DCTransaction)orgTx);
        }

        // 必要なアイテムのピックアップと情報コピー
        DCTransactionBase.ItemData[] necessaryItems = getNecessaryItems(env, genDC, orgTx);

        // 生成後DCトランザクションデータセット
        if(!setDCGenTxData(env, genDC, orgTx, necessaryItems)) {
            debugPrint(debug, "setDCGenTxData", "\u5931\u6557");
            return debug.methodExit(false);
        }

        // 生成後DCトランザクション登録処理
        if(!addTransaction(env, genDC, orgTx)) {
            debugPrint(debug, "addTransaction", "\u5931\u6557");
            return debug.methodExit(false);
        }

        return debug.methodExit(true);
    }

    /**
     * 現行PostDCトランザクションの取得.
     *
     * @return サブクラスにてreturnの時点でカスタマイズした実体のインスタンス。
     * @throws DbException
     * @throws TxException
     */
    protected TransactionBase getOriginalTransaction(AppContext env, TransactionBase tx)
    throws DbException, TxException
    {
        return null;
    }

    /**
     * 生成後DCトランザクションの取得.
     *
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected DCTransaction getNewDCTransaction(AppContext env, TransactionBase tx)
    throws DbException, TxException
    {
        DCTransaction dcTx = new DCTransaction(DCGenerateTxBase.getXMLReader());
        dcTx.initItems();
        return dcTx;
    }

    /**
     * XMLReader Instance
     *
     * @return
     */
    protected static XMLReader getXMLReader()
    {
        XMLReader reader = null;
        try
        {
            reader =
            XMLReaderFactory.createXMLReader(
                "org.apache.crimson.parser.XMLReaderImpl"
            );
        }
        catch( SAXException ex )
        {
            throw new IllegalArgumentException( ex.getMessage());
        }
        return reader;
    }

    /**
     * DC生成後トランザクション引数の最終調整
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @throws DbException
     * @throws TxException
     */
    protected void initDCGenTx(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        genDC.setTxAccessorBuilder(accsBuilder);
        genDC.setTxConfigReader(txConfig);
        genDC.setHeaderAccessors(headerAccessors);
    }

    /**
     * 現行PostDCからの情報をコピー判断処理。
     *
     * Detailなcopy内容をカスタマイズしたかったらこの処理はtrueを返却すればいい。
     * @param env
     * @param genDC
     * @param orgTx
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected boolean isCopyTransactionInfo(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        return (orgTx != null ? true : false);
    }

    /**
     * 現行PostDCからの情報をコピー。
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @throws DbException
     * @throws TxException
     */
    protected void copyTransactionInfo(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        genDC.setUniqueID(orgTx.getUniqueID());                   // PK
        genDC.setCorporateID(orgTx.getCorporateID());             // PK
        genDC.setStoreID(orgTx.getStoreID());                     // PK
        genDC.setTerminalID(orgTx.getTerminalID());               // PK
        genDC.setTransactionID(orgTx.getTransactionID());         // PK
        genDC.setGQ(orgTx.getGQ());
        genDC.setTQ(orgTx.getTQ());
        genDC.setTxType(orgTx.getTxType());
        if(orgTx instanceof TransactionBaseImpl)
        genDC.setMessageType(((TransactionBaseImpl)orgTx).getMessageType());
        genDC.setTerminalType(orgTx.getTerminalType());
        genDC.setStatus(orgTx.getStatus());
        genDC.setTime(orgTx.getTime());
        genDC.setCcpID(orgTx.getCcpID());
        genDC.setStoreReceiveTime(orgTx.getStoreReceiveTime());
        genDC.setTerminalDate(orgTx.getTerminalDate());
        genDC.setTerminalTime(orgTx.getTerminalTime());
        genDC.setSystemID(orgTx.getSystemID());
        genDC.setEntID(orgTx.getEntID());
    }

    /**
     * 固有ID設定
     *
     * @param env
     * @param genDC
     * @param newGuid 新規に作成しなければいけない時は本関数より渡される。
     */
    protected final void setUniqueID(AppContext env, DCTransaction genDC, byte[] newGuid)
    {
        genDC.setUniqueID(newGuid);
    }

    /**
     * 法人ID設定
     *
     * @param env
     * @param genDC
     * @param newCorpID
     */
    protected final void setCorporateID(AppContext env, DCTransaction genDC, long newCorpID)
    {
        genDC.setCorporateID(newCorpID);
    }

    /**
     * 店舗ID設定
     *
     * @param env
     * @param genDC
     * @param newStoreID
     */
    protected final void setStoreID(AppContext env, DCTransaction genDC, int newStoreID)
    {
        genDC.setStoreID(newStoreID);
    }

    /**
     * マシンID設定
     *
     * @param env
     * @param genDC
     * @param newTerminalID
     */
    protected final void setTerminalID(AppContext env, DCTransaction genDC, int newTerminalID)
    {
        genDC.setTerminalID(newTerminalID);
    }

    /**
     * 取引ID設定
     *
     * @param env
     * @param genDC
     * @param newTransactionID
     */
    protected final void setTransactionID(AppContext env, DCTransaction genDC, int newTransactionID)
    {
        genDC.setTransactionID(newTransactionID);
    }

    /**
     * GQ設定
     *
     * @param env
     * @param genDC
     * @param newGq
     */
    protected final void setGQ(AppContext env, DCTransaction genDC, int newGq)
    {
        genDC.setGQ(newGq);
    }

    /**
     * TQ設定
     *
     * @param env
     * @param genDC
     * @param newTq
     */
    protected final void setTQ(AppContext env, DCTransaction genDC, int newTq)
    {
        genDC.setTQ(newTq);
    }

    /**
     * 決済種別設定(DCTransaction.TX_...)
     *
     * @param env
     * @param genDC
     * @param newTxType
     */
    protected final void setTxType(AppContext env, DCTransaction genDC, int newTxType)
    {
        genDC.setTxType(newTxType);
    }

    /**
     * メッセージタイプ設定(DCTransaction.MSG_...)
     *
     * @param env
     * @param genDC
     * @param newMsgType
     */
    protected final void setMessageType(AppContext env, DCTransaction genDC, int newMsgType)
    {
        genDC.setMessageType(newMsgType);
    }

    /**
     * 端末種別設定（オリジナル種別と異なる場合はnewでよろ）
     * @param env
     * @param genDC
     * @param newTerminalType
     */
    protected final void setTerminalType(AppContext env, DCTransaction genDC, int newTerminalType)
    {
        genDC.setTerminalType(newTerminalType);
    }

    /**
     * ステータス設定 (DCTransaction.STS_...)
     *
     * @param env
     * @param genDC
     * @param newStatus
     */
    protected final void setStatus(AppContext env, DCTransaction genDC, int newStatus)
    {
        genDC.setStatus(newStatus);
    }

    /**
     * 時刻情報設定（DCTransaction内ではあまり触らないでね）
     *                  時間はもう引数にしちゃいかんかな。。。
     * @param env
     * @param genDC
     * @param bizdate
     */
    protected final void setCalendar(AppContext env, DCTransaction genDC, Calendar bizdate)
    {
        genDC.setCalendar(bizdate);
    }

    /**
     * CCP採番ID設定
     *
     * @param env
     * @param genDC
     * @param newCcpId
     */
    protected final void setCcpID(AppContext env, DCTransaction genDC, String newCcpId)
    {
        genDC.setCcpID(newCcpId);
    }

    /**
     * ストア受付時刻（DCTransaction.BizDate(yyyyMMddHHmmss 14keta固定)）
     *
     * @param env
     * @param genDC
     * @param newStoreTime
     */
    protected final void setStoreReceiveTime(AppContext env, DCTransaction genDC, String newStoreTime)
    {
        genDC.setStoreReceiveTime(newStoreTime);
    }

    /**
     * 端末日付(DCTransaction.BizDate（yyyyMMdd 8桁固定）)
     *
     * @param env
     * @param genDC
     * @param newTermDate
     */
    protected final void setTerminalDate(AppContext env, DCTransaction genDC, String newTermDate)
    {
        genDC.setTerminalDate(newTermDate);
    }

    /**
     * ↑に対応する時刻（DCTransaction.BizDate(HHmmss 6桁固定)）
     *
     * @param env
     * @param genDC
     * @param newTermTime
     */
    protected final void setTerminalTime(AppContext env, DCTransaction genDC, String newTermTime)
    {
        genDC.setTerminalTime(newTermTime);
    }

    /**
     * システムID設定（str8固定）
     *
     * @param env
     * @param genDC
     * @param newSysId
     */
    protected final void setSystemID(AppContext env, DCTransaction genDC, String newSysId)
    {
        genDC.setSystemID(newSysId);
    }

    /**
     * エンタープライズID設定（str32固定）
     *
     * @param env
     * @param genDC
     * @param newEntId
     */
    protected final void setEntID(AppContext env, DCTransaction genDC, String newEntId)
    {
        genDC.setEntID(newEntId);
    }

    /**
     * トランザクション情報初期化処理
     * ユーザ処理はこの関数を上書きする。
     * 現行PostDCがnullの場合新規作成時のトランザクション情報を設定することを想定しています。
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @throws DbException
     * @throws TxException
     */
    protected abstract boolean setTransactionInfo(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException;

    /**
     * ユニークID生成
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected byte[] createUniqueID(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        // ユニークID生成
        SystemInfo sysInfo = env.getSystemInfo();
        assert sysInfo != null;
        String serverID = sysInfo.getServerID();
        assert serverID != null;
        return Guid.create( serverID );
    }

    /**
     * 属性とトランザクション情報の同期
     *
     * トランザクション情報設定後は属性との同期を取ることが必須。
     * ヘッダレコード以外の情報を操作する場合はこの処理呼び出しは関係ないんです。
     * 実装クラスでは本関数をつぶしてはいけない。
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @throws DbException
     * @throws TxException
     */
    protected void syncAttributes(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        genDC.syncAttributes();
        // この時点でgenDCのattributeがメモリ上に展開されているはずです
        DCTransaction.DCParser dp = (DCTransaction.DCParser)genDC.getInstance();
        dp.cleanUp();
    }

    /**
     * ヘッダレコード情報のコピー判断処理。
     *
     * （注）本値は現行PostDCからの各ヘッダ要素を取ってくるだけ。新しい値が欲しい場合、各
     *      set...メソッドを使うこと。
     * 　    内部で属性とトランザクション情報の同期があるのでトランザクション情報の個別コ
     *      ピーはしてはいけません。
     * @param env
     * @param genDC
     * @param orgTx
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected boolean isCopyHeaderInfo(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        return false;
    }

    /**
     * ヘッダレコード情報をコピー。
     *
     * @param env
     * @param genDC
     * @param orgDC
     */
    protected void copyHeaderInfo(AppContext env, DCTransaction genDC, DCTransaction orgDC)
    throws DbException, TxException
    {
        LinkedHashMap heads = orgDC.getHeaderAccessors();
        if(heads == null || heads.isEmpty()) {
            return;
        }
        Iterator it = heads.values().iterator();
        while(it.hasNext()) {
            DCAccessorBase dcAccs = (DCAccessorBase)it.next();
            String accsName = dcAccs.getID();
            // コピー要否判定
            if(isNecessaryHeader(env, genDC, orgDC, accsName)) {
                DataAccessor orgH = orgDC.getHeaderAccessor(accsName);
                DataAccessor genH = genDC.getHeaderAccessor(accsName);
                if(orgH != null && genH != null) {
                    Iterator targetIt = dcAccs.getAllTargetInfos().values().iterator();
                    while(targetIt.hasNext()) {
                        DCAccessorBase.TargetInfo tg = (DCAccessorBase.TargetInfo)targetIt.next();
                        String targetName = tg.getName();
                        String value = orgH.getString(targetName);
                        if(value != null && value.length() > 0) {
                            genH.setString(targetName, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * ヘッダ情報コピー要否判定
     *
     * @param env
     * @param genDC
     * @param orgDC
     * @param accsName 現在判断を下しているアクセッサの名前
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected boolean isNecessaryHeader(AppContext env, DCTransaction genDC, DCTransaction orgDC, String accsName)
    throws DbException, TxException
    {
        return false;
    }

    /**
     * 生成後DCに必要な明細アイテムの選別
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected DCTransactionBase.ItemData[] getNecessaryItems(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        ArrayList itemList = new ArrayList();
        if(orgTx != null && orgTx instanceof DCTransaction) {
            DCTransaction orgDC = (DCTransaction)orgTx;
            DCTransactionBase.ItemData[] orgItems = orgDC.getAllItems();
            for(int i = 0; i < orgItems.length; i++) {
                DCTransactionBase.ItemData orgItem = orgItems[i];
                // コピー要否判定
                if(isNecessaryItem(env, genDC, orgDC, orgItem)) {
                    try {
                        itemList.add(orgItem.clone());
                    }
                    catch(CloneNotSupportedException ex) {}
                }
            }
        }
        DCTransactionBase.ItemData[] items = new DCTransactionBase.ItemData[itemList.size()];
        return (DCTransactionBase.ItemData[])itemList.toArray(items);
    }

    /**
     * 明細アイテム必要性判定
     *
     * @param env
     * @param genDC
     * @param orgDC
     * @param item
     * @return
     * @throws DbException
     * @throws TxException
     */
    protected boolean isNecessaryItem(AppContext env, DCTransaction genDC, DCTransaction orgDC, DCTransactionBase.ItemData item)
    throws DbException, TxException
    {
        return false;
    }

    /**
     * 生成後DCデータセット。.
     *
     * 各種ヘッダ情報、アイテムデータをここでセットします。
     * @throws DbException
     * @throws TxException
     */
    protected abstract boolean setDCGenTxData(AppContext env, DCTransaction genDC, TransactionBase orgTx, DCTransactionBase.ItemData[] items)
    throws DbException, TxException;

    /**
     * 生成後DCトランザクション登録。
     *
     * @param env
     * @param genDC
     * @param orgTx
     * @throws DbException
     * @throws TxException
     */
    protected boolean addTransaction(AppContext env, DCTransaction genDC, TransactionBase orgTx)
    throws DbException, TxException
    {
        env.addTransaction(genDC);
        return true;
    }


    /********************************************************************************/
    /* 各種ユーティリティ */
    /********************************************************************************/
    /**
     * デバッグ処理初期化。
     *
     * @param method
     * @return
     */
    private Trace.Printer debugInitialize(AppContext env, String method)
    {
        Trace.Printer debug = env.createPrinter(this.getClass());
        debug.methodEnter(method);
        return debug;
    }

    /**
     * デバッグ情報出力。
     *
     * @param debug
     * @param caption
     * @param value
     */
    private void debugPrint(Trace.Printer debug, String caption, String value)
    {
        if (debug != null){
            debug.println(caption, value);
        }
    }

    /**
     * application name
     *
     * @return abstract class doesn't have an actual instance, so return a fixed name
     */
    protected String getName()
    {
        return "DCGENTXB";
    }
}
