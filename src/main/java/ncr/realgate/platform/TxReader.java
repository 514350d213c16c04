/*
 * Reads rows of the TXL_TXLOG table for one business date, optionally from a start log time onward
 * and optionally limited to one status, in ascending logTime order. A newInstance factory fixes
 * these filters, and findBy turns them into a bound query. Rows reach the caller in one of two
 * ways: start() pushes each row to a ReadListener and can stop early through the event's abort
 * flag, while iterator() lets the caller pull rows one by one. Both paths reuse a single
 * TxLogEvent that fill() overwrites for each row, so a caller that keeps row data must take a copy
 * with the copy constructor. Subclasses can replace the event type through newTxLogEvent.
 */
package ncr.realgate.platform;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.EventListener;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ncr.realgate.util.Nibble;

/**
 * 取引データの全部、または一部を読み出す為のユーティリティ・クラスです。
 * 以下のコード例を参照下さい：
 * <code><pre>
 * Date d = ...
 * ReadListener listener = ...
 * 
 * // コンテキストの接続はすべてのログをスキャンするのに十分な時間、
 * // 有効な状態を維持しなければなりません。
 * AppContext env = ...
 * ...
 * // logonlyの取引のみ対象とセットします。
 * TxReader tr = TxReader.newInstance(d, TxReader.LOGONLY); 
 * tr.start(env, listener);
 * // ReadListener#read(TxReader.TxLogEvent)イベントの処理をループします。
 * ...
 * </pre></code>
 */
public class TxReader {

    /**
     * 取引のステータスを0:LOGONLYとセットします。
     *
     * @see #newInstance(java.sql.Date,int)
     */
    public final static int LOGONLY = 0;
    /**
     * 取引のステータスを1:COMPLETEとセットします。
     *
     * @see #newInstance(java.sql.Date,int)
     */
    public final static int COMPLETE = 1;

    /**
     * Always bound as the first query parameter.
     */
    private Date bizDate;
    /**
     * Null means no lower bound on logTime; otherwise rows with logTime at or after this value are
     * read.
     */
    private Timestamp time;
    /**
     * A negative value turns off the status filter; the factories that take no status set it to
     * -1.
     */
    private int status;

    protected TxReader() {
    }

    /**
     * TxReaderオブジェクトを生成します。
     *
     * @param bizDate 業務日付
     * @param status 取引のステータス
     * @return 生成したTxReader
     */
    public static TxReader newInstance(Date bizDate, int status) {
        // Asserts run only when enabled with -ea, so without them a null date is not caught here.
        assert bizDate != null;

        TxReader tr = new TxReader();
        tr.bizDate = bizDate;
        tr.status = status;
        return tr;
    }

    /**
     * TxReaderオブジェクトを生成します。
     *
     * @param bizDate 業務日付
     * @param time 取引の開始時間
     * @param status 取引のステータス
     * @return 生成したTxReader
     */
    public static TxReader newInstance(Date bizDate, Timestamp time, int status) {
        // This overload requires a time, but a negative status passed here still turns off status
        // filtering.
        assert bizDate != null && time != null;

        TxReader tr = new TxReader();
        tr.bizDate = bizDate;
        tr.time = time;
        tr.status = status;
        return tr;
    }

    /**
     * TxReaderオブジェクトを生成します。
     *
     * @param bizDate 業務日付
     * @param time 取引の開始時間
     * @return 生成したTxReader
     */
    public static TxReader newInstance(Date bizDate, Timestamp time) {
        // The time may be null here, and the reader then selects the same rows as
        // newInstance(bizDate).
        assert bizDate != null;

        TxReader tr = new TxReader();
        tr.bizDate = bizDate;
        tr.time = time;
        tr.status = -1;
        return tr;
    }

    /**
     * TxReaderオブジェクトを生成します。
     *
     * @param bizDate 業務日付
     * @return 生成したTxReader
     */
    public static TxReader newInstance(Date bizDate) {
        // With no time and status -1, the query filters on bizDate alone.
        assert bizDate != null;

        TxReader tr = new TxReader();
        tr.bizDate = bizDate;
        tr.status = -1;
        return tr;
    }

    /**
     * 取引ログへのアクセスを、イテレータとして生成します。読み出したイベントは
     * TxReader.TxLogEventとして提供されます。
     *
     * @param conn 同一データベースに対する読み出し用接続
     * @return ログ読み出し用イテレータ
     * @exception SQLException データベース接続でエラーが発生した場合
     * @see #newTxLogEvent()
     */
    public Iterator iterator(Connection conn) throws SQLException {
        assert conn != null;
        // The query runs and the first row is fetched here, not on the first hasNext(). The
        // statement and result set are closed only after the last row has been returned, at once
        // when there is no row, or when an SQLException occurs. An iterator that is not run to the
        // end keeps them open.
        Iterator it = new LogIterator(findBy(conn), newTxLogEvent());
        assert it != null;
        return it;
    }

    /**
     * 派生クラスで取引ログイベントを変更可能にするためのフックです。
     * iteratorメソッドおよびstartメソッドで使用されるイベントは、このメソッドが生成します。
     *
     * @return 要求されたオブジェクトの新しいインスタンス
     */
    protected TxLogEvent newTxLogEvent() {
        // A subclass may return its own TxLogEvent subtype, which then receives every fill call
        // made by start and the iterator.
        return new TxLogEvent();
    }

    /**
     * 指定された取引ログのスキャンを実施します。AppContext#getConnection()が返す
     * 有効な接続が必要です。
     *
     * スキャンはログ時間の昇順で実施されます。読み出された各イベントは
     * ReadListenerリスナーを通じて通知されます。TxLogEvent#setAbortRequired(boolean)を
     * 経由して、スキャン動作を停止することも可能です。
     *
     * 通知されるTxLogEventは同一のオブジェクトが再利用されますので、
     * 内容を保持する必要があれば、TxLogEvent(TxLogEvent)でコピーを生成して下さい。
     *
     * @param env 環境
     * @param listener リスナー
     * @return 処理されたイベントの数
     * @exception SQLException 失敗
     * @see #newTxLogEvent()
     */
    public int start(AppContext env, ReadListener listener) throws SQLException {
        assert env != null && env.getConnection() != null : "env";
        assert listener != null : "listener";

        // The row whose listener sets abort is still counted, because the increment comes before
        // the check.
        int result = 0;
        PreparedStatement stm = findBy(env.getConnection());
        ResultSet rs = null;

        try {
            // One event serves every row, and fill clears its abort flag for each row.
            TxLogEvent log = newTxLogEvent();
            rs = stm.executeQuery();
            while (rs.next()) {
                log.fill(rs);
                listener.read(log);
                ++ result;

                // The flag is checked after the listener returns. For example, if the listener
                // aborts on the third row, start returns 3.
                if (log.isAbortRequired())
                    break;
            }
        } finally {
            // rs stays null if executeQuery threw. Close errors are swallowed so that they do not
            // replace an exception already in flight or the count being returned.
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException e) {}

            try {
                // The statement is closed after its result set.
                stm.close();
            } catch (SQLException e) {}
        }
        return result;
    }

    /**
     * TxLogテーブルを表すデータセットを、PreparedStatementを通して取得します。
     *
     * @param conn 読み出し用接続
     * @return PreparedStatement
     * @throws SQLException データベース接続で例外が発生した場合
     */
    protected PreparedStatement findBy(Connection conn) throws SQLException {
        // fill reads columns by position 1 to 12, so "select *" depends on the table's column
        // order matching that mapping.
        StringBuffer sb = new StringBuffer("select * from TXL_TXLOG ");

        // Choosing time null or non-null and status negative or not gives four WHERE forms.
        if (time == null) {
            if (status >= 0)
                sb.append("where bizDate = ? and status = ?");
            else
                sb.append("where bizDate = ?");
        } else {
            if (status >= 0)
                sb.append("where bizDate = ? and logTime >= ? and status = ?");
            else
                sb.append("where bizDate = ? and logTime >= ?");
        }
        // Ascending logTime is the order that ReadListener.read promises.
        sb.append(" order by logTime");

        // Forward-only and read-only are enough, because both consumers make a single pass.
        PreparedStatement stm =
            conn.prepareStatement(sb.toString(), ResultSet.TYPE_FORWARD_ONLY,
                                  ResultSet.CONCUR_READ_ONLY);

        // Parameter positions follow the WHERE text: bizDate is 1, time is 2 when present, and
        // status is 2 or 3. For example, with a time and status 1 the bindings are (bizDate, time,
        // 1).
        stm.setDate(1, bizDate);

        if (time == null) {
            if (status >= 0)
                stm.setInt(2, status);
        } else {
            stm.setTimestamp(2, time);

            if (status >= 0)
                stm.setInt(3, status);
        }
        return stm;
    }

    /**
     * 取引ログへのアクセスを通知するのに使用するEventListenerです。
     */
    public interface ReadListener extends EventListener {

        /**
         * このイベントはログ時間の昇順で通知されます。
         *
         * @param log TxLogEventログイベントトリガー
         */
        void read(TxLogEvent log);
    }

    /**
     * Stays one row ahead: next records whether the cursor currently sits on an unread row. rs and
     * statement are non-null only while such a row is pending, and cleanup sets both to null once
     * iteration ends.
     */
    private static class LogIterator implements Iterator {
        private PreparedStatement statement;
        private ResultSet rs;
        private TxLogEvent log;
        private boolean next;

        private LogIterator(PreparedStatement stm,
                            TxLogEvent initLog) throws SQLException {
            statement = stm;
            log = initLog;
            // If the query fails, the statement is closed before the exception is rethrown, and
            // next keeps its default of false.
            try {
                rs = stm.executeQuery();
                next = rs.next();
            } catch (SQLException e) {
                cleanup();
                throw e;
            }
            // An empty result releases the resources at once, and hasNext then returns false.
            if (!next)
                cleanup();
        }

        public boolean hasNext() {
            // Reads only the cached flag and never touches the database.
            return next;
        }

        public Object next() {
            // rs is null once the rows are exhausted or an error has ended iteration.
            if (rs == null)
                throw new NoSuchElementException("LogIterator#next");

            try {
                // The current row is copied into the shared event before the cursor advances, so
                // each call returns the same object refilled.
                log.fill(rs);
                next = rs.next();
            } catch (SQLException e) {
                // The exception is propagated unchecked. Iteration ends, and hasNext() returns
                // false from then on.
                next = false;
                throw new RuntimeException("LogIterator#next", e);
            } finally {
                // Runs on both normal and error paths, so the resources close as soon as the last
                // row is consumed.
                if (!next)
                    cleanup();
            }
            return log;
        }

        public void remove() {
            throw new UnsupportedOperationException("LogIterator#remove");
        }

        /**
         * Catching Exception also covers the NullPointerException that rs.close() raises when
         * executeQuery failed and rs was never assigned.
         */
        void cleanup() {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                statement.close();
            } catch (Exception e) {}

            rs = null;
            statement = null;
        }
    }

    /**
     * このクラスは、TXL_TXLOGテーブルに格納された1つの行を表します。
     */
    public static class TxLogEvent {
        /**
         * Set by a listener or caller, and reset by fill for each row.
         */
        private boolean abort;
        private byte[] guid;
        private long bizDateTime;
        /**
         * Lazy cache built from bizDateTime; cleared whenever bizDateTime changes.
         */
        private Calendar bizDate;
        private long logTime;
        private long corpID;
        private int storeID;
        private int terminalID;
        private int txID;
        private int trType;
        private int gqCode;
        private int status;
        private byte[] wsalID;
        /**
         * Lazy cache of Nibble.toString(wsalID); cleared whenever wsalID changes.
         */
        private String wsalIDStr;
        /**
         * The row's transaction data as a Clob. txData, when non-null, takes precedence over it in
         * getTxReader.
         */
        private Clob tx;
        private String txData;

        /**
         * このイベントに関連したListenerに対し、以後の動作を継続する必要がないことを
         * 設定します。
         *
         * @param b 真の場合は継続停止
         * @see #isAbortRequired()
         */
        public void setAbortRequired(boolean b) {
            abort = b;
        }

        /**
         * このイベントに関連したListenerに対し、以後の動作を継続する必要があるかどうかを評価します。
         *
         * @return 真の場合は継続停止
         */
        public boolean isAbortRequired() {
            return abort;
        }

        /**
         * 取引のGUIDを返します。
         */
        public byte[] getGuid() {
            return guid;
        }

        /**
         * 取引のGUIDを設定します。
         *
         * @param b GUID
         */
        protected void setGuid(byte[] b) {
            guid = b;
        }

        /**
         * 業務日付を返します。
         *
         * @return 業務日付
         */
        public long getBizDateTime() {
            return bizDateTime;
        }

        /**
         * 業務日付を設定します。
         */
        protected void setBizDateTime(long d) {
            // Dropping the cached Calendar makes the next getBizDate rebuild it from the new
            // value.
            bizDateTime = d;
            bizDate = null;
        }

        /**
         * 業務日付を返します。
         *
         * @return Calendar 業務日付
         */
        public Calendar getBizDate() {
            if (bizDate == null) {
                // Calendar.getInstance uses the default time zone and locale.
                bizDate = Calendar.getInstance();
                bizDate.setTimeInMillis(bizDateTime);
            }
            // A clone is returned so callers cannot change the cached instance.
            return (Calendar) bizDate.clone();
        }

        /**
         * 取引の開始時間を返します。
         */
        public long getLogTime() {
            return logTime;
        }

        /**
         * logTimeを設定します。
         */
        protected void setLogTime(long time) {
            logTime = time;
        }

        /**
         * 取引が記録された全社ID
         */
        public long getCorporateID() {
            return corpID;
        }

        /**
         * 取引が記録された全社ID
         */
        protected void setCorporateID(long cid) {
            corpID = cid;
        }

        /**
         * 店舗ID
         */
        public int getStoreID() {
            return storeID;
        }

        /**
         * 店舗ID
         */
        protected void setStoreID(int s) {
            storeID = s;
        }

        /**
         * 端末ID
         */
        public int getTerminalID() {
            return terminalID;
        }

        /**
         * 端末ID
         */
        protected void setTerminalID(int t) {
            terminalID = t;
        }

        /**
         * 取引ID
         */
        public int getTxID() {
            return txID;
        }

        /**
         * 取引ID
         */
        protected void setTxID(int x) {
            txID = x;
        }

        /**
         * 取引タイプ
         */
        public int getTrType() {
            return trType;
        }

        /**
         * 取引タイプ
         */
        protected void setTrType(int tr) {
            trType = tr;
        }

        /**
         * GQコード
         */
        public int getGqCode() {
            return gqCode;
        }

        /**
         * GQコード
         */
        protected void setGqCode(int gq) {
            gqCode = gq;
        }

        /**
         * 取引ステータス
         */
        public int getStatus() {
            return status;
        }

        /**
         * 取引ステータス
         */
        protected void setStatus(int s) {
            status = s;
        }

        /**
         * WSAL識別子
         */
        public String getWsalID() {
            if (wsalIDStr == null)
                wsalIDStr = Nibble.toString(wsalID);
            return wsalIDStr;
        }

        /**
         * WSAL識別子
         */
        protected void setWsalID(byte[] id) {
            wsalID = id;
            wsalIDStr = null;
        }

        /**
         * 取引を表す文字ストリームを返します。
         *
         * @return 取引を表す文字ストリーム
         * @exception SQLException Clobデータの取得でエラーが発生した場合
         */
        public Reader getTxReader() throws SQLException {
            // txData is set by the copy constructor or setTx(String). Otherwise the stream comes
            // from the Clob of the last filled row.
            if (txData != null)
                return new StringReader(txData);
            
            assert tx != null;
            return tx.getCharacterStream();
        }

        /**
         * 取引Clobを設定します。
         */
        protected void setTx(Clob c) {
            tx = c;
            // Clearing txData makes getTxReader read the new Clob. setTx(String) leaves tx alone
            // but hides it behind txData.
            txData = null;
        }

        /**
         * 取引を設定します。
         */
        protected void setTx(String d) {
            txData = d;
        }

        /**
         * 特にプロパティーを持たない、シンプルなイベントを生成します。
         * 必要なら、後で適切な値が吹き込まれることを期待します。
         */
        protected TxLogEvent() {
        }

        private TxLogEvent(ResultSet rs) throws SQLException {
            guid = rs.getBytes(1);
            bizDateTime = rs.getDate(2).getTime();
            logTime = rs.getTimestamp(3).getTime();
            corpID = rs.getLong(4);
            storeID = rs.getInt(5);
            terminalID = rs.getInt(6);
            txID = rs.getInt(7);
            trType = rs.getInt(8);
            gqCode = rs.getInt(9);
            wsalID = rs.getBytes(10);
            status = rs.getInt(11);
            tx = rs.getClob(12);
            txData = null;
        }

        /**
         * 結果セットの現在行の情報を、このイベントに転記します。
         */
        protected void fill(ResultSet rs) throws SQLException {
            // Clears the per-row state so that the abort flag and cached strings from one row do
            // not carry over to the next.
            abort = false;
            bizDate = null;
            wsalIDStr = null;

            // Column mapping: 1 guid, 2 bizDate, 3 logTime, 4 corporate ID, 5 store, 6 terminal, 7
            // transaction ID, 8 type, 9 GQ code, 10 WSAL ID, 11 status, 12 transaction Clob.
            // Columns 2 and 3 are dereferenced directly, so they must be non-null.
            guid = rs.getBytes(1);
            bizDateTime = rs.getDate(2).getTime();
            logTime = rs.getTimestamp(3).getTime();
            corpID = rs.getLong(4);
            storeID = rs.getInt(5);
            terminalID = rs.getInt(6);
            txID = rs.getInt(7);
            trType = rs.getInt(8);
            gqCode = rs.getInt(9);
            wsalID = rs.getBytes(10);
            status = rs.getInt(11);
            tx = rs.getClob(12);
            // Clearing txData makes getTxReader use this row's Clob.
            txData = null;
        }

        /**
         * コピーを生成します。取引データは文字列として読み込まれます。
         *
         * @param op 元
         * @exception SQLException TRデータ参照時に例外
         * @exception IOException TRデータ読み込み時に例外
         */
        public TxLogEvent(TxLogEvent op) throws SQLException, IOException {
            // The guid and wsalID arrays are shared with the source, not copied. The abort flag
            // and both caches start fresh.
            guid = op.guid;
            bizDateTime = op.bizDateTime;
            logTime = op.logTime;
            corpID = op.corpID;
            storeID = op.storeID;
            terminalID = op.terminalID;
            txID = op.txID;
            trType = op.trType;
            gqCode = op.gqCode;
            wsalID = op.wsalID;
            status = op.status;
            // The copy holds no Clob, and getTxReader serves the text from txData instead.
            tx = null;

            char[] cbuff = new char[4000];
            StringWriter sw = new StringWriter();
            Reader r = op.getTxReader();
            int n = 0;
            
            // Reads in 4000-char chunks until read returns -1. For example, 9000 characters are
            // read as 4000, 4000 and 1000.
            while ((n = r.read(cbuff)) >= 0)
                sw.write(cbuff, 0, n);
            r.close();
            sw.flush();
            txData = sw.toString();
        }

        private void destroy() {
            tx = null;
        }
    }
}
