/*
 * Test connection handed out by the test pooled connection. Its statements report their closes
 * back to the test, and any attempt to turn auto-commit on fails the test.
 */
package ncr.realgate.platform.context;

import java.sql.Statement;

import junit.framework.Assert;

import ncr.realgate.platform.jdbc.ConnectionFilter;

class ResourceManagerImplTestConnection extends ConnectionFilter {

    /**
     * Back-reference that statements follow to reach the data source and the test.
     */
    final ResourceManagerImplTestPooledConnection pooledConnection;

    ResourceManagerImplTestConnection(ResourceManagerImplTestPooledConnection pooledConnection) {
        this.pooledConnection = pooledConnection;
    }

    public Statement createStatement() {
        return new ResourceManagerImplTestStatement(this);
    }

    /**
     * ResourceManagerImpl.prepareConnection sets auto-commit to false, so a true argument fails
     * the assertion.
     */
    public void setAutoCommit(boolean autoCommit) {
        Assert.assertFalse(autoCommit);
    }

}
