/*
 * Stand-in for the Oracle JDBC driver (not Oracle's code): opens the H2 database that stands in
 * for Oracle. "jdbc:orah2:<rest>" opens "jdbc:h2:<rest>"; an Oracle thin URL
 * ("jdbc:oracle:thin:...") opens the URL of the system property orah2.thin, when it is set.
 * Its connections are oracle.jdbc.OracleConnection (see Jdbc).
 */
package orah2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {
	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The H2 URL of a URL of this driver, else null. */
	static String h2(String url) {
		String thin = System.getProperty("orah2.thin");
		if (url.startsWith("jdbc:oracle:thin:") && thin != null)
			url = thin;
		return url.startsWith("jdbc:orah2:") ? "jdbc:h2:" + url.substring(11) : null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String u = h2(url);
		return u == null ? null : Jdbc.connection(new org.h2.Driver().connect(u, info));
	}

	public boolean acceptsURL(String url) {
		return h2(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
