/*
 * Test pooled connection that links the chain back to its data source. getConnection ignores the
 * wrapped pooled connection and returns a new test connection on every call.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import ncr.realgate.platform.jdbc.PooledConnectionFilter;

class ResourceManagerImplTestPooledConnection extends PooledConnectionFilter {

    final ResourceManagerImplTestDataSource dataSource;

    ResourceManagerImplTestPooledConnection(ResourceManagerImplTestDataSource dataSource, PooledConnection pc) {
        super(pc);
        this.dataSource = dataSource;
    }

    /**
     * A new test connection is created on each call; the wrapped pooled connection is not asked
     * for one.
     */
    public Connection getConnection() throws SQLException {
        return new ResourceManagerImplTestConnection(this);
    }

}
