/*
 * Wraps a JDBC connection so each Statement, PreparedStatement and ResultSet it hands out is
 * tracked, timed and checked for leaks and double closes. arm installs the driver connection in
 * one SafeConnection, whose create and prepare methods go through createProxy, which builds a
 * JdbcHandler, lets it pick an Oracle or plain filter, adds it to the shared resources set and
 * returns the filter. Filters forward calls, then let the handler count queries, inserts and
 * updates on the current SpmItem, wrapping query results the same way. Closing a filter drops its
 * handler from resources; checkResource reports and closes what is left.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.jdbc.ConnectionFilter;
import ncr.realgate.platform.jdbc.OraclePreparedStatementFilter;
import ncr.realgate.platform.jdbc.OracleResultSetFilter;
import ncr.realgate.platform.jdbc.OracleStatementFilter;
import ncr.realgate.platform.jdbc.PreparedStatementFilter;
import ncr.realgate.platform.jdbc.ResultSetFilter;
import ncr.realgate.platform.jdbc.StatementFilter;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;

/**
 * This class manages JDBC objects.
 */
public class JdbcManager {

    /**
     * One wrapper per manager: arm swaps the driver connection inside it and returns this same
     * instance, so every object created through it lands in this manager's resources set.
     */
    private SafeConnection safeConnection;
    /**
     * When true, each create and query captures a new Throwable at that moment, so leak and
     * duplicate reports carry the creating call stack; when false they get null. The constructor
     * starts it at true.
     */
    private boolean requiredStackTrace;
    /**
     * Counter target for timings; never null, since the constructor and setSpmItem fall back to
     * nullSpmItem.
     */
    private SpmItem spmItem;
    /**
     * Fallback SpmItem fixed at construction: the one passed in, or a new one when that was null.
     */
    private SpmItem nullSpmItem;
    /**
     * May be null, in which case leaks and duplicate closes are still detected but not reported.
     */
    private ResourceErrorEventListener listener;
    /**
     * Handlers of objects created and not yet closed; a synchronized HashSet, so adds and removes
     * from the filters and the loop in checkResource share one monitor.
     */
    private volatile Set resources;

    /**
     * Receives resource problems: leak from checkResource for objects never closed, duplicate from
     * a second close. name is the handler's JDBC type name and stackInfo the capture from
     * creation, or null when stack traces are off.
     */
    public interface ResourceErrorEventListener {

        void leak(String app, String name, Throwable stackInfo);

        void duplicate(String app, String name, Throwable stackInfo);
    }

    /**
     * Common face of the wrapper classes so a handler can link itself, detach the driver object
     * and close without knowing which concrete filter it holds.
     */
    private interface Filter {
        void setFilterParent(Object parent);

        void setHandler(JdbcHandler h);

        void close() throws SQLException;
    }

    /**
     * Bookkeeping for one wrapped JDBC object; it and its filter point to each other, linked by
     * the subclass constructors, and the filters call back into its private methods.
     */
    private abstract class JdbcHandler {

        /**
         * Set by each subclass constructor; getFilter and close assume it is present.
         */
        Filter filter;
        /**
         * Set once by closeEvent; checkResource reads it to decide whether to report a leak.
         */
        boolean closed = false;
        String name; // name of JDBC object to handle
        /**
         * Creation call stack or null; dropped by release.
         */
        Throwable stackInfo;
        /**
         * These flags are cleared and set again on each classification. When both are set,
         * execute counts the statement as an insert.
         */
        private boolean insert; // true: insert
        private boolean update; // true: update

        /**
         * Both flags start false, so a handler that never sees SQL counts nothing in execute.
         */
        private JdbcHandler(Throwable t) {
            stackInfo = t;
            update = false;
            insert = false;
        }

        /**
         * Closes through the filter, which runs closeEvent and so does the same bookkeeping as a
         * client close; any exception is printed and swallowed so checkResource can go on to the
         * next handler.
         */
        void close() {
            assert filter != null;
            try {
                filter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns true on a repeat close, after reporting it as a duplicate with app "unknown";
         * the caller then skips the driver close. On the first close it marks the handler closed,
         * drops it from resources and returns false so the caller closes the driver object.
         */
        private boolean closeEvent() {
            if (closed) {
                if (listener != null) {
                    listener.duplicate("unknown", name, stackInfo);
                }
                return true;
            } else {
                closed = true;
                try {
                    // A ConcurrentModificationException here is ignored, so the handler still
                    // counts as closed even if it stays in the set; checkResource then sees it
                    // closed and only releases it.
                    resources.remove(this);
                } catch (ConcurrentModificationException ignored) {
                }
                return false;
            }
        }

        /**
         * Cuts the filter off from the driver object and drops the stack capture, so the handler
         * no longer keeps either of them reachable.
         */
        private void release() {
            filter.setFilterParent(null);
            stackInfo = null;
        }

        private Filter getFilter() {
            assert filter != null;
            return filter;
        }

        /**
         * Counts a query against the start time taken before the driver call, then wraps the
         * returned ResultSet as a tracked resource with its own stack capture; a null ResultSet is
         * still counted but returned as null.
         */
        private ResultSet executeQuery(long start, ResultSet rs) {
            spmItem.countQuery(start);

            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(rs, t);
        }

        /**
         * Counts only when the last classification flagged the SQL; anything else, such as a plain
         * select, is run but not counted.
         */
        private void execute(long start) {
            if (insert)
                spmItem.countInsert(start);
            else if (update)
                spmItem.countUpdate(start);
        }

        /**
         * Classifies by substring on the lower-cased text, clearing both flags first so no earlier
         * class lingers. "UPDATE t SET a=1" sets update; "insert into t values(1)" sets insert;
         * "select a from t for update nowait" also sets update, since "update " may appear
         * anywhere. update wins when both words occur, so at most one flag is set. A null sql
         * throws NullPointerException from toLowerCase.
         */
        private void checkSql(String sql) {
            sql = sql.toLowerCase();
            update = false;
            insert = false;
            if (sql.indexOf("update ") >= 0)
                update = true;
            else if (sql.indexOf("insert ") >= 0)
                insert = true;
        }
    }

    /**
     * Tracks a ResultSet, choosing the Oracle filter when the driver object implements
     * OracleResultSet so callers can still use it as one.
     */
    private class ResultSetJdbcHandler extends JdbcHandler {
        private ResultSetJdbcHandler(Throwable t, ResultSet rs) {
            super(t);
            name = "ResultSet";

            if (rs instanceof OracleResultSet)
                filter = new SafeOracleResultSet(rs);
            else
                filter = new SafeResultSet(rs);
            // Back link so the filter's close and execute overrides reach this handler.
            filter.setHandler(this);
        }
    }

    /**
     * Tracks a PreparedStatement; createProxy classifies its SQL right after construction, since
     * the no-argument execute calls never see the text.
     */
    private class PreparedStatementJdbcHandler extends JdbcHandler {
        private PreparedStatementJdbcHandler(Throwable t, PreparedStatement st) {
            super(t);
            name = "PreparedStatement";

            if (st instanceof OraclePreparedStatement)
                filter = new SafeOraclePreparedStatement(st);
            else
                filter = new SafePreparedStatement(st);
            filter.setHandler(this);
        }
    }

    /**
     * Tracks a plain Statement, whose SQL is classified on each execute call instead.
     */
    private class StatementJdbcHandler extends JdbcHandler {
        private StatementJdbcHandler(Throwable t, Statement st) {
            super(t);
            name = "Statement";

            if (st instanceof OracleStatement)
                filter = new SafeOracleStatement(st);
            else
                filter = new SafeStatement(st);
            filter.setHandler(this);
        }
    }

    /**
     * Statement wrapper: every execute and executeUpdate overload runs the driver call first, then
     * classifies the given SQL and counts it, so a call that throws is neither classified nor
     * counted.
     */
    private static class SafeStatement extends StatementFilter implements Filter {
        JdbcHandler handler;

        SafeStatement(Statement st) {
            super(st);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        /**
         * Only used by release to pass null; the cast requires a Statement.
         */
        public void setFilterParent(Object parent) {
            setParent((Statement) parent);
        }

        /**
         * closeEvent decides: a first close reaches the driver and then clears the parent so the
         * wrapper no longer holds it; a repeat close is only reported.
         */
        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }

        /**
         * The returned ResultSet is a tracked wrapper, not the driver's own, and must be closed to
         * leave resources.
         */
        public ResultSet executeQuery(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery(sql);
            return handler.executeQuery(start, rs);
        }

        public boolean execute(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        /**
         * Example: executeUpdate("INSERT INTO t VALUES (1)") returns the driver's row count and
         * adds one insert timing to the SpmItem.
         */
        public int executeUpdate(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }
    }

    /**
     * Same as SafeStatement for Oracle driver statements; the constructor and setFilterParent cast
     * to OracleStatement, which holds because the handler only picks this class for such objects.
     */
    private static class SafeOracleStatement extends OracleStatementFilter implements Filter {
        JdbcHandler handler;

        SafeOracleStatement(Statement st) {
            super((OracleStatement) st);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        public void setFilterParent(Object parent) {
            setParent((OracleStatement) parent);
        }

        /**
         * Same close rule as SafeStatement: only the first close reaches the driver.
         */
        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }

        public ResultSet executeQuery(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery(sql);
            return handler.executeQuery(start, rs);
        }

        public boolean execute(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        /**
         * The SQL is classified per call, so the flags match the statement just run.
         */
        public boolean execute(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }
    }

    /**
     * PreparedStatement wrapper; the no-argument execute and executeUpdate use the flags set from
     * the prepared SQL, while the overloads taking SQL reclassify and overwrite them for later
     * calls too.
     */
    private static class SafePreparedStatement extends PreparedStatementFilter implements Filter {
        JdbcHandler handler;

        SafePreparedStatement(PreparedStatement st) {
            super(st);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        public void setFilterParent(Object parent) {
            setParent((PreparedStatement) parent);
        }

        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }

        /**
         * No checkSql here: counted as insert or update from the SQL given to prepareStatement, or
         * not at all.
         */
        public boolean execute() throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute();
            handler.execute(start);
            return b;
        }

        /**
         * Each call is counted as a query and yields a new tracked wrapper, so calling it twice
         * makes two resources that each need closing; a null from the driver gives null.
         */
        public ResultSet getResultSet() throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.getResultSet();
            return handler.executeQuery(start, rs);
        }

        public ResultSet executeQuery() throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery();
            return handler.executeQuery(start, rs);
        }

        /**
         * Same counting as execute(); the row count is the driver's.
         */
        public int executeUpdate() throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate();
            handler.execute(start);
            return n;
        }

        /**
         * The SQL is not classified on this path, only counted as a query.
         */
        public ResultSet executeQuery(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery(sql);
            return handler.executeQuery(start, rs);
        }

        /**
         * Overwrites the flags set at prepare time, so a later execute() counts by this SQL
         * instead.
         */
        public boolean execute(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }
    }

    /**
     * Oracle counterpart of SafePreparedStatement with identical counting; the casts to
     * OraclePreparedStatement rely on the handler's type check.
     */
    private static class SafeOraclePreparedStatement extends OraclePreparedStatementFilter implements Filter {
        JdbcHandler handler;

        SafeOraclePreparedStatement(PreparedStatement st) {
            super((OraclePreparedStatement) st);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        public void setFilterParent(Object parent) {
            setParent((OraclePreparedStatement) parent);
        }

        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }

        /**
         * Counts by the flags set when the statement was prepared, unless an SQL-taking overload
         * replaced them.
         */
        public boolean execute() throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute();
            handler.execute(start);
            return b;
        }

        /**
         * Counted as a query and wrapped on every call, as in SafePreparedStatement.
         */
        public ResultSet getResultSet() throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.getResultSet();
            return handler.executeQuery(start, rs);
        }

        public ResultSet executeQuery() throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery();
            return handler.executeQuery(start, rs);
        }

        public int executeUpdate() throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate();
            handler.execute(start);
            return n;
        }

        public ResultSet executeQuery(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            ResultSet rs = super.executeQuery(sql);
            return handler.executeQuery(start, rs);
        }

        /**
         * Reclassifies, replacing the prepare-time flags.
         */
        public boolean execute(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            boolean b = super.execute(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return b;
        }

        public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnIndexes);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, autoGeneratedKeys);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql, String[] columnNames) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql, columnNames);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }

        public int executeUpdate(String sql) throws SQLException {
            long start = System.currentTimeMillis();
            int n = super.executeUpdate(sql);
            handler.checkSql(sql);
            handler.execute(start);
            return n;
        }
    }

    /**
     * ResultSet wrapper that overrides only close, adding leak and duplicate tracking.
     */
    private static class SafeResultSet extends ResultSetFilter implements Filter {
        JdbcHandler handler;

        SafeResultSet(ResultSet rs) {
            super(rs);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        public void setFilterParent(Object parent) {
            setParent((ResultSet) parent);
        }

        /**
         * First close closes the driver result set and clears the parent; a repeat close only
         * reports.
         */
        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }
    }

    /**
     * Oracle counterpart of SafeResultSet, chosen when the driver object implements
     * OracleResultSet.
     */
    private static class SafeOracleResultSet extends OracleResultSetFilter implements Filter {
        JdbcHandler handler;

        SafeOracleResultSet(ResultSet rs) {
            super((OracleResultSet) rs);
        }

        public void setHandler(JdbcHandler h) {
            handler = h;
        }

        public void setFilterParent(Object parent) {
            setParent((OracleResultSet) parent);
        }

        public void close() throws SQLException {
            if (!handler.closeEvent()) {
                super.close();
                setParent(null);
            }
        }
    }

    /**
     * Connection wrapper whose factory methods return tracked wrappers; a null from the driver
     * passes through as null and nothing is tracked.
     */
    private class SafeConnection extends ConnectionFilter {
        public Statement createStatement() throws SQLException {
            // The capture is taken here, before the driver call, so its stack shows the caller
            // that created the statement.
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.createStatement(), t);
        }

        public PreparedStatement prepareStatement(String sql)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            // The SQL travels with the statement so createProxy can classify it once at prepare
            // time.
            return createProxy(super.prepareStatement(sql), t, sql);
        }

        public Statement createStatement(int resultSetType,
                                         int resultSetConcurrency)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.createStatement(resultSetType, resultSetConcurrency), t);
        }

        public PreparedStatement prepareStatement(String sql,
                                                  int resultSetType,
                                                  int resultSetConcurrency)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.prepareStatement(sql, resultSetType, resultSetConcurrency), t, sql);
        }

        public Statement createStatement(int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldabiliy)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.createStatement(resultSetType, resultSetConcurrency, resultSetHoldabiliy), t);
        }

        public PreparedStatement prepareStatement(String sql,
                                                  int resultSetType,
                                                  int resultSetConcurrency,
                                                  int resultSetHoldabiliy)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldabiliy),
                               t, sql);
        }

        public PreparedStatement prepareStatement(String sql,
                                                  int autoGeneratedKeys)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.prepareStatement(sql, autoGeneratedKeys), t, sql);
        }

        public PreparedStatement prepareStatement(String sql,
                                                  int[] columnIndexes)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.prepareStatement(sql, columnIndexes), t, sql);
        }

        public PreparedStatement prepareStatement(String sql,
                                                  String[] columnNames)
                throws SQLException {
            Throwable t = requiredStackTrace ? new Throwable() : null;
            return createProxy(super.prepareStatement(sql, columnNames), t, sql);
        }
    }

    /**
     * A null SpmItem gets a fresh one as fallback; stack capture starts on and the listener may be
     * null.
     */
    public JdbcManager(SpmItem initSpmItem, ResourceErrorEventListener initListener) {
        if (initSpmItem == null)
            nullSpmItem = new SpmItem();
        else
            nullSpmItem = initSpmItem;
        spmItem = nullSpmItem;
        listener = initListener;
        resources = Collections.synchronizedSet(new HashSet());
        safeConnection = new SafeConnection();
        requiredStackTrace = true;
    }

    public JdbcManager(SpmItem initSpmItem) {
        this(initSpmItem, null);
    }

    public JdbcManager() {
        this(null);
    }

    public void setResourceErrorEventListener(ResourceErrorEventListener l) {
        listener = l;
    }

    public ResourceErrorEventListener getResourceErrorEventListener() {
        return listener;
    }

    public void setRequiredStackTrace(boolean newValue) {
        requiredStackTrace = newValue;
    }

    public boolean getRequiredStackTrace() {
        return requiredStackTrace;
    }

    /**
     * Rebinds the single wrapper to newConnection and returns it; objects created earlier stay
     * tracked, and every holder of the returned wrapper now uses the new connection.
     */
    public Connection arm(Connection newConnection) {
        safeConnection.setConnection(newConnection);
        return safeConnection;
    }

    /**
     * Unbinds the driver connection; tracked objects remain in resources until closed or
     * checkResource runs.
     */
    public void clearConnection() {
        safeConnection.setConnection(null);
    }

    public SpmItem getSpmItem() {
        assert spmItem != null;
        return spmItem;
    }

    /**
     * null restores the fallback chosen at construction, so counting never targets a null item.
     */
    public void setSpmItem(SpmItem newItem) {
        if (newItem == null)
            spmItem = nullSpmItem;
        else
            spmItem = newItem;
    }

    /**
     * Check for resource leak.
     *
     * @param app Name of application
     * @return false: some resources are leaked.
     */
    public boolean checkResource(String app) {
        // Starts true; any unclosed handler turns it false. An empty set gives true.
        boolean result = true;
        synchronized (resources) {
            // Snapshot into an array so removals done by j.close, through closeEvent, do not
            // disturb the loop; the monitor is reentrant, so those removals under this lock do not
            // block.
            JdbcHandler[] ar = resources.size() != 0
                    ? (JdbcHandler[]) resources.toArray(new JdbcHandler[resources.size()]) : new JdbcHandler[0];
            for (int i = 0; i < ar.length; i++) {
                JdbcHandler j = ar[i];
                if (!j.closed) {
                    result = false;
                    if (listener != null) {
                        listener.leak(app, j.name, j.stackInfo);
                    }
                    // Closing a leaked object also marks it closed and removes it from the set.
                    j.close();
                }
                // this release method releases a JdbcHandler by deleting all references.
                // garbage collector will destruct an instance of them.
                j.release();
            }
        }

        // this clear method deletes the resources. garbage collector will delete all JdbcHandlers
        resources.clear();
        return result;
    }

    /**
     * Registers the handler before returning its filter, so the object counts as open until its
     * close or checkResource.
     */
    private Statement createProxy(Statement st, Throwable t) {
        if (st == null)
            return null;

        JdbcHandler j = new StatementJdbcHandler(t, st);
        resources.add(j);
        return (Statement) j.getFilter();
    }

    private PreparedStatement createProxy(PreparedStatement st, Throwable t, String sql) {
        if (st == null)
            return null;

        JdbcHandler j = new PreparedStatementJdbcHandler(t, st);
        // Classified once here for the no-argument execute paths.
        j.checkSql(sql);
        resources.add(j);
        return (PreparedStatement) j.getFilter();
    }

    /**
     * Used both for statement queries and getResultSet results.
     */
    private ResultSet createProxy(ResultSet rs, Throwable t) {
        if (rs == null)
            return null;

        JdbcHandler j = new ResultSetJdbcHandler(t, rs);
        resources.add(j);
        return (ResultSet) j.getFilter();
    }
}
