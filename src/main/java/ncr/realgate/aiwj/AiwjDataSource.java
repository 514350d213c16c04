/*
 * Builds the Oracle connection-pool data source from a settings map. If the map has a class name
 * under the key "oracle", that class is created through AiwjObjectFactory. Otherwise an
 * OracleConnectionPoolDataSource is filled from the "oracle/..." keys.
 */
package ncr.realgate.aiwj;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

public class AiwjDataSource {

  public ConnectionPoolDataSource getPoolDataSource(Map map) throws SQLException {
    // If there is no class name, or the value is not a String, the default data source is used
    // instead.
    String dataSourceClass = (String)map.get("oracle");
    if( dataSourceClass == null ) {
      return getDefaultPoolDataSource(map);
    }
    Reference ref = new Reference("oracle", null, dataSourceClass);
    AiwjObjectFactory aof = new AiwjObjectFactory();
    try {
      // The whole map is copied into a Hashtable that serves as the factory's environment. Any
      // failure prints a stack trace and is rethrown as an SQLException that names only the
      // exception class.
      ConnectionPoolDataSource pds = (ConnectionPoolDataSource)aof.getObjectInstance(ref, null, null, new Hashtable(map));
      return pds;
    }
    catch( Exception e ) {
      e.printStackTrace();
      throw new SQLException("getPoolDataSource:"+e.getClass().getName()+" occurred");
    }
  }

  protected ConnectionPoolDataSource getDefaultPoolDataSource(Map map) throws SQLException {
    OracleConnectionPoolDataSource cpds = new OracleConnectionPoolDataSource();

    cpds.setDriverType((String)map.get("oracle/driverType"));
    cpds.setNetworkProtocol((String)map.get("oracle/networkProtocol"));
    cpds.setServerName((String)map.get("oracle/serverName"));
    cpds.setDatabaseName((String)map.get("oracle/databaseName"));
    // The value must be an Integer: a String value throws ClassCastException, and a missing value
    // throws NullPointerException when it is unboxed.
    cpds.setPortNumber((Integer)map.get("oracle/portNumber"));
    cpds.setUser((String)map.get("oracle/user"));
    cpds.setPassword((String)map.get("oracle/password"));

    return cpds;
  }

}
