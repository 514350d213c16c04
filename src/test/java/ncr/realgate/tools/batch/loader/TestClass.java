/*
 * Target class for the loader tests: methods with int and long, no, or throwing bodies exercise
 * argument conversion and the failure and rollback paths, while setDebug, setCorporationId and
 * setConnection receive injected values.
 */
package ncr.realgate.tools.batch.loader;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.Assert;

public class TestClass {
    private boolean debug;
    private String cid;
    Connection connection;

    /**
     * The product is computed as long and then truncated to int.
     */
    public int testMethod(int x, long y) {
        return(int)(x * y);
    }

    public void voidMethod() {}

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

    public void disconnect() {
        Assert.assertNotNull(connection);
        try {
            connection.close();
        } catch (SQLException e) {}
    }

    public int divByZero() {
        int n = 0;
        return 100 / n;
    }

    public void throwSQLException() throws SQLException {
        throw new SQLException("test");
    }
}
