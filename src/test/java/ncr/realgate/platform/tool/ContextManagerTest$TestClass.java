package ncr.realgate.platform.tool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Bean whose setters receive injected values. testRead expects the query to return 111.
 */
class TestClass extends TestClassRoot {
    Connection conn;
    int sum;

    public void setConnection(Connection c) {
        conn = c;
    }

    public int testRead() throws SQLException {
        assert conn != null;
        PreparedStatement ps = conn.prepareStatement
            ("select 111 from dual");
        ResultSet rs = ps.executeQuery();
        rs.next();
        int result = rs.getInt(1);
        rs.close();
        ps.close();
        return result;
    }

    /**
     * Leaves the statement and result set open.
     */
    public int testNoneClose() throws SQLException {
        assert conn != null;
        PreparedStatement ps = conn.prepareStatement
            ("select 113 from dual");
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    public void testExcep() {
        throw new NullPointerException("nullpo");
    }

    /**
     * A null argument leaves sum unchanged.
     */
    public void add(Integer i) {
        if (i != null) {
            sum += i.intValue();
        }
    }
}
