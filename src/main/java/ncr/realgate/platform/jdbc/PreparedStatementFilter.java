/*
 * Wraps another PreparedStatement and forwards every JDBC call to it, passing arguments and return
 * values through unchanged. The wrapped statement, held in one replaceable field, keeps all the
 * state: bound parameters, batches, results, warnings and open or closed status. Set it through
 * the one-argument constructor or setParent before calling any other method. Each method is public
 * and not final, so a subclass can override just the calls it wants to observe or change and call
 * super to keep the forwarding.
 */
package ncr.realgate.platform.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementFilter implements PreparedStatement 
{
	/**
	 * The only state the filter keeps; null until a statement is supplied. Because parameters and
	 * results live in this object, replacing it discards nothing here but points every later call
	 * at a different statement.
	 */
	private PreparedStatement inner = null;
	
	
	
	/**
	 * The statement is stored as given, not copied, so the caller and this filter share it and
	 * either can execute or close it.
	 */
	public PreparedStatementFilter(PreparedStatement child) 
	{
		inner = child;
	}


	/**
	 * Leaves the filter empty; setParent must be called before any JDBC method, or the assert
	 * fails when assertions are enabled and the forwarded call throws NullPointerException when
	 * they are not.
	 */
	public PreparedStatementFilter() 
	{
		inner = null;
	}
	
	
	/**
	 * Returns the wrapped statement itself, which lets callers bypass this filter and any
	 * overriding subclass.
	 */
	public PreparedStatement getParent()
	{
		return inner;
	}
	
	
	/**
	 * Can be called at any time with no synchronization. Parameters set before the swap stay on
	 * the old statement, so switching between the setters and execute runs the new statement
	 * without them.
	 */
	public void setParent(PreparedStatement child)
	{
		inner = child;
	}

	

	/**
	 * Each setter forwards the one-based parameter index and value as given; range checks and type
	 * conversion happen only in the wrapped statement.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException 
	{
		// Like every assert in this class, this check runs only with assertions enabled (-ea);
		// without them a missing statement shows up as a NullPointerException on the next line.
		assert inner != null;
		
		inner.setInt(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		assert inner != null;
		
		inner.setByte(parameterIndex, x);
	}
	
	
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		assert inner != null;

	    inner.setShort(parameterIndex, x);
	}


	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		assert inner != null;

		inner.setFloat(parameterIndex, x);
	}


	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		assert inner != null;
		
	    inner.setDouble(parameterIndex, x);
	}


	public void setLong(int parameterIndex, long x) throws SQLException
	{
		assert inner != null;
		
	    inner.setLong(parameterIndex, x);
	}


	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		assert inner != null;
		
	    inner.setBoolean(parameterIndex, x);
	}
	
	
	/**
	 * Both timestamp overloads go to the matching overload, so the no-Calendar form keeps the
	 * wrapped driver's default time zone handling.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		assert inner != null;
		
		inner.setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		assert inner != null;
		
		inner.setTimestamp(parameterIndex, x, cal);
	}
	
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		assert inner != null;
		
		inner.setURL(parameterIndex, x);
	}


	/**
	 * The Calendar is passed through untouched; the filter does no time zone shifting of its own.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		assert inner != null;
		inner.setTime(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		assert inner != null;
		inner.setTime(parameterIndex, x);
	}

	
	/**
	 * Runs the wrapped statement with whatever parameters were bound on it, including those set
	 * directly through getParent.
	 */
	public boolean execute() throws SQLException 
	{
		assert inner != null;
		return inner.execute();
	}

	
	public void addBatch() throws SQLException 
	{
		assert inner != null;
		inner.addBatch();
	}

	
	public void clearParameters() throws SQLException 
	{
		assert inner != null;
		inner.clearParameters();
	}

	
	/**
	 * The ResultSet comes straight from the wrapped statement and is not wrapped, so calls made on
	 * it do not pass through this filter.
	 */
	public ResultSet executeQuery() throws SQLException 
	{
		assert inner != null;
		return inner.executeQuery();
	}

	
	public int executeUpdate() throws SQLException 
	{
		assert inner != null;
		return inner.executeUpdate();
	}

	
	public ResultSetMetaData getMetaData() throws SQLException 
	{
		assert inner != null;
		return inner.getMetaData();
	}

	
	public ParameterMetaData getParameterMetaData() throws SQLException 
	{
		assert inner != null;
		return inner.getParameterMetaData();
	}

	
	public void setArray(int parameterIndex, Array x) throws SQLException 
	{
		assert inner != null;
		inner.setArray(parameterIndex, x);
	}

	
	/**
	 * The int-length stream setters forward to the int overloads, not the long ones added later,
	 * so the wrapped driver sees the same signature the caller used.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException 
	{
		assert inner != null;
		inner.setAsciiStream(parameterIndex, x, length);
	}

	
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException 
	{
		assert inner != null;
		inner.setBigDecimal(parameterIndex, x);
	}

	
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException 
	{
		assert inner != null;
		inner.setBinaryStream(parameterIndex, x, length);
	}

	
	public void setBlob(int parameterIndex, Blob x) throws SQLException 
	{
		assert inner != null;
		inner.setBlob(parameterIndex, x);
	}

	
	public void setBytes(int parameterIndex, byte[] x) throws SQLException 
	{
		assert inner != null;
		inner.setBytes(parameterIndex, x);
	}

	
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException 
	{
		assert inner != null;
		inner.setCharacterStream(parameterIndex, reader, length);
	}

	
	public void setClob(int parameterIndex, Clob x) throws SQLException 
	{
		assert inner != null;
		inner.setClob(parameterIndex, x);
	}

	
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException 
	{
		assert inner != null;
		inner.setDate(parameterIndex, x, cal);
	}

	
	public void setDate(int parameterIndex, Date x) throws SQLException 
	{
		assert inner != null;
		inner.setDate(parameterIndex, x);
	}

	
	/**
	 * Both setNull forms are forwarded separately, so the typeName form reaches the driver only
	 * when the caller supplies one.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException 
	{
		assert inner != null;
		inner.setNull(parameterIndex, sqlType, typeName);
	}

	
	public void setNull(int parameterIndex, int sqlType) throws SQLException 
	{
		assert inner != null;
		inner.setNull(parameterIndex, sqlType);
	}

	
	/**
	 * The three setObject overloads map one to one onto the wrapped ones; a scale given here is
	 * never dropped or defaulted by the filter.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException 
	{
		assert inner != null;
		inner.setObject(parameterIndex, x, targetSqlType, scale);
	}

	
	public void setObject(int parameterIndex, Object x) throws SQLException 
	{
		assert inner != null;
		inner.setObject(parameterIndex, x);
	}

	
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException 
	{
		assert inner != null;
		inner.setObject(parameterIndex, x, targetSqlType);
	}

	
	public void setRef(int parameterIndex, Ref x) throws SQLException 
	{
		assert inner != null;
		inner.setRef(parameterIndex, x);
	}

	
	public void setString(int parameterIndex, String x) throws SQLException 
	{
		assert inner != null;
		inner.setString(parameterIndex, x);
	}

	 
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException 
	{
		assert inner != null;
		inner.setUnicodeStream(parameterIndex, x, length);
	}

	
	/**
	 * Closes the wrapped statement but keeps the reference, so isClosed still answers afterward
	 * and any later call reaches a closed statement and fails there.
	 */
	public void close() throws SQLException 
	{
		assert inner != null;
		inner.close();
	}

	
	/**
	 * The SQL-string execute and update forms come from Statement; they are forwarded like the
	 * rest, and whether a prepared statement accepts them is up to the wrapped one.
	 */
	public boolean execute(String sql, String[] columnNames) throws SQLException 
	{
		assert inner != null;
		return inner.execute(sql, columnNames);
	}

	
	public boolean execute(String sql) throws SQLException 
	{
		assert inner != null;
		return inner.execute(sql);
	}

	
	public boolean execute(String sql, int[] columnIndexes) throws SQLException 
	{
		assert inner != null;
		return inner.execute(sql, columnIndexes);
	}

	
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException 
	{
		assert inner != null;
		return inner.execute(sql, autoGeneratedKeys);
	}

	
	/**
	 * Adds raw SQL to the wrapped statement's batch, which executeBatch runs together with any
	 * parameter sets queued by addBatch().
	 */
	public void addBatch(String sql) throws SQLException 
	{
		assert inner != null;
		inner.addBatch(sql);
	}

	
	public ResultSet executeQuery(String sql) throws SQLException 
	{
		assert inner != null;
		return inner.executeQuery(sql);
	}

	
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException 
	{
		assert inner != null;
		return inner.executeUpdate(sql, columnIndexes);
	}

	
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException 
	{
		assert inner != null;
		return inner.executeUpdate(sql, autoGeneratedKeys);
	}

	
	public int executeUpdate(String sql, String[] columnNames) throws SQLException 
	{
		assert inner != null;
		return inner.executeUpdate(sql, columnNames);
	}

	
	public int executeUpdate(String sql) throws SQLException 
	{
		assert inner != null;
		return inner.executeUpdate(sql);
	}

	
	/**
	 * Safe to forward from another thread only in the sense that it calls the wrapped statement
	 * directly; the filter adds no locking of its own.
	 */
	public void cancel() throws SQLException 
	{
		assert inner != null;
		inner.cancel();
	}

	
	public void clearBatch() throws SQLException 
	{
		assert inner != null;
		inner.clearBatch();
	}

	
	public void clearWarnings() throws SQLException 
	{
		assert inner != null;
		inner.clearWarnings();
	}

	
	/**
	 * Returns the wrapped statement's update-count array as is; the filter keeps no copy of the
	 * batch or its results.
	 */
	public int[] executeBatch() throws SQLException 
	{
		assert inner != null;
		return inner.executeBatch();
	}

	
	/**
	 * Gives the wrapped statement's connection, not a filter around it.
	 */
	public Connection getConnection() throws SQLException 
	{
		assert inner != null;
		return inner.getConnection();
	}

	
	public int getFetchDirection() throws SQLException 
	{
		assert inner != null;
		return inner.getFetchDirection();
	}

	
	public int getFetchSize() throws SQLException 
	{
		assert inner != null;
		return inner.getFetchSize();
	}

	
	public ResultSet getGeneratedKeys() throws SQLException 
	{
		assert inner != null;
		return inner.getGeneratedKeys();
	}

	
	public int getMaxFieldSize() throws SQLException 
	{
		assert inner != null;
		return inner.getMaxFieldSize();
	}

	
	public int getMaxRows() throws SQLException 
	{
		assert inner != null;
		return inner.getMaxRows();
	}

	
	/**
	 * The current flag, one of the Statement close constants, is passed through unchanged, so open
	 * result sets are handled by the wrapped statement.
	 */
	public boolean getMoreResults(int current) throws SQLException 
	{
		assert inner != null;
		return inner.getMoreResults(current);
	}

	
	public boolean getMoreResults() throws SQLException 
	{
		assert inner != null;
		return inner.getMoreResults();
	}

	
	public int getQueryTimeout() throws SQLException 
	{
		assert inner != null;
		return inner.getQueryTimeout();
	}

	
	/**
	 * Returns the same unwrapped result set the wrapped statement holds, so it can also be reached
	 * through getParent.
	 */
	public ResultSet getResultSet() throws SQLException {
		assert inner != null;
		return inner.getResultSet();
	}

	
	public int getResultSetConcurrency() throws SQLException {
		assert inner != null;
		return inner.getResultSetConcurrency();
	}

	
	public int getResultSetHoldability() throws SQLException {
		assert inner != null;
		return inner.getResultSetHoldability();
	}

	
	public int getResultSetType() throws SQLException {
		assert inner != null;
		return inner.getResultSetType();
	}

	
	/**
	 * Returns the wrapped statement's count, which by JDBC convention is -1 when the current
	 * result is a ResultSet or none remain.
	 */
	public int getUpdateCount() throws SQLException {
		assert inner != null;
		return inner.getUpdateCount();
	}

	
	/**
	 * Warnings build up on the wrapped statement; the filter adds none, and clearWarnings clears
	 * them there.
	 */
	public SQLWarning getWarnings() throws SQLException {
		assert inner != null;
		return inner.getWarnings();
	}

	
	public void setCursorName(String name) throws SQLException {
		assert inner != null;
		inner.setCursorName(name);
	}

	
	public void setEscapeProcessing(boolean enable) throws SQLException {
		assert inner != null;
		inner.setEscapeProcessing(enable);
	}

	
	public void setFetchDirection(int direction) throws SQLException {
		assert inner != null;
		inner.setFetchDirection(direction);
	}

	
	/**
	 * Fetch size, direction, row limits and field size are stored on the wrapped statement, so a
	 * later setParent drops them along with the parameters.
	 */
	public void setFetchSize(int rows) throws SQLException {
		assert inner != null;
		inner.setFetchSize(rows);
	}

	
	public void setMaxFieldSize(int max) throws SQLException {
		assert inner != null;
		inner.setMaxFieldSize(max);
	}

	
	public void setMaxRows(int max) throws SQLException {
		assert inner != null;
		inner.setMaxRows(max);
	}


	/**
	 * Timeout is in seconds as JDBC defines it; zero means no limit, and it applies to the wrapped
	 * statement's executions only.
	 */
	public void setQueryTimeout(int seconds) throws SQLException 
	{
		assert inner != null;
		inner.setQueryTimeout(seconds);		
	}

	/**
	 * The length-free stream setters leave it to the wrapped driver to read the stream to its end
	 * when the statement runs, so the stream must stay open until then.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		assert inner != null;
		inner.setAsciiStream(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		assert inner != null;
		inner.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		assert inner != null;
		inner.setBinaryStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		assert inner != null;
		inner.setBinaryStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		assert inner != null;
		inner.setCharacterStream(parameterIndex, reader);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		assert inner != null;
		inner.setCharacterStream(parameterIndex, reader, length);
	}

	/**
	 * The InputStream and Reader setBlob and setClob forms pass the stream, not a Blob or Clob, so
	 * no large-object instance is created here.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		assert inner != null;
		inner.setBlob(parameterIndex, inputStream);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		assert inner != null;
		inner.setBlob(parameterIndex, inputStream, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		assert inner != null;
		inner.setClob(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		assert inner != null;
		inner.setClob(parameterIndex, reader, length);
	}

	/**
	 * The JDBC 4.0 setters below forward only if the wrapped driver has implemented them; the
	 * filter throws nothing of its own.
	 */
	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		assert inner != null;
		inner.setRowId(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		assert inner != null;
		inner.setNString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		assert inner != null;
		inner.setNCharacterStream(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
		assert inner != null;
		inner.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		assert inner != null;
		inner.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		assert inner != null;
		inner.setNClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		assert inner != null;
		inner.setNClob(parameterIndex, reader, length);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		assert inner != null;
		inner.setSQLXML(parameterIndex, xmlObject);
	}

	public boolean isClosed() throws SQLException
	{
		assert inner != null;
		return inner.isClosed();
	}

	/**
	 * The poolable hint is stored on the wrapped statement and read back from it by isPoolable, so
	 * it takes effect wherever that statement is pooled.
	 */
	public void setPoolable(boolean poolable) throws SQLException
	{
		assert inner != null;
		inner.setPoolable(poolable);
	}

	public boolean isPoolable() throws SQLException
	{
		assert inner != null;
		return inner.isPoolable();
	}

	/**
	 * Closing on completion applies to the wrapped statement; when it closes itself, this filter
	 * still holds the now-closed reference.
	 */
	public void closeOnCompletion() throws SQLException
	{
		assert inner != null;
		inner.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		assert inner != null;
		return inner.isCloseOnCompletion();
	}

	/**
	 * Unwrapping is delegated, so the filter's own class is not checked here; asking for
	 * PreparedStatementFilter gets whatever the wrapped statement returns.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		assert inner != null;
		return inner.unwrap(iface);
	}

	/**
	 * Like unwrap, this asks only the wrapped statement, so the answer does not count the filter
	 * layer itself.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		assert inner != null;
		return inner.isWrapperFor(iface);
	}
}
