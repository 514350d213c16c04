/*
 * Forwards the whole OracleResultSet interface, both the standard JDBC methods and the Oracle
 * extensions, to one wrapped result set held in the field inner. Every call takes the same path:
 * an assert that inner is set, then the same-named method on inner with the arguments unchanged,
 * and its result or exception passes straight back. The only instance state is that one reference,
 * set by the constructor or by setParent, and it must be set before any other call. A subclass
 * that overrides one method changes only that call. Two static helpers load a class by name and
 * rethrow any failure unchecked.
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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Wraps an OracleResultSet and delegates every call to it.
 */

public class OracleResultSetFilter implements OracleResultSet {


	/** the inner wrapped Oracle Result Set ("parent") */
	OracleResultSet inner;
	
	/**
	 * Static, so one value is shared by every instance of this class and of any subclass rather
	 * than held per wrapper.
	 */
	static Class	ownerClass;

	/**
	 * The wrapper adds no behaviour of its own: each method forwards to the same-named method of
	 * the wrapped set and returns its result unchanged.
	 */
	public OracleResultSetFilter(OracleResultSet org) {
		// The reference is stored, not copied, so this wrapper and the caller work on the same
		// object: moving the cursor or closing through either is seen through the other. A null
		// argument is accepted here and fails only at the first forwarded call.
		inner = org;
	}

	/**
	 * Leaves inner null, so setParent must run before any other method. Until then each forwarded
	 * call fails: with an AssertionError when the JVM runs with assertions enabled (java -ea), or
	 * with a NullPointerException at the delegation otherwise.
	 */
	public OracleResultSetFilter() {
	}


	/** access to the wrapped result set */
    public OracleResultSet getParent()
    	{ return inner;}

    /**
     * Swaps the delegate, and later calls go to the new set at once. The previous set is neither
     * closed nor touched, so whoever owns it must still close it. Passing null puts the wrapper
     * back in the state the no-argument constructor leaves.
     */
    public void setParent(OracleResultSet parent)
    	{ inner= parent;}
    

    
	/**
	 * Overloads that take a String take a column label, which the inner set resolves itself as
	 * findColumn does. Overloads that take an int take a 1-based JDBC column index, so the first
	 * column is 1, not 0.
	 */
	public void updateArray(String strArg, Array sqlArrayArg) throws SQLException {
		// The assert runs only when assertions are enabled. With them off this line does nothing,
		// and a missing delegate shows up as a NullPointerException on the next line instead.
		// Every forwarding method below opens with the same pair of lines.
		assert(inner != null);
		inner.updateArray(strArg, sqlArrayArg);
	}

	/**
	 * Like every updateXxx call here, this changes only the current row held by the inner set.
	 * Nothing reaches the database until updateRow or insertRow is forwarded to that same inner
	 * set, and the result set must be updatable for either to succeed.
	 */
	public void updateArray(int i, Array sqlArrayArg) throws SQLException {
		assert(inner != null);
		inner.updateArray(i, sqlArrayArg);
	}

	public void updateBlob(String strArg, Blob sqlBlobArg) throws SQLException {
		assert(inner != null);
		inner.updateBlob(strArg, sqlBlobArg);
	}

	public void updateBlob(int i, Blob sqlBlobArg) throws SQLException {
		assert(inner != null);
		inner.updateBlob(i, sqlBlobArg);
	}

	public void updateClob(String strArg, Clob sqlClobArg) throws SQLException {
		assert(inner != null);
		inner.updateClob(strArg, sqlClobArg);
	}

	public void updateClob(int i, Clob sqlClobArg) throws SQLException {
		assert(inner != null);
		inner.updateClob(i, sqlClobArg);
	}

	public void updateRef(String strArg, Ref sqlRefArg) throws SQLException {
		assert(inner != null);
		inner.updateRef(strArg, sqlRefArg);
	}

	public void updateRef(int i, Ref sqlRefArg) throws SQLException {
		assert(inner != null);
		inner.updateRef(i, sqlRefArg);
	}

	/**
	 * The Oracle-specific getters return the driver's oracle.sql value types straight from the
	 * inner set, with no conversion to the standard java.sql types. For example, getSTRUCT(1)
	 * reads the first column of the current row.
	 */
	public STRUCT getSTRUCT(int i) throws SQLException {
		assert(inner != null);
		return inner.getSTRUCT(i);
	}

	public STRUCT getSTRUCT(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getSTRUCT(strArg);
	}

	public ARRAY getARRAY(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getARRAY(strArg);
	}

	public ARRAY getARRAY(int i) throws SQLException {
		assert(inner != null);
		return inner.getARRAY(i);
	}

	/**
	 * getBfile and getBFILE are separate interface methods, and each forwards to its own namesake
	 * on the inner set. Any difference the inner set makes between the two is therefore kept.
	 */
	public BFILE getBfile(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBfile(strArg);
	}

	public BFILE getBfile(int i) throws SQLException {
		assert(inner != null);
		return inner.getBfile(i);
	}

	public BFILE getBFILE(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBFILE(strArg);
	}

	public BFILE getBFILE(int i) throws SQLException {
		assert(inner != null);
		return inner.getBFILE(i);
	}

	public BLOB getBLOB(int i) throws SQLException {
		assert(inner != null);
		return inner.getBLOB(i);
	}

	public BLOB getBLOB(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBLOB(strArg);
	}

	public CHAR getCHAR(int i) throws SQLException {
		assert(inner != null);
		return inner.getCHAR(i);
	}

	public CHAR getCHAR(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getCHAR(strArg);
	}

	public CLOB getCLOB(int i) throws SQLException {
		assert(inner != null);
		return inner.getCLOB(i);
	}

	public CLOB getCLOB(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getCLOB(strArg);
	}

	public OPAQUE getOPAQUE(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getOPAQUE(strArg);
	}

	public OPAQUE getOPAQUE(int i) throws SQLException {
		assert(inner != null);
		return inner.getOPAQUE(i);
	}

	public INTERVALYM getINTERVALYM(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getINTERVALYM(strArg);
	}

	public INTERVALYM getINTERVALYM(int i) throws SQLException {
		assert(inner != null);
		return inner.getINTERVALYM(i);
	}

	public TIMESTAMP getTIMESTAMP(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMP(strArg);
	}

	public TIMESTAMP getTIMESTAMP(int i) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMP(i);
	}

	public TIMESTAMPTZ getTIMESTAMPTZ(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMPTZ(strArg);
	}

	public TIMESTAMPTZ getTIMESTAMPTZ(int i) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMPTZ(i);
	}

	public TIMESTAMPLTZ getTIMESTAMPLTZ(int i) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMPLTZ(i);
	}

	public TIMESTAMPLTZ getTIMESTAMPLTZ(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getTIMESTAMPLTZ(strArg);
	}

	/**
	 * The ResultSet returned for a cursor column comes directly from the inner set and is not
	 * wrapped in another OracleResultSetFilter. Calls on it therefore bypass any override made in
	 * a subclass of this class.
	 */
	public ResultSet getCursor(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getCursor(strArg);
	}

	public ResultSet getCursor(int i) throws SQLException {
		assert(inner != null);
		return inner.getCursor(i);
	}

	/**
	 * The factory is passed through untouched, and the inner set decides how it builds the
	 * returned value. The getORAData pair below follows the same pattern with an ORADataFactory.
	 */
	public CustomDatum getCustomDatum(String strArg, CustomDatumFactory customDatumFactoryArg) throws SQLException {
		assert(inner != null);
		return inner.getCustomDatum(strArg, customDatumFactoryArg);
	}

	public CustomDatum getCustomDatum(int i, CustomDatumFactory customDatumFactoryArg) throws SQLException {
		assert(inner != null);
		return inner.getCustomDatum(i, customDatumFactoryArg);
	}

	public ORAData getORAData(String strArg, ORADataFactory oraDataFactoryArg) throws SQLException {
		assert(inner != null);
		return inner.getORAData(strArg, oraDataFactoryArg);
	}

	public ORAData getORAData(int i, ORADataFactory oraDataFactoryArg) throws SQLException {
		assert(inner != null);
		return inner.getORAData(i, oraDataFactoryArg);
	}

	public DATE getDATE(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getDATE(strArg);
	}

	public DATE getDATE(int i) throws SQLException {
		assert(inner != null);
		return inner.getDATE(i);
	}

	public NUMBER getNUMBER(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getNUMBER(strArg);
	}

	public NUMBER getNUMBER(int i) throws SQLException {
		assert(inner != null);
		return inner.getNUMBER(i);
	}

	/**
	 * Returns the column as whichever Datum subclass the inner set chooses. To work with a
	 * specific type, cast the result or use a typed getter such as getNUMBER or getDATE.
	 */
	public Datum getOracleObject(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getOracleObject(strArg);
	}

	public Datum getOracleObject(int i) throws SQLException {
		assert(inner != null);
		return inner.getOracleObject(i);
	}

	public RAW getRAW(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getRAW(strArg);
	}

	public RAW getRAW(int i) throws SQLException {
		assert(inner != null);
		return inner.getRAW(i);
	}

	public REF getREF(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getREF(strArg);
	}

	public REF getREF(int i) throws SQLException {
		assert(inner != null);
		return inner.getREF(i);
	}

	public ROWID getROWID(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getROWID(strArg);
	}

	public ROWID getROWID(int i) throws SQLException {
		assert(inner != null);
		return inner.getROWID(i);
	}

	/**
	 * The upper-case update methods take oracle.sql types, while updateArray and the other
	 * mixed-case methods take java.sql interfaces. Each forwards to its own distinct method of the
	 * same name on the inner set.
	 */
	public void updateARRAY(int i, ARRAY aRRAYArg) throws SQLException {
		assert(inner != null);
		inner.updateARRAY(i, aRRAYArg);
	}

	public void updateARRAY(String strArg, ARRAY aRRAYArg) throws SQLException {
		assert(inner != null);
		inner.updateARRAY(strArg, aRRAYArg);
	}

	public void updateBfile(String strArg, BFILE bFILEArg) throws SQLException {
		assert(inner != null);
		inner.updateBfile(strArg, bFILEArg);
	}

	public void updateBfile(int i, BFILE bFILEArg) throws SQLException {
		assert(inner != null);
		inner.updateBfile(i, bFILEArg);
	}

	public void updateBFILE(String strArg, BFILE bFILEArg) throws SQLException {
		assert(inner != null);
		inner.updateBFILE(strArg, bFILEArg);
	}

	public void updateBFILE(int i, BFILE bFILEArg) throws SQLException {
		assert(inner != null);
		inner.updateBFILE(i, bFILEArg);
	}

	public void updateBLOB(String strArg, BLOB bLOBArg) throws SQLException {
		assert(inner != null);
		inner.updateBLOB(strArg, bLOBArg);
	}

	public void updateBLOB(int i, BLOB bLOBArg) throws SQLException {
		assert(inner != null);
		inner.updateBLOB(i, bLOBArg);
	}

	public void updateCHAR(int i, CHAR cHARArg) throws SQLException {
		assert(inner != null);
		inner.updateCHAR(i, cHARArg);
	}

	public void updateCHAR(String strArg, CHAR cHARArg) throws SQLException {
		assert(inner != null);
		inner.updateCHAR(strArg, cHARArg);
	}

	public void updateCLOB(int i, CLOB cLOBArg) throws SQLException {
		assert(inner != null);
		inner.updateCLOB(i, cLOBArg);
	}

	public void updateCLOB(String strArg, CLOB cLOBArg) throws SQLException {
		assert(inner != null);
		inner.updateCLOB(strArg, cLOBArg);
	}

	public void updateCustomDatum(int i, CustomDatum customDatumArg) throws SQLException {
		assert(inner != null);
		inner.updateCustomDatum(i, customDatumArg);
	}

	public void updateCustomDatum(String strArg, CustomDatum customDatumArg) throws SQLException {
		assert(inner != null);
		inner.updateCustomDatum(strArg, customDatumArg);
	}

	public void updateORAData(String strArg, ORAData oRADataArg) throws SQLException {
		assert(inner != null);
		inner.updateORAData(strArg, oRADataArg);
	}

	public void updateORAData(int i, ORAData oRADataArg) throws SQLException {
		assert(inner != null);
		inner.updateORAData(i, oRADataArg);
	}

	public void updateDATE(String strArg, DATE dATEArg) throws SQLException {
		assert(inner != null);
		inner.updateDATE(strArg, dATEArg);
	}

	public void updateDATE(int i, DATE dATEArg) throws SQLException {
		assert(inner != null);
		inner.updateDATE(i, dATEArg);
	}

	public void updateNUMBER(int i, NUMBER nUMBERArg) throws SQLException {
		assert(inner != null);
		inner.updateNUMBER(i, nUMBERArg);
	}

	public void updateNUMBER(String strArg, NUMBER nUMBERArg) throws SQLException {
		assert(inner != null);
		inner.updateNUMBER(strArg, nUMBERArg);
	}

	public void updateOracleObject(String strArg, Datum oracleObjectArg) throws SQLException {
		assert(inner != null);
		inner.updateOracleObject(strArg, oracleObjectArg);
	}

	public void updateOracleObject(int i, Datum oracleObjectArg) throws SQLException {
		assert(inner != null);
		inner.updateOracleObject(i, oracleObjectArg);
	}

	public void updateRAW(int i, RAW rAWArg) throws SQLException {
		assert(inner != null);
		inner.updateRAW(i, rAWArg);
	}

	public void updateRAW(String strArg, RAW rAWArg) throws SQLException {
		assert(inner != null);
		inner.updateRAW(strArg, rAWArg);
	}

	public void updateREF(int i, REF rEFArg) throws SQLException {
		assert(inner != null);
		inner.updateREF(i, rEFArg);
	}

	public void updateREF(String strArg, REF rEFArg) throws SQLException {
		assert(inner != null);
		inner.updateREF(strArg, rEFArg);
	}

	public void updateROWID(int i, ROWID rOWIDArg) throws SQLException {
		assert(inner != null);
		inner.updateROWID(i, rOWIDArg);
	}

	public void updateROWID(String strArg, ROWID rOWIDArg) throws SQLException {
		assert(inner != null);
		inner.updateROWID(strArg, rOWIDArg);
	}

	public void updateSTRUCT(int i, STRUCT sTRUCTArg) throws SQLException {
		assert(inner != null);
		inner.updateSTRUCT(i, sTRUCTArg);
	}

	public void updateSTRUCT(String strArg, STRUCT sTRUCTArg) throws SQLException {
		assert(inner != null);
		inner.updateSTRUCT(strArg, sTRUCTArg);
	}

	/**
	 * The class of the returned object is whatever the inner set maps the column's SQL type to;
	 * the wrapper adds no conversion of its own.
	 */
	public Object getObject(int i) throws SQLException {
		assert(inner != null);
		return inner.getObject(i);
	}

	public Object getObject(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getObject(strArg);
	}

	/**
	 * The type map is handed over unchanged. It is a raw Map because the signature has no type
	 * parameters, and the inner set applies it when it materialises user-defined SQL types.
	 */
	public Object getObject(int i, Map mapArg) throws SQLException {
		assert(inner != null);
		return inner.getObject(i, mapArg);
	}

	public Object getObject(String strArg, Map mapArg) throws SQLException {
		assert(inner != null);
		return inner.getObject(strArg, mapArg);
	}

	/**
	 * Primitive getters cannot return null, so by the JDBC contract a SQL NULL comes back as
	 * false, 0 or 0.0. Call wasNull straight afterwards to tell a stored zero from a NULL.
	 */
	public boolean getBoolean(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBoolean(strArg);
	}

	public boolean getBoolean(int i) throws SQLException {
		assert(inner != null);
		return inner.getBoolean(i);
	}

	public byte getByte(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getByte(strArg);
	}

	public byte getByte(int i) throws SQLException {
		assert(inner != null);
		return inner.getByte(i);
	}

	public short getShort(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getShort(strArg);
	}

	public short getShort(int i) throws SQLException {
		assert(inner != null);
		return inner.getShort(i);
	}

	/**
	 * Any narrowing of a wider numeric column into an int, and any out-of-range error that
	 * results, happens inside the inner set. This method neither checks nor converts the value.
	 */
	public int getInt(int i) throws SQLException {
		assert(inner != null);
		return inner.getInt(i);
	}

	public int getInt(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getInt(strArg);
	}

	public long getLong(int i) throws SQLException {
		assert(inner != null);
		return inner.getLong(i);
	}

	public long getLong(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getLong(strArg);
	}

	public float getFloat(int i) throws SQLException {
		assert(inner != null);
		return inner.getFloat(i);
	}

	public float getFloat(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getFloat(strArg);
	}

	public double getDouble(int i) throws SQLException {
		assert(inner != null);
		return inner.getDouble(i);
	}

	public double getDouble(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getDouble(strArg);
	}

	/**
	 * The byte array comes from the inner set as is; a SQL NULL column yields null, by the JDBC
	 * contract for object-returning getters.
	 */
	public byte[] getBytes(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBytes(strArg);
	}

	public byte[] getBytes(int i) throws SQLException {
		assert(inner != null);
		return inner.getBytes(i);
	}

	public Array getArray(int i) throws SQLException {
		assert(inner != null);
		return inner.getArray(i);
	}

	public Array getArray(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getArray(strArg);
	}

	public URL getURL(int i) throws SQLException {
		assert(inner != null);
		return inner.getURL(i);
	}

	public URL getURL(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getURL(strArg);
	}

	/**
	 * Advances the shared cursor of the inner set, so calling next on the inner set directly also
	 * moves the position seen here. Returns false once the cursor passes the last row; on an empty
	 * result the very first call already returns false.
	 */
	public boolean next() throws SQLException {
		assert(inner != null);
		return inner.next();
	}

	/**
	 * Returns one of the ResultSet TYPE_ constants for the inner set. previous, first, last,
	 * absolute and relative work only when this is not TYPE_FORWARD_ONLY; otherwise the inner set
	 * throws the SQLException itself.
	 */
	public int getType() throws SQLException {
		assert(inner != null);
		return inner.getType();
	}

	public boolean previous() throws SQLException {
		assert(inner != null);
		return inner.previous();
	}

	/**
	 * Closes the inner set; the wrapper has nothing else to release. The field inner stays
	 * assigned after the close, so isClosed still passes its assert and reports the inner set's
	 * closed state.
	 */
	public void close() throws SQLException {
		assert(inner != null);
		inner.close();
	}

	public Ref getRef(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getRef(strArg);
	}

	public Ref getRef(int i) throws SQLException {
		assert(inner != null);
		return inner.getRef(i);
	}

	public Date getDate(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getDate(strArg);
	}

	/**
	 * The Calendar supplies the time zone the inner set uses when the stored value carries none.
	 * The overloads without a Calendar use the JVM's default zone for the same conversion.
	 */
	public Date getDate(String strArg, Calendar calendarArg) throws SQLException {
		assert(inner != null);
		return inner.getDate(strArg, calendarArg);
	}

	public Date getDate(int i, Calendar calendarArg) throws SQLException {
		assert(inner != null);
		return inner.getDate(i, calendarArg);
	}

	public Date getDate(int i) throws SQLException {
		assert(inner != null);
		return inner.getDate(i);
	}

	public Time getTime(String strArg, Calendar calendarArg) throws SQLException {
		assert(inner != null);
		return inner.getTime(strArg, calendarArg);
	}

	public Time getTime(int i) throws SQLException {
		assert(inner != null);
		return inner.getTime(i);
	}

	public Time getTime(int i, Calendar calendarArg) throws SQLException {
		assert(inner != null);
		return inner.getTime(i, calendarArg);
	}

	public Time getTime(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getTime(strArg);
	}

	public boolean last() throws SQLException {
		assert(inner != null);
		return inner.last();
	}

	/**
	 * The metadata describes the inner set's columns. Its 1-based column numbers match the int
	 * overloads here, so getColumnCount() of 3 means valid indexes 1 through 3.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		assert(inner != null);
		return inner.getMetaData();
	}

	/**
	 * Warnings form a chain held by the inner set, so clearing it through the wrapper also clears
	 * it for code that holds the inner set directly.
	 */
	public void clearWarnings() throws SQLException {
		assert(inner != null);
		inner.clearWarnings();
	}

	public int getFetchDirection() throws SQLException {
		assert(inner != null);
		return inner.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		assert(inner != null);
		return inner.getFetchSize();
	}

	public SQLWarning getWarnings() throws SQLException {
		assert(inner != null);
		return inner.getWarnings();
	}

	public void setFetchDirection(int direction) throws SQLException {
		assert(inner != null);
		inner.setFetchDirection(direction);
	}

	/**
	 * The fetch size is only a hint, passed to the inner set. For example, setFetchSize(100) asks
	 * for rows in batches of 100 but does not limit how many rows next can reach.
	 */
	public void setFetchSize(int rows) throws SQLException {
		assert(inner != null);
		inner.setFetchSize(rows);
	}

	public boolean first() throws SQLException {
		assert(inner != null);
		return inner.first();
	}

	/**
	 * By JDBC rules a column stream should be read fully before any other column of the row is
	 * fetched, because the next getter call may close it. Every getter here goes to the same inner
	 * set, so that rule applies through the wrapper as well.
	 */
	public InputStream getBinaryStream(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getBinaryStream(strArg);
	}

	public InputStream getBinaryStream(int i) throws SQLException {
		assert(inner != null);
		return inner.getBinaryStream(i);
	}

	public String getString(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getString(strArg);
	}

	public String getString(int i) throws SQLException {
		assert(inner != null);
		return inner.getString(i);
	}

	public Reader getCharacterStream(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getCharacterStream(strArg);
	}

	public Reader getCharacterStream(int i) throws SQLException {
		assert(inner != null);
		return inner.getCharacterStream(i);
	}

	public InputStream getAsciiStream(String strArg) throws SQLException {
		assert(inner != null);
		return inner.getAsciiStream(strArg);
	}

	public InputStream getAsciiStream(int i) throws SQLException {
		assert(inner != null);
		return inner.getAsciiStream(i);
	}
	
	
	/**
	 * The row number is passed through unchanged. A positive value counts from the start and a
	 * negative one from the end, so on a 10-row result absolute(3) lands on row 3 and absolute(-1)
	 * on row 10. absolute(0) places the cursor before the first row.
	 */
	public boolean absolute(int row) throws SQLException {
		assert (inner != null);
		return inner.absolute(row);
	}

	public void afterLast() throws SQLException {
		assert (inner != null);
		inner.afterLast();
	}

	public void beforeFirst() throws SQLException {
		assert (inner != null);
		inner.beforeFirst();
	}

	/**
	 * Discards the pending column changes for the current row. It has effect only if it is called
	 * before updateRow, which would already have written them.
	 */
	public void cancelRowUpdates() throws SQLException {
		assert (inner != null);
		inner.cancelRowUpdates();
	}

	/**
	 * Deletes the current row from the inner set and from the database. The cursor must be on a
	 * real row, not on the insert row.
	 */
	public void deleteRow() throws SQLException {
		assert (inner != null);
		inner.deleteRow();
	}

	/**
	 * Maps a label to the 1-based index used by the int overloads. For a query that selects ID and
	 * NAME, findColumn("NAME") gives 2, and getString(2) then returns the same value as
	 * getString("NAME").
	 */
	public int findColumn(String columnName) throws SQLException {
		assert (inner != null);
		return inner.findColumn(columnName);
	}

	/**
	 * The String parameter makes this the label-based overload, whatever its name. The scale is
	 * handed on unchanged for the inner set to apply to the number of digits after the decimal
	 * point.
	 */
	public BigDecimal getBigDecimal(String columnIndex, int scale) throws SQLException {
		assert (inner != null);
		return inner.getBigDecimal(columnIndex, scale);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		assert (inner != null);
		return inner.getBigDecimal(columnName);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		assert (inner != null);
		return inner.getBigDecimal(columnIndex, scale);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getBigDecimal(columnIndex);
	}

	public Blob getBlob(int i) throws SQLException {
		assert (inner != null);
		return inner.getBlob(i);
	}

	public Blob getBlob(String colName) throws SQLException {
		assert (inner != null);
		return inner.getBlob(colName);
	}

	public Clob getClob(int i) throws SQLException {
		assert (inner != null);
		return inner.getClob(i);
	}

	public Clob getClob(String colName) throws SQLException {
		assert (inner != null);
		return inner.getClob(colName);
	}

	public int getConcurrency() throws SQLException {
		assert (inner != null);
		return inner.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		assert (inner != null);
		return inner.getCursorName();
	}

	/**
	 * Returns the inner set's current row number: 1 for the first row, and 0 when there is no
	 * current row, for example before the first row or after the last.
	 */
	public int getRow() throws SQLException {
		assert (inner != null);
		return inner.getRow();
	}

	/**
	 * The statement comes from the inner set, and nothing here ties it back to this wrapper. Code
	 * that must keep going through the wrapper should hold on to the wrapper reference itself.
	 */
	public Statement getStatement() throws SQLException {
		assert (inner != null);
		return inner.getStatement();
	}

	public Timestamp getTimestamp(String columnIndex, Calendar cal) throws SQLException {
		assert (inner != null);
		return inner.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getTimestamp(columnIndex);
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		assert (inner != null);
		return inner.getTimestamp(columnName);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		assert (inner != null);
		return inner.getTimestamp(columnIndex, cal);
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getUnicodeStream(columnIndex);
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		assert (inner != null);
		return inner.getUnicodeStream(columnName);
	}

	/**
	 * Calls through the wrapper must come in this order: moveToInsertRow, then updateXxx for each
	 * column, then insertRow, then moveToCurrentRow to return to the earlier position. Each step
	 * reaches the same inner set, so the sequence works exactly as it would on that set directly.
	 */
	public void insertRow() throws SQLException {
		assert (inner != null);
		inner.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		assert (inner != null);
		return inner.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		assert (inner != null);
		return inner.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		assert (inner != null);
		return inner.isFirst();
	}

	public boolean isLast() throws SQLException {
		assert (inner != null);
		return inner.isLast();
	}

	public void moveToCurrentRow() throws SQLException {
		assert (inner != null);
		inner.moveToCurrentRow();
	}

	public void moveToInsertRow() throws SQLException {
		assert (inner != null);
		inner.moveToInsertRow();
	}

	/**
	 * Re-reads the current row from the database. Any updateXxx changes made since the last
	 * updateRow are lost, and it cannot be called while the cursor is on the insert row.
	 */
	public void refreshRow() throws SQLException {
		assert (inner != null);
		inner.refreshRow();
	}

	/**
	 * Moves relative to the current row: from row 5, relative(-2) goes to row 3 and relative(2)
	 * goes to row 7. Returns false when the move ends before the first row or after the last.
	 */
	public boolean relative(int rows) throws SQLException {
		assert (inner != null);
		return inner.relative(rows);
	}

	public boolean rowDeleted() throws SQLException {
		assert (inner != null);
		return inner.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		assert (inner != null);
		return inner.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		assert (inner != null);
		return inner.rowUpdated();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnName, x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		assert (inner != null);
		inner.updateBigDecimal(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		assert (inner != null);
		inner.updateBigDecimal(columnName, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnName, x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		assert (inner != null);
		inner.updateBoolean(columnIndex, x);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		assert (inner != null);
		inner.updateBoolean(columnName, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		assert (inner != null);
		inner.updateByte(columnIndex, x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		assert (inner != null);
		inner.updateByte(columnName, x);
	}

	public void updateBytes(String columnIndex, byte[] x) throws SQLException {
		assert (inner != null);
		inner.updateBytes(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		assert (inner != null);
		inner.updateBytes(columnIndex, x);
	}

	public void updateCharacterStream(String columnIndex, Reader x, int length) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnIndex, x, length);
	}

	public void updateDate(String columnIndex, Date x) throws SQLException {
		assert (inner != null);
		inner.updateDate(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		assert (inner != null);
		inner.updateDate(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		assert (inner != null);
		inner.updateDouble(columnIndex, x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		assert (inner != null);
		inner.updateDouble(columnName, x);
	}

	public void updateFloat(String columnIndex, float x) throws SQLException {
		assert (inner != null);
		inner.updateFloat(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		assert (inner != null);
		inner.updateFloat(columnIndex, x);
	}

	public void updateInt(String columnIndex, int x) throws SQLException {
		assert (inner != null);
		inner.updateInt(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		assert (inner != null);
		inner.updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		assert (inner != null);
		inner.updateLong(columnIndex, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		assert (inner != null);
		inner.updateLong(columnName, x);
	}

	/**
	 * Sets the column to SQL NULL in the current row. This is the way to store NULL through a
	 * primitive updater such as updateInt, which cannot take null.
	 */
	public void updateNull(String columnIndex) throws SQLException {
		assert (inner != null);
		inner.updateNull(columnIndex);
	}

	public void updateNull(int columnIndex) throws SQLException {
		assert (inner != null);
		inner.updateNull(columnIndex);
	}

	/**
	 * The scale is forwarded untouched. For a BigDecimal value, a scale of 2 asks for two digits
	 * after the decimal point, and any rounding is done by the inner set.
	 */
	public void updateObject(String columnIndex, Object x, int scale) throws SQLException {
		assert (inner != null);
		inner.updateObject(columnIndex, x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		assert (inner != null);
		inner.updateObject(columnName, x);
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		assert (inner != null);
		inner.updateObject(columnIndex, x, scale);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		assert (inner != null);
		inner.updateObject(columnIndex, x);
	}

	/**
	 * Writes the pending changes for the current row to the database through the inner set. It
	 * must follow the updateXxx calls for that row and cannot be used on the insert row.
	 */
	public void updateRow() throws SQLException {
		assert (inner != null);
		inner.updateRow();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		assert (inner != null);
		inner.updateShort(columnIndex, x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		assert (inner != null);
		inner.updateShort(columnName, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		assert (inner != null);
		inner.updateString(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		assert (inner != null);
		inner.updateString(columnName, x);
	}

	public void updateTime(String columnIndex, Time x) throws SQLException {
		assert (inner != null);
		inner.updateTime(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		assert (inner != null);
		inner.updateTime(columnIndex, x);
	}

	public void updateTimestamp(String columnIndex, Timestamp x) throws SQLException {
		assert (inner != null);
		inner.updateTimestamp(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		assert (inner != null);
		inner.updateTimestamp(columnIndex, x);
	}

	/**
	 * Reports only on the last column read by the inner set. It gives the right answer here
	 * because every getter above reads through that same set, so another getter call on this
	 * wrapper between the read and this check changes the answer.
	 */
	public boolean wasNull() throws SQLException {
		assert (inner != null);
		return inner.wasNull();
	}

	/**
	 * The requested class is passed on, and the inner set does any conversion. T only ties the
	 * static return type to that class, so getObject(1, Long.class) is typed as Long at the call
	 * site.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		assert (inner != null);
		return inner.getObject(columnLabel, type);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		assert (inner != null);
		return inner.getObject(columnIndex, type);
	}

	/**
	 * The stream is passed along, not read, in this method; the inner set decides when to consume
	 * it. These length-free and long-length overloads differ from the int-length ones only in the
	 * inner method they reach.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnIndex, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnLabel, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		assert (inner != null);
		inner.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnLabel, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		assert (inner != null);
		inner.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnIndex, x);
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnLabel, reader);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnLabel, reader, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		assert (inner != null);
		inner.updateCharacterStream(columnIndex, x, length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		assert (inner != null);
		inner.updateBlob(columnIndex, inputStream);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		assert (inner != null);
		inner.updateBlob(columnLabel, inputStream);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		assert (inner != null);
		inner.updateBlob(columnIndex, inputStream, length);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		assert (inner != null);
		inner.updateBlob(columnLabel, inputStream, length);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateClob(columnLabel, reader);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateClob(columnIndex, reader);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateClob(columnLabel, reader, length);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateClob(columnIndex, reader, length);
	}

	/**
	 * Returns the standard java.sql.RowId, while getROWID returns oracle.sql.ROWID. Each forwards
	 * to its own method on the inner set.
	 */
	public RowId getRowId(String columnLabel) throws SQLException {
		assert (inner != null);
		return inner.getRowId(columnLabel);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getRowId(columnIndex);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		assert (inner != null);
		inner.updateRowId(columnLabel, x);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		assert (inner != null);
		inner.updateRowId(columnIndex, x);
	}

	/**
	 * Returns the inner set's holdability, either ResultSet.HOLD_CURSORS_OVER_COMMIT or
	 * ResultSet.CLOSE_CURSORS_AT_COMMIT. The latter means a commit on the connection can close the
	 * set this wrapper forwards to.
	 */
	public int getHoldability() throws SQLException {
		assert (inner != null);
		return inner.getHoldability();
	}

	public boolean isClosed() throws SQLException {
		assert (inner != null);
		return inner.isClosed();
	}

	/**
	 * The NString, NClob and NCharacterStream methods are the national-character counterparts of
	 * the plain string methods and forward the same way.
	 */
	public void updateNString(String columnLabel, String nString) throws SQLException {
		assert (inner != null);
		inner.updateNString(columnLabel, nString);
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		assert (inner != null);
		inner.updateNString(columnIndex, nString);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnLabel, reader);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnIndex, reader);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnLabel, nClob);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnIndex, nClob);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnIndex, reader, length);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateNClob(columnLabel, reader, length);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getNClob(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		assert (inner != null);
		return inner.getNClob(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getSQLXML(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		assert (inner != null);
		return inner.getSQLXML(columnLabel);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		assert (inner != null);
		inner.updateSQLXML(columnLabel, xmlObject);
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		assert (inner != null);
		inner.updateSQLXML(columnIndex, xmlObject);
	}

	public String getNString(String columnLabel) throws SQLException {
		assert (inner != null);
		return inner.getNString(columnLabel);
	}

	public String getNString(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getNString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		assert (inner != null);
		return inner.getNCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		assert (inner != null);
		return inner.getNCharacterStream(columnLabel);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		assert (inner != null);
		inner.updateNCharacterStream(columnLabel, reader);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		assert (inner != null);
		inner.updateNCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		assert (inner != null);
		inner.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		assert (inner != null);
		inner.updateNCharacterStream(columnLabel, reader, length);
	}

	/**
	 * Delegated straight to the inner set, so the answer concerns only that set and what it wraps.
	 * This wrapper's own class is never considered, so isWrapperFor(OracleResultSetFilter.class)
	 * returns whatever the inner set answers.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		assert (inner != null);
		return inner.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		assert (inner != null);
		return inner.isWrapperFor(iface);
	}

	public INTERVALDS getINTERVALDS(int i) throws SQLException {
		assert (inner != null);
		return inner.getINTERVALDS(i);
	}

	public INTERVALDS getINTERVALDS(String strArg) throws SQLException {
		assert (inner != null);
		return inner.getINTERVALDS(strArg);
	}

	/**
	 * The OracleDataFactory is handed to the inner set unchanged, like the CustomDatumFactory and
	 * ORADataFactory arguments above.
	 */
	public Object getObject(int i, OracleDataFactory oracleDataFactoryArg) throws SQLException {
		assert (inner != null);
		return inner.getObject(i, oracleDataFactoryArg);
	}

	public Object getObject(String strArg, OracleDataFactory oracleDataFactoryArg) throws SQLException {
		assert (inner != null);
		return inner.getObject(strArg, oracleDataFactoryArg);
	}

	public void updateINTERVALYM(int i, INTERVALYM iNTERVALYMArg) throws SQLException {
		assert (inner != null);
		inner.updateINTERVALYM(i, iNTERVALYMArg);
	}

	public void updateINTERVALYM(String strArg, INTERVALYM iNTERVALYMArg) throws SQLException {
		assert (inner != null);
		inner.updateINTERVALYM(strArg, iNTERVALYMArg);
	}

	public void updateINTERVALDS(String strArg, INTERVALDS iNTERVALDSArg) throws SQLException {
		assert (inner != null);
		inner.updateINTERVALDS(strArg, iNTERVALDSArg);
	}

	public void updateINTERVALDS(int i, INTERVALDS iNTERVALDSArg) throws SQLException {
		assert (inner != null);
		inner.updateINTERVALDS(i, iNTERVALDSArg);
	}

	public void updateTIMESTAMP(int i, TIMESTAMP tIMESTAMPArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMP(i, tIMESTAMPArg);
	}

	public void updateTIMESTAMP(String strArg, TIMESTAMP tIMESTAMPArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMP(strArg, tIMESTAMPArg);
	}

	public void updateTIMESTAMPTZ(String strArg, TIMESTAMPTZ tIMESTAMPTZArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMPTZ(strArg, tIMESTAMPTZArg);
	}

	public void updateTIMESTAMPTZ(int i, TIMESTAMPTZ tIMESTAMPTZArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMPTZ(i, tIMESTAMPTZArg);
	}

	public void updateTIMESTAMPLTZ(String strArg, TIMESTAMPLTZ tIMESTAMPLTZArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMPLTZ(strArg, tIMESTAMPLTZArg);
	}

	public void updateTIMESTAMPLTZ(int i, TIMESTAMPLTZ tIMESTAMPLTZArg) throws SQLException {
		assert (inner != null);
		inner.updateTIMESTAMPLTZ(i, tIMESTAMPLTZArg);
	}

	public OracleResultSet.AuthorizationIndicator getAuthorizationIndicator(String strArg) throws SQLException {
		assert (inner != null);
		return inner.getAuthorizationIndicator(strArg);
	}

	public OracleResultSet.AuthorizationIndicator getAuthorizationIndicator(int i) throws SQLException {
		assert (inner != null);
		return inner.getAuthorizationIndicator(i);
	}

    /** cover up a checked exception when loading a class by name */
    static Class classForName(String className)
	    {
			// Class.forName loads and initialises the named class with this class's loader. The
			// inner catch turns a ClassNotFoundException into a NoClassDefFoundError that carries
			// it as the cause. The outer catch then takes that error together with any other
			// failure, such as an ExceptionInInitializerError thrown from a static initialiser.
			try {
				try {
					return Class.forName(className);
				} catch (ClassNotFoundException e) {
					// initCause returns a Throwable, so the wrapped error is thrown under that
					// static type and lands in the outer catch. getCause still holds the original
					// exception, so its message stays visible in the stack trace.
					throw new NoClassDefFoundError().initCause(e);
				}
			} catch (Throwable t) {
				// rethrowUnchecked never returns. Writing throw before the call tells the compiler
				// that this path ends, so no return statement is needed after the try.
				throw rethrowUnchecked(t);
			}
		}

	    /** use type magic to cover up a checked exception */
	    @SuppressWarnings("unchecked")
	    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    		{
    			// The cast to T is erased at runtime, so it checks nothing, and the original
    			// Throwable, checked or not, is thrown unchanged. At a call site like the one
    			// above, T is inferred as RuntimeException, so callers need no throws clause.
    			throw (T)thrown;
    		}

}
