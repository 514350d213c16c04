/*
 * Test statement whose close increments the test's seq counter, so a test can count closed
 * statements.
 */
package ncr.realgate.platform.context;

import ncr.realgate.platform.jdbc.StatementFilter;

class ResourceManagerImplTestStatement extends StatementFilter {

    private final ResourceManagerImplTestConnection connection;

    ResourceManagerImplTestStatement(ResourceManagerImplTestConnection connection) {
        this.connection = connection;
    }

    public void close() {
        // Follows statement, connection, pooled connection and data source to reach the test
        // object.
        connection.pooledConnection.dataSource.test.seq++;
    }

}
