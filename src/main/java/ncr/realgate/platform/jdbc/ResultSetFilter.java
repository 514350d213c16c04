/*
 * Presents any JDBC result set through a second object that passes each operation, with unchanged
 * arguments, to one wrapped result set held in a single field, and hands back that set's value or
 * exception untouched. The wrapped set is supplied either at construction or later through
 * setParent, and getParent exposes it again, so a holder can swap the target while keeping the
 * same outer object. The filter keeps no state beyond that one reference: cursor position, the
 * current row, pending updates, warnings and closed status all belong to the wrapped set. Because
 * the class is public and not final, a subclass can override a single method to change one
 * behaviour while the rest keep forwarding.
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

/**
 * A filter for a {@link ResultSet}; every call is delegated to the wrapped result set.
 *
 * @see StatementFilter
 */
public class ResultSetFilter implements ResultSet
{
    //~ Instance fields ************************************************************************************************

    private ResultSet inner;

    //~ Constructors ***************************************************************************************************

    public ResultSetFilter(ResultSet org)
    {
        // The argument is stored as given, with no null check, so a null target only shows up when
        // the first forwarded call runs.
        inner = org;
    }

    /**
     * Leaves the wrapped set null, so setParent must run before any other method; otherwise a
     * forwarding call fails its assertion when assertions are enabled, or throws
     * NullPointerException when they are not.
     */
    public ResultSetFilter()
    {
    }

    //~ Methods ********************************************************************************************************

    public ResultSet getParent()
    {
        // Returns the same reference the forwarding methods use, so a caller can reach
        // driver-specific methods or close the set directly, bypassing any override a subclass
        // adds.
        return inner;
    }

    public void setParent(ResultSet parent)
    {
        // Replaces the target for all later calls without closing the old set. After a swap, the
        // cursor, wasNull and warning state all come from the new set, so a wasNull call made just
        // after setParent reports on the new set's last read, not the old one's.
        inner = parent;
    }

    public Object getObject(String columnLabel, Map<String,Class<?>> map) throws SQLException
    {
        // This check only runs when the JVM has assertions enabled (java -ea). In normal runs a
        // missing target surfaces as a NullPointerException from the call below instead of an
        // AssertionError. The same pattern guards the other forwarding methods.
        assert null != inner;
        // The map lets the wrapped set turn SQL user-defined types into the Java classes the
        // caller registered; the filter hands it on without looking at it.
        return inner.getObject(columnLabel, map);
    }

    public Object getObject(String columnLabel) throws SQLException
    {
        assert null != inner;
        // The wrapped set resolves the column label, so case sensitivity and the handling of
        // duplicate labels follow the driver, not this class.
        return inner.getObject(columnLabel);
    }

    public Object getObject(int columnIndex, Map<String,Class<?>> map) throws SQLException
    {
        assert null != inner;
        return inner.getObject(columnIndex, map);
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        assert null != inner;
        // Column indexes are 1-based, as in all JDBC getters: getObject(1) reads the first column,
        // and index 0 makes the wrapped set throw SQLException.
        return inner.getObject(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws SQLException
    {
        assert null != inner;
        // For an SQL NULL the wrapped set returns false, so call wasNull afterwards to tell a
        // stored false from a missing value.
        return inner.getBoolean(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getBoolean(columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException
    {
        assert null != inner;
        // A NULL column comes back as 0 here. Values outside the byte range are converted or
        // rejected by the wrapped set, not by this filter.
        return inner.getByte(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getByte(columnLabel);
    }

    public short getShort(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getShort(columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getShort(columnIndex);
    }

    public int getInt(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getInt(columnLabel);
    }

    public int getInt(int columnIndex) throws SQLException
    {
        assert null != inner;
        // getInt on a NULL column yields 0 from the wrapped set, so a row holding 0 and a NULL row
        // look the same until wasNull is checked.
        return inner.getInt(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getLong(columnLabel);
    }

    public long getLong(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getLong(columnIndex);
    }

    public float getFloat(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getFloat(columnLabel);
    }

    public float getFloat(int columnIndex) throws SQLException
    {
        assert null != inner;
        // Like the other primitive getters, this returns 0 for SQL NULL. Any narrowing from a
        // wider column type happens inside the wrapped set.
        return inner.getFloat(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getDouble(columnLabel);
    }

    public double getDouble(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getDouble(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws SQLException
    {
        assert null != inner;
        // The array comes straight back from the wrapped set. This filter takes no copy of it, and
        // it is null for an SQL NULL column.
        return inner.getBytes(columnIndex);
    }

    public byte[] getBytes(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getBytes(columnLabel);
    }

    public Array getArray(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getArray(columnLabel);
    }

    public Array getArray(int columnIndex) throws SQLException
    {
        assert null != inner;
        // The returned Array belongs to the wrapped set's connection, so the caller must read it
        // before that connection closes.
        return inner.getArray(columnIndex);
    }

    public URL getURL(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getURL(columnIndex);
    }

    public URL getURL(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getURL(columnLabel);
    }

    public boolean next() throws SQLException
    {
        assert null != inner;
        // Advances the wrapped cursor and returns false once it moves past the last row. On a
        // two-row set the calls return true, true, false; column getters are only valid after a
        // true result.
        return inner.next();
    }

    public int getType() throws SQLException
    {
        assert null != inner;
        return inner.getType();
    }

    public boolean previous() throws SQLException
    {
        assert null != inner;
        // Needs a scrollable wrapped set. On one whose getType reports TYPE_FORWARD_ONLY, the
        // wrapped set throws SQLException instead of moving.
        return inner.previous();
    }

    public void close() throws SQLException
    {
        assert null != inner;
        // Closes the wrapped set but keeps the reference, so getParent still returns it and
        // isClosed then reports true. Most later calls reach the closed set and throw
        // SQLException.
        inner.close();
    }

    public Ref getRef(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getRef(columnLabel);
    }

    public Ref getRef(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getRef(columnIndex);
    }

    public Date getDate(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getDate(columnLabel);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        assert null != inner;
        // The calendar supplies the time zone used to build the date when the database stores
        // none; without it the wrapped set uses the JVM default zone.
        return inner.getDate(columnIndex, cal);
    }

    public Date getDate(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getDate(columnIndex);
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException
    {
        assert null != inner;
        return inner.getDate(columnLabel, cal);
    }

    public Time getTime(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getTime(columnLabel);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        assert null != inner;
        return inner.getTime(columnIndex, cal);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException
    {
        assert null != inner;
        return inner.getTime(columnLabel, cal);
    }

    public Time getTime(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getTime(columnIndex);
    }

    public boolean last() throws SQLException
    {
        assert null != inner;
        // Like first and absolute, this needs a scrollable wrapped set. It returns false when the
        // set has no rows.
        return inner.last();
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        assert null != inner;
        // Describes the wrapped set's columns; getColumnCount on the result gives the highest
        // valid index for the index-based getters and updaters.
        return inner.getMetaData();
    }

    public void clearWarnings() throws SQLException
    {
        assert null != inner;
        // Clears the warning chain held by the wrapped set, after which getWarnings returns null
        // until a new warning arises.
        inner.clearWarnings();
    }

    public int getFetchDirection() throws SQLException
    {
        assert null != inner;
        return inner.getFetchDirection();
    }

    public int getFetchSize() throws SQLException
    {
        assert null != inner;
        return inner.getFetchSize();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        assert null != inner;
        // Warnings are reported by the wrapped set, so this sees only warnings raised on that set,
        // not those raised on its statement or connection.
        return inner.getWarnings();
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        assert null != inner;
        // The direction is only a hint to the wrapped set. A forward-only set may reject any value
        // other than FETCH_FORWARD.
        inner.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException
    {
        assert null != inner;
        // The row count is a hint for how many rows the driver fetches per round trip; 0 leaves
        // the choice to the driver.
        inner.setFetchSize(rows);
    }

    public boolean first() throws SQLException
    {
        assert null != inner;
        return inner.first();
    }

    public void updateBytes(String columnLabel, byte[] value) throws SQLException
    {
        assert null != inner;
        // Like the other update methods, this changes only the current row or the insert row
        // inside the wrapped set. Nothing reaches the database until updateRow or insertRow runs,
        // and moving the cursor first discards the change.
        inner.updateBytes(columnLabel, value);
    }

    public void updateBytes(int columnIndex, byte[] value) throws SQLException
    {
        assert null != inner;
        inner.updateBytes(columnIndex, value);
    }

    public void updateTime(String columnLabel, Time value) throws SQLException
    {
        assert null != inner;
        inner.updateTime(columnLabel, value);
    }

    public void updateTime(int columnIndex, Time value) throws SQLException
    {
        assert null != inner;
        inner.updateTime(columnIndex, value);
    }

    public boolean absolute(int row) throws SQLException
    {
        assert null != inner;
        // Positive rows count from the start and negative rows from the end: absolute(1) is the
        // first row, absolute(-1) is the last, and absolute(0) places the cursor before the first
        // row.
        return inner.absolute(row);
    }

    public void afterLast() throws SQLException
    {
        assert null != inner;
        inner.afterLast();
    }

    public void beforeFirst() throws SQLException
    {
        assert null != inner;
        inner.beforeFirst();
    }

    public void cancelRowUpdates() throws SQLException
    {
        assert null != inner;
        // Drops updates made to the current row since the last updateRow. Once updateRow has run,
        // there is nothing left to cancel.
        inner.cancelRowUpdates();
    }

    public void deleteRow() throws SQLException
    {
        assert null != inner;
        // Removes the current row from the wrapped set and the database. The set must allow
        // updates, or this throws SQLException.
        inner.deleteRow();
    }

    public int findColumn(String columnLabel) throws SQLException
    {
        assert null != inner;
        // Maps a label to the 1-based index used by the index-based methods. For example,
        // findColumn("id") returns 1 when id is the first column, and an unknown label throws
        // SQLException.
        return inner.findColumn(columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        assert null != inner;
        // The stream reads the wrapped set's current column. The next getter call on that set
        // closes it, so read it fully before calling another getter or next.
        return inner.getAsciiStream(columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getAsciiStream(columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getBigDecimal(columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        assert null != inner;
        // The scale is passed through unchanged, and any rounding to it is done by the wrapped
        // set.
        return inner.getBigDecimal(columnIndex, scale);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        assert null != inner;
        return inner.getBigDecimal(columnLabel, scale);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getBinaryStream(columnLabel);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getBinaryStream(columnIndex);
    }

    public Blob getBlob(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getBlob(columnLabel);
    }

    public Blob getBlob(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getBlob(columnIndex);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        assert null != inner;
        // The reader is tied to the wrapped set's current row, so it must be consumed before the
        // cursor moves or another column is read.
        return inner.getCharacterStream(columnIndex);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getCharacterStream(columnLabel);
    }

    public Clob getClob(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getClob(columnLabel);
    }

    public Clob getClob(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getClob(columnIndex);
    }

    public int getConcurrency() throws SQLException
    {
        assert null != inner;
        // A set reporting CONCUR_READ_ONLY rejects the update, insert and delete methods with
        // SQLException.
        return inner.getConcurrency();
    }

    public String getCursorName() throws SQLException
    {
        assert null != inner;
        return inner.getCursorName();
    }

    public int getRow() throws SQLException
    {
        assert null != inner;
        // Returns 0 when there is no current row, for example before the first call to next or
        // after the cursor has passed the last row.
        return inner.getRow();
    }

    public Statement getStatement() throws SQLException
    {
        assert null != inner;
        // Returns whatever statement the wrapped set reports, with no wrapping by this class, and
        // null if the set was not produced by a statement.
        return inner.getStatement();
    }

    public String getString(int columnIndex) throws SQLException
    {
        assert null != inner;
        // Returns null for SQL NULL, so wasNull is not needed to spot a missing string value.
        return inner.getString(columnIndex);
    }

    public String getString(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getString(columnLabel);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
    {
        assert null != inner;
        // The calendar's time zone is used to interpret a stored timestamp that carries no zone,
        // as with getDate above.
        return inner.getTimestamp(columnLabel, cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getTimestamp(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        assert null != inner;
        return inner.getTimestamp(columnIndex, cal);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getUnicodeStream(columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getUnicodeStream(columnLabel);
    }

    public void insertRow() throws SQLException
    {
        assert null != inner;
        // Only valid while the wrapped cursor is on the insert row. The order is moveToInsertRow,
        // update calls for the columns, insertRow, then moveToCurrentRow to return.
        inner.insertRow();
    }

    public boolean isAfterLast() throws SQLException
    {
        assert null != inner;
        // Returns false for a set with no rows, since its cursor is then neither before the first
        // row nor after the last.
        return inner.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException
    {
        assert null != inner;
        return inner.isBeforeFirst();
    }

    public boolean isFirst() throws SQLException
    {
        assert null != inner;
        return inner.isFirst();
    }

    public boolean isLast() throws SQLException
    {
        assert null != inner;
        return inner.isLast();
    }

    public void moveToCurrentRow() throws SQLException
    {
        assert null != inner;
        inner.moveToCurrentRow();
    }

    public void moveToInsertRow() throws SQLException
    {
        assert null != inner;
        // The wrapped set remembers the row the cursor was on, and moveToCurrentRow later returns
        // there.
        inner.moveToInsertRow();
    }

    public void refreshRow() throws SQLException
    {
        assert null != inner;
        // Reloads the current row from the database and discards any pending column updates. It is
        // not allowed on the insert row.
        inner.refreshRow();
    }

    public boolean relative(int rows) throws SQLException
    {
        assert null != inner;
        // Moves from the current row by a signed count. From row 3, relative(-2) lands on row 1,
        // and relative(0) stays in place.
        return inner.relative(rows);
    }

    public boolean rowDeleted() throws SQLException
    {
        assert null != inner;
        return inner.rowDeleted();
    }

    public boolean rowInserted() throws SQLException
    {
        assert null != inner;
        return inner.rowInserted();
    }

    public boolean rowUpdated() throws SQLException
    {
        assert null != inner;
        // Whether the wrapped set can detect updates depends on the driver; where it cannot, this
        // returns false.
        return inner.rowUpdated();
    }

    public void updateArray(String columnLabel, Array value) throws SQLException
    {
        assert null != inner;
        inner.updateArray(columnLabel, value);
    }

    public void updateArray(int columnIndex, Array value) throws SQLException
    {
        assert null != inner;
        inner.updateArray(columnIndex, value);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        assert null != inner;
        // The length is the number of bytes the wrapped set reads from the stream; the stream is
        // read at that point or when the row is written.
        inner.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        assert null != inner;
        inner.updateAsciiStream(columnIndex, x, length);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal value) throws SQLException
    {
        assert null != inner;
        inner.updateBigDecimal(columnLabel, value);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException
    {
        assert null != inner;
        inner.updateBigDecimal(columnIndex, value);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBlob(String columnLabel, Blob value) throws SQLException
    {
        assert null != inner;
        inner.updateBlob(columnLabel, value);
    }

    public void updateBlob(int columnIndex, Blob value) throws SQLException
    {
        assert null != inner;
        inner.updateBlob(columnIndex, value);
    }

    public void updateBoolean(int columnIndex, boolean value) throws SQLException
    {
        assert null != inner;
        inner.updateBoolean(columnIndex, value);
    }

    public void updateBoolean(String columnLabel, boolean value) throws SQLException
    {
        assert null != inner;
        inner.updateBoolean(columnLabel, value);
    }

    public void updateByte(int columnIndex, byte value) throws SQLException
    {
        assert null != inner;
        inner.updateByte(columnIndex, value);
    }

    public void updateByte(String columnLabel, byte value) throws SQLException
    {
        assert null != inner;
        inner.updateByte(columnLabel, value);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnIndex, x, length);
    }

    public void updateClob(String columnLabel, Clob value) throws SQLException
    {
        assert null != inner;
        inner.updateClob(columnLabel, value);
    }

    public void updateClob(int columnIndex, Clob value) throws SQLException
    {
        assert null != inner;
        inner.updateClob(columnIndex, value);
    }

    public void updateDate(String columnLabel, Date value) throws SQLException
    {
        assert null != inner;
        inner.updateDate(columnLabel, value);
    }

    public void updateDate(int columnIndex, Date value) throws SQLException
    {
        assert null != inner;
        inner.updateDate(columnIndex, value);
    }

    public void updateDouble(int columnIndex, double value) throws SQLException
    {
        assert null != inner;
        inner.updateDouble(columnIndex, value);
    }

    public void updateDouble(String columnLabel, double value) throws SQLException
    {
        assert null != inner;
        inner.updateDouble(columnLabel, value);
    }

    public void updateFloat(String columnLabel, float value) throws SQLException
    {
        assert null != inner;
        inner.updateFloat(columnLabel, value);
    }

    public void updateFloat(int columnIndex, float value) throws SQLException
    {
        assert null != inner;
        inner.updateFloat(columnIndex, value);
    }

    public void updateInt(int columnIndex, int value) throws SQLException
    {
        assert null != inner;
        inner.updateInt(columnIndex, value);
    }

    public void updateInt(String columnLabel, int value) throws SQLException
    {
        assert null != inner;
        inner.updateInt(columnLabel, value);
    }

    public void updateLong(String columnLabel, long value) throws SQLException
    {
        assert null != inner;
        inner.updateLong(columnLabel, value);
    }

    public void updateLong(int columnIndex, long value) throws SQLException
    {
        assert null != inner;
        inner.updateLong(columnIndex, value);
    }

    public void updateNull(String columnLabel) throws SQLException
    {
        assert null != inner;
        // Sets the column to SQL NULL in the pending row, which is the only way to store a null
        // into a primitive-typed column.
        inner.updateNull(columnLabel);
    }

    public void updateNull(int columnIndex) throws SQLException
    {
        assert null != inner;
        inner.updateNull(columnIndex);
    }

    public void updateObject(String columnLabel, Object value, int scaleOrLength) throws SQLException
    {
        assert null != inner;
        // For decimal values the last argument is the digits after the point, and for streams it
        // is the length; the wrapped set interprets it.
        inner.updateObject(columnLabel, value, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object value) throws SQLException
    {
        assert null != inner;
        inner.updateObject(columnLabel, value);
    }

    public void updateObject(int columnIndex, Object value, int scaleOrLength) throws SQLException
    {
        assert null != inner;
        inner.updateObject(columnIndex, value, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object value) throws SQLException
    {
        assert null != inner;
        inner.updateObject(columnIndex, value);
    }

    public void updateRef(String columnLabel, Ref value) throws SQLException
    {
        assert null != inner;
        inner.updateRef(columnLabel, value);
    }

    public void updateRef(int columnIndex, Ref value) throws SQLException
    {
        assert null != inner;
        inner.updateRef(columnIndex, value);
    }

    public void updateRow() throws SQLException
    {
        assert null != inner;
        // Writes the current row's pending updates to the database. It throws SQLException while
        // the cursor is on the insert row.
        inner.updateRow();
    }

    public void updateShort(int columnIndex, short value) throws SQLException
    {
        assert null != inner;
        inner.updateShort(columnIndex, value);
    }

    public void updateShort(String columnLabel, short value) throws SQLException
    {
        assert null != inner;
        inner.updateShort(columnLabel, value);
    }

    public void updateString(int columnIndex, String value) throws SQLException
    {
        assert null != inner;
        inner.updateString(columnIndex, value);
    }

    public void updateString(String columnLabel, String value) throws SQLException
    {
        assert null != inner;
        inner.updateString(columnLabel, value);
    }

    public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException
    {
        assert null != inner;
        inner.updateTimestamp(columnIndex, value);
    }

    public void updateTimestamp(String columnLabel, Timestamp value) throws SQLException
    {
        assert null != inner;
        inner.updateTimestamp(columnLabel, value);
    }

    public boolean wasNull() throws SQLException
    {
        assert null != inner;
        // Reports on the last getter the wrapped set served. Every getter here forwards to that
        // same set, so the pairing holds as long as setParent is not called in between.
        return inner.wasNull();
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        assert null != inner;
        // The wrapped set converts the column to the requested class, and throws SQLException if
        // it cannot.
        return inner.getObject(columnLabel, type);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        assert null != inner;
        return inner.getObject(columnIndex, type);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        assert null != inner;
        // With no length given, the wrapped set reads the stream until its end.
        inner.updateAsciiStream(columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        assert null != inner;
        inner.updateAsciiStream(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        assert null != inner;
        // The long length allows values beyond 2 GB, unlike the int-length overloads above.
        inner.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        assert null != inner;
        inner.updateAsciiStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        assert null != inner;
        inner.updateBinaryStream(columnLabel, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnLabel, reader);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnLabel, reader, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        assert null != inner;
        inner.updateCharacterStream(columnIndex, x, length);
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        assert null != inner;
        inner.updateBlob(columnLabel, inputStream);
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        assert null != inner;
        inner.updateBlob(columnIndex, inputStream);
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        assert null != inner;
        inner.updateBlob(columnLabel, inputStream, length);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        assert null != inner;
        // The stream supplies the blob's bytes, and the length tells the wrapped set how many to
        // take from it.
        inner.updateBlob(columnIndex, inputStream, length);
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateClob(columnLabel, reader);
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateClob(columnIndex, reader);
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        inner.updateClob(columnLabel, reader, length);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        // The reader supplies the clob's characters; a length that does not match the data may
        // make the wrapped set throw SQLException.
        inner.updateClob(columnIndex, reader, length);
    }

    public RowId getRowId(String columnLabel) throws SQLException
    {
        assert null != inner;
        // Row ids are only meaningful to the database that produced them and may change when rows
        // move.
        return inner.getRowId(columnLabel);
    }

    public RowId getRowId(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getRowId(columnIndex);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        assert null != inner;
        inner.updateRowId(columnIndex, x);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        assert null != inner;
        inner.updateRowId(columnLabel, x);
    }

    public int getHoldability() throws SQLException
    {
        assert null != inner;
        // Reports whether the wrapped set stays open after its connection commits.
        return inner.getHoldability();
    }

    public boolean isClosed() throws SQLException
    {
        assert null != inner;
        // Reads the closed state from the wrapped set, so it also turns true when that set is
        // closed through getParent or by its statement.
        return inner.isClosed();
    }

    public void updateNString(String columnLabel, String nString) throws SQLException
    {
        assert null != inner;
        // Intended for national character columns; the wrapped set picks the encoding.
        inner.updateNString(columnLabel, nString);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException
    {
        assert null != inner;
        inner.updateNString(columnIndex, nString);
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnLabel, reader);
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnIndex, reader);
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnLabel, nClob);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnIndex, reader, length);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        inner.updateNClob(columnLabel, reader, length);
    }

    public NClob getNClob(int columnIndex) throws SQLException
    {
        assert null != inner;
        // Like the other large-object getters, this returns an object owned by the wrapped set's
        // connection, valid only while that connection is open.
        return inner.getNClob(columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getNClob(columnLabel);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        assert null != inner;
        // The SQLXML object can only be read once, so read it through a single accessor.
        return inner.getSQLXML(columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getSQLXML(columnIndex);
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        assert null != inner;
        inner.updateSQLXML(columnLabel, xmlObject);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        assert null != inner;
        inner.updateSQLXML(columnIndex, xmlObject);
    }

    public String getNString(int columnIndex) throws SQLException
    {
        assert null != inner;
        return inner.getNString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getNString(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        assert null != inner;
        // The reader must be consumed before the cursor moves or another column is read, as with
        // getCharacterStream.
        return inner.getNCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        assert null != inner;
        return inner.getNCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        assert null != inner;
        inner.updateNCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        assert null != inner;
        inner.updateNCharacterStream(columnLabel, reader);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        assert null != inner;
        inner.updateNCharacterStream(columnLabel, reader, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        assert null != inner;
        // The long length counts characters, not bytes, for character-stream updates.
        inner.updateNCharacterStream(columnIndex, x, length);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        assert null != inner;
        // The wrapped set alone answers the request, so asking for ResultSetFilter itself is
        // passed to the inner set instead of returning this object.
        return inner.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        assert null != inner;
        // The filter's own type is not considered here; only the wrapped set's answer is returned.
        return inner.isWrapperFor(iface);
    }
}
