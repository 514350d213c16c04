/*
 * Wraps another PooledConnection and passes each listener, close and getConnection call straight
 * to it, so a subclass can override only the calls it needs to change. The wrapped object comes
 * from the constructor or from setParent. The no-argument constructor leaves it null, so setParent
 * must run before any delegating call. With assertions enabled, a missing target fails the assert
 * instead of throwing NullPointerException.
 */
package ncr.realgate.platform.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class PooledConnectionFilter implements PooledConnection {
   /**
    * Target of every delegating call; getParent and setParent read and replace it without any null
    * check.
    */
   private PooledConnection inner;
   
    
   public PooledConnectionFilter(PooledConnection org) {
        inner = org;
   }

   public PooledConnectionFilter() {
   }
	    
    public void close() throws SQLException {
        assert inner != null;
        inner.close();
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        assert inner != null;
        inner.addConnectionEventListener(listener);
    }

	public Connection getConnection() throws SQLException {
        assert inner != null;
        return inner.getConnection();
	}

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        assert inner != null;
        inner.removeConnectionEventListener(listener);
    }

	/**
	 * Returns the wrapped connection as is, which may be null if none was set.
	 */
	public PooledConnection getParent() {
		return inner;
	}

	public void setParent(PooledConnection parent) {
		this.inner = parent;
	}

    public void addStatementEventListener(StatementEventListener listener) {
        assert inner != null;
        inner.addStatementEventListener(listener);
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        assert inner != null;
        inner.removeStatementEventListener(listener);
    }
}
