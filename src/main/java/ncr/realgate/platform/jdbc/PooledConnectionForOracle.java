/*
 * Provides an Oracle pooled connection that opens one physical connection lazily through
 * DriverManager and hands out the same ConnectionForOracle wrapper from then on. Settings are
 * copied in through the package-private setters before the first getConnection call. Each
 * getConnection runs a one-row query against a check table, so a dead link is reported before the
 * caller gets it. Failures go to the registered ConnectionEventListeners as error events, and free
 * sends them close events. close drops the physical connection, so a later getConnection opens a
 * new one.
 */
package ncr.realgate.platform.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OraclePooledConnection;

public class PooledConnectionForOracle extends OraclePooledConnection {
    /**
     * Registered event listeners; a HashSet keeps a listener that is added twice only once, so it
     * gets each event once.
     */
    private Set listeners = new HashSet();
    OracleConnection conn;
    ConnectionForOracle oracleConn;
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

    final static String ORACLE_DRIVER="oracle.jdbc.OracleDriver";

    static {
        try {
            DriverManager.registerDriver((Driver)Class.forName(ORACLE_DRIVER).newInstance());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SetupException(ORACLE_DRIVER,e);
        }
    }

    public static class SetupException extends RuntimeException {
        SetupException(String msg, Throwable t) {super(msg,t);}
    }

    public Connection getConnection() throws SQLException {
        // The physical connection is opened only on the first call or after close; later calls go
        // straight to the check query.
        if(conn == null) {
	        Properties prop = new Properties();
            try {
		        StringBuffer sb = new StringBuffer();
            	// A full URL wins; otherwise one is built from its parts, e.g. driverType "thin",
            	// serverName "db1", port "1521", database "ORCL" gives
            	// "jdbc:oracle:thin:@db1:1521:ORCL".
            	if(getURL() != null){
		            sb.append(getURL());
            	} else {
                sb.append("jdbc:oracle:");
				sb.append(getDriverType()).append(":@").append(getServerName());
				sb.append(":").append(getPortNumber()).append(":").append(getDatabaseName());
            }
            String connUrl = sb.toString();
	    	// Properties rejects null values, so a null user, password or TCP.NODELAY throws here
	    	// and leaves through the generic catch as a SQLException.
	    	prop.setProperty("user",getUser());
            prop.setProperty("password", getPassword());
            prop.setProperty("TCP.NODELAY", getTcpNodelay());
            OracleConnection c = (OracleConnection)DriverManager.getConnection(connUrl,prop);
            // If setting up the cache or the wrapper fails, ok stays false and the finally block
            // closes the new physical connection so it isn't left open.
            boolean ok = false;
            try {
                setCacheSize(c);
                oracleConn = new ConnectionForOracle();
                oracleConn.setConnection(c);
                oracleConn.setParent(this);
                ok = true;
            } finally {
                if (!ok) try { c.close(); } catch(SQLException x) { }
            }
            // conn is set only after setup succeeds, so a failed attempt leaves it null and the
            // next call tries again.
            conn = c;
        }
        catch (SQLException sqlex) {
            // Listeners hear about database errors before the exception goes up; other exceptions
            // become a SQLException without an error event.
            callErrorEvent(sqlex);
            throw sqlex;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("PooledConnectionForOracle:"+e.getClass().getName()+" occurred in getConnection()");
        }
        }
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            // Liveness check run on every call, reused connection or not; a failure here gives an
            // error event and throws instead of returning the wrapper.
            stmt = conn.prepareStatement("SELECT 1 FROM " + getCheckTableName());
            rset = stmt.executeQuery();
        }
        catch (SQLException sqlex) {
             callErrorEvent(sqlex);
             throw sqlex;
        }
        catch (Exception ex) {
             ex.printStackTrace();
             throw new SQLException("PooledConnectionForOracle:"+ex.getClass().getName()+" occurred in getConnection()");
        }
        finally {
             if (rset != null) try { rset.close(); } catch(SQLException x) { }
             if (stmt != null) try { stmt.close(); } catch(SQLException x) { }
        }
        return oracleConn;
    }

    /**
     * Parses cacheSize and turns on implicit statement caching only for a positive value: "20"
     * sets a 20-statement cache, while "0" or "-5" leave caching off.
     */
    void setCacheSize(OracleConnection c) throws SQLException {
		if (getCacheSize() != null) {
            try {
            	int csize = Integer.parseInt(getCacheSize());
                if (csize > 0) {
                	// Enable implicit caching
                    c.setImplicitCachingEnabled(true);
                    c.setStatementCacheSize(csize);
                }
			}
            catch (NumberFormatException e) {
                // A non-numeric value such as "abc" becomes IllegalArgumentException, which
                // getConnection turns into a SQLException after closing the new connection.
                throw new IllegalArgumentException("cacheSize parameter:"+getCacheSize());
            }
		}
    }


    /**
     * Reports the logical connection's release to listeners as a close event, while the physical
     * connection stays open for reuse.
     */
    public void free(ConnectionForOracle connOracle) {
        callCloseEvent();
    }

    /**
     * Each listener gets its own event object carrying this pooled connection and the
     * SQLException.
     */
    private void callErrorEvent(SQLException ex) {
        Iterator i = listeners.iterator();
        while(i.hasNext()) {
            ConnectionEventListener el = (ConnectionEventListener)i.next();
            el.connectionErrorOccurred(new ConnectionEvent(this,ex));
            System.out.println("PooledConnectionForOracle:callErrorEvent connectionErrorOccurred() call");
        }
    }

    protected void callCloseEvent() {
        Iterator i = listeners.iterator();
        while(i.hasNext()) {
            ConnectionEventListener el = (ConnectionEventListener)i.next();
            el.connectionClosed(new ConnectionEvent(this));
        }
    }

    /**
     * Errors while closing are ignored. Clearing conn makes the next getConnection build a fresh
     * physical connection and wrapper.
     */
    public void close() throws SQLException {
        if(conn != null) {
            try {
            conn.close();
            } catch(Exception e) {}
            conn = null;
        }
    }

    public void addConnectionEventListener(ConnectionEventListener el) {
        listeners.add(el);
    }


    public void removeConnectionEventListener(ConnectionEventListener el) {
        listeners.remove(el);
    }

    void setDriverType(String dt) {
        driverType = dt;
    }

    String getDriverType() {
        return driverType;
    }

    void setServerName(String sn) {
        serverName = sn;
    }

    String getServerName() {
        return serverName;
    }

    void setNetworkProtocol(String np) {
        networkProtocol = np;
    }

    String getNetworkProtocol() {
        return networkProtocol;
    }

    void setPortNumber(String pn) {
        portNumber = pn;
    }

    String getPortNumber() {
        return portNumber;
    }

    void setDatabaseName(String dn) {
        databaseName = dn;
    }

    String getDatabaseName() {
        return databaseName;
    }

    void setUser(String u) {
        user = u;
    }

    String getUser() {
        return user;
    }

    void setPassword(String p) {
        password = p;
    }

    String getPassword() {
        return password;
    }

    void setCheckTableName(String tn) {
        checkTableName = tn;
    }

    String getCheckTableName() {
        // With no table set, the check defaults to "DUAL", and the default is stored on first
        // read.
        if (checkTableName == null) checkTableName = "DUAL";
        return checkTableName;
    }

    void setTcpNodelay(String nd) {
      // Reduces any input to "YES" or "NO": "true" or "Yes" give "YES", while null, "on" or "1"
      // give "NO".
      String ndu = (nd == null?"NO":nd.toUpperCase());
      String nds = (ndu.equals("YES") || ndu.equals("TRUE")?"YES":"NO");
      tcpNodelay = nds;
    }

    String getTcpNodelay() {
      return tcpNodelay;
    }

    void setURL(String connUrl) {
    	url = connUrl;
    }

    String getURL() {
    	return url;
    }

    public void setCacheSize(String newSize) {
    	cacheSize = newSize;
    }

    public String getCacheSize() {
    	return cacheSize;
    }
}
