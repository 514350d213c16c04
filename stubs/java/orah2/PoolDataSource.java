/*
 * Stand-in for Oracle's pool data source (not Oracle's code) over the H2 database that stands in
 * for Oracle: URL (jdbc:orah2:..., see Driver), user, password. Its connections, plain or pooled,
 * are oracle.jdbc.OracleConnection (see Jdbc).
 */
package orah2;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Hands the URL, user and password to an H2 data source and wraps each connection it opens in the
 * Oracle-style proxy of Jdbc.
 */
public class PoolDataSource implements DataSource, ConnectionPoolDataSource {
	final JdbcDataSource h2 = new JdbcDataSource();

	public void setURL(String url) {
		// Unlike Oracle's data source, a URL that Driver.h2 cannot map is passed to H2 as null.
		h2.setURL(Driver.h2(url));
	}

	public void setUser(String user) {
		h2.setUser(user);
	}

	public void setPassword(String password) {
		h2.setPassword(password);
	}

	public Connection getConnection() throws SQLException {
		return Jdbc.connection(h2.getConnection());
	}

	public Connection getConnection(String user, String password) throws SQLException {
		return Jdbc.connection(h2.getConnection(user, password));
	}

	public PooledConnection getPooledConnection() throws SQLException {
		return (PooledConnection) Jdbc.proxy(PooledConnection.class, new Jdbc(h2.getPooledConnection(), null, null));
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return (PooledConnection) Jdbc.proxy(PooledConnection.class, new Jdbc(h2.getPooledConnection(user, password), null, null));
	}

	public PrintWriter getLogWriter() {
		return h2.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) {
		h2.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) {
		h2.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() {
		return h2.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return h2.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return h2.isWrapperFor(iface);
	}
}
