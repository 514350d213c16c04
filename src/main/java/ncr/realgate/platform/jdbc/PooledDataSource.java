/*
 * Pools pooled connections from a ConnectionPoolDataSource and acts as the listener for their
 * close and error events. getConnection reuses the most recently returned pooled connection, or
 * asks the source for a new one and registers itself on it. Close events put connections back up
 * to maxIdle and close the rest. Connections that reported an error are closed on their next close
 * event instead of being kept. Both lists are guarded by locking _borrowed.
 */
package ncr.realgate.platform.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

public class PooledDataSource implements DataSource, ConnectionEventListener {
    
    private ConnectionPoolDataSource _cpds;
    /**
     * Pooled connections ready for reuse, taken from the end. Also the lock object for both lists.
     */
    private ArrayList _borrowed;
    /**
     * Pooled connections that reported an error and must not go back into _borrowed.
     */
    private ArrayList _errored;
    private int _maxIdle;
    private int _initIdle;
    private boolean _autoCommit;

    public PooledDataSource(ConnectionPoolDataSource cpds, int maxIdle, int initIdle,
                            boolean autoCommit) {
        _cpds = cpds;
        _borrowed = new ArrayList();
        _errored = new ArrayList();
        _maxIdle = maxIdle;
        _initIdle = initIdle;
        _autoCommit = autoCommit;
    }
    
    public void connectionClosed(ConnectionEvent evt) {
        synchronized (_borrowed) {
	    // An errored connection is removed from _errored and closed for good; the inner loop
	    // removes only its first match.
	    if (_errored.contains(evt.getSource())) {
		for (int i = 0; i < _errored.size(); i++)
		    if (_errored.get(i).equals(evt.getSource())) {
			PooledConnection pc = (PooledConnection)_errored.remove(i);
			try { pc.close(); } catch (Exception e) { }
			break;
		    }
	    } else if (!_borrowed.contains(evt.getSource())) {
		if (_borrowed.size() < _maxIdle)
		    _borrowed.add(evt.getSource());
		else {
		    PooledConnection pc = (PooledConnection)evt.getSource();
		    try { pc.close(); } catch (Exception e) { }
		}
	    }
	}
    }
    
    public void connectionErrorOccurred(ConnectionEvent evt) {
        synchronized (_borrowed) {
	    _errored.add(evt.getSource());
	}
    }
    
    public Connection getConnection()
	throws SQLException
    {
        PooledConnection pc = null;
        synchronized (_borrowed) {
	    if (_borrowed.size() > 0)
		pc = (PooledConnection)_borrowed.remove(_borrowed.size() -1);
	}
	if (pc != null) {
	    try {
		// A reused connection that fails here, for example on a liveness check, is closed and
		// reset() empties the pool before a new one is opened.
		return getSuitableConnection(pc);
	    } catch (SQLException e) {
		// punt
		try { pc.close(); } catch (Exception ex) { }
		reset();
	    }
	}
        // get a new one
        pc = _cpds.getPooledConnection();
        // Only new connections are registered; reused ones already report to this pool from when
        // they were created.
        pc.addConnectionEventListener(this);
        try {
            return getSuitableConnection(pc);
        } catch (SQLException e) {
            try { pc.close(); } catch (Exception ex) { }
            throw e;
        }
   }

    public Connection getConnection(String user, String password)
        throws SQLException
    {
	// Throws an unchecked exception rather than SQLException; per-call credentials are not
	// supported by this pool.
	throw new UnsupportedOperationException("getConnection(user,password)");
    }

    public int getLoginTimeout()
	throws SQLException
    {
	return _cpds.getLoginTimeout();
    }
    
    Connection getSuitableConnection(PooledConnection pc) throws SQLException {
	Connection c = pc.getConnection();
        // Applied on every hand-out, so a reused connection gets the pool's setting again even if
        // a previous user changed it.
        c.setAutoCommit(_autoCommit);
	return c;
    }

    public void setLoginTimeout(int seconds)
	throws SQLException
    {
	_cpds.setLoginTimeout(seconds);
    }
    
    public PrintWriter getLogWriter()
	throws SQLException
    {
	return _cpds.getLogWriter();
    }

    public void setLogWriter(PrintWriter out)
	throws SQLException
    {
	_cpds.setLogWriter(out);
    }
    
    public void reset() {
	// dump connections
        synchronized (_borrowed) {
	    // Closes every waiting connection, newest first, ignoring close errors.
	    while (_borrowed.size() > 0) {
		PooledConnection pc = (PooledConnection)_borrowed.remove(_borrowed.size() -1);
		try { pc.close(); } catch (Exception e) { }
	    }
	    // this is a poor strategy
	    while (_errored.size() > 0) {
	        PooledConnection pc = (PooledConnection)_errored.remove(_errored.size() -1);
		// not sure what to do -- call XADataSourceForOracle.reset(pc) maybe?
	    }
	}
    }

    public void prePopulate() {
        // first dump off whatever is here
        reset();
	// now grab initIdle however many times
	int initPoolSize = _initIdle>_maxIdle?_maxIdle:_initIdle;
	Connection[] conns = new Connection[initPoolSize];
	// All connections are held open before any is closed, so each call must open a separate
	// connection instead of reusing one just returned. A failed attempt leaves a null slot that
	// the close loop skips.
	for (int i = 0; i < initPoolSize; i++) {
	    conns[i] = null;
	    try {
		conns[i] = getConnection();
	    } catch (SQLException e) { 
                // do nothing...then I really will get a new one
	    }
	}
	for (int i = 0; i < initPoolSize; i++) {
	    if (conns[i] != null) try {
	        conns[i].close();
	    } catch (Exception e) { }
        }
    }

    public Logger getParentLogger()
	throws SQLFeatureNotSupportedException
    {
	return _cpds.getParentLogger();
    }

    /**
     * This pool wraps no JDBC object, so only the interfaces it implements itself are answered.
     */
    public boolean isWrapperFor(Class<?> iface)
	throws SQLException
    {
	return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface)
	throws SQLException
    {
	// Gives back this pool when it implements the requested type; any other type gets a
	// SQLException.
	if (iface.isInstance(this))
	    return iface.cast(this);
	throw new SQLException("PooledDataSource does not implement " + iface.getName());
    }
}
