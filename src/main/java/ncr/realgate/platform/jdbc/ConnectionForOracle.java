package ncr.realgate.platform.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleOCIFailover;
import oracle.jdbc.OracleSavepoint;

/**
 * OracleConnection that forwards every call to `in`. close() gives this wrapper back to `parent`
 * instead of closing `in`, so the pool keeps ownership of the underlying connection.
 */
public class ConnectionForOracle implements OracleConnection {
	private OracleConnection in;
	private PooledConnectionForOracle parent;

	/**
	 * Pooled form: close() will call pool.free(this) instead of closing conn.
	 */
	public ConnectionForOracle(OracleConnection conn, PooledConnectionForOracle pool) {
		this.in = conn;
		this.parent = pool;
	}

	/**
	 * No parent, so close() does nothing and conn stays open for its supplier to close.
	 */
	public ConnectionForOracle(OracleConnection conn) {
		this.in = conn;
		this.parent = null;
	}

	/**
	 * Both fields start null. Forwarded calls throw NullPointerException until setConnection runs,
	 * and close() is a no-op until setParent runs.
	 */
	public ConnectionForOracle() {
		this.in = null;
		this.parent = null;
	}

	/**
	 * Changes only the target of forwarded calls. `parent` is kept, so a later close() still
	 * returns this wrapper to the same pool.
	 */
	public void setConnection(OracleConnection conn) {
		in = conn;
	}

	/**
	 * Passing null turns close() into a no-op. Any other value receives this wrapper on every
	 * close().
	 */
	public void setParent(PooledConnectionForOracle pool) {
		parent = pool;
	}

	/**
	 * Statements come from `in`, so their getConnection() returns `in` rather than this wrapper.
	 * Closing through that reference closes `in` directly and never calls parent.free.
	 */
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
	 * Hands this wrapper, not `in`, to the pool and leaves `in` open. With no parent the call does
	 * nothing. There is no guard against repeats, so each call to close() calls free again.
	 */
	public void close() throws SQLException {
		if (parent != null) {
			parent.free(this);
		}
	}

	/**
	 * Reflects `in`, which close() leaves untouched. A wrapper that has been handed back to its
	 * pool therefore does not report itself closed.
	 */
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

	public void archive(int mode, int aseq, String acstext) throws SQLException {
		in.archive(mode, aseq, acstext);
	}

	public boolean getAutoClose() throws SQLException {
		return in.getAutoClose();
	}

	public int getDefaultExecuteBatch() {
		return in.getDefaultExecuteBatch();
	}

	public int getDefaultRowPrefetch() {
		return in.getDefaultRowPrefetch();
	}

	public Object getDescriptor(String sql_name) {
		return in.getDescriptor(sql_name);
	}

	public boolean getIncludeSynonyms() {
		return in.getIncludeSynonyms();
	}

	public boolean getRestrictGetTables() {
		return in.getRestrictGetTables();
	}

	public Object getJavaObject(String sql_name) throws SQLException {
		return in.getJavaObject(sql_name);
	}

	public boolean getRemarksReporting() {
		return in.getRemarksReporting();
	}

	public String getSQLType(Object obj) throws SQLException {
		return in.getSQLType(obj);
	}

	public int getStmtCacheSize() {
		return in.getStmtCacheSize();
	}

	public short getStructAttrCsId() throws SQLException {
		return in.getStructAttrCsId();
	}

	public String getUserName() throws SQLException {
		return in.getUserName();
	}

	public boolean getUsingXAFlag() {
		return in.getUsingXAFlag();
	}

	public boolean getXAErrorFlag() {
		return in.getXAErrorFlag();
	}

	public int pingDatabase(int timeOut) throws SQLException {
		return in.pingDatabase(timeOut);
	}

	public void putDescriptor(String sql_name, Object desc) throws SQLException {
		in.putDescriptor(sql_name, desc);
	}

	public void registerSQLType(String sql_name, Class java_class) throws SQLException {
		in.registerSQLType(sql_name, java_class);
	}

	public void registerSQLType(String sql_name, String java_class_name) throws SQLException {
		in.registerSQLType(sql_name, java_class_name);
	}

	public void setAutoClose(boolean autoClose) throws SQLException {
		in.setAutoClose(autoClose);
	}

	public void setDefaultExecuteBatch(int batch) throws SQLException {
		in.setDefaultExecuteBatch(batch);
	}

	public void setDefaultRowPrefetch(int value) throws SQLException {
		in.setDefaultRowPrefetch(value);
	}

	public void setIncludeSynonyms(boolean synonyms) {
		in.setIncludeSynonyms(synonyms);
	}

	public void setRemarksReporting(boolean reportRemarks) {
		in.setRemarksReporting(reportRemarks);
	}

	public void setRestrictGetTables(boolean restrict) {
		in.setRestrictGetTables(restrict);
	}

	public void setStmtCacheSize(int size) throws SQLException {
		in.setStmtCacheSize(size);
	}

	public void setStmtCacheSize(int size, boolean clearMetaData) throws SQLException {
		in.setStmtCacheSize(size, clearMetaData);
	}

	public void setStatementCacheSize(int size) throws SQLException {
		in.setStatementCacheSize(size);
	}

	public int getStatementCacheSize() throws SQLException {
		return in.getStatementCacheSize();
	}

	public void setImplicitCachingEnabled(boolean cache) throws SQLException {
		in.setImplicitCachingEnabled(cache);
	}

	public boolean getImplicitCachingEnabled() throws SQLException {
		return in.getImplicitCachingEnabled();
	}

	public void setExplicitCachingEnabled(boolean cache) throws SQLException {
		in.setExplicitCachingEnabled(cache);
	}

	public boolean getExplicitCachingEnabled() throws SQLException {
		return in.getExplicitCachingEnabled();
	}

	public void purgeImplicitCache() throws SQLException {
		in.purgeImplicitCache();
	}

	public void purgeExplicitCache() throws SQLException {
		in.purgeExplicitCache();
	}

	public PreparedStatement getStatementWithKey(String key) throws SQLException {
		return in.getStatementWithKey(key);
	}

	public CallableStatement getCallWithKey(String key) throws SQLException {
		return in.getCallWithKey(key);
	}

	public void setUsingXAFlag(boolean value) {
		in.setUsingXAFlag(value);
	}

	public void setXAErrorFlag(boolean value) {
		in.setXAErrorFlag(value);
	}

	public void shutdown(int mode) throws SQLException {
		in.shutdown(mode);
	}

	public void startup(String startup_str, int mode) throws SQLException {
		in.startup(startup_str, mode);
	}

	public PreparedStatement prepareStatementWithKey(String key) throws SQLException {
		return in.prepareStatementWithKey(key);
	}

	public CallableStatement prepareCallWithKey(String key) throws SQLException {
		return in.prepareCallWithKey(key);
	}

	public void setCreateStatementAsRefCursor(boolean value) {
		in.setCreateStatementAsRefCursor(value);
	}

	public boolean getCreateStatementAsRefCursor() {
		return in.getCreateStatementAsRefCursor();
	}

	public void setSessionTimeZone(String regionName) throws SQLException {
		in.setSessionTimeZone(regionName);
	}

	public String getSessionTimeZone() {
		return in.getSessionTimeZone();
	}

	public Properties getProperties() {
		return in.getProperties();
	}

	public void assertComplete() throws SQLException {
		in.assertComplete();
	}

	public boolean getSynchronousMode() {
		return in.getSynchronousMode();
	}

	public void setSynchronousMode(boolean isSynchronous) {
		in.setSynchronousMode(isSynchronous);
	}

	public void registerApiDescription(String apiName, short major, short minor, String className) {
		in.registerApiDescription(apiName, major, minor, className);
	}

	public Object openJoltConnection(String apiName, short major, short minor) {
		return in.openJoltConnection(apiName, major, minor);
	}

	/**
	 * Answered by `in`. This wrapper is never the result.
	 */
	public Connection _getPC() {
		return in._getPC();
	}

	public boolean isLogicalConnection() {
		return in.isLogicalConnection();
	}

	public void registerTAFCallback(OracleOCIFailover cbk, Object obj) throws SQLException {
		in.registerTAFCallback(cbk, obj);
	}

	/**
	 * Returns whatever `in.unwrap()` yields, not this wrapper. Callers who use the result step
	 * outside the pool return done by close().
	 */
	public OracleConnection unwrap() {
		return in.unwrap();
	}

	/**
	 * Applied to `in`. This class keeps no wrapper reference of its own.
	 */
	public void setWrapper(OracleConnection wrapper) {
		in.setWrapper(wrapper);
	}
	
	public OracleSavepoint oracleSetSavepoint() throws SQLException {
        return in.oracleSetSavepoint();
    }
	
	public OracleSavepoint oracleSetSavepoint(String name) throws SQLException {
		return in.oracleSetSavepoint(name);
	}
	
	public void oracleRollback(OracleSavepoint savepoint) throws SQLException {
		in.oracleRollback(savepoint);
	}
	
	public void oracleReleaseSavepoint(OracleSavepoint savepoint) throws SQLException {
		in.oracleReleaseSavepoint(savepoint);
	}
}
