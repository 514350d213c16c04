/*
 * Acts as a ConnectionPoolDataSource that holds Oracle connection settings and creates a new
 * PooledConnectionForOracle for every getPooledConnection call, copying the current settings into
 * it. No database work happens here. The physical connection is opened only when the returned
 * object's getConnection runs. Changing a setting affects only pooled connections created after
 * the change. Because the setters on PooledConnectionForOracle are package-private, code outside
 * the package configures them through this class.
 */
package ncr.realgate.platform.jdbc;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class PooledDataSourceForOracle implements ConnectionPoolDataSource {
    /**
     * Login timeout and log writer are only stored here and handed back; they are not passed to
     * the pooled connections.
     */
    int loginTimeout;
    PrintWriter logWriter;
    String driverType;
    String serverName;
    String networkProtocol;
    String portNumber;
    String databaseName;
    String user;
    String password;
    String checkTableName;
    String tcpNodelay;
    String url;
    String cacheSize;

    public PooledDataSourceForOracle() throws SQLException {

    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }


    public java.io.PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(java.io.PrintWriter out) throws SQLException {
        logWriter = out;
    }


    public PooledConnection getPooledConnection()
	throws SQLException {
        // Uses the stored user and password; the two-argument form lets a caller supply different
        // credentials.
        return getPooledConnection(getUser(),getPassword());
    }

    public PooledConnection getPooledConnection(String user,String password)
	throws SQLException {
        // Makes a new unconnected object on each call, so two calls never share a physical
        // connection.
        PooledConnectionForOracle pc = new PooledConnectionForOracle();
	pc.setDriverType(getDriverType());
	pc.setServerName(getServerName());
	pc.setNetworkProtocol(getNetworkProtocol());
	pc.setPortNumber(getPortNumber());
	pc.setDatabaseName(getDatabaseName());
	// The user and password come from the arguments, not from the stored fields.
	pc.setUser(user);
	pc.setPassword(password);
        // Going through the getter means a missing check table is passed on as "DUAL".
        pc.setCheckTableName(getCheckTableName());
        // The stored value is already "YES" or "NO" or null, and the pooled connection normalises
        // it again, so it always gets "YES" or "NO".
        pc.setTcpNodelay(getTcpNodelay());
        pc.setURL(getURL());
        // Passed on as raw text; it is parsed and checked only when the pooled connection first
        // connects.
        pc.setCacheSize(cacheSize);
	return pc;
    }

    public void setDriverType(String dt) {
    	driverType = dt;
    }
    
    public String getDriverType() {
    	return driverType;
    }
    
    public void setServerName(String sn) {
    	serverName = sn;
    }
    
    public String getServerName() {
    	return serverName;
    }
    
    public void setNetworkProtocol(String np) {
    	networkProtocol = np;
    }
    
    public String getNetworkProtocol() {
    	return networkProtocol;
    }
    
    public void setPortNumber(String pn) {
    	portNumber = pn;
    }
    
    public String getPortNumber() {
    	return portNumber;
    }
    
    public void setDatabaseName(String dn) {
    	databaseName = dn;
    }
    
    public String getDatabaseName() {
    	return databaseName;
    }
    
    public void setUser(String u) {
    	user = u;
    }
    
    public String getUser() {
    	return user;
    }
    
    public void setPassword(String p) {
    	password = p;
    }
    
    public String getPassword() {
    	return password;
    }
    
    public void setCheckTableName(String tn) {
    	checkTableName = tn;
    }

    public String getCheckTableName() {
        // Gives "DUAL" when no table was set and stores that default.
        if (checkTableName == null) checkTableName = "DUAL";
	     return checkTableName;
    }

    public void setTcpNodelay(String nd) {
      // Normalises to "YES" only for "yes" or "true" in any case; anything else, including null,
      // becomes "NO".
      String ndu = (nd == null?"NO":nd.toUpperCase());
      String nds = (ndu.equals("YES") || ndu.equals("TRUE")?"YES":"NO");
      tcpNodelay = nds;
    }

    public String getTcpNodelay() {
      return tcpNodelay;
    }

    public void setURL(String connUrl) {
    	url = connUrl;
    }

    public String getURL() {
    	return url;
    }

    public void setCacheSize(String newSize) {
    	cacheSize = newSize;
    }

    public String getCacheSize() {
    	return cacheSize;
    }

    /**
     * Nothing here logs through java.util.logging, so there is no parent logger to give.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
