/*
 * Stands in for a pooled connection: getConnection lazily builds one DummyConnection by reflection
 * and returns that same cached instance on every later call. Settings copied in by
 * DummyPooledDataSource are stored and read back through package-private accessors, but none of
 * them reaches the connection. close and free only notify the registered ConnectionEventListeners;
 * neither clears conn, so getConnection keeps returning the cached object afterwards.
 */
package ncr.realgate.platform.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import oracle.jdbc.pool.OraclePooledConnection;


public class DummyPooledConnection extends OraclePooledConnection 
{
	/**
	 * A listener added twice is kept once, so it is notified once per event.
	 */
	private Set listeners = new HashSet();
	Connection conn;
	String driverType;
	String serverName;
	String networkProtocol;
	String portNumber;
	String databaseName;
	String user;
	String password;
	String checkTableName;
	String tcpNodelay;

	public Connection getConnection() throws SQLException {
		if(conn==null){
			try{
				// Any failure here, such as a missing class or a missing public no-argument
				// constructor, or a ClassCastException from the cast, is caught and rethrown as an
				// SQLException carrying only the exception's class name.
				conn=(Connection)(Class.forName("ncr.realgate.platform.jdbc.DummyConnection").newInstance());
			}
			catch(Exception e){
				e.printStackTrace();
				throw new SQLException("DummyPooledConnection:"+e.getClass().getName()+" occurred in getConnection()");
			
			}
		}

		return conn;
	}

	/**
	 * The connection passed in is ignored; freeing only fires close events.
	 */
	public void free(Connection connOracle) 
	{
		callCloseEvent();
		return;
	}

	/**
	* call ConnectionErrorEvent
	*/
	private void callErrorEvent(SQLException ex) 
	{
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ConnectionEventListener el = (ConnectionEventListener)i.next();
			el.connectionErrorOccurred(new ConnectionEvent(this, ex));
			System.out.println("DummyPooledConnection:callErrorEvent connectionErrorOccurred() call");
		}
	}

	/**
	* call ConnectionCloseEvent
	*/
	protected void callCloseEvent() 
	{
		// Each listener gets its own ConnectionEvent with no SQLException; order follows the
		// HashSet and is unspecified, and a listener that removes itself during the callback can
		// make the iterator throw ConcurrentModificationException.
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ConnectionEventListener el = (ConnectionEventListener)i.next();
			el.connectionClosed(new ConnectionEvent(this));
		}
	}

	public void close() throws SQLException
	{
		callCloseEvent();
	}

	public void addConnectionEventListener(ConnectionEventListener el) 
	{
		listeners.add(el);
	}

	public void removeConnectionEventListener(ConnectionEventListener el)
	{
		listeners.remove(el);
	}

	void setDriverType(String dt)
	{
		this.driverType=dt;
	}
	String getDriverType()
	{
		return this.driverType;
	}
	void setServerName(String sn)
	{
		this.serverName=sn;
	}
	String getServerName()
	{
		return this.serverName;
	}
	void setNetworkProtocol(String np)
	{
		this.networkProtocol=np;
	}
	String getNetworkProtocol()
	{
		return this.networkProtocol;
	}
	void setPortNumber(String pn)
	{
		this.portNumber=pn;
	}
	String getPortNumber()
	{
		return this.portNumber;
	}
	void setDatabaseName(String dn)
	{
		this.databaseName=dn;
	}
	String getDatabaseName()
	{
		return this.databaseName;
	}
	void setUser(String u)
	{
		this.user=u;
	}
	String getUser()
	{
		return this.user;
	}
	void setPassword(String p)
	{
		this.password=p;
	}
	String getPassword()
	{
		return this.password;
	}
	void setCheckTableName(String tn)
	{
		this.checkTableName=tn;
	}
	String getCheckTableName()
	{
		// A null name defaults to DUAL, and that default is stored, so later calls return the same
		// string.
		if(this.checkTableName==null) this.checkTableName=new String("DUAL");
		return this.checkTableName;
	}
	void setTcpNodelay(String nd)
	{
		String ndu;
		String nds;
		// Matching is case-insensitive: "true" or "Yes" store "YES", while null, "no" or "1" store
		// "NO"; until this is called, getTcpNodelay answers null.
		if(nd==null)
			ndu=new String("NO");
		else
			ndu=nd.toUpperCase();
		if(ndu.equals("YES")||ndu.equals("TRUE")){
			nds=new String("YES");
		}
		else{
			nds=new String("NO");
		}
		this.tcpNodelay=nds;
	}
	String getTcpNodelay()
	{
		return this.tcpNodelay;
	}

}
