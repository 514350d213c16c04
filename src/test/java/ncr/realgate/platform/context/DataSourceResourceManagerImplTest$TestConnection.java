package ncr.realgate.platform.context;

import java.sql.SQLException;
import java.sql.Statement;

import ncr.realgate.platform.jdbc.DummyConnection;
import ncr.realgate.platform.jdbc.StatementFilter;

/**
 * Counters and flags record what the manager did. autoCommit starts true, so a false value shows
 * that prepareConnection changed it.
 */
class TestConnection extends DummyConnection {
    private final DataSourceResourceManagerImplTest outer;
    boolean autoCommit = true;
    boolean closed;
    int committed;
    int rollbacked;

    TestConnection(DataSourceResourceManagerImplTest outer) {
        this.outer = outer;
    }

    public void setAutoCommit(boolean ac) throws SQLException {
        autoCommit = ac;
    }

    public void commit() throws SQLException {
        committed++;
    }

    public void rollback() throws SQLException {
        rollbacked++;
    }

    public void close() throws SQLException {
        closed = true;
    }

    /**
     * Closing a statement bumps the test's seq, so tests can count statement closes.
     */
    public Statement createStatement() {
        return new StatementFilter() {
            public void close() {
                outer.seq++;
            }
        };
    }
}
