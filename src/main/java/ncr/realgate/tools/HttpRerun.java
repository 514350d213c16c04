/*
 * Replays stored transaction logs for the store's current day by posting each one over HTTP to the
 * server registered for its WSAL ID, in either rerun or recovery mode. main builds the context,
 * server table and optional rerun table, then start creates a TxReader through an overridable
 * template method and feeds every event to a listener. With one thread the STReader sends inline;
 * otherwise MTReader queues copies of events in the shared list and daemon worker threads send
 * them, while start waits on the thread group. The read, send, skip and error counters are shared
 * across workers and updated under the HttpRerun monitor.
 */
package ncr.realgate.tools;

import java.io.File;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.TxReader;
import ncr.realgate.platform.tx.RerunTable;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.Guid;
import ncr.realgate.util.Snap.SnapInfo;

import org.xml.sax.SAXException;

/**
 * リランダウン 送信
 */
public class HttpRerun {
    /**
     * Replaced on every start call by createRerunReader or createRecoveryReader, depending on the
     * mode.
     */
    private TxReader reader;
    /**
     * Milliseconds; used both as each PostLog's send timeout and to set checkWait's deadline.
     */
    private int timeoutValue = 15000;
    /**
     * Set only from the return value of reader.start; the other three counters are incremented
     * under the HttpRerun monitor because worker threads update them concurrently.
     */
    private int readCount;
    private int sendCount;
    private int errCount;
    private int skipCount;
    /**
     * Assigned only by the MTReader constructor, so it stays null in single-thread mode and start
     * then skips checkWait.
     */
    private ThreadGroup threads;
    private static final String THREAD_PFIX = "sender-";
    private ServerTable.EnterprizeInfo[] ents;
    private RerunTable rerunTable;
    private LogReader listener;
    /**
     * Queue of copied events shared by MTReader.read (producer) and the MTWorkerReader threads
     * (consumers); it is created in the MTReader constructor and used as the lock and wait/notify
     * monitor.
     */
    private volatile List list;
    /**
     * Static, so the pause applies to every instance and to each worker thread separately before
     * each send; main sets it from a system property.
     */
    private static long sendInterval = 0;
    /**
     * Text that RerunReader inserts before the third '>' of each transaction it sends.
     */
    static final String RERUN_ATTR = " rerun=\"true\"";
    /**
     * When non-null, main asks it for the instance instead of calling the constructor, which lets
     * a subclass be run through the same main.
     */
    static HttpRerunFactory factory = null;

    /**
     * コンストラクタ
     */
    public HttpRerun(ServerTable svt, RerunTable rrt) {
        ents = svt.getAllEnterprizeInfos();
        rerunTable = rrt;
        listener = newListener(1);
    }

    /**
     * コンストラクタ
     */
    public HttpRerun(ServerTable svt, RerunTable rrt, int nthreads) {
        ents = svt.getAllEnterprizeInfos();
        rerunTable = rrt;
        listener = newListener(nthreads);
    }

    /**
     * コンストラクタ
     */
    public HttpRerun(ServerTable svt) {
        ents = svt.getAllEnterprizeInfos();
        // With no rerun table, STReader.read skips no event; every event goes on to be sent.
        rerunTable = null;
        listener = newListener(1);
    }

    /**
     * トランザクション読込み数取得
     * @return int 読込数
     */
    public int getReadCount() {
        return readCount;
    }

    /**
     * トランザクション送信数取得
     * @return int 送信数
     */
    public int getSendCount() {
        return sendCount;
    }

    /**
     * エラー数取得
     * @return int エラー数
     */
    public int getErrorCount() {
        return errCount;
    }

    /**
     * スキップ数取得
     * @return int スキップ数
     */
    public int getSkipCount() {
        return skipCount;
    }

    /**
     * 送信タイムアウト値を設定します。
     * @param val int
     */
    public void setTimeout(int val) {
        timeoutValue = val;
    }

    /**
     *　送信タイムアウト値取得
     * @return int タイムアウト値
     */
    public int getTimeout() {
        return timeoutValue;
    }

    /**
      * Reader の生成
      *
      * リランダウン用 Reader を生成する場合のテンプレートメソッドです。
      * サブクラスタイプで、異なる属性を扱う Reader を生成する場合、
      * このメソッドをオーバライドします。
      * デフォールトのリランダウン処理用リーダーを生成します。
      *
      *  @param date ストア日付
      */
    protected TxReader createRerunReader(Date date) {
        return TxReader.newInstance(date);
    }

    /**
     * Reader の生成
     *
     * リキャバリ用 Reader を生成する場合のテンプレートメソッドです。
     * サブクラスタイプで、異なる属性を扱う Reader を生成する場合、
     * このメソッドをオーバライドします。
     * デフォールトのリキャバリ処理用リーダーを生成します。
     *
     *  @param date ストア日付
     */
    protected TxReader createRecoveryReader(Date date) {
        return TxReader.newInstance(date, 0);
    }

    /**
     * ストア日付取得
     * @return Date ストア日付
     */
    protected Date getToday(AppContext ctxt) {
        // Offset 0 asks the store info for the current day; the Calendar is turned into a
        // java.sql.Date for the TxReader.
        Calendar today= ctxt.getStoreInfo().getToday(0);
        return new Date(today.getTimeInMillis());
    }

    /**
     * リランダウン処理の開始
     *
     * このメソッドは、サブクラスでの初期処理を行う場合、オーバライドします。
     */
    public void start(AppContext ctxt, boolean rerun) {
        assert ents != null: "serverTable";

        Date date = getToday(ctxt);

        // rerun is true only when main got the "rerun" argument; every other case uses the
        // recovery reader.
        if (rerun) {
            reader = createRerunReader(date);
        } else {
            reader = createRecoveryReader(date);
        }

        // On a SQLException the error is logged and readCount keeps its previous value, but the
        // wait below still runs so queued sends can finish.
        try {
            readCount=startRead(ctxt);
        } catch (SQLException e) {
            ctxt.writeIoW(' ',"HTTPRRN","81","読み込みエラー", new SnapInfo[] {
                ctxt.writeSnap("exception",e)});
        }

        // Only in multi-thread mode; the daemon workers would otherwise be cut off when the JVM
        // exits after main returns.
        if (threads != null) {
            checkWait(ctxt);
        }
    }

    /**
     * 送信スレッドはデーモンスレッドのため、
     * 送信スレッドが残っている間は終了を待ちます。
     * タイムアウトを過ぎた場合は割り込みをかけます。
     */
    private void checkWait(AppContext ctxt) {
        if (ctxt.isDebugging()) threads.list();
        // Deadline is the send timeout plus one second; after it passes, every further 100 ms loop
        // interrupts the whole group until no sender thread remains.
        long ct = System.currentTimeMillis()+timeoutValue+1000;
        while(true) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {}
            if (threads.activeCount()==0) break;

            // activeCount is an estimate, so only the n entries enumerate actually filled are
            // examined.
            Thread[] ts = new Thread[threads.activeCount()];
            int n = threads.enumerate(ts);
            boolean finish = true;
            for(int i=0; i<n; i++) {
                // Only threads named with the sender prefix count; any other thread in the group
                // does not hold up the exit.
                if (ts[i].getName().indexOf(THREAD_PFIX)==0) {
                    finish = false;
                    break;
                }
            }

            if (finish) break;

            if (System.currentTimeMillis() > ct) {
                threads.interrupt();
                if (ctxt.isDebugging()) {
                    System.out.println("act="+threads.activeCount());
                    threads.list();
                }
            }
        }
    }

    /**
     * リランダウン処理の開始
     * @return 読込件数
     */
    private int startRead(AppContext ctxt) throws SQLException {
        // The context must be set before the reader starts, since the listener logs through ctxt
        // from the first event.
        listener.setContext(ctxt);
        return reader.start(ctxt, listener);
    }

    /**
     * リスナー生成
     * @param n スレッドの設定数 1 以下の場合、単スレッドで処理
     * @return LogReader リスナー
     * @see #main(String[])
     */
    LogReader newListener(int n) {
        // For example, a thread count of 0, 1 or a negative value gives the inline STReader; 4
        // starts four worker threads.
        if (n <= 1) return new STReader();
        return new MTReader(n);
    }

    /**
     * ファクトリ取得
     * @return HttpRerunFactory ファクトリ
     */
    static HttpRerunFactory getFactory() {
        return factory;
    }

    /**
     * ファクトリ設定
     * @param fac HttpRerunFactory ファクトリ
     */
    static protected void setFactory(HttpRerunFactory fac) {
        factory = fac;
    }

    /**
     * Sends one event at a time on the calling thread, keeping one PostLog per server name in its
     * own map; each worker thread has its own instance and map.
     */
    private class STReader extends LogReader {
        private Map sender;
        STReader() {
            sender = new HashMap();
        }

        /**
         * トランザクションを読み込みトランザクションファイルを再度
         * 指定URLに送信する。<br>
         * 結果ステータスに応じて、件数を集計する。<br>
         */
        public void read(TxReader.TxLogEvent log) {
            if (ctxt.isDebugging()) {
                System.out.println("read:"+Guid.toString(log.getGuid())+","+log.getWsalID()+","+log.getTrType()+", "+log.getGqCode());
            }

            // An event is skipped when its WSAL ID is not included, or when its transaction type
            // and code pair is not included.
            if (rerunTable!=null &&
                (!rerunTable.isIncluded(log.getWsalID()) ||
                 !rerunTable.isIncluded(log.getTrType(), log.getGqCode()))) {
                synchronized(HttpRerun.this) {
                    skipCount++;
                }
                return;
            }

            // Server names are the WSAL ID with "_DC" appended, e.g. an ID "W01" is looked up as
            // "W01_DC".
            String name = log.getWsalID() + "_DC";
            PostLog post = getSender(log, name);
            if (post==null) {
                synchronized(HttpRerun.this) {
                    errCount++;
                }
                return;
            }

            String result = null;

            try {
                // A zero interval makes this call return at once; a positive one paces each sender
                // thread.
                Thread.sleep(sendInterval);
                // The stored transaction is streamed through RerunReader so the rerun attribute is
                // added on the fly.
                result = post.send(new RerunReader(log.getTxReader()));
            } catch (InterruptedException e) {
                // The interrupt status is restored so the calling code can still see that the
                // thread was interrupted.
                Thread.currentThread().interrupt();
                synchronized(HttpRerun.this) {
                    errCount++;
                }
                return;
            } catch(SQLException e) {
                ctxt.writeIoW(' ',"HTTPRRN","84","トランザクション読み込みエラー スキップ", new SnapInfo[] {
                    ctxt.writeSnap("exception", e),
                    ctxt.writeSnap("サーバ", name),
                    ctxt.writeSnap("GUID", Guid.toString(log.getGuid()))});
                synchronized(HttpRerun.this) {
                    errCount++;
                }
                return;
            } catch(IOException e) {
                ctxt.writeIoW(' ',"HTTPRRN","85","トランザクション読み込みエラー スキップ", new SnapInfo[] {
                    ctxt.writeSnap("exception",e),
                    ctxt.writeSnap("サーバ", name),
                    ctxt.writeSnap("GUID",Guid.toString(log.getGuid()))});
                synchronized(HttpRerun.this) {
                    errCount++;
                }
                return;
            }

            if (ctxt.isDebugging()) {
                System.out.println("result for "+Guid.toString(log.getGuid())+":"+result);
            }
            // Only a status of zero counts as sent; negative and positive statuses are both
            // counted as errors, under separate message codes.
            int stat = PostLog.getStatus(result);
            if (stat<0) {
                ctxt.writeIoW(' ',"HTTPRRN","89", "アプリケーション処理エラー−スキップ", new SnapInfo[] {
                    ctxt.writeSnap("Response", result),
                    ctxt.writeSnap("GUID",Guid.toString(log.getGuid()))});
                synchronized(HttpRerun.this) {
                    errCount++;
                }
            } else if (stat>0) {
                ctxt.writeIoW(' ',"HTTPRRN","90", "アプリケーション処理エラー−スキップ", new SnapInfo[] {
                    ctxt.writeSnap("Response", result),
                    ctxt.writeSnap("GUID",Guid.toString(log.getGuid()))});
                synchronized(HttpRerun.this) {
                    errCount++;
                }
            } else {
                synchronized(HttpRerun.this) {
                    sendCount++;
                }
            }
        }

        PostLog getSender(TxReader.TxLogEvent log, String name) {
            // Cached senders are reused; a failed lookup or creation is not cached, so it is tried
            // again for the next event with that name.
            PostLog post = (PostLog) sender.get(name);
            if (post == null) {
                String ipa = null;
                String path= null;
                int port = 0;
                // The first enterprise entry that knows this server name supplies the address,
                // port and path.
                for(int i=0; i<ents.length; i++) {
                    ServerTable.TomcatInfo tom = ents[i].getTomcatInfo(name);
                    if (tom!=null) {
                        ipa = ents[i].getIPAddress();
                        port = tom.getPortNumber();
                        path = tom.getUrl();
                        break;
                    }
                }

                if (path == null) {
                    ctxt.writeIoW(' ',"HTTPRRN","82","WSALIDエラー("+name+") スキップ",
                        new SnapInfo[] { ctxt.writeSnap("GUID", Guid.toString(log.getGuid()))});
                    return null;
                }

                StringBuffer sb = new StringBuffer("http://");
                sb.append(ipa).append(':').append(port).append('/').append(path);

                try {
                    post = new PostLog(sb.toString());
                    post.setTimeout(timeoutValue);
                    sender.put(name, post);
                    return post;
                } catch(Exception e) {
                    ctxt.writeIoW(' ',"HTTPRRN","83","送信サービス作成エラー スキップ",
                        new SnapInfo[] {
                            ctxt.writeSnap("exception",e),
                            ctxt.writeSnap("サーバ", name),
                            ctxt.writeSnap("URL", sb.toString()),
                            ctxt.writeSnap("GUID", Guid.toString(log.getGuid()))});
                    return null;
                }
            }
            return post;
        }

    }

    /**
     *　送信用多重スレッドワーク
     */
    private class MTWorkerReader extends STReader implements Runnable {
        /**
         * Told through childIsDead when this worker ends, so the producer can see that no senders
         * remain.
         */
        private MTReader parent;

        MTWorkerReader(MTReader myParent) {
            parent = myParent;
        }

        public void run() {
            while(true) {
                TxReader.TxLogEvent log = null;
                try {
                    // Waits while the queue is empty; the event is removed under the lock, but
                    // read runs after the lock is released so other workers can take the next
                    // event meanwhile.
                    synchronized (list) {
                        while(list.size()==0) list.wait();
                        log = (TxReader.TxLogEvent) list.remove(0);
                    }
                    read(log);
                } catch(InterruptedException e) {
                    parent.childIsDead();
                    return;
                } catch(Exception e) {
                    // 送信エラーで処理を打ち切らない
                    ctxt.writeIoW(' ',"HTTPRRN","88","送信エラー", new SnapInfo[] {
                        ctxt.writeSnap("exception",e)});
                }
            }
        }
    }

    /**
     *　送信多重化用リスナー基底クラス
     */
    private abstract class LogReader implements TxReader.ReadListener {
        /**
         * Set by startRead before any event arrives; in multi-thread mode MTReader copies it into
         * each worker.
         */
        AppContext ctxt;
        void setContext(AppContext c) {
            ctxt = c;
        }
    }

    /**
     *　送信多重化用スレッド リーダー
     */
    private class MTReader extends LogReader {
        private int nthreads;
        private HashSet workers;

        /**
         * The workers start at once and block on the empty queue until the first event is added.
         */
        MTReader(int n) {
            nthreads = n;
            workers = new HashSet();
            list = new LinkedList();

            threads = new ThreadGroup("sendWorkers");

            //スレッドの生成
            for(int i=0; i<n; i++) {
                MTWorkerReader worker = new MTWorkerReader(this);
                workers.add(worker);
                Thread t = new Thread(threads, worker, THREAD_PFIX+i);
                // Daemon threads do not keep the JVM alive, which is why start waits for them in
                // checkWait.
                t.setDaemon(true);
                t.start();
            }
        }

        /**
         * Synchronized because several workers can end at the same time.
         */
        synchronized void childIsDead() {
            nthreads--;
        }

        void setContext(AppContext c) {
            ctxt = c;
            Iterator i = workers.iterator();
            while(i.hasNext()) {
                ((MTWorkerReader)i.next()).setContext(c);
            }
        }

        /**
         * トランザクション読み込み
         * @param olog 送信イベント　
         * @see ncr.realgate.platform.TxReader.ReadListener#read(ncr.realgate.platform.TxReader.TxLogEvent)
         */
        public void read(TxReader.TxLogEvent olog) {
            int n=0; //キューの件数

            TxReader.TxLogEvent log;
            //リーダー破壊対策
            try {
                // The queued copy stands apart from olog, since workers may handle it after this
                // call has returned; if copying fails, the reader is asked to abort.
                log = new TxReader.TxLogEvent(olog);
            } catch(Exception e) {
                e.printStackTrace();
                ctxt.writeIoW(' ',"HTTPRRN","86","読込エラー("+Guid.toString(olog.getGuid())+")");
                olog.setAbortRequired(true);
                return;
            }

            synchronized (list) {
                list.add(log);
                // notifyAll wakes every waiting worker; those that find the queue already empty
                // wait again.
                list.notifyAll();
                n = list.size();
            }

            // メモリ溢れを防ぐ、仮リミット
            while(nthreads > 0 && n > nthreads+4) {
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                n = list.size();
            }

            // Once all workers have ended, each later event is still queued but the reader is
            // asked to abort.
            if (nthreads <= 0) {
                ctxt.writeIoW(' ',"HTTPRRN","87","送信スレッドがすべて異常終了しました。");
                olog.setAbortRequired(true);
            }
        }
    }

    /**
     * HttpRerun 生成用ファクトリ
     */
    protected interface HttpRerunFactory {
        /**
         * インスタンス生成
         * @param svt サーバー情報の一覧
         * @param rrt リランダウンテーブル
         * @param nthreads スレッドの最大数(1以下の場合、単スレッドで処理)
         * @return HttpRerun リランダウン処理
         */
        HttpRerun newInstance(ServerTable svt, RerunTable rrt, int nthreads);
    }

    /**
     * リランダウン読込み用リーダー
     * 先頭部分に属性 rerun="true" を挿入します。
     */
    private class RerunReader extends FilterReader {
        /**
         * Holds the first block of the stream, plus the inserted attribute; offset and remlen
         * track what is still to be returned from it.
         */
        char[] buff;
        int offset;
        int remlen;

        /**
         * コンストラクタ
         * @param in Reader
         */
        private RerunReader(Reader in) throws IOException {
            super(in);
            buff = new char[1024];
            offset = 0;

            int alen = RERUN_ATTR.length();
            // Reads at most the buffer size minus the attribute length, so the shift below always
            // has room; fewer characters may come back.
            remlen = super.read(buff, 0, buff.length-alen);
            int c = 0;

            // > を三つ数えて、挿入ポイントを探す
            for(int i=0; i<remlen; i++) {
                // For example, in "<a><b><c>" the third '>' ends "<c", so the text becomes "<c
                // rerun=\"true\">".
                if (buff[i] == '>') {
                    if (++c == 3) {
                        // Shifts the rest of the buffer right by the attribute length to open a
                        // gap before the '>'.
                        System.arraycopy(buff, i, buff, i+alen, buff.length-alen-i);
                        for(int j=0; j<alen; j++) {
                            buff[i+j] = RERUN_ATTR.charAt(j);
                        }
                        // remlen grows only when the insertion point was found; otherwise the
                        // block is passed through unchanged.
                        remlen+=alen;
                        break;
                    }
                }
            }
        }

        /**
         * reader
         * @see java.io.FilterReader#read()
         */
        public int read() throws IOException {
           // Buffered characters come out first; after that, reads go straight to the wrapped
           // reader.
           if (remlen > 0) {
                remlen--;
                return buff[offset++];
           }
           return super.read();
        }

        /**
         * 配列内読込み
         * @param cbuf char[] 配列
         * @param off int オフセット
         * @param len int 長さ
         * @return int 読込件数
         * @see java.io.FilterReader#read(char[], int, int)
         */
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (remlen > 0) {
                // A request that covers the rest of the buffer gets only those characters, a short
                // read, and later calls read directly from the wrapped reader.
                if (len >= remlen) {
                    System.arraycopy(buff, offset, cbuf, off, remlen);
                    len = remlen;
                    remlen = 0;
                } else {
                    System.arraycopy(buff, offset, cbuf, off, len);
                    remlen -= len;
                    offset += len;
                }
                return len;
            }
            return super.read(cbuf, off, len);
       }
    }

    /**
     * メイン処理
     * @param args 引数
     */
    public static void main(String[] args) {
        // With no argument the run is a recovery; an argument other than "rerun" or "recovery"
        // prints usage and exits.
        boolean rerun = false;

        if (args.length > 0) {
            if (args[0].equals("rerun")) {
                rerun = true;
            } else if (!args[0].equals("recovery")){
                System.err.println("usage: java [プロパティ] "+
                    HttpRerun.class.getName()+" [rerun|recovery]");
                return;
            }
        }

        // リランダウン処理開始
        BatchContextBuilder bb = BatchContextBuilder.newInstance("httpRerun");
        final BatchContext ctxt = bb.newContext();

        // A context that cannot be built ends the run before anything is read.
        if (ctxt == null) {
            System.err.println("コンテキスト作成エラー");
            return;
        }

        // サーバ情報取得
        ServerTable svt = new ServerTable();
        try {
            svt.setDefaultServerTable(ctxt);
        } catch(SAXException e){
            ctxt.writeIoW(' ', "HTTPRRN", "90", "ServerTable読み込みエラー",
                new SnapInfo[] { ctxt.writeSnap("exception", e)});
            System.err.println("ServerTable読み込みエラー");
            return;
        }

        // 再リランテーブルを取得
        RerunTable rrt = null;
        // A rerun table is required for rerun but optional for recovery, where a missing name
        // means no filtering.
        String rrtname = (String)ctxt.lookup("httpRerun.rerunTable");
        if (rrtname == null) {
            if (rerun) {
                ctxt.writeIoW(' ', "HTTPRRN", "91", "RerunTable未設定");
                System.err.println("RerunTable未設定");
                return;
            } else {
                // recovery の場合、何もしない
            }
        } else {
            try {
                // The mode is passed to RerunTable, so the same file can be read differently for
                // rerun and recovery.
                rrt = RerunTable.newInstance(new java.io.File(rrtname), rerun);
            } catch(SAXException e){
                ctxt.writeIoW(' ', "HTTPRRN", "92", "RerunTableパースエラー",
                    new SnapInfo[] { ctxt.writeSnap("exception", e)});
                System.err.println("RerunTable パースエラー");
                return;
            } catch(java.io.IOException e) {
                ctxt.writeIoW(' ', "HTTPRRN", "93", "RerunTable読み込みエラー",
                    new SnapInfo[] { ctxt.writeSnap("exception", e)});
                System.err.println("RerunTable読み込みエラー");
                return;
            }
        }

        // Thread count, send interval and timeout come from system properties with defaults 1, 0
        // and 15000; a non-numeric value throws NumberFormatException.
        int nthreads = Integer.parseInt(System.getProperty("httpRerun.nthreads", "1"));

        // 送信間隔設定（ミリ秒）
        sendInterval = Long.parseLong(System.getProperty("httpRerun.sendInterval", "0"));

        ctxt.writeIoW('L', "HTTPRRN", "AX", "送信インターバル："+sendInterval+" ms");
        ctxt.writeIoW('L', "HTTPRRN", "A0", "処理開始ー同時送信件数："+nthreads);
        HttpRerun exec;
        HttpRerunFactory fac = getFactory();
        if (fac == null) {
            exec = new HttpRerun(svt, rrt, nthreads);
        } else {
            exec = fac.newInstance(svt, rrt, nthreads);
        }
        // Timeout must be set before start, because senders and the wait deadline read it.
        exec.setTimeout(Integer.parseInt(System.getProperty("httpRerun.timeout", "15000")));
        // Returns only after reading ends and, in multi-thread mode, after the workers have
        // finished or been interrupted.
        exec.start(ctxt, rerun);

        // Logs the final totals; skipped events are counted apart from errors and sends.
        ctxt.writeIoW('L', "HTTPRRN", "A1", "処理終了ー送信件数："+exec.getSendCount()
            +"/読込件数："+exec.getReadCount()+"/スキップ件数："+exec.getSkipCount()+"/エラー件数："+exec.getErrorCount());

    }
}
