/*
 * Runs a pool of worker threads that each loop over incoming messages: `getMessage` fills a
 * shared-per-thread receive buffer, the bytes are copied to an exact-length array, `getTxType`
 * classifies them, and the first `baseParam` entry whose range accepts that type handles the
 * message through `doPost`. Every message, whether handled, unmatched or failed, ends with a call
 * to `endMessageFilter` carrying a result code. `execute` sizes the pool from the handlers'
 * connection limits, starts the workers and blocks until all of them stop. A worker stops only
 * when `getMessage` returns nonzero or throws.
 */
package ncr.realgate.aiwj;

import ncr.realgate.util.Snap;

public abstract class BatchAiwJ extends AIWJ {
    //======================================================//
    // "Implements" of "extends aiwj.AIWJ"                  //
    //======================================================//

    protected String  getMyName()    { return "BatchAiw"; }
    protected boolean getKeyNumber() { return true; }
    protected boolean createLibAiwJ(){return true;}

    /**
     * BatchAIW用のPOST処理<br>
     * @param rc 処理結果コード
     * @param message POST処理対象のMessage
     * @return 常に0を返します。
     * @throws Exception 例外時
     **/
    public int endMessage(int rc, byte[] message) throws Exception {
        // No post-processing is done here and the result is always 0.
        return 0;
    }
    
    /**
     * BatchAIW用のGET処理<br>
     * @param message GET処理対象のMessage格納先
     * @param messageLength Message長<br>
     * 呼び出し時:Messageの最大長（MaxMessageLength）が格納されています。(in)<br>
     * 復帰時:Message長が格納される場所です。(out)
     * @return 0:正常処理<br>
     * 0以外:エラー発生(受信スレッドを終了します)
     * @throws Exception 例外時(受信スレッドを終了します)
     **/
    public abstract int getMessage(byte[] message,int[] messageLength) throws Exception;


    //======================================================//
    // "Abstract method" of "extends aiwj.AIWJ"             //
    //======================================================//

    /**
     * @param message 対象Message
     * @return トランザクション種別番号
     **/
    protected abstract int getTxType(byte[] message);


    /**
     * メッセージ処理スレッドを起動し、全スレッドの終了を待機します。
     **/
    public void execute() {
        // GET&POST処理部分のスレッドの起動
        // コネクションの最大数を調べる
        int maxConnections;
        // The thread count starts from the first handler's limit, raised to at least 1. It then
        // drops to any smaller limit above 1 among the others. Example: limits 4, 1 and 2 give 4,
        // then skip 1, then take 2. Limits 0 and 0 give 1.
        maxConnections = (baseParam[0].aiwjBaseObject.maxConnections > 1 ? baseParam[0].aiwjBaseObject.maxConnections : 1);
        for (int i=1; i < baseParam.length; i++) {
            int j = baseParam[i].aiwjBaseObject.maxConnections;
            maxConnections = (j < maxConnections && j > 1 ? j : maxConnections);
        }


        ioWriter.write('L',getMyName(),"01","メッセージ処理スレッド数[" + maxConnections + "]");
        // Each worker is handed this object as its `Runnable`. Because `AiwjWorker` overrides
        // `run`, that object serves only as the `AIWJ` the worker calls back into.
        Thread[] aiwj = new AiwjWorker[maxConnections];
        for (int i=0; i < maxConnections; i++) {
            aiwj[i] = new AiwjWorker(this);
            aiwj[i].start();
        }

        // スレッド終了待機
        for (int i=0; i < maxConnections; i++) {
            try {
                aiwj[i].join();
            }
            catch (InterruptedException e) {
                // On interrupt the remaining workers are not joined and the completion log is
                // skipped.
                ioWriter.write('#',getMyName(),"02",
                    "メッセージ処理待機処理中にInterruptedException(" +
                    e.getClass().getName() + ")発生",
                    new Snap.SnapInfo[] {
                        getSnap().write("exception",e)
                    });
                return;
            }
        }
        // 正常終了
        ioWriter.write('L',getMyName(),"03","メッセージ処理終了");
    }

    //======================================================//
    // "Inner class" of aiwj.BatchAiwJ.AiwjWorker           //
    //======================================================//
    /**
     * AiwjWorker
     **/
    protected class AiwjWorker extends Thread {
        /**
         * Owner whose `getMessage`, `getTxType`, `baseParam` and `endMessageFilter` this worker
         * drives.
         */
        AIWJ aiwj;

        /**
         * コンストラクタ。
         * @param r 実行対象のRunnableインターフェス
         **/
        protected AiwjWorker(Runnable r) {
            super(r);
            // `r` must be an `AIWJ`, otherwise construction fails with `ClassCastException`.
            aiwj = (AIWJ)r;
        }

        /**
         * スレッドの動きを定義します。
         **/
        public void run() {
            int bufflen = aiwj.getMaxMessageSize();
            // One receive buffer per thread, sized to the maximum message size and reused on every
            // iteration.
            byte[] recvBuffer = new byte[bufflen];
            int[]  length     = new int[1];

            while (true) {
                // 受信したメッセージは受信バッファとは別のバッファにコピーして処理する
                byte[] buffer;

                // `getMessage` overwrites `length[0]` with the received length, so the capacity is
                // restored before each call.
                length[0] = bufflen;

                // メッセージ取得
                try {
                    if (aiwj.getMessage(recvBuffer,length) != 0) {
                        // 異常終了の場合、スレッド終了。
                        return;
                    }
                }
                catch (Exception e) {
                    // 受信時ロジックが例外を投げてくることも一応許容。
                    aiwj.ioWriter.write('#',aiwj.getMyName(),"04",
                        "メッセージ受信処理中にException(" + e.getClass().getName() + ")発生",
                        new Snap.SnapInfo[] {
                            getSnap().write("exception",e)
                        });

                    return;
                }

                // Copying out exactly `length[0]` bytes gives handlers an array whose length
                // equals the message length. It also frees `recvBuffer` for the next receive.
                buffer = new byte[length[0]];
                System.arraycopy(recvBuffer,0,buffer,0,length[0]);

                // Linear search in `baseParam` order: when ranges overlap, the earliest matching
                // entry wins.
                int txtype = aiwj.getTxType(buffer),i;

                // 適切な処理オブジェクトを探索する
                for(i=0;
                    i < aiwj.baseParam.length &&
                    !aiwj.baseParam[i].isRange(txtype);
                    i++)
                {
                    ;
                }
                // 処理クラスが定義されていない
                if(i == aiwj.baseParam.length) {

                    aiwj.ioWriter.write('W',getMyName(),"05",
                        "メッセージ処理クラス定義無し(txtype=" + txtype + ")",
                        new Snap.SnapInfo[] {
                            getSnap().write("AIW transaction ",buffer,0,length[0])
                        });

                    // An unmatched type is reported with code -1, and the worker moves on to the
                    // next message instead of stopping.
                    aiwj.endMessageFilter(-1,buffer);
                    continue;
                }

                // 使用される処理オブジェクトの決定(オファー処理)
                int rc = -1;
                // `rc` stays -1 if `doPost` throws, so `endMessageFilter` sees -1 for failed
                // handling.
                AiwjBase base = aiwj.baseParam[i].aiwjBaseObject;

                tracePrinter.write("txtype:" + txtype + " -> " + base.getClass().getName());
                tracePrinter.println();

                try {
                    rc = base.doPost(buffer);
                }
                catch (Exception e) {
                    // 例外発生
                    aiwj.ioWriter.write('#',getMyName(),"06",
                        base.getClass().getName() + "の処理実行時に" + e.getClass().getName() + "発生",
                        new Snap.SnapInfo[] {
                            getSnap().write("exception",e)
                        });
                }

                // 処理結果をendMessageFilterに渡す
                aiwj.endMessageFilter(rc, buffer);
            }
        }

    } // END OF 'AiwjWorker' CLASS

} // END OF 'BatchAiwJ' ABSTRACT CLASS
