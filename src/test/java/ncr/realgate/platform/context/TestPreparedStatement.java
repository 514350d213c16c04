/*
 * Minimal PreparedStatementFilter stub: execute always returns true, getResultSet returns null and
 * close does nothing.
 */
package ncr.realgate.platform.context;

import java.sql.ResultSet;
import java.sql.SQLException;

import ncr.realgate.platform.jdbc.PreparedStatementFilter;

class TestPreparedStatement extends PreparedStatementFilter {
    @Override
    public boolean execute() throws SQLException {
        return true;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return null;
    }

    @Override
    public void close() throws SQLException {
    }
}
