package ncr.realgate.tools.batch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test target for AppManager. setDebug and setCorporationId match the debug and corporationId
 * variables. divByZero and throwSQLException fail deliberately.
 */
class TestClass {
    private boolean debug;
    
    private String cid;
    
    Connection connection;
    
    public int testMethod(int x, long y) {
        // x * y is computed as a long and then truncated to int.
        return (int)(x * y);
    }
    
    public void voidMethod() {
    }
    
    public void setDebug(boolean b) {
        debug = b;
    }
    
    public boolean isDebug() {
        return debug;
    }
    
    public void setCorporationId(String id) {
        cid = id;
    }
    
    public String getCorporationId() {
        return cid;
    }
    
    public void setConnection(Connection c) {
        connection = c;
    }
    
    public int divByZero() {
        int n = 0;
        return 100 / n;
    }
    
    public void throwSQLException() throws SQLException {
        throw new SQLException("test");
    }
    
    public void testSql() throws SQLException {
        Statement s = connection.createStatement();
        ResultSet rs = s.executeQuery("select 1 from dual");
        rs.next();
        rs.getInt(1);
        rs.close();
    }
}
