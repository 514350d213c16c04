package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.SQLException;

import ncr.realgate.platform.context.DataSourceResourceManagerImplTest.TestConnection;
import ncr.realgate.platform.jdbc.DummyPooledDataSource;

/**
 * Each call makes a new TestConnection and stores it on the test, so the test can inspect the last
 * connection handed out.
 */
class DataSourceResourceManagerImplTest$2 extends DummyPooledDataSource {
    private final DataSourceResourceManagerImplTest outer;

    DataSourceResourceManagerImplTest$2(
        DataSourceResourceManagerImplTest outer
    ) throws SQLException {
        super();
        this.outer = outer;
    }

    public Connection getConnection() throws SQLException {
        outer.testConnection = new TestConnection(outer);
        return outer.testConnection;
    }
}
