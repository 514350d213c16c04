package ncr.realgate.platform.context;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ncr.realgate.platform.jdbc.ConnectionFilter;

/**
 * Hands out stub statements that never reach a database.
 */
class TestConnection extends ConnectionFilter {
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new TestPreparedStatement();
    }
}
