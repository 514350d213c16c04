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

public class DummyConnection implements OracleConnection {
    /**
     * Keep this public and without arguments: DummyPooledConnection and DummyPooledDataSource
     * create the class by Class.forName(...).newInstance(), and without such a constructor their
     * getConnection throws SQLException.
     */
    public DummyConnection() {
    }

    public java.sql.Statement createStatement() throws java.sql.SQLException {
	return (java.sql.Statement)null;
    }
    public PreparedStatement prepareStatement(String sql) throws SQLException {
	return (PreparedStatement)null;
    }
    public CallableStatement prepareCall(String sql) throws SQLException {
	return (CallableStatement)null;
    }
    public String nativeSQL(String sql) throws SQLException {
	return (String)null;
    }
    public void setAutoCommit(boolean autoCommit) throws SQLException {
    }
    /**
     * No setter stores its value, so this reads false even after setAutoCommit(true); the same
     * holds for every getter and setter pair here.
     */
    public boolean getAutoCommit() throws SQLException {
	return false;
    }
    /**
     * Nothing is sent, so commit and rollback have no effect and never fail.
     */
    public void commit() throws SQLException {
    }
    public void rollback() throws SQLException {
    }
    public void close() throws SQLException {
    }
    /**
     * close() keeps no state, so this reads false even after close(). Code that checks isClosed()
     * before reuse keeps using the same instance.
     */
    public boolean isClosed() throws java.sql.SQLException {
	return false;
    }
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
	return (java.sql.DatabaseMetaData)null;
    }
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
    public void setTransactionIsolation(int level) throws java.sql.SQLException {
    }
    /**
     * 0 is Connection.TRANSACTION_NONE, whatever level was set.
     */
    public int getTransactionIsolation() throws java.sql.SQLException {
	return 0;
    }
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
    public java.util.Map getTypeMap() throws java.sql.SQLException {
	return (java.util.Map)null;
    }
    public void setTypeMap(java.util.Map map) throws java.sql.SQLException {
    }
    public void setHoldability(int holdability) throws java.sql.SQLException {
    }
    public int getHoldability() throws java.sql.SQLException {
	return 0;
    }
    /**
     * Both savepoint forms return null. rollback(Savepoint) and releaseSavepoint accept any
     * argument, null included, without complaint.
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
    public void archive(int mode, int aseq, String acstext) throws java.sql.SQLException {
    }
    public boolean getAutoClose() throws java.sql.SQLException {
	return false;
    }
    
    public int getDefaultExecuteBatch(){
	return 0;
    }
    public int getDefaultRowPrefetch(){
	return 0;
    }
    public Object getDescriptor(String sql_name){
	return (Object)null;
    }
    public boolean getIncludeSynonyms(){
	return false;
    }
    public boolean getRestrictGetTables(){
	return false;
    }
    public Object getJavaObject(String sql_name) throws java.sql.SQLException {
	return (Object)null;
    }
    public boolean getRemarksReporting(){
	return false;
    }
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
     * Returns 0 for any timeout, with no round trip to a server.
     */
    public int pingDatabase(int timeOut) throws java.sql.SQLException {
	return 0;
    }
    public void putDescriptor(String sql_name, Object desc) throws java.sql.SQLException {
    }
    public void registerSQLType(String sql_name, Class java_class) throws java.sql.SQLException {
    }
    public void registerSQLType(String sql_name, String java_class_name) throws java.sql.SQLException {
    }
    public void setAutoClose(boolean autoClose) throws java.sql.SQLException {
    }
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
    public void setStmtCacheSize(int size) throws java.sql.SQLException {
    }
    public void setStmtCacheSize(int size, boolean clearMetaData) throws java.sql.SQLException {
    }
    public void setStatementCacheSize(int size) throws java.sql.SQLException {
    }
    public int getStatementCacheSize() throws java.sql.SQLException {
	return 0;
    }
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
     * shutdown and startup return normally without doing anything.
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
    public void setSessionTimeZone(String regionName) throws java.sql.SQLException {
    }
    public String getSessionTimeZone(){
	return (String)null;
    }
    public Properties getProperties(){
	return (Properties)null;
    }
    /**
     * Returns normally, so callers waiting for completion go on at once.
     */
    public void assertComplete() throws java.sql.SQLException {
    }
    public boolean getSynchronousMode(){
	return false;
    }
    public void setSynchronousMode(boolean isSynchronous){
    }
    public void registerApiDescription(String apiName, short major, short minor, String className){
    }
    public Object openJoltConnection(String apiName,short major, short minor){
	return		(Object)null;
    }
    /**
     * Reports itself as not logical, with no physical connection behind it.
     */
    public Connection _getPC(){
	return (Connection)null;
    }
    public boolean isLogicalConnection(){
	return false;
    }
    public void registerTAFCallback(OracleOCIFailover cbk,Object obj) throws SQLException {
    }

    /**
     * Returns null, so code that unwraps to reach an underlying connection gets null; setWrapper
     * discards its argument.
     */
    public OracleConnection unwrap() { 
	return (OracleConnection)null;
    }
    public void setWrapper(OracleConnection wrapper) { 
    }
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
}
