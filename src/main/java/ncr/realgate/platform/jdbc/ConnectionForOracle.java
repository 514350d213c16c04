/*
 * Wraps an Oracle JDBC connection and forwards nearly every call, standard JDBC and Oracle
 * extensions alike, straight to it, returning its results unwrapped. The no-argument close() is
 * the one call with its own behaviour: it does not close the wrapped connection but passes this
 * wrapper to an optional owning PooledConnectionForOracle through free(this), and does nothing
 * when no owner is set. The wrapped connection and the owner sit in two fields filled by the
 * constructors or by setConnection and setParent; both are read at call time, so either can be
 * replaced between uses. The overloads close(Properties) and close(int) skip the owner and go
 * directly to the wrapped connection.
 */
package ncr.realgate.platform.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleOCIFailover;
import oracle.jdbc.OracleSavepoint;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQNotificationRegistration;
import oracle.jdbc.dcn.DatabaseChangeRegistration;
import oracle.jdbc.pool.OracleConnectionCacheCallback;
import oracle.sql.ARRAY;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.TypeDescriptor;

public class ConnectionForOracle implements OracleConnection {
	/**
	 * Target of all forwarded calls. It is null after the no-argument constructor until
	 * setConnection runs, and any forwarding call before then throws NullPointerException.
	 */
	private OracleConnection in;
	/**
	 * Owner told about close(); when null, close() has no effect at all.
	 */
	private PooledConnectionForOracle parent;

	/**
	 * Ties this wrapper to its owner at construction, so close() reports back to that owner from
	 * the first use.
	 */
	public ConnectionForOracle(OracleConnection conn, PooledConnectionForOracle pool) {
		this.in = conn;
		this.parent = pool;
	}

	/**
	 * Without an owner, close() does nothing; the wrapped connection stays open and can only be
	 * closed by whoever holds it or through close(int) or close(Properties).
	 */
	public ConnectionForOracle(OracleConnection conn) {
		this.in = conn;
		this.parent = null;
	}

	/**
	 * Both fields stay null. setConnection and setParent are independent, so calling only
	 * setConnection gives a working wrapper whose close() does nothing.
	 */
	public ConnectionForOracle() {
		this.in = null;
		this.parent = null;
	}

	public void setConnection(OracleConnection conn) {
		in = conn;
	}

	/**
	 * Changes only the owner and leaves the wrapped connection as it is, so the same
	 * OracleConnection can be moved under a different owner.
	 */
	public void setParent(PooledConnectionForOracle pool) {
		parent = pool;
	}

	/**
	 * Statements come straight from the wrapped connection; they are not routed through this
	 * wrapper and keep pointing at that connection even if setConnection later swaps it.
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
	 * With an owner, close() passes this wrapper, not the wrapped connection, to free, and the
	 * wrapped connection is not closed here. No closed flag is kept, so calling close() twice
	 * calls free twice.
	 */
	public void close() throws SQLException {
		if (parent != null) {
			parent.free(this);
		}
	}

	/**
	 * Reports the wrapped connection's state, which close() does not change, so it can still be
	 * false after close().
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

	/**
	 * From here on the methods are Oracle extensions from OracleConnection, each forwarded one to
	 * one with the same arguments and return value; this wrapper keeps no state for any of them.
	 */
	public void archive(int mode, int aseq, String acstext) throws SQLException {
		in.archive(mode, aseq, acstext);
	}

	public boolean getAutoClose() throws SQLException {
		return in.getAutoClose();
	}

	/**
	 * Getters without a throws clause still dereference the wrapped connection, so on a null
	 * target they fail with NullPointerException instead of SQLException.
	 */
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

	/**
	 * The ping runs on the wrapped connection, so its result reflects that connection even after
	 * this wrapper's close() has been called.
	 */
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

	/**
	 * Statement cache settings live on the wrapped connection, so they stay in force after close()
	 * and apply to any later wrapper given the same connection.
	 */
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

	/**
	 * Keyed lookups reach the wrapped connection's cache directly, so a statement stored under a
	 * key through one wrapper can be found through another that wraps the same connection.
	 */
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

	/**
	 * Startup is forwarded unchanged, with no check on whether this wrapper has already been
	 * closed.
	 */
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

	/**
	 * The session time zone is set on the wrapped connection and so outlives this wrapper's
	 * close().
	 */
	public void setSessionTimeZone(String regionName) throws SQLException {
		in.setSessionTimeZone(regionName);
	}

	public String getSessionTimeZone() {
		return in.getSessionTimeZone();
	}

	public Properties getProperties() {
		return in.getProperties();
	}

	/**
	 * Returns what the wrapped connection reports, never this wrapper.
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
	 * The no-argument unwrap returns the wrapped connection's own unwrap result, not the field
	 * itself; this class has no getter for the field.
	 */
	public OracleConnection unwrap() {
		return in.unwrap();
	}

	/**
	 * Forwarded as is, so it changes what the wrapped connection records as its wrapper; nothing
	 * in this class calls it with this object, so that record is not pointed at this wrapper
	 * automatically.
	 */
	public void setWrapper(OracleConnection wrapper) {
		in.setWrapper(wrapper);
	}
	
	/**
	 * Savepoints are created on and belong to the wrapped connection, and the rollback and release
	 * calls below take them back to it unchanged.
	 */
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

	/**
	 * LOB and XML factories hand back objects made by the wrapped connection, with no wrapping
	 * here.
	 */
	public Clob createClob() throws SQLException {
		return in.createClob();
	}

	public Blob createBlob() throws SQLException {
		return in.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return in.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return in.createSQLXML();
	}

	/**
	 * The timeout is passed through unchanged; the result is the wrapped connection's validity,
	 * independent of whether close() was called on this wrapper.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return in.isValid(timeout);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		in.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		in.setClientInfo(name, value);
	}

	public Properties getClientInfo() throws SQLException {
		return in.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		return in.getClientInfo(name);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return in.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return in.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		in.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return in.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		in.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		in.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return in.getNetworkTimeout();
	}

	/**
	 * Only the wrapped connection is asked, so unwrap and isWrapperFor answer for it and what it
	 * wraps, never for this class itself.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return in.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return in.isWrapperFor(iface);
	}

	/**
	 * The commit options set is passed through unchanged to the wrapped connection's matching
	 * overload.
	 */
	public void commit(EnumSet<OracleConnection.CommitOption> a0) throws SQLException {
		in.commit(a0);
	}

	/**
	 * A proxy session opened here belongs to the wrapped connection, and its state stays there
	 * after close().
	 */
	public void openProxySession(int a0, Properties a1) throws SQLException {
		in.openProxySession(a0, a1);
	}

	public String[] getEndToEndMetrics() throws SQLException {
		return in.getEndToEndMetrics();
	}

	public short getEndToEndECIDSequenceNumber() throws SQLException {
		return in.getEndToEndECIDSequenceNumber();
	}

	public String getCurrentSchema() throws SQLException {
		return in.getCurrentSchema();
	}

	public int pingDatabase() throws SQLException {
		return in.pingDatabase();
	}

	public void setEndToEndMetrics(String[] a0, short a1) throws SQLException {
		in.setEndToEndMetrics(a0, a1);
	}

	/**
	 * Shutdown goes straight to the wrapped connection, regardless of whether an owner is set.
	 */
	public void shutdown(OracleConnection.DatabaseShutdownMode a0) throws SQLException {
		in.shutdown(a0);
	}

	public void startup(OracleConnection.DatabaseStartupMode a0) throws SQLException {
		in.startup(a0);
	}

	public String getSessionTimeZoneOffset() throws SQLException {
		return in.getSessionTimeZoneOffset();
	}

	/**
	 * Returns the wrapped connection's answer; this wrapper never returns itself here.
	 */
	public oracle.jdbc.internal.OracleConnection physicalConnectionWithin() {
		return in.physicalConnectionWithin();
	}

	/**
	 * Unlike close(), this overload closes through the wrapped connection and never calls free, so
	 * the owner is not told this wrapper is done.
	 */
	public void close(Properties a0) throws SQLException {
		in.close(a0);
	}

	/**
	 * Same bypass as close(Properties): the int is passed on unchanged and the owner is not
	 * involved.
	 */
	public void close(int a0) throws SQLException {
		in.close(a0);
	}

	public boolean isProxySession() {
		return in.isProxySession();
	}

	public void applyConnectionAttributes(Properties a0) throws SQLException {
		in.applyConnectionAttributes(a0);
	}

	public Properties getConnectionAttributes() throws SQLException {
		return in.getConnectionAttributes();
	}

	public Properties getUnMatchedConnectionAttributes() throws SQLException {
		return in.getUnMatchedConnectionAttributes();
	}

	/**
	 * The callback is registered on the wrapped connection, so it stays attached to it rather than
	 * to this wrapper.
	 */
	public void registerConnectionCacheCallback(OracleConnectionCacheCallback a0, Object a1, int a2) throws SQLException {
		in.registerConnectionCacheCallback(a0, a1, a2);
	}

	public void setConnectionReleasePriority(int a0) throws SQLException {
		in.setConnectionReleasePriority(a0);
	}

	public int getConnectionReleasePriority() throws SQLException {
		return in.getConnectionReleasePriority();
	}

	public void setPlsqlWarnings(String a0) throws SQLException {
		in.setPlsqlWarnings(a0);
	}

	/**
	 * Queue notification registrations are made on the wrapped connection and returned from it
	 * unchanged; unregistering must go to a connection that can reach them, which this wrapper
	 * does by forwarding.
	 */
	public AQNotificationRegistration[] registerAQNotification(String[] a0, Properties[] a1, Properties a2) throws SQLException {
		return in.registerAQNotification(a0, a1, a2);
	}

	public void unregisterAQNotification(AQNotificationRegistration a0) throws SQLException {
		in.unregisterAQNotification(a0);
	}

	/**
	 * Both dequeue overloads pass the name, options and third argument unchanged; the overload is
	 * chosen at compile time from the declared type, String or byte[].
	 */
	public AQMessage dequeue(String a0, AQDequeueOptions a1, String a2) throws SQLException {
		return in.dequeue(a0, a1, a2);
	}

	public AQMessage dequeue(String a0, AQDequeueOptions a1, byte[] a2) throws SQLException {
		return in.dequeue(a0, a1, a2);
	}

	public void enqueue(String a0, AQEnqueueOptions a1, AQMessage a2) throws SQLException {
		in.enqueue(a0, a1, a2);
	}

	/**
	 * Change-notification registrations, lookups and each unregister overload all go to the
	 * wrapped connection, with arguments passed as given.
	 */
	public DatabaseChangeRegistration registerDatabaseChangeNotification(Properties a0) throws SQLException {
		return in.registerDatabaseChangeNotification(a0);
	}

	public DatabaseChangeRegistration getDatabaseChangeRegistration(int a0) throws SQLException {
		return in.getDatabaseChangeRegistration(a0);
	}

	public void unregisterDatabaseChangeNotification(DatabaseChangeRegistration a0) throws SQLException {
		in.unregisterDatabaseChangeNotification(a0);
	}

	public void unregisterDatabaseChangeNotification(int a0) throws SQLException {
		in.unregisterDatabaseChangeNotification(a0);
	}

	public void unregisterDatabaseChangeNotification(long a0, String a1) throws SQLException {
		in.unregisterDatabaseChangeNotification(a0, a1);
	}

	public void unregisterDatabaseChangeNotification(int a0, String a1, int a2) throws SQLException {
		in.unregisterDatabaseChangeNotification(a0, a1, a2);
	}

	/**
	 * Value factories from here on build driver objects on the wrapped connection. Each overload
	 * forwards an argument of the same declared type, so Java picks the matching overload on the
	 * wrapped connection at compile time.
	 */
	public ARRAY createARRAY(String a0, Object a1) throws SQLException {
		return in.createARRAY(a0, a1);
	}

	public Array createOracleArray(String a0, Object a1) throws SQLException {
		return in.createOracleArray(a0, a1);
	}

	public BINARY_DOUBLE createBINARY_DOUBLE(double a0) throws SQLException {
		return in.createBINARY_DOUBLE(a0);
	}

	public BINARY_FLOAT createBINARY_FLOAT(float a0) throws SQLException {
		return in.createBINARY_FLOAT(a0);
	}

	public DATE createDATE(String a0) throws SQLException {
		return in.createDATE(a0);
	}

	public DATE createDATE(Date a0) throws SQLException {
		return in.createDATE(a0);
	}

	public DATE createDATE(Time a0) throws SQLException {
		return in.createDATE(a0);
	}

	public DATE createDATE(Timestamp a0) throws SQLException {
		return in.createDATE(a0);
	}

	public DATE createDATE(Timestamp a0, Calendar a1) throws SQLException {
		return in.createDATE(a0, a1);
	}

	public DATE createDATE(Date a0, Calendar a1) throws SQLException {
		return in.createDATE(a0, a1);
	}

	public DATE createDATE(Time a0, Calendar a1) throws SQLException {
		return in.createDATE(a0, a1);
	}

	public INTERVALDS createINTERVALDS(String a0) throws SQLException {
		return in.createINTERVALDS(a0);
	}

	public INTERVALYM createINTERVALYM(String a0) throws SQLException {
		return in.createINTERVALYM(a0);
	}

	/**
	 * Each createNUMBER overload forwards the same primitive or big-number type it receives; for
	 * example a byte argument reaches the byte overload, so no widening happens in this wrapper.
	 */
	public NUMBER createNUMBER(double a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(BigDecimal a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(BigInteger a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(short a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(byte a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(boolean a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(float a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(long a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	public NUMBER createNUMBER(int a0) throws SQLException {
		return in.createNUMBER(a0);
	}

	/**
	 * Both the string and the int are passed on unchanged; this wrapper does no parsing.
	 */
	public NUMBER createNUMBER(String a0, int a1) throws SQLException {
		return in.createNUMBER(a0, a1);
	}

	public TIMESTAMP createTIMESTAMP(Time a0) throws SQLException {
		return in.createTIMESTAMP(a0);
	}

	public TIMESTAMP createTIMESTAMP(String a0) throws SQLException {
		return in.createTIMESTAMP(a0);
	}

	public TIMESTAMP createTIMESTAMP(Timestamp a0) throws SQLException {
		return in.createTIMESTAMP(a0);
	}

	public TIMESTAMP createTIMESTAMP(Date a0) throws SQLException {
		return in.createTIMESTAMP(a0);
	}

	public TIMESTAMP createTIMESTAMP(DATE a0) throws SQLException {
		return in.createTIMESTAMP(a0);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(String a0) throws SQLException {
		return in.createTIMESTAMPTZ(a0);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(DATE a0) throws SQLException {
		return in.createTIMESTAMPTZ(a0);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Date a0) throws SQLException {
		return in.createTIMESTAMPTZ(a0);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Time a0) throws SQLException {
		return in.createTIMESTAMPTZ(a0);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp a0) throws SQLException {
		return in.createTIMESTAMPTZ(a0);
	}

	/**
	 * Calendar variants pass the Calendar object through unchanged next to the value.
	 */
	public TIMESTAMPTZ createTIMESTAMPTZ(String a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPTZ(a0, a1);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Date a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPTZ(a0, a1);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Time a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPTZ(a0, a1);
	}

	public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPTZ(a0, a1);
	}

	/**
	 * Every TIMESTAMPLTZ overload here takes a Calendar and forwards it with the value, unchanged.
	 */
	public TIMESTAMPLTZ createTIMESTAMPLTZ(DATE a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPLTZ(a0, a1);
	}

	public TIMESTAMPLTZ createTIMESTAMPLTZ(Time a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPLTZ(a0, a1);
	}

	public TIMESTAMPLTZ createTIMESTAMPLTZ(String a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPLTZ(a0, a1);
	}

	public TIMESTAMPLTZ createTIMESTAMPLTZ(Timestamp a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPLTZ(a0, a1);
	}

	public TIMESTAMPLTZ createTIMESTAMPLTZ(Date a0, Calendar a1) throws SQLException {
		return in.createTIMESTAMPLTZ(a0, a1);
	}

	/**
	 * cancel and the no-argument abort go straight to the wrapped connection, unlike close(), so
	 * they act on it whether or not an owner is set.
	 */
	public void cancel() throws SQLException {
		in.cancel();
	}

	public void abort() throws SQLException {
		in.abort();
	}

	public TypeDescriptor[] getAllTypeDescriptorsInCurrentSchema() throws SQLException {
		return in.getAllTypeDescriptorsInCurrentSchema();
	}

	public TypeDescriptor[] getTypeDescriptorsFromListInCurrentSchema(String[] a0) throws SQLException {
		return in.getTypeDescriptorsFromListInCurrentSchema(a0);
	}

	public TypeDescriptor[] getTypeDescriptorsFromList(String[][] a0) throws SQLException {
		return in.getTypeDescriptorsFromList(a0);
	}

	/**
	 * Algorithm and adaptor names are read from the wrapped connection; this wrapper adds nothing
	 * to them.
	 */
	public String getDataIntegrityAlgorithmName() throws SQLException {
		return in.getDataIntegrityAlgorithmName();
	}

	public String getEncryptionAlgorithmName() throws SQLException {
		return in.getEncryptionAlgorithmName();
	}

	public String getAuthenticationAdaptorName() throws SQLException {
		return in.getAuthenticationAdaptorName();
	}

	/**
	 * Usability is that of the wrapped connection and does not reflect close() on this wrapper.
	 */
	public boolean isUsable() {
		return in.isUsable();
	}

	/**
	 * The default time zone is stored on the wrapped connection, so it persists across wrappers
	 * that share it.
	 */
	public void setDefaultTimeZone(TimeZone a0) throws SQLException {
		in.setDefaultTimeZone(a0);
	}

	public TimeZone getDefaultTimeZone() throws SQLException {
		return in.getDefaultTimeZone();
	}

	/**
	 * Application context values are set on the wrapped connection and stay there after this
	 * wrapper's close().
	 */
	public void setApplicationContext(String a0, String a1, String a2) throws SQLException {
		in.setApplicationContext(a0, a1, a2);
	}

	/**
	 * Clearing is forwarded with the argument unchanged and acts on the wrapped connection.
	 */
	public void clearAllApplicationContext(String a0) throws SQLException {
		in.clearAllApplicationContext(a0);
	}
}
