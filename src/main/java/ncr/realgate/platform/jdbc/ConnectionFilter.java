/*
 * Wraps an existing JDBC Connection and forwards every call to it unchanged, except close(), which
 * does nothing, so the wrapped connection stays open after a caller closes the filter. The wrapped
 * connection is held in a single field, set either by the constructor or later through
 * setConnection, and each forwarding method reads that field at call time. Objects handed back,
 * such as statements, metadata, savepoints and LOBs, come straight from the wrapped connection and
 * are not wrapped again by this class.
 */
package ncr.realgate.platform.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnectionFilter implements Connection {
	/**
	 * The connection all calls go to. It is null after the no-argument constructor until
	 * setConnection runs, and because it is read on each call, replacing it redirects every later
	 * call.
	 */
	private Connection in;

	public ConnectionFilter(Connection conn) {
		this.in = conn;
	}

	/**
	 * Leaves the target null, so any forwarding call made before setConnection fails with a
	 * NullPointerException rather than a SQLException.
	 */
	public ConnectionFilter() {
		in = null;
	}

	/**
	 * May be called at any time to swap the target; statements already created from the previous
	 * connection stay tied to it, since they were returned directly and not wrapped.
	 */
	public void setConnection(Connection conn) {
		in = conn;
	}

	public Statement createStatement() throws SQLException {
		return in.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return in.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return in.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return in.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		in.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return in.getAutoCommit();
	}

	public void commit() throws SQLException {
		in.commit();
	}

	public void rollback() throws SQLException {
		in.rollback();
	}

	/**
	 * Closing the filter never reaches the wrapped connection, so whoever owns that connection
	 * must close it separately; a later isClosed() still reports the wrapped connection's state,
	 * for example false while it is open.
	 */
	public void close() throws SQLException {
		/* Do nothing */
	}

	public boolean isClosed() throws SQLException {
		return in.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return in.getMetaData();
	}

	public void setReadOnly(boolean readonly) throws SQLException {
		in.setReadOnly(readonly);
	}

	public boolean isReadOnly() throws SQLException {
		return in.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		in.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return in.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		in.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return in.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return in.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		in.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return in.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return in.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return in.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * Raw Map types match the interface signature; the map is passed and returned exactly as the
	 * wrapped connection gives it, and nothing is copied here.
	 */
	public Map getTypeMap() throws SQLException {
		return in.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		in.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		in.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return in.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return in.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return in.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		in.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		in.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldabiliy)
			throws SQLException {
		return in.createStatement(resultSetType, resultSetConcurrency, resultSetHoldabiliy);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldabiliy) throws SQLException {
		return in.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldabiliy);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldabiliy)
			throws SQLException {
		return in.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldabiliy);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return in.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return in.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return in.prepareStatement(sql, columnNames);
	}
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return in.createArrayOf(typeName, elements);
    }
    @Override
    public Blob createBlob() throws SQLException {
        return in.createBlob();
    }
    @Override
    public Clob createClob() throws SQLException {
        return in.createClob();
    }
    @Override
    public NClob createNClob() throws SQLException {
        return in.createNClob();
    }
    @Override
    public SQLXML createSQLXML() throws SQLException {
        return in.createSQLXML();
    }
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return in.createStruct(typeName, attributes);
    }
    @Override
    public Properties getClientInfo() throws SQLException {
        return in.getClientInfo();
    }
    @Override
    public String getClientInfo(String name) throws SQLException {
        return in.getClientInfo(name);
    }
    /**
     * Validity is that of the wrapped connection, and since close() on this filter is a no-op,
     * isValid can still return true after the filter has been closed.
     */
    @Override
    public boolean isValid(int seconds) throws SQLException {
        return in.isValid(seconds);
    }
    @Override
    public void setClientInfo(Properties props) throws SQLClientInfoException {
        in.setClientInfo(props);
    }
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        in.setClientInfo(name, value);
    }
    /**
     * Only the wrapped connection is asked, so the answer concerns it and whatever it wraps; this
     * filter class itself is never checked, and unwrap below works the same way.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return in.isWrapperFor(iface);
    }
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return in.unwrap(iface);
    }
    /**
     * Unlike close(), abort is forwarded, so calling it on the filter does act on the wrapped
     * connection.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        in.abort(executor);
    }
    @Override
    public int getNetworkTimeout() throws SQLException {
        return in.getNetworkTimeout();
    }
    @Override
    public String getSchema() throws SQLException {
        return in.getSchema();
    }
    @Override
    public void setSchema(String schema) throws SQLException {
        in.setSchema(schema);
    }
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        in.setNetworkTimeout(executor, milliseconds);
    }
}
