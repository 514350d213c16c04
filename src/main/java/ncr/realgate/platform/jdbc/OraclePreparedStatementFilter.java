/*
 * Implements OraclePreparedStatement as a pass-through. The wrapped statement is held in the field
 * here and, through the superclass constructor or setParent, in OracleStatementFilter. Each
 * prepared-statement method asserts that the field is set and then calls the same method on it
 * with the same arguments in the same order. Results, including result sets and metadata, come
 * back exactly as the wrapped statement returns them, and its SQLExceptions pass through
 * unchanged. Both references must name the same statement, so a new one should go in only through
 * setParent, which updates both.
 */
package ncr.realgate.platform.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.jdbc.OracleParameterMetaData;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Forwards every OraclePreparedStatement call to the wrapped statement without change, so a
 * subclass can override only the calls it needs. The calls of OracleStatement are forwarded by
 * OracleStatementFilter, which holds the same statement.
 */
public class OraclePreparedStatementFilter extends OracleStatementFilter implements OraclePreparedStatement {
    /**
     * Holds the wrapped statement with its prepared-statement type, so the methods here can call
     * it without a cast. The superclass keeps its own reference to the same object for the plain
     * statement calls. It is null after the no-argument constructor until setParent runs.
     */
    private OraclePreparedStatement inner;

    /**
     * Java requires super(org) to run first, and the superclass keeps the statement for its
     * forwarded calls. The next line keeps the narrower reference for this class. Passing null
     * leaves this field null, so calls here then fail as with the no-argument constructor.
     */
    public OraclePreparedStatementFilter(OraclePreparedStatement org) {
        super(org);
        inner = org;
    }

    /**
     * Leaves the wrapped statement null, so setParent has to run before any other call.
     */
    public OraclePreparedStatementFilter() {
    }

    /**
     * Returns the statement this filter forwards to, with its Oracle type. A caller can use it to
     * bypass any override in a subclass. It is null until a statement has been given.
     */
    public OraclePreparedStatement getParent() {
        return inner;
    }

    /**
     * Replaces the wrapped statement here and in OracleStatementFilter. The previous one is not
     * closed here.
     */
    public void setParent(OraclePreparedStatement parent) {
        // Both assignments are needed. Skipping the superclass call would send the plain statement
        // calls to the old statement while the prepared-statement calls here go to the new one.
        super.setParent(parent);
        inner = parent;
    }

    public ResultSet executeQuery() throws SQLException {
        // The assert only runs when assertions are enabled with -ea. Without them, a null field
        // shows up as a NullPointerException on the next line instead of an AssertionError. Each
        // method below opens with the same check.
        assert inner != null;
        // The result set is the wrapped statement's own object, not an OracleResultSetFilter, so
        // calls on it pass through no filter.
        return inner.executeQuery();
    }

    /**
     * Under JDBC this returns the number of affected rows, or 0 for statements that return
     * nothing, such as DDL.
     */
    public int executeUpdate() throws SQLException {
        assert inner != null;
        return inner.executeUpdate();
    }

    /**
     * Parameter indexes start at 1 under JDBC. sqlType is a java.sql.Types constant that tells the
     * driver which type of NULL to bind.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        assert inner != null;
        inner.setNull(parameterIndex, sqlType);
    }

    /**
     * typeName names the SQL type of a user-defined, REF or array parameter, which a bare Types
     * code cannot identify on its own.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        assert inner != null;
        inner.setNull(parameterIndex, sqlType, typeName);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        assert inner != null;
        inner.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        assert inner != null;
        inner.setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        assert inner != null;
        inner.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        assert inner != null;
        inner.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        assert inner != null;
        inner.setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        assert inner != null;
        inner.setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        assert inner != null;
        inner.setDouble(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        assert inner != null;
        inner.setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        assert inner != null;
        inner.setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        assert inner != null;
        inner.setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        assert inner != null;
        inner.setDate(parameterIndex, x);
    }

    /**
     * The Calendar supplies the time zone the driver uses to build the stored value. The
     * two-argument forms use the JVM's default zone instead. The same holds for the setTime and
     * setTimestamp pairs below.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        assert inner != null;
        inner.setDate(parameterIndex, x, cal);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        assert inner != null;
        inner.setTime(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        assert inner != null;
        inner.setTime(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        assert inner != null;
        inner.setTimestamp(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        assert inner != null;
        inner.setTimestamp(parameterIndex, x, cal);
    }

    /**
     * The overload without a length lets the driver read the stream to its end. In the int and
     * long forms the length is the number of bytes it reads. Under JDBC the stream must stay open
     * until the statement executes, because the driver may read it only then.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        assert inner != null;
        inner.setAsciiStream(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        assert inner != null;
        inner.setAsciiStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        assert inner != null;
        inner.setAsciiStream(parameterIndex, x, length);
    }

    /**
     * setUnicodeStream is deprecated in JDBC. It is still forwarded like the rest, and the wrapped
     * driver decides whether it works.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        assert inner != null;
        inner.setUnicodeStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        assert inner != null;
        inner.setBinaryStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        assert inner != null;
        inner.setBinaryStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        assert inner != null;
        inner.setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Under JDBC, bound values stay in place across executions until they are replaced or cleared
     * here. Without this call, a reused statement keeps its earlier values for any parameter not
     * set again.
     */
    public void clearParameters() throws SQLException {
        assert inner != null;
        inner.clearParameters();
    }

    /**
     * Without a target type, the driver maps the Java class of x to an SQL type. In the
     * four-argument form, scaleOrLength is the number of digits after the decimal point for
     * DECIMAL and NUMERIC, or the length for stream and reader values.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        assert inner != null;
        inner.setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        assert inner != null;
        inner.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        assert inner != null;
        inner.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    /**
     * As JDBC defines, this returns true when the first result is a result set, and false when it
     * is an update count or there is no result.
     */
    public boolean execute() throws SQLException {
        assert inner != null;
        return inner.execute();
    }

    /**
     * Adds the currently bound parameter values to the batch held by the wrapped statement. The
     * filter keeps no copy of the batch.
     */
    public void addBatch() throws SQLException {
        assert inner != null;
        inner.addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        assert inner != null;
        inner.setCharacterStream(parameterIndex, reader);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        assert inner != null;
        inner.setCharacterStream(parameterIndex, reader, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        assert inner != null;
        inner.setCharacterStream(parameterIndex, reader, length);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        assert inner != null;
        inner.setRef(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        assert inner != null;
        inner.setBlob(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        assert inner != null;
        inner.setBlob(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        assert inner != null;
        inner.setBlob(parameterIndex, inputStream, length);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        assert inner != null;
        inner.setClob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        assert inner != null;
        inner.setClob(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        assert inner != null;
        inner.setClob(parameterIndex, reader, length);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        assert inner != null;
        inner.setArray(parameterIndex, x);
    }

    /**
     * This returns the wrapped statement's metadata object unchanged, as getParameterMetaData and
     * OracleGetParameterMetaData do. Under JDBC it may be null when the driver cannot describe the
     * columns before execution.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        assert inner != null;
        return inner.getMetaData();
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        assert inner != null;
        inner.setURL(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        assert inner != null;
        return inner.getParameterMetaData();
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        assert inner != null;
        inner.setRowId(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        assert inner != null;
        inner.setNString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        assert inner != null;
        inner.setNCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        assert inner != null;
        inner.setNCharacterStream(parameterIndex, value, length);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        assert inner != null;
        inner.setNClob(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        assert inner != null;
        inner.setNClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        assert inner != null;
        inner.setNClob(parameterIndex, reader, length);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        assert inner != null;
        inner.setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * From here on the parameters are named a0, a1 and so on. Each method passes them on in the
     * order received, so the argument order matches OraclePreparedStatement exactly.
     */
    public void defineParameterTypeBytes(int a0, int a1, int a2) throws SQLException {
        assert inner != null;
        inner.defineParameterTypeBytes(a0, a1, a2);
    }

    public void defineParameterTypeChars(int a0, int a1, int a2) throws SQLException {
        assert inner != null;
        inner.defineParameterTypeChars(a0, a1, a2);
    }

    public void defineParameterType(int a0, int a1, int a2) throws SQLException {
        assert inner != null;
        inner.defineParameterType(a0, a1, a2);
    }

    /**
     * This and setExecuteBatch read and set the batch value of Oracle update batching in the
     * wrapped statement. sendBatch sends what has been queued. The filter keeps no batch count of
     * its own, so these values always reflect the wrapped statement.
     */
    public int getExecuteBatch() {
        assert inner != null;
        return inner.getExecuteBatch();
    }

    public int sendBatch() throws SQLException {
        assert inner != null;
        return inner.sendBatch();
    }

    public void setARRAY(int a0, ARRAY a1) throws SQLException {
        assert inner != null;
        inner.setARRAY(a0, a1);
    }

    /**
     * setBfile and setBFILE each reach the same-named method of the wrapped statement. Neither is
     * routed through the other, so a subclass overriding one leaves calls to the other unaffected.
     */
    public void setBfile(int a0, BFILE a1) throws SQLException {
        assert inner != null;
        inner.setBfile(a0, a1);
    }

    public void setBFILE(int a0, BFILE a1) throws SQLException {
        assert inner != null;
        inner.setBFILE(a0, a1);
    }

    public void setBLOB(int a0, BLOB a1) throws SQLException {
        assert inner != null;
        inner.setBLOB(a0, a1);
    }

    public void setCHAR(int a0, CHAR a1) throws SQLException {
        assert inner != null;
        inner.setCHAR(a0, a1);
    }

    public void setCLOB(int a0, CLOB a1) throws SQLException {
        assert inner != null;
        inner.setCLOB(a0, a1);
    }

    public void setCursor(int a0, ResultSet a1) throws SQLException {
        assert inner != null;
        inner.setCursor(a0, a1);
    }

    /**
     * setCustomDatum and setORAData are likewise forwarded as separate calls, each with its own
     * argument type. Neither is translated into the other.
     */
    public void setCustomDatum(int a0, CustomDatum a1) throws SQLException {
        assert inner != null;
        inner.setCustomDatum(a0, a1);
    }

    public void setORAData(int a0, ORAData a1) throws SQLException {
        assert inner != null;
        inner.setORAData(a0, a1);
    }

    public void setDATE(int a0, DATE a1) throws SQLException {
        assert inner != null;
        inner.setDATE(a0, a1);
    }

    public void setExecuteBatch(int a0) throws SQLException {
        assert inner != null;
        inner.setExecuteBatch(a0);
    }

    /**
     * setFixedCHAR binds the string as a fixed-length CHAR value, so comparisons with blank-padded
     * CHAR columns can match. The filter forwards it unchanged.
     */
    public void setFixedCHAR(int a0, String a1) throws SQLException {
        assert inner != null;
        inner.setFixedCHAR(a0, a1);
    }

    public void setNUMBER(int a0, NUMBER a1) throws SQLException {
        assert inner != null;
        inner.setNUMBER(a0, a1);
    }

    public void setBinaryFloat(int a0, BINARY_FLOAT a1) throws SQLException {
        assert inner != null;
        inner.setBinaryFloat(a0, a1);
    }

    /**
     * Java picks between the float and BINARY_FLOAT overloads from the argument's static type at
     * compile time. Each overload here forwards to its exact counterpart, and the same holds for
     * setBinaryDouble.
     */
    public void setBinaryFloat(int a0, float a1) throws SQLException {
        assert inner != null;
        inner.setBinaryFloat(a0, a1);
    }

    public void setBinaryDouble(int a0, BINARY_DOUBLE a1) throws SQLException {
        assert inner != null;
        inner.setBinaryDouble(a0, a1);
    }

    public void setBinaryDouble(int a0, double a1) throws SQLException {
        assert inner != null;
        inner.setBinaryDouble(a0, a1);
    }

    public void setOPAQUE(int a0, OPAQUE a1) throws SQLException {
        assert inner != null;
        inner.setOPAQUE(a0, a1);
    }

    public void setOracleObject(int a0, Datum a1) throws SQLException {
        assert inner != null;
        inner.setOracleObject(a0, a1);
    }

    public void setStructDescriptor(int a0, StructDescriptor a1) throws SQLException {
        assert inner != null;
        inner.setStructDescriptor(a0, a1);
    }

    public void setRAW(int a0, RAW a1) throws SQLException {
        assert inner != null;
        inner.setRAW(a0, a1);
    }

    public void setREF(int a0, REF a1) throws SQLException {
        assert inner != null;
        inner.setREF(a0, a1);
    }

    public void setRefType(int a0, REF a1) throws SQLException {
        assert inner != null;
        inner.setRefType(a0, a1);
    }

    public void setROWID(int a0, ROWID a1) throws SQLException {
        assert inner != null;
        inner.setROWID(a0, a1);
    }

    public void setSTRUCT(int a0, STRUCT a1) throws SQLException {
        assert inner != null;
        inner.setSTRUCT(a0, a1);
    }

    public void setTIMESTAMP(int a0, TIMESTAMP a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMP(a0, a1);
    }

    public void setTIMESTAMPTZ(int a0, TIMESTAMPTZ a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMPTZ(a0, a1);
    }

    public void setTIMESTAMPLTZ(int a0, TIMESTAMPLTZ a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMPLTZ(a0, a1);
    }

    public void setINTERVALYM(int a0, INTERVALYM a1) throws SQLException {
        assert inner != null;
        inner.setINTERVALYM(a0, a1);
    }

    public void setINTERVALDS(int a0, INTERVALDS a1) throws SQLException {
        assert inner != null;
        inner.setINTERVALDS(a0, a1);
    }

    /**
     * The AtName methods bind by placeholder name, given in a0, instead of by index. The wrapped
     * statement resolves the name, and the filter checks neither the name nor whether named and
     * indexed binds are mixed.
     */
    public void setNullAtName(String a0, int a1) throws SQLException {
        assert inner != null;
        inner.setNullAtName(a0, a1);
    }

    public void setNullAtName(String a0, int a1, String a2) throws SQLException {
        assert inner != null;
        inner.setNullAtName(a0, a1, a2);
    }

    public void setBooleanAtName(String a0, boolean a1) throws SQLException {
        assert inner != null;
        inner.setBooleanAtName(a0, a1);
    }

    public void setByteAtName(String a0, byte a1) throws SQLException {
        assert inner != null;
        inner.setByteAtName(a0, a1);
    }

    public void setShortAtName(String a0, short a1) throws SQLException {
        assert inner != null;
        inner.setShortAtName(a0, a1);
    }

    public void setIntAtName(String a0, int a1) throws SQLException {
        assert inner != null;
        inner.setIntAtName(a0, a1);
    }

    public void setLongAtName(String a0, long a1) throws SQLException {
        assert inner != null;
        inner.setLongAtName(a0, a1);
    }

    public void setFloatAtName(String a0, float a1) throws SQLException {
        assert inner != null;
        inner.setFloatAtName(a0, a1);
    }

    public void setDoubleAtName(String a0, double a1) throws SQLException {
        assert inner != null;
        inner.setDoubleAtName(a0, a1);
    }

    public void setBinaryFloatAtName(String a0, float a1) throws SQLException {
        assert inner != null;
        inner.setBinaryFloatAtName(a0, a1);
    }

    public void setBinaryFloatAtName(String a0, BINARY_FLOAT a1) throws SQLException {
        assert inner != null;
        inner.setBinaryFloatAtName(a0, a1);
    }

    public void setBinaryDoubleAtName(String a0, BINARY_DOUBLE a1) throws SQLException {
        assert inner != null;
        inner.setBinaryDoubleAtName(a0, a1);
    }

    public void setBinaryDoubleAtName(String a0, double a1) throws SQLException {
        assert inner != null;
        inner.setBinaryDoubleAtName(a0, a1);
    }

    public void setBigDecimalAtName(String a0, BigDecimal a1) throws SQLException {
        assert inner != null;
        inner.setBigDecimalAtName(a0, a1);
    }

    public void setStringAtName(String a0, String a1) throws SQLException {
        assert inner != null;
        inner.setStringAtName(a0, a1);
    }

    /**
     * setStringForClob and setBytesForBlob bind a String or a byte array to a CLOB or BLOB
     * parameter. Any handling of large values happens in the wrapped statement.
     */
    public void setStringForClob(int a0, String a1) throws SQLException {
        assert inner != null;
        inner.setStringForClob(a0, a1);
    }

    public void setStringForClobAtName(String a0, String a1) throws SQLException {
        assert inner != null;
        inner.setStringForClobAtName(a0, a1);
    }

    public void setFixedCHARAtName(String a0, String a1) throws SQLException {
        assert inner != null;
        inner.setFixedCHARAtName(a0, a1);
    }

    public void setCursorAtName(String a0, ResultSet a1) throws SQLException {
        assert inner != null;
        inner.setCursorAtName(a0, a1);
    }

    public void setROWIDAtName(String a0, ROWID a1) throws SQLException {
        assert inner != null;
        inner.setROWIDAtName(a0, a1);
    }

    public void setArrayAtName(String a0, Array a1) throws SQLException {
        assert inner != null;
        inner.setArrayAtName(a0, a1);
    }

    public void setARRAYAtName(String a0, ARRAY a1) throws SQLException {
        assert inner != null;
        inner.setARRAYAtName(a0, a1);
    }

    public void setOPAQUEAtName(String a0, OPAQUE a1) throws SQLException {
        assert inner != null;
        inner.setOPAQUEAtName(a0, a1);
    }

    public void setStructDescriptorAtName(String a0, StructDescriptor a1) throws SQLException {
        assert inner != null;
        inner.setStructDescriptorAtName(a0, a1);
    }

    public void setSTRUCTAtName(String a0, STRUCT a1) throws SQLException {
        assert inner != null;
        inner.setSTRUCTAtName(a0, a1);
    }

    public void setRAWAtName(String a0, RAW a1) throws SQLException {
        assert inner != null;
        inner.setRAWAtName(a0, a1);
    }

    public void setCHARAtName(String a0, CHAR a1) throws SQLException {
        assert inner != null;
        inner.setCHARAtName(a0, a1);
    }

    public void setDATEAtName(String a0, DATE a1) throws SQLException {
        assert inner != null;
        inner.setDATEAtName(a0, a1);
    }

    public void setNUMBERAtName(String a0, NUMBER a1) throws SQLException {
        assert inner != null;
        inner.setNUMBERAtName(a0, a1);
    }

    public void setBLOBAtName(String a0, BLOB a1) throws SQLException {
        assert inner != null;
        inner.setBLOBAtName(a0, a1);
    }

    public void setBlobAtName(String a0, InputStream a1) throws SQLException {
        assert inner != null;
        inner.setBlobAtName(a0, a1);
    }

    public void setBlobAtName(String a0, Blob a1) throws SQLException {
        assert inner != null;
        inner.setBlobAtName(a0, a1);
    }

    public void setBlobAtName(String a0, InputStream a1, long a2) throws SQLException {
        assert inner != null;
        inner.setBlobAtName(a0, a1, a2);
    }

    public void setCLOBAtName(String a0, CLOB a1) throws SQLException {
        assert inner != null;
        inner.setCLOBAtName(a0, a1);
    }

    public void setClobAtName(String a0, Reader a1) throws SQLException {
        assert inner != null;
        inner.setClobAtName(a0, a1);
    }

    public void setClobAtName(String a0, Clob a1) throws SQLException {
        assert inner != null;
        inner.setClobAtName(a0, a1);
    }

    public void setClobAtName(String a0, Reader a1, long a2) throws SQLException {
        assert inner != null;
        inner.setClobAtName(a0, a1, a2);
    }

    public void setBFILEAtName(String a0, BFILE a1) throws SQLException {
        assert inner != null;
        inner.setBFILEAtName(a0, a1);
    }

    public void setBfileAtName(String a0, BFILE a1) throws SQLException {
        assert inner != null;
        inner.setBfileAtName(a0, a1);
    }

    public void setBytesAtName(String a0, byte[] a1) throws SQLException {
        assert inner != null;
        inner.setBytesAtName(a0, a1);
    }

    public void setBytesForBlob(int a0, byte[] a1) throws SQLException {
        assert inner != null;
        inner.setBytesForBlob(a0, a1);
    }

    public void setBytesForBlobAtName(String a0, byte[] a1) throws SQLException {
        assert inner != null;
        inner.setBytesForBlobAtName(a0, a1);
    }

    public void setDateAtName(String a0, Date a1) throws SQLException {
        assert inner != null;
        inner.setDateAtName(a0, a1);
    }

    public void setDateAtName(String a0, Date a1, Calendar a2) throws SQLException {
        assert inner != null;
        inner.setDateAtName(a0, a1, a2);
    }

    public void setTimeAtName(String a0, Time a1) throws SQLException {
        assert inner != null;
        inner.setTimeAtName(a0, a1);
    }

    public void setTimeAtName(String a0, Time a1, Calendar a2) throws SQLException {
        assert inner != null;
        inner.setTimeAtName(a0, a1, a2);
    }

    public void setTimestampAtName(String a0, Timestamp a1) throws SQLException {
        assert inner != null;
        inner.setTimestampAtName(a0, a1);
    }

    public void setTimestampAtName(String a0, Timestamp a1, Calendar a2) throws SQLException {
        assert inner != null;
        inner.setTimestampAtName(a0, a1, a2);
    }

    public void setINTERVALYMAtName(String a0, INTERVALYM a1) throws SQLException {
        assert inner != null;
        inner.setINTERVALYMAtName(a0, a1);
    }

    public void setINTERVALDSAtName(String a0, INTERVALDS a1) throws SQLException {
        assert inner != null;
        inner.setINTERVALDSAtName(a0, a1);
    }

    public void setTIMESTAMPAtName(String a0, TIMESTAMP a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMPAtName(a0, a1);
    }

    public void setTIMESTAMPTZAtName(String a0, TIMESTAMPTZ a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMPTZAtName(a0, a1);
    }

    public void setTIMESTAMPLTZAtName(String a0, TIMESTAMPLTZ a1) throws SQLException {
        assert inner != null;
        inner.setTIMESTAMPLTZAtName(a0, a1);
    }

    public void setAsciiStreamAtName(String a0, InputStream a1) throws SQLException {
        assert inner != null;
        inner.setAsciiStreamAtName(a0, a1);
    }

    public void setAsciiStreamAtName(String a0, InputStream a1, long a2) throws SQLException {
        assert inner != null;
        inner.setAsciiStreamAtName(a0, a1, a2);
    }

    public void setAsciiStreamAtName(String a0, InputStream a1, int a2) throws SQLException {
        assert inner != null;
        inner.setAsciiStreamAtName(a0, a1, a2);
    }

    public void setBinaryStreamAtName(String a0, InputStream a1) throws SQLException {
        assert inner != null;
        inner.setBinaryStreamAtName(a0, a1);
    }

    public void setBinaryStreamAtName(String a0, InputStream a1, long a2) throws SQLException {
        assert inner != null;
        inner.setBinaryStreamAtName(a0, a1, a2);
    }

    public void setBinaryStreamAtName(String a0, InputStream a1, int a2) throws SQLException {
        assert inner != null;
        inner.setBinaryStreamAtName(a0, a1, a2);
    }

    public void setCharacterStreamAtName(String a0, Reader a1) throws SQLException {
        assert inner != null;
        inner.setCharacterStreamAtName(a0, a1);
    }

    public void setCharacterStreamAtName(String a0, Reader a1, long a2) throws SQLException {
        assert inner != null;
        inner.setCharacterStreamAtName(a0, a1, a2);
    }

    public void setUnicodeStreamAtName(String a0, InputStream a1, int a2) throws SQLException {
        assert inner != null;
        inner.setUnicodeStreamAtName(a0, a1, a2);
    }

    public void setCustomDatumAtName(String a0, CustomDatum a1) throws SQLException {
        assert inner != null;
        inner.setCustomDatumAtName(a0, a1);
    }

    public void setORADataAtName(String a0, ORAData a1) throws SQLException {
        assert inner != null;
        inner.setORADataAtName(a0, a1);
    }

    public void setObjectAtName(String a0, Object a1) throws SQLException {
        assert inner != null;
        inner.setObjectAtName(a0, a1);
    }

    public void setObjectAtName(String a0, Object a1, int a2) throws SQLException {
        assert inner != null;
        inner.setObjectAtName(a0, a1, a2);
    }

    public void setObjectAtName(String a0, Object a1, int a2, int a3) throws SQLException {
        assert inner != null;
        inner.setObjectAtName(a0, a1, a2, a3);
    }

    public void setRefTypeAtName(String a0, REF a1) throws SQLException {
        assert inner != null;
        inner.setRefTypeAtName(a0, a1);
    }

    public void setRefAtName(String a0, Ref a1) throws SQLException {
        assert inner != null;
        inner.setRefAtName(a0, a1);
    }

    public void setREFAtName(String a0, REF a1) throws SQLException {
        assert inner != null;
        inner.setREFAtName(a0, a1);
    }

    public void setOracleObjectAtName(String a0, Datum a1) throws SQLException {
        assert inner != null;
        inner.setOracleObjectAtName(a0, a1);
    }

    public void setURLAtName(String a0, URL a1) throws SQLException {
        assert inner != null;
        inner.setURLAtName(a0, a1);
    }

    /**
     * This method, setFormOfUse and setDisableStmtCaching declare no SQLException, as in the
     * interface. A failure in the wrapped statement can therefore reach the caller only as an
     * unchecked exception.
     */
    public void setCheckBindTypes(boolean a0) {
        assert inner != null;
        inner.setCheckBindTypes(a0);
    }

    public void setPlsqlIndexTable(int a0, Object a1, int a2, int a3, int a4, int a5) throws SQLException {
        assert inner != null;
        inner.setPlsqlIndexTable(a0, a1, a2, a3, a4, a5);
    }

    public void setFormOfUse(int a0, short a1) {
        assert inner != null;
        inner.setFormOfUse(a0, a1);
    }

    public void setDisableStmtCaching(boolean a0) {
        assert inner != null;
        inner.setDisableStmtCaching(a0);
    }

    public OracleParameterMetaData OracleGetParameterMetaData() throws SQLException {
        assert inner != null;
        return inner.OracleGetParameterMetaData();
    }

    /**
     * registerReturnParameter declares an output of a DML statement with a RETURNING clause. After
     * execution, getReturnResultSet returns those values as the wrapped statement's own result
     * set, not wrapped here.
     */
    public void registerReturnParameter(int a0, int a1) throws SQLException {
        assert inner != null;
        inner.registerReturnParameter(a0, a1);
    }

    public void registerReturnParameter(int a0, int a1, String a2) throws SQLException {
        assert inner != null;
        inner.registerReturnParameter(a0, a1, a2);
    }

    public void registerReturnParameter(int a0, int a1, int a2) throws SQLException {
        assert inner != null;
        inner.registerReturnParameter(a0, a1, a2);
    }

    public ResultSet getReturnResultSet() throws SQLException {
        assert inner != null;
        return inner.getReturnResultSet();
    }

    /**
     * The N forms bind values in the national character set, matching setNString,
     * setNCharacterStream and setNClob by index above.
     */
    public void setNCharacterStreamAtName(String a0, Reader a1) throws SQLException {
        assert inner != null;
        inner.setNCharacterStreamAtName(a0, a1);
    }

    public void setNCharacterStreamAtName(String a0, Reader a1, long a2) throws SQLException {
        assert inner != null;
        inner.setNCharacterStreamAtName(a0, a1, a2);
    }

    public void setNClobAtName(String a0, Reader a1) throws SQLException {
        assert inner != null;
        inner.setNClobAtName(a0, a1);
    }

    public void setNClobAtName(String a0, NClob a1) throws SQLException {
        assert inner != null;
        inner.setNClobAtName(a0, a1);
    }

    public void setNClobAtName(String a0, Reader a1, long a2) throws SQLException {
        assert inner != null;
        inner.setNClobAtName(a0, a1, a2);
    }

    public void setNStringAtName(String a0, String a1) throws SQLException {
        assert inner != null;
        inner.setNStringAtName(a0, a1);
    }

    /**
     * setRowIdAtName takes the JDBC RowId interface, while setROWIDAtName takes oracle.sql.ROWID.
     * Each is forwarded to its own method, so overriding one does not cover the other.
     */
    public void setRowIdAtName(String a0, RowId a1) throws SQLException {
        assert inner != null;
        inner.setRowIdAtName(a0, a1);
    }

    public void setSQLXMLAtName(String a0, SQLXML a1) throws SQLException {
        assert inner != null;
        inner.setSQLXMLAtName(a0, a1);
    }
}
