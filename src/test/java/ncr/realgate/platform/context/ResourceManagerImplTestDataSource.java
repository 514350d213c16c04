/*
 * Test data source that wraps each pooled connection from DummyPooledDataSource in a test pooled
 * connection. It keeps the running test so that statement closes further down the chain can update
 * it.
 */
package ncr.realgate.platform.context;

import java.sql.SQLException;

import javax.sql.PooledConnection;

import ncr.realgate.platform.jdbc.DummyPooledDataSource;

class ResourceManagerImplTestDataSource extends DummyPooledDataSource {

    final ResourceManagerImplTest test;

    ResourceManagerImplTestDataSource(ResourceManagerImplTest test) 
    throws SQLException {
        this.test = test;
    }

    /**
     * Wraps whatever the superclass returns, so every pooled connection that ResourceManagerImpl
     * obtains is a test wrapper.
     */
    public PooledConnection getPooledConnection() throws SQLException {
        PooledConnection pc = super.getPooledConnection();
        return new ResourceManagerImplTestPooledConnection(this, pc);
    }

}
