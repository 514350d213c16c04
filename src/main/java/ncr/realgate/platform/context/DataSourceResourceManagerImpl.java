/*
 * Holds one JDBC connection taken from a DataSource for a ResourceManager. prepareConnection opens
 * it with auto-commit off and, for Oracle connections, turns on implicit statement caching.
 * getConnection returns the wrapper made by jdbcManager.arm, built once per opened connection.
 * closeConnection commits or rolls back, closes the connection and clears both fields. The calls
 * must run in that order, which the assertions check only when assertions are enabled. JdbcManager
 * reports resource problems to the inner ErrorListener, which writes them through the IoWriter
 * with a Snap of the stack.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.StdOutIoWriter;
import ncr.realgate.util.StdOutSnap;

import oracle.jdbc.OracleConnection;

public class DataSourceResourceManagerImpl
	implements
		ResourceManager {
	SpmInfo spm = new SpmInfo("DsResMgr");
	JdbcManager jdbcManager = new JdbcManager(spm, new ErrorListener());
	IoWriter ioWriter = new StdOutIoWriter();
	Snap snap = new StdOutSnap();
	DataSource dataSource;
	Connection connection;
	Connection safeConnection;
	boolean connectionErrorOccurred;

	static final String APP_ID = "DsResMgr";
	static int DEFAULT_CACHE_SIZE = 100;
	static Class selfClass;

	public void setIoWriter(IoWriter iow) {
		ioWriter = iow;
	}

	public void setSnap(Snap snp) {
		snap = snp;
	}

	public void setDataSource(DataSource src) {
		dataSource = src;
	}

	public void destroy() {
		closeConnection(false);
	}

	/**
	 * The wrapper is cached in safeConnection, so every call until closeConnection returns the
	 * same object.
	 */
	public Connection getConnection() {
		assert connection != null : "call prepareConnection() first !";
		if (safeConnection == null) {
			safeConnection = jdbcManager.arm(connection);
		}
		return safeConnection;
	}

	public void prepareConnection() throws SQLException {
		assert dataSource != null : "dataSource is not prepared!";
		assert connection == null && safeConnection == null : "call closeConnection() first !";

		try {
			connection = dataSource.getConnection();
			// The cache size is set only when caching was off and the size is 0. If caching is
			// already on with size 0, both settings are left as they are.
			if (connection instanceof OracleConnection) {
				OracleConnection oc = (OracleConnection) connection;
				if (!oc.getImplicitCachingEnabled()) {
					oc.setImplicitCachingEnabled(true);
					if (oc.getStatementCacheSize() == 0) {
						oc.setStatementCacheSize(DEFAULT_CACHE_SIZE);
					}
				}
			}
			// With auto-commit off, work stays pending until closeConnection commits it or rolls
			// it back.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw e;
		}
	}

	public void setRequiredStackTrace(final boolean newValue) {
		assert jdbcManager != null : "jdbcManager is not preprared";
		jdbcManager.setRequiredStackTrace(newValue);
	}

	public boolean getRequiredStackTrace() {
		assert jdbcManager != null : "jdbcManager is not preprared";
		return jdbcManager.getRequiredStackTrace();
	}

	public void setSpmInfo(final SpmInfo newItem) {
		assert jdbcManager != null : "jdbcManager is not preprared";
		jdbcManager.setSpmItem(newItem);
	}

	/**
	 * The result of the check under the item's name is ignored, and the item is cleared either
	 * way.
	 */
	public void releaseSpmInfo(final SpmInfo newItem) {
		assert jdbcManager != null : "jdbcManager is not preprared";
		checkConnection(newItem.getName());
		jdbcManager.setSpmItem(null);
	}

	public boolean checkConnection(final String app) {
		assert jdbcManager != null : "jdbcManager is not preprared";
		return jdbcManager.checkResource(app);
	}

	/**
	 * If commit or rollback fails, the early return still runs the finally block. The connection
	 * is then closed and both fields are cleared, so prepareConnection can be called again.
	 */
	public void closeConnection(boolean commitable) {
		if (connection == null) {
			return;
		}

		try {
			if (commitable) {
				connection.commit();
			} else {
				connection.rollback();
			}
		} catch (Exception ex) {
			ioWriter
				.write(
					' ',
					APP_ID,
					"AI",
					"close:" + ex.getMessage(),
					new Snap.SnapInfo[] { snap.write("exception", ex)});
			return;
		} finally {
			try {
				connection.close();
			} catch (SQLException e2) {
				ioWriter
					.write(
						' ',
						APP_ID,
						"AI",
						"close2:" + e2.getMessage(),
						new Snap.SnapInfo[] { snap.write("exception", e2)});
			}
			jdbcManager.clearConnection();
			connection = null;
			safeConnection = null;
		}
	}

	class ErrorListener
		implements
			JdbcManager.ResourceErrorEventListener {
		/**
		 * When no stack is given, the Snap array holds a single null entry instead of being empty.
		 */
		public void leak(String app, String name, Throwable stack) {
			assert ioWriter != null;
			ioWriter
				.write(
					' ',
					APP_ID,
					"DB",
					app + ":" + name + " not closed",
					new Snap.SnapInfo[] {
						(stack != null ? snap.write("stack", stack) : null)
					});
		}

		public void duplicate(String app, String name, Throwable stack) {
			assert ioWriter != null;
			ioWriter
				.write(
					' ',
					APP_ID,
					"DB",
					app + ":" + name + " dup close",
					new Snap.SnapInfo[] {
						(stack != null ? snap.write("stack", stack) : null)
					});
		}
	}

	/**
	 * A missing class is rethrown as an unchecked NoClassDefFoundError, with the original
	 * exception kept as its cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException notFound) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
				.initCause(notFound);
		}
	}
}
