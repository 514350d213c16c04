/*
 * Stand-in for the Oracle JDBC driver's objects (not Oracle's code), over H2: a dynamic proxy
 * around each H2 connection (as oracle.jdbc.OracleConnection), pooled connection, statement and
 * result set. java.sql methods go to H2. Of the Oracle-only methods, the statement cache settings
 * keep the values set (implicit caching off and size 0 at first; H2 caches nothing for them);
 * the others refuse. getClob/getBlob hand out oracle.sql.CLOB/BLOB (Lob) that write into the row
 * that the query picked. A unique-key violation is reported as Oracle reports it (ORA-00001).
 */
package orah2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.jdbc.OracleConnection;

class Jdbc implements InvocationHandler {
	final Object target;
	/** The H2 connection of a statement or result set. */
	final Connection con;
	/** The SQL of a statement, or of the statement of a result set. */
	final String sql;
	/** The parameters set on a prepared statement (index: setter and arguments). */
	final TreeMap params = new TreeMap();
	/** The statement cache settings of a connection. */
	final Map cache = new HashMap();

	Jdbc(Object target, Connection con, String sql) {
		this.target = target;
		this.con = con;
		this.sql = sql;
	}

	static Object proxy(Class iface, Jdbc h) {
		return Proxy.newProxyInstance(Jdbc.class.getClassLoader(), new Class[] {iface}, h);
	}

	static Connection connection(Connection h2) {
		return (Connection) proxy(OracleConnection.class, new Jdbc(h2, h2, null));
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		if (!m.getDeclaringClass().isInstance(target)) {
			if (!n.matches("[gs]et(StatementCacheSize|ImplicitCachingEnabled)"))
				throw new SQLFeatureNotSupportedException("Oracle only: " + n);
			if (a != null)
				return cache.put(n.substring(3), a[0]);
			Object v = cache.get(n.substring(3));
			return v != null ? v : m.getReturnType() == int.class ? (Object) 0 : Boolean.FALSE;
		}
		if (a != null && a.length > 1 && n.startsWith("set") && a[0] instanceof Integer)
			params.put(a[0], new Object[] {m, a.clone()});
		Object r;
		try {
			r = m.invoke(target, a);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof SQLException && ((SQLException) t).getErrorCode() == 23505)
				t = new SQLIntegrityConstraintViolationException("ORA-00001: 一意制約に反しています", "23000", 1, t);
			throw t;
		}
		if (r == null)
			return null;
		if (r instanceof Connection)
			return connection((Connection) r);
		if (r instanceof Statement && target instanceof Connection)
			return proxy(m.getReturnType(), new Jdbc(r, con, a == null ? null : (String) a[0]));
		if (r instanceof ResultSet && target instanceof Statement) {
			Jdbc h = new Jdbc(r, con, sql);
			h.params.putAll(params);
			return proxy(ResultSet.class, h);
		}
		if (n.equals("getClob") || n.equals("getBlob")) {
			ResultSet rs = (ResultSet) target;
			int col = a[0] instanceof Integer ? (Integer) a[0] : rs.findColumn((String) a[0]);
			Lob w = new Lob(this, rs.getMetaData().getTableName(col), rs.getMetaData().getColumnName(col));
			return n.equals("getClob") ? (Object) new Lob.Clob((java.sql.Clob) r, w) : new Lob.Blob(w);
		}
		return r;
	}
}
