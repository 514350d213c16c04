package ncr.realgate.platform.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Date;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * Serves both plain and pooled connections. Plain connections are one DummyConnection shared by
 * all callers; each pooled connection is a new object holding a copy of the settings.
 */
public class DummyPooledDataSource implements javax.sql.ConnectionPoolDataSource, javax.sql.DataSource{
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
	/**
	 * Cached by getConnection(String, String) and returned to every caller of this data source.
	 */
	Connection conn;

    public DummyPooledDataSource()
			throws SQLException
	{
	}


	/**
     * Gets the stored login timeout in seconds. It is initially zero.
	 *
     * @see #setLoginTimeout
     * @return the data source login timeout
     * @exception java.sql.SQLException if a database access error occurs
     */

    public int getLoginTimeout()
        throws SQLException
	{
		return this.loginTimeout;
	}

    /**
     * Sets the login timeout in seconds.
     *
     * The value is only stored; no connection attempt uses it.
     *
     * @see #getLoginTimeout
     * @param seconds the data source login timeout
     * @exception java.sql.SQLException if a database access error occurs
     */

    public void setLoginTimeout(int seconds)
        throws SQLException
	{
		this.loginTimeout=seconds;
	}

    /**
     * Retrieves the log writer for this ConnectionPoolDataSource object.
     *
     * @see #setLogWriter
     * @return the PrintWriter
     * @exception java.sql.SQLException if a database access error occurs
     */

    public PrintWriter getLogWriter()
        throws SQLException
	{
		return logWriter;
	}

    /**
     * Sets the log writer for this ConnectionPoolDataSource object to 
     * PrintWriter object. 
     *
     * @see #getLogWriter
     * @param out the PrintWriter
     * @exception java.sql.SQLException if a database access error occurs
     */

    public void setLogWriter(PrintWriter out)
        throws SQLException
	{
		logWriter=out;
	}
	
    /**
     * Returns a dummy connection, using the user and password set
     * for this data source.
     *
     * @exception java.sql.SQLException if the dummy connection cannot be created
     */
	public Connection getConnection() 
			throws SQLException
	{
		return getConnection(getUser(),getPassword());
	}

    /**
     * Returns a dummy connection, created once and then reused.
     * The user and password are not used.
     *
	 * @param usr the user name for the connection.
	 * @param pass the password for the connection.
     * @exception java.sql.SQLException if the dummy connection cannot be created
     */
	public Connection getConnection(String usr, String pass)
					throws SQLException
	{
		if(conn==null){
			try{
				conn=(Connection)(Class.forName("ncr.realgate.platform.jdbc.DummyConnection").newInstance());
			}
			catch(Exception e){
				e.printStackTrace();
				// conn stays null after a failure, so the next call tries again.
				throw new SQLException("DummyPooledDataSource:"+e.getClass().getName()+" occurred in getConnection()");
			
			}
		}

		return conn;
	}

    /**
     * Returns a new dummy pooled connection, using the user and password
     * set for this data source.
     *
     * @exception java.sql.SQLException if the dummy pooled connection cannot be created
     */

    public PooledConnection getPooledConnection()
        throws SQLException
	{
		return getPooledConnection(getUser(),getPassword());
	}
    /**
     * Returns a new dummy pooled connection that carries the settings
     * of this data source and the given user and password.
     *
	 * @param user the user name for the connection.
	 * @param password the password for the connection.
     * @exception java.sql.SQLException if the dummy pooled connection cannot be created
     */

    public PooledConnection getPooledConnection(String user, String password)
        throws SQLException
	{
		DummyPooledConnection pc;
		try{
			// A new instance on every call. Its own getConnection creates a separate
			// DummyConnection, not the conn cached here.
			pc=(DummyPooledConnection)(Class.forName("ncr.realgate.platform.jdbc.DummyPooledConnection").newInstance());
		}
		catch(Exception e){
			e.printStackTrace();
			// The message starts with the current time from Date.toString().
			Date dt=new Date();
			throw new SQLException(dt.toString()+":DummyPooledDataSouece:"+e.getClass().getName()+" occurred in getPooledConnection()");
		}
		// Settings are copied once, here. Later setter calls on this data source do not reach
		// pooled connections already handed out.
		pc.setDriverType(getDriverType());
		pc.setServerName(getServerName());
		pc.setNetworkProtocol(getNetworkProtocol());
		pc.setPortNumber(getPortNumber());
		pc.setDatabaseName(getDatabaseName());
		// Uses the arguments, not the stored user and password; getPooledConnection() passes the
		// stored ones.
		pc.setUser(user);
		pc.setPassword(password);
		// Reading this fills in "DUAL" on this data source as well, if it was never set.
		pc.setCheckTableName(getCheckTableName());
		// If setTcpNodelay was never called this reads null, and the pooled connection normalises
		// that to "NO".
		pc.setTcpNodelay(getTcpNodelay());
		return pc;
	}


	public void setDriverType(String dt)
	{
		this.driverType=dt;
	}
	public String getDriverType()
	{
		return this.driverType;
	}
	public void setServerName(String sn)
	{
		this.serverName=sn;
	}
	public String getServerName()
	{
		return this.serverName;
	}
	public void setNetworkProtocol(String np)
	{
		this.networkProtocol=np;
	}
	public String getNetworkProtocol()
	{
		return this.networkProtocol;
	}
	public void setPortNumber(String pn)
	{
		this.portNumber=pn;
	}
	public String getPortNumber()
	{
		return this.portNumber;
	}
	public void setDatabaseName(String dn)
	{
		this.databaseName=dn;
	}
	public String getDatabaseName()
	{
		return this.databaseName;
	}
	public void setUser(String u)
	{
		this.user=u;
	}
	public String getUser()
	{
		return this.user;
	}
	public void setPassword(String p)
	{
		this.password=p;
	}
	public String getPassword()
	{
		return this.password;
	}
	public void setCheckTableName(String tn)
	{
		this.checkTableName=tn;
	}
	public String getCheckTableName()
	{
		// The first read fills in "DUAL" and stores it, so later reads give the same value.
		if(this.checkTableName==null) this.checkTableName=new String("DUAL");
		return this.checkTableName;
	}
	public void setTcpNodelay(String nd)
	{
		String ndu;
		String nds;
		if(nd==null)
			ndu=new String("NO");
		else
			ndu=nd.toUpperCase();
		// For example "true" or "Yes" give "YES", while "1", "on" and null give "NO".
		if(ndu.equals("YES")||ndu.equals("TRUE")){
			nds=new String("YES");
		}
		else{
			nds=new String("NO");
		}
		this.tcpNodelay=nds;
	}
	public String getTcpNodelay()
	{
		return this.tcpNodelay;
	}
	/**
	 * Nothing here logs through java.util.logging, so there is no parent logger to give.
	 */
	public Logger getParentLogger()
					throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
	/**
	 * This data source wraps no JDBC object, so only the interfaces it implements itself are
	 * answered.
	 */
	public boolean isWrapperFor(Class<?> iface)
					throws SQLException
	{
		return iface.isInstance(this);
	}
	public <T> T unwrap(Class<T> iface)
					throws SQLException
	{
		if(iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("DummyPooledDataSource does not implement "+iface.getName());
	}
}
