/*
 * Implements the Oracle connection interface with no database behind it: each method either
 * returns null, false or zero, or returns without acting on its arguments. The class has no
 * fields, so a value passed to one method never shows up in another; for example
 * setAutoCommit(true) followed by getAutoCommit() still yields false. DummyPooledConnection and
 * DummyPooledDataSource create an instance by class name through reflection and hand that single
 * cached object out from getConnection. Callers get null statements, metadata, LOBs and Oracle
 * value objects, so code that uses a result without a null check fails with a NullPointerException
 * rather than an SQLException.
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

/**
 * No method here throws, despite the declared SQLException clauses, so error-handling paths in
 * callers are never exercised through this class.
 */
public class DummyConnection implements OracleConnection {
    /**
     * The pooled connection and data source build this class with
     * Class.forName(...).newInstance(), which needs a public no-argument constructor; making it
     * non-public or giving it parameters makes that call throw, and they turn the failure into an
     * SQLException.
     */
    public DummyConnection() {
    }

    /**
     * Returns null, so a caller that goes on to execute SQL through the result fails with a
     * NullPointerException at that point, not here.
     */
    public java.sql.Statement createStatement() throws java.sql.SQLException {
	return (java.sql.Statement)null;
    }
    /**
     * The SQL text is neither parsed nor checked, so null or malformed SQL is accepted and the
     * result is null either way.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement prepareCall(String sql) throws SQLException {
	return (CallableStatement)null;
    }
    /**
     * Returns null rather than handing the input back unchanged.
     */
    public String nativeSQL(String sql) throws SQLException {
	return (String)null;
    }
    /**
     * The flag is discarded; getAutoCommit below keeps answering false whatever was passed in.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
    }
    /**
     * A caller that branches on auto-commit therefore always takes the manual path and calls
     * commit or rollback, both of which return normally without effect.
     */
    public boolean getAutoCommit() throws SQLException {
	return false;
    }
    /**
     * Returns normally, so a caller treats the transaction as committed even though no work was
     * ever done.
     */
    public void commit() throws SQLException {
    }
    public void rollback() throws SQLException {
    }
    /**
     * Nothing is marked closed, so isClosed still answers false afterwards and repeated close
     * calls are harmless.
     */
    public void close() throws SQLException {
    }
    public boolean isClosed() throws java.sql.SQLException {
	return false;
    }
    /**
     * Metadata is null, so callers that read driver or product names from it fail on the returned
     * value.
     */
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
	return (java.sql.DatabaseMetaData)null;
    }
    /**
     * Read-only mode is not kept; isReadOnly answers false after any call here.
     */
    public void setReadOnly(boolean readonly) throws java.sql.SQLException {
    }
    public boolean isReadOnly() throws java.sql.SQLException {
	return false;
    }
    public void setCatalog(String catalog) throws java.sql.SQLException {
    }
    public String getCatalog() throws java.sql.SQLException {
	return (String)null;
    }
    /**
     * The level is discarded; getTransactionIsolation answers 0, the value of
     * Connection.TRANSACTION_NONE, whatever level was requested.
     */
    public void setTransactionIsolation(int level) throws java.sql.SQLException {
    }
    public int getTransactionIsolation() throws java.sql.SQLException {
	return 0;
    }
    /**
     * Under the JDBC convention a null result means no warnings are pending, so clearWarnings has
     * nothing to clear.
     */
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
	return (java.sql.SQLWarning)null;
    }
    public void clearWarnings() throws java.sql.SQLException {
    }
    public java.sql.Statement createStatement(int resultSetType,int resultSetConcurrency) throws java.sql.SQLException {
	return (java.sql.Statement)null;
    }
    public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
	return (CallableStatement)null;
    }
    /**
     * Returns null rather than an empty map, so a caller that iterates the type map must check for
     * null first; setTypeMap below does not store its argument.
     */
    public java.util.Map getTypeMap() throws java.sql.SQLException {
	return (java.util.Map)null;
    }
    public void setTypeMap(java.util.Map map) throws java.sql.SQLException {
    }
    public void setHoldability(int holdability) throws java.sql.SQLException {
    }
    /**
     * Answers 0, which is neither ResultSet.HOLD_CURSORS_OVER_COMMIT (1) nor
     * ResultSet.CLOSE_CURSORS_AT_COMMIT (2); setHoldability does not change it.
     */
    public int getHoldability() throws java.sql.SQLException {
	return 0;
    }
    /**
     * Both savepoint factories return null; handing that null back to rollback(Savepoint) or
     * releaseSavepoint is accepted, since neither looks at its argument.
     */
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
	return (java.sql.Savepoint)null;
    }
    public java.sql.Savepoint setSavepoint(String name) throws java.sql.SQLException {
	return (java.sql.Savepoint)null;
    }
    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
    }
    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
    }
    /**
     * The holdability overloads behave like the shorter forms: every argument is ignored and the
     * statement returned is null.
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldabiliy) throws java.sql.SQLException {
	return (java.sql.Statement)null;
    }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,int resultSetHoldabiliy) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldabiliy) throws java.sql.SQLException {
	return (CallableStatement)null;
    }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    public PreparedStatement prepareStatement(String sql,int[] columnIndexes) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    /**
     * mode, aseq and acstext are ignored; nothing is archived.
     */
    public void archive(int mode, int aseq, String acstext) throws java.sql.SQLException {
    }
    public boolean getAutoClose() throws java.sql.SQLException {
	return false;
    }
    
    /**
     * These Oracle tuning getters answer fixed defaults (0 or false) that the matching setters
     * further down never change.
     */
    public int getDefaultExecuteBatch(){
	return 0;
    }
    public int getDefaultRowPrefetch(){
	return 0;
    }
    /**
     * Answers null even right after putDescriptor with the same name, because putDescriptor stores
     * nothing.
     */
    public Object getDescriptor(String sql_name){
	return null;
    }
    public boolean getIncludeSynonyms(){
	return false;
    }
    public boolean getRestrictGetTables(){
	return false;
    }
    public Object getJavaObject(String sql_name) throws java.sql.SQLException {
	return null;
    }
    public boolean getRemarksReporting(){
	return false;
    }
    /**
     * getSQLType answers null for any object, including null.
     */
    public String getSQLType(Object obj) throws java.sql.SQLException {
	return (String)null;
    }
    public int getStmtCacheSize(){
	return 0;
    }
    public short getStructAttrCsId() throws java.sql.SQLException {
	return 0;
    }
    public String getUserName() throws java.sql.SQLException {
	return (String)null;
    }
    public boolean getUsingXAFlag(){
	return false;
    }
    public boolean getXAErrorFlag(){
	return false;
    }
    /**
     * Returns 0 at once without contacting anything; the timeout is not used.
     */
    public int pingDatabase(int timeOut) throws java.sql.SQLException {
	return 0;
    }
    public void putDescriptor(String sql_name, Object desc) throws java.sql.SQLException {
    }
    /**
     * Registered type mappings are not kept, so getJavaObject and getSQLType never reflect them.
     */
    public void registerSQLType(String sql_name, Class java_class) throws java.sql.SQLException {
    }
    public void registerSQLType(String sql_name, String java_class_name) throws java.sql.SQLException {
    }
    public void setAutoClose(boolean autoClose) throws java.sql.SQLException {
    }
    /**
     * Batch size and prefetch values are dropped; the getters above keep answering 0.
     */
    public void setDefaultExecuteBatch(int batch) throws java.sql.SQLException {
    }
    public void setDefaultRowPrefetch(int value) throws java.sql.SQLException {
    }
    public void setIncludeSynonyms(boolean synonyms){
    }
    public void setRemarksReporting(boolean reportRemarks){
    }
    public void setRestrictGetTables(boolean restrict){
    }
    /**
     * Both overloads ignore the size and clearMetaData flag; getStmtCacheSize and
     * getStatementCacheSize answer 0.
     */
    public void setStmtCacheSize(int size) throws java.sql.SQLException {
    }
    public void setStmtCacheSize(int size, boolean clearMetaData) throws java.sql.SQLException {
    }
    public void setStatementCacheSize(int size) throws java.sql.SQLException {
    }
    public int getStatementCacheSize() throws java.sql.SQLException {
	return 0;
    }
    /**
     * Caching flags are not stored, so both caching getters answer false and the purge methods
     * have nothing to purge.
     */
    public void setImplicitCachingEnabled(boolean cache) throws java.sql.SQLException {
    }
    public boolean getImplicitCachingEnabled() throws java.sql.SQLException {
	return false;
    }
    public void setExplicitCachingEnabled(boolean cache) throws java.sql.SQLException {
    }
    public boolean getExplicitCachingEnabled() throws java.sql.SQLException {
	return false;
    }
    public void purgeImplicitCache() throws java.sql.SQLException {
    }
    public void purgeExplicitCache() throws java.sql.SQLException {
    }
    /**
     * Every key misses: both keyed lookups answer null, and prepareStatementWithKey and
     * prepareCallWithKey below do the same.
     */
    public PreparedStatement getStatementWithKey(String key) throws java.sql.SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement getCallWithKey(String key) throws java.sql.SQLException {
	return (CallableStatement)null;
    }
    public void setUsingXAFlag(boolean value){
    }
    public void setXAErrorFlag(boolean value){
    }
    /**
     * Neither shutdown nor startup does anything with the mode or startup string.
     */
    public void shutdown(int mode) throws java.sql.SQLException {
    }
    public void startup(String startup_str, int mode) throws java.sql.SQLException {
    }
    public PreparedStatement prepareStatementWithKey(String key) throws SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement prepareCallWithKey(String key) throws SQLException {
	return (CallableStatement)null;
    }
    public void setCreateStatementAsRefCursor(boolean value){
    }
    public boolean getCreateStatementAsRefCursor(){
	return false;
    }
    /**
     * The region name is dropped; getSessionTimeZone answers null, as does
     * getSessionTimeZoneOffset further down.
     */
    public void setSessionTimeZone(String regionName) throws java.sql.SQLException {
    }
    public String getSessionTimeZone(){
	return (String)null;
    }
    /**
     * Answers null rather than an empty Properties object.
     */
    public Properties getProperties(){
	return (Properties)null;
    }
    public void assertComplete() throws java.sql.SQLException {
    }
    public boolean getSynchronousMode(){
	return false;
    }
    public void setSynchronousMode(boolean isSynchronous){
    }
    public void registerApiDescription(String apiName, short major, short minor, String className){
    }
    /**
     * The API name and version numbers are ignored and no connection object is produced.
     */
    public Object openJoltConnection(String apiName,short major, short minor){
	return		null;
    }
    /**
     * No physical connection exists behind this object, so this answers null and
     * isLogicalConnection answers false.
     */
    public Connection _getPC(){
	return (Connection)null;
    }
    public boolean isLogicalConnection(){
	return false;
    }
    /**
     * The failover callback and its context object are not kept, so neither is ever invoked.
     */
    public void registerTAFCallback(OracleOCIFailover cbk,Object obj) throws SQLException {
    }

    /**
     * This no-argument unwrap answers null, not this instance; setWrapper below keeps no wrapper
     * for it to give back.
     */
    public OracleConnection unwrap() { 
	return (OracleConnection)null;
    }
    public void setWrapper(OracleConnection wrapper) { 
    }
    /**
     * The Oracle savepoint methods mirror the JDBC ones: creation answers null and rollback or
     * release ignore the savepoint.
     */
    public OracleSavepoint oracleSetSavepoint() throws SQLException { 
	return (OracleSavepoint)null;
    }
    public OracleSavepoint oracleSetSavepoint(String name) throws SQLException { 
	return (OracleSavepoint)null;
    }
    public void oracleRollback(OracleSavepoint savepoint) throws SQLException { 
    }
    public void oracleReleaseSavepoint(OracleSavepoint savepoint) throws SQLException { 
    }
    /**
     * Each LOB and SQLXML factory answers null, so a caller must not write into the result.
     */
    public Clob createClob() throws SQLException {
	return (Clob)null;
    }
    public Blob createBlob() throws SQLException {
	return (Blob)null;
    }
    public NClob createNClob() throws SQLException {
	return (NClob)null;
    }
    public SQLXML createSQLXML() throws SQLException {
	return (SQLXML)null;
    }
    /**
     * Answers false for every timeout, so a caller that validates connections with isValid sees
     * every instance as unusable.
     */
    public boolean isValid(int timeout) throws SQLException {
	return false;
    }
    /**
     * Neither overload throws SQLClientInfoException; the values are dropped and both
     * getClientInfo forms answer null.
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
    }
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
    }
    public Properties getClientInfo() throws SQLException {
	return (Properties)null;
    }
    public String getClientInfo(String name) throws SQLException {
	return (String)null;
    }
    /**
     * Elements and attributes are ignored and the Array or Struct returned is null.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
	return (Array)null;
    }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
	return (Struct)null;
    }
    /**
     * The schema name is not stored; getSchema, and getCurrentSchema further down, answer null.
     */
    public void setSchema(String schema) throws SQLException {
    }
    public String getSchema() throws SQLException {
	return (String)null;
    }
    /**
     * The executor is never used, so no task is handed to it.
     */
    public void abort(Executor executor) throws SQLException {
    }
    /**
     * The timeout is dropped; getNetworkTimeout answers 0, which JDBC defines as no timeout.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    }
    public int getNetworkTimeout() throws SQLException {
	return 0;
    }
    /**
     * Answers null for every interface, even ones this class implements, and isWrapperFor answers
     * false for each of them.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	return null;
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return false;
    }
    /**
     * The commit options are ignored, exactly as with the no-argument commit.
     */
    public void commit(EnumSet<OracleConnection.CommitOption> a0) throws SQLException {
    }
    /**
     * No proxy session is opened, so isProxySession below keeps answering false.
     */
    public void openProxySession(int a0, Properties a1) throws SQLException {
    }
    /**
     * End-to-end metrics are never stored; the getter answers null and the sequence number getter
     * answers 0.
     */
    public String[] getEndToEndMetrics() throws SQLException {
	return (String[])null;
    }
    public short getEndToEndECIDSequenceNumber() throws SQLException {
	return 0;
    }
    public String getCurrentSchema() throws SQLException {
	return (String)null;
    }
    public int pingDatabase() throws SQLException {
	return 0;
    }
    public void setEndToEndMetrics(String[] a0, short a1) throws SQLException {
    }
    /**
     * The enum-based shutdown and startup overloads are no-ops like the int-based ones above.
     */
    public void shutdown(OracleConnection.DatabaseShutdownMode a0) throws SQLException {
    }
    public void startup(OracleConnection.DatabaseStartupMode a0) throws SQLException {
    }
    public String getSessionTimeZoneOffset() throws SQLException {
	return (String)null;
    }
    /**
     * There is no internal physical connection to expose, so this answers null.
     */
    public oracle.jdbc.internal.OracleConnection physicalConnectionWithin() {
	return (oracle.jdbc.internal.OracleConnection)null;
    }
    /**
     * Both close overloads ignore their argument and, like close(), leave the object usable.
     */
    public void close(Properties a0) throws SQLException {
    }
    public void close(int a0) throws SQLException {
    }
    public boolean isProxySession() {
	return false;
    }
    /**
     * Attributes are not applied; both attribute getters answer null.
     */
    public void applyConnectionAttributes(Properties a0) throws SQLException {
    }
    public Properties getConnectionAttributes() throws SQLException {
	return (Properties)null;
    }
    public Properties getUnMatchedConnectionAttributes() throws SQLException {
	return (Properties)null;
    }
    /**
     * The cache callback, its context object and the flag are not kept; the release priority
     * getter answers 0 after any set.
     */
    public void registerConnectionCacheCallback(OracleConnectionCacheCallback a0, Object a1, int a2) throws SQLException {
    }
    public void setConnectionReleasePriority(int a0) throws SQLException {
    }
    public int getConnectionReleasePriority() throws SQLException {
	return 0;
    }
    /**
     * The warnings setting is discarded.
     */
    public void setPlsqlWarnings(String a0) throws SQLException {
    }
    /**
     * No registration is made, so the result is null and unregisterAQNotification has nothing to
     * remove.
     */
    public AQNotificationRegistration[] registerAQNotification(String[] a0, Properties[] a1, Properties a2) throws SQLException {
	return (AQNotificationRegistration[])null;
    }
    public void unregisterAQNotification(AQNotificationRegistration a0) throws SQLException {
    }
    /**
     * Both dequeue overloads answer null, as if no message were waiting; enqueue drops its
     * message.
     */
    public AQMessage dequeue(String a0, AQDequeueOptions a1, String a2) throws SQLException {
	return (AQMessage)null;
    }
    public AQMessage dequeue(String a0, AQDequeueOptions a1, byte[] a2) throws SQLException {
	return (AQMessage)null;
    }
    public void enqueue(String a0, AQEnqueueOptions a1, AQMessage a2) throws SQLException {
    }
    /**
     * No change notification is set up; lookup by id answers null, and every unregister overload
     * returns without effect.
     */
    public DatabaseChangeRegistration registerDatabaseChangeNotification(Properties a0) throws SQLException {
	return (DatabaseChangeRegistration)null;
    }
    public DatabaseChangeRegistration getDatabaseChangeRegistration(int a0) throws SQLException {
	return (DatabaseChangeRegistration)null;
    }
    public void unregisterDatabaseChangeNotification(DatabaseChangeRegistration a0) throws SQLException {
    }
    public void unregisterDatabaseChangeNotification(int a0) throws SQLException {
    }
    public void unregisterDatabaseChangeNotification(long a0, String a1) throws SQLException {
    }
    public void unregisterDatabaseChangeNotification(int a0, String a1, int a2) throws SQLException {
    }
    /**
     * Both array factories ignore the type name and elements and answer null.
     */
    public ARRAY createARRAY(String a0, Object a1) throws SQLException {
	return (ARRAY)null;
    }
    public Array createOracleArray(String a0, Object a1) throws SQLException {
	return (Array)null;
    }
    /**
     * The BINARY_DOUBLE and BINARY_FLOAT factories answer null rather than wrapping the given
     * value.
     */
    public BINARY_DOUBLE createBINARY_DOUBLE(double a0) throws SQLException {
	return (BINARY_DOUBLE)null;
    }
    public BINARY_FLOAT createBINARY_FLOAT(float a0) throws SQLException {
	return (BINARY_FLOAT)null;
    }
    /**
     * Every createDATE overload answers null; a Calendar argument, where given, is ignored.
     */
    public DATE createDATE(String a0) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Date a0) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Time a0) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Timestamp a0) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Timestamp a0, Calendar a1) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Date a0, Calendar a1) throws SQLException {
	return (DATE)null;
    }
    public DATE createDATE(Time a0, Calendar a1) throws SQLException {
	return (DATE)null;
    }
    /**
     * Interval strings are not parsed, so malformed text does not throw and the result is null.
     */
    public INTERVALDS createINTERVALDS(String a0) throws SQLException {
	return (INTERVALDS)null;
    }
    public INTERVALYM createINTERVALYM(String a0) throws SQLException {
	return (INTERVALYM)null;
    }
    /**
     * Every createNUMBER overload answers null whatever the input; for example createNUMBER(42)
     * gives null, not a NUMBER holding 42.
     */
    public NUMBER createNUMBER(double a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(BigDecimal a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(BigInteger a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(short a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(byte a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(boolean a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(float a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(long a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(int a0) throws SQLException {
	return (NUMBER)null;
    }
    public NUMBER createNUMBER(String a0, int a1) throws SQLException {
	return (NUMBER)null;
    }
    /**
     * The TIMESTAMP, TIMESTAMPTZ and TIMESTAMPLTZ factories that follow all answer null and ignore
     * any Calendar.
     */
    public TIMESTAMP createTIMESTAMP(Time a0) throws SQLException {
	return (TIMESTAMP)null;
    }
    public TIMESTAMP createTIMESTAMP(String a0) throws SQLException {
	return (TIMESTAMP)null;
    }
    public TIMESTAMP createTIMESTAMP(Timestamp a0) throws SQLException {
	return (TIMESTAMP)null;
    }
    public TIMESTAMP createTIMESTAMP(Date a0) throws SQLException {
	return (TIMESTAMP)null;
    }
    public TIMESTAMP createTIMESTAMP(DATE a0) throws SQLException {
	return (TIMESTAMP)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(String a0) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(DATE a0) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Date a0) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Time a0) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp a0) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(String a0, Calendar a1) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Date a0, Calendar a1) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Time a0, Calendar a1) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp a0, Calendar a1) throws SQLException {
	return (TIMESTAMPTZ)null;
    }
    public TIMESTAMPLTZ createTIMESTAMPLTZ(DATE a0, Calendar a1) throws SQLException {
	return (TIMESTAMPLTZ)null;
    }
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Time a0, Calendar a1) throws SQLException {
	return (TIMESTAMPLTZ)null;
    }
    public TIMESTAMPLTZ createTIMESTAMPLTZ(String a0, Calendar a1) throws SQLException {
	return (TIMESTAMPLTZ)null;
    }
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Timestamp a0, Calendar a1) throws SQLException {
	return (TIMESTAMPLTZ)null;
    }
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Date a0, Calendar a1) throws SQLException {
	return (TIMESTAMPLTZ)null;
    }
    /**
     * Neither cancel nor the no-argument abort acts on anything.
     */
    public void cancel() throws SQLException {
    }
    public void abort() throws SQLException {
    }
    /**
     * All three descriptor lookups answer null rather than empty arrays, whatever names are
     * passed.
     */
    public TypeDescriptor[] getAllTypeDescriptorsInCurrentSchema() throws SQLException {
	return (TypeDescriptor[])null;
    }
    public TypeDescriptor[] getTypeDescriptorsFromListInCurrentSchema(String[] a0) throws SQLException {
	return (TypeDescriptor[])null;
    }
    public TypeDescriptor[] getTypeDescriptorsFromList(String[][] a0) throws SQLException {
	return (TypeDescriptor[])null;
    }
    /**
     * The three security-related name getters answer null.
     */
    public String getDataIntegrityAlgorithmName() throws SQLException {
	return (String)null;
    }
    public String getEncryptionAlgorithmName() throws SQLException {
	return (String)null;
    }
    public String getAuthenticationAdaptorName() throws SQLException {
	return (String)null;
    }
    /**
     * Answers false, like isValid above.
     */
    public boolean isUsable() {
	return false;
    }
    /**
     * The time zone is not kept, so getDefaultTimeZone answers null after any set.
     */
    public void setDefaultTimeZone(TimeZone a0) throws SQLException {
    }
    public TimeZone getDefaultTimeZone() throws SQLException {
	return (TimeZone)null;
    }
    /**
     * Application context values are dropped; clearing a namespace has nothing to remove.
     */
    public void setApplicationContext(String a0, String a1, String a2) throws SQLException {
    }
    public void clearAllApplicationContext(String a0) throws SQLException {
    }
}
