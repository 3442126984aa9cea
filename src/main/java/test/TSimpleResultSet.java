/*
 * Holds one ResultSet and answers each interface method by calling the same method on it with the
 * arguments unchanged, adding no state or checks of its own. Results, exceptions and cursor
 * position all come from the wrapped set, so this object behaves exactly as that set does, and
 * closing it closes that set.
 */
package test;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Zbiór wyników przekazujący każde wywołanie do zbioru podanego w konstruktorze, tak jak go
 * używa ConnectionTest.
 */
public class TSimpleResultSet implements ResultSet {
   /**
    * The only state; every method reads the cursor and row through it, so two wrappers of one set
    * share the same position.
    */
   private final ResultSet rs;

   /**
    * Null is not rejected here; the first forwarded call then throws NullPointerException.
    */
   public TSimpleResultSet(ResultSet pResultSet) {
      rs = pResultSet;
   }

   /**
    * Per JDBC, absolute counts rows from 1, a negative number counts from the end (-1 is the last
    * row), and 0 moves before the first row.
    */
   public boolean absolute(int p0) throws SQLException { return rs.absolute(p0); }
   /**
    * afterLast and beforeFirst move the cursor off the rows; per JDBC, they throw on a
    * forward-only set.
    */
   public void afterLast() throws SQLException { rs.afterLast(); }
   public void beforeFirst() throws SQLException { rs.beforeFirst(); }
   /**
    * Discards changes made by update methods on the current row if updateRow has not been called
    * yet.
    */
   public void cancelRowUpdates() throws SQLException { rs.cancelRowUpdates(); }
   public void clearWarnings() throws SQLException { rs.clearWarnings(); }
   /**
    * Closes the wrapped set itself; per JDBC, its other methods then throw SQLException.
    */
   public void close() throws SQLException { rs.close(); }
   public void deleteRow() throws SQLException { rs.deleteRow(); }
   /**
    * Column labels map to 1-based indexes, and every int column parameter below uses the same
    * 1-based numbering.
    */
   public int findColumn(String p0) throws SQLException { return rs.findColumn(p0); }
   /**
    * Like first, the methods last and previous need a scrollable wrapped set.
    */
   public boolean first() throws SQLException { return rs.first(); }
   public java.sql.Array getArray(String p0) throws SQLException { return rs.getArray(p0); }
   public java.sql.Array getArray(int p0) throws SQLException { return rs.getArray(p0); }
   /**
    * Per JDBC, a stream returned by a getter must be read fully before the next getter call on the
    * set, which closes it.
    */
   public java.io.InputStream getAsciiStream(String p0) throws SQLException { return rs.getAsciiStream(p0); }
   public java.io.InputStream getAsciiStream(int p0) throws SQLException { return rs.getAsciiStream(p0); }
   /**
    * A deprecated JDBC variant with an explicit scale; ResultSet still declares it, so it must be
    * implemented, and the warning is suppressed.
    */
   @SuppressWarnings("deprecation") public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException { return rs.getBigDecimal(p0, p1); }
   public java.math.BigDecimal getBigDecimal(String p0) throws SQLException { return rs.getBigDecimal(p0); }
   @SuppressWarnings("deprecation") public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException { return rs.getBigDecimal(p0, p1); }
   public java.math.BigDecimal getBigDecimal(int p0) throws SQLException { return rs.getBigDecimal(p0); }
   public java.io.InputStream getBinaryStream(String p0) throws SQLException { return rs.getBinaryStream(p0); }
   public java.io.InputStream getBinaryStream(int p0) throws SQLException { return rs.getBinaryStream(p0); }
   /**
    * Per JDBC, Blob, Clob and NClob objects stay valid for the transaction in which they were
    * read.
    */
   public java.sql.Blob getBlob(String p0) throws SQLException { return rs.getBlob(p0); }
   public java.sql.Blob getBlob(int p0) throws SQLException { return rs.getBlob(p0); }
   /**
    * For SQL NULL, the primitive getters return false or 0; call wasNull afterwards to tell NULL
    * from a real zero.
    */
   public boolean getBoolean(String p0) throws SQLException { return rs.getBoolean(p0); }
   public boolean getBoolean(int p0) throws SQLException { return rs.getBoolean(p0); }
   public byte getByte(String p0) throws SQLException { return rs.getByte(p0); }
   public byte getByte(int p0) throws SQLException { return rs.getByte(p0); }
   public byte[] getBytes(String p0) throws SQLException { return rs.getBytes(p0); }
   public byte[] getBytes(int p0) throws SQLException { return rs.getBytes(p0); }
   public java.io.Reader getCharacterStream(String p0) throws SQLException { return rs.getCharacterStream(p0); }
   public java.io.Reader getCharacterStream(int p0) throws SQLException { return rs.getCharacterStream(p0); }
   public java.sql.Clob getClob(String p0) throws SQLException { return rs.getClob(p0); }
   public java.sql.Clob getClob(int p0) throws SQLException { return rs.getClob(p0); }
   /**
    * Concurrency, holdability and type are the ones the wrapped set was created with; the update
    * methods below work only if that set is updatable.
    */
   public int getConcurrency() throws SQLException { return rs.getConcurrency(); }
   public String getCursorName() throws SQLException { return rs.getCursorName(); }
   /**
    * The Calendar overloads use the given calendar's time zone to build the value when the
    * database stores none.
    */
   public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException { return rs.getDate(p0, p1); }
   public java.sql.Date getDate(String p0) throws SQLException { return rs.getDate(p0); }
   public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException { return rs.getDate(p0, p1); }
   public java.sql.Date getDate(int p0) throws SQLException { return rs.getDate(p0); }
   public double getDouble(String p0) throws SQLException { return rs.getDouble(p0); }
   public double getDouble(int p0) throws SQLException { return rs.getDouble(p0); }
   public int getFetchDirection() throws SQLException { return rs.getFetchDirection(); }
   public int getFetchSize() throws SQLException { return rs.getFetchSize(); }
   public float getFloat(String p0) throws SQLException { return rs.getFloat(p0); }
   public float getFloat(int p0) throws SQLException { return rs.getFloat(p0); }
   public int getHoldability() throws SQLException { return rs.getHoldability(); }
   public int getInt(String p0) throws SQLException { return rs.getInt(p0); }
   public int getInt(int p0) throws SQLException { return rs.getInt(p0); }
   public long getLong(String p0) throws SQLException { return rs.getLong(p0); }
   public long getLong(int p0) throws SQLException { return rs.getLong(p0); }
   /**
    * The metadata describes the wrapped set's columns; this wrapper adds or hides none.
    */
   public java.sql.ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
   public java.io.Reader getNCharacterStream(String p0) throws SQLException { return rs.getNCharacterStream(p0); }
   public java.io.Reader getNCharacterStream(int p0) throws SQLException { return rs.getNCharacterStream(p0); }
   public java.sql.NClob getNClob(String p0) throws SQLException { return rs.getNClob(p0); }
   public java.sql.NClob getNClob(int p0) throws SQLException { return rs.getNClob(p0); }
   public String getNString(String p0) throws SQLException { return rs.getNString(p0); }
   public String getNString(int p0) throws SQLException { return rs.getNString(p0); }
   /**
    * The typed getObject variants convert to the requested class or use the type map, as far as
    * the wrapped set's driver supports this.
    */
   public <T> T getObject(String p0, Class<T> p1) throws SQLException { return rs.getObject(p0, p1); }
   public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException { return rs.getObject(p0, p1); }
   public Object getObject(String p0) throws SQLException { return rs.getObject(p0); }
   public <T> T getObject(int p0, Class<T> p1) throws SQLException { return rs.getObject(p0, p1); }
   public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException { return rs.getObject(p0, p1); }
   public Object getObject(int p0) throws SQLException { return rs.getObject(p0); }
   public java.sql.Ref getRef(String p0) throws SQLException { return rs.getRef(p0); }
   public java.sql.Ref getRef(int p0) throws SQLException { return rs.getRef(p0); }
   /**
    * Returns 0 when there is no current row, for example before the first row or after the last.
    */
   public int getRow() throws SQLException { return rs.getRow(); }
   public java.sql.RowId getRowId(String p0) throws SQLException { return rs.getRowId(p0); }
   public java.sql.RowId getRowId(int p0) throws SQLException { return rs.getRowId(p0); }
   public java.sql.SQLXML getSQLXML(String p0) throws SQLException { return rs.getSQLXML(p0); }
   public java.sql.SQLXML getSQLXML(int p0) throws SQLException { return rs.getSQLXML(p0); }
   public short getShort(String p0) throws SQLException { return rs.getShort(p0); }
   public short getShort(int p0) throws SQLException { return rs.getShort(p0); }
   /**
    * Returns the statement that produced the wrapped set, not one tied to this wrapper.
    */
   public java.sql.Statement getStatement() throws SQLException { return rs.getStatement(); }
   public String getString(String p0) throws SQLException { return rs.getString(p0); }
   public String getString(int p0) throws SQLException { return rs.getString(p0); }
   public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException { return rs.getTime(p0, p1); }
   public java.sql.Time getTime(String p0) throws SQLException { return rs.getTime(p0); }
   public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException { return rs.getTime(p0, p1); }
   public java.sql.Time getTime(int p0) throws SQLException { return rs.getTime(p0); }
   public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException { return rs.getTimestamp(p0, p1); }
   public java.sql.Timestamp getTimestamp(String p0) throws SQLException { return rs.getTimestamp(p0); }
   public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException { return rs.getTimestamp(p0, p1); }
   public java.sql.Timestamp getTimestamp(int p0) throws SQLException { return rs.getTimestamp(p0); }
   public int getType() throws SQLException { return rs.getType(); }
   public java.net.URL getURL(String p0) throws SQLException { return rs.getURL(p0); }
   public java.net.URL getURL(int p0) throws SQLException { return rs.getURL(p0); }
   /**
    * The deprecated getUnicodeStream is still part of ResultSet, so it is forwarded with the
    * warning suppressed.
    */
   @SuppressWarnings("deprecation") public java.io.InputStream getUnicodeStream(String p0) throws SQLException { return rs.getUnicodeStream(p0); }
   @SuppressWarnings("deprecation") public java.io.InputStream getUnicodeStream(int p0) throws SQLException { return rs.getUnicodeStream(p0); }
   /**
    * The warnings are those of the wrapped set; clearWarnings above clears the same chain.
    */
   public java.sql.SQLWarning getWarnings() throws SQLException { return rs.getWarnings(); }
   /**
    * insertRow writes the insert row built after moveToInsertRow, while updateRow writes the
    * changes made to the current row.
    */
   public void insertRow() throws SQLException { rs.insertRow(); }
   public boolean isAfterLast() throws SQLException { return rs.isAfterLast(); }
   public boolean isBeforeFirst() throws SQLException { return rs.isBeforeFirst(); }
   /**
    * Because the call is forwarded, it reports true after close on this wrapper or directly on the
    * wrapped set.
    */
   public boolean isClosed() throws SQLException { return rs.isClosed(); }
   public boolean isFirst() throws SQLException { return rs.isFirst(); }
   public boolean isLast() throws SQLException { return rs.isLast(); }
   /**
    * Answered by the wrapped set alone; this wrapper's own class is not checked.
    */
   public boolean isWrapperFor(Class<?> p0) throws SQLException { return rs.isWrapperFor(p0); }
   public boolean last() throws SQLException { return rs.last(); }
   /**
    * Returns from the insert row to the row the cursor was on before moveToInsertRow.
    */
   public void moveToCurrentRow() throws SQLException { rs.moveToCurrentRow(); }
   public void moveToInsertRow() throws SQLException { rs.moveToInsertRow(); }
   /**
    * Returns false once the cursor is past the last row; the cursor starts before the first row.
    */
   public boolean next() throws SQLException { return rs.next(); }
   public boolean previous() throws SQLException { return rs.previous(); }
   /**
    * Rereads the current row from the database; per JDBC, updates not yet sent with updateRow are
    * lost.
    */
   public void refreshRow() throws SQLException { rs.refreshRow(); }
   /**
    * Moves p0 rows from the current row; 0 stays on the current row.
    */
   public boolean relative(int p0) throws SQLException { return rs.relative(p0); }
   /**
    * rowDeleted, rowInserted and rowUpdated report only what the wrapped set's driver can detect.
    */
   public boolean rowDeleted() throws SQLException { return rs.rowDeleted(); }
   public boolean rowInserted() throws SQLException { return rs.rowInserted(); }
   public boolean rowUpdated() throws SQLException { return rs.rowUpdated(); }
   /**
    * Fetch direction and size are hints passed on to the wrapped set's driver.
    */
   public void setFetchDirection(int p0) throws SQLException { rs.setFetchDirection(p0); }
   public void setFetchSize(int p0) throws SQLException { rs.setFetchSize(p0); }
   public <T> T unwrap(Class<T> p0) throws SQLException { return rs.unwrap(p0); }
   /**
    * The update methods change only the current row or the insert row of the wrapped set; nothing
    * reaches the database until updateRow or insertRow.
    */
   public void updateArray(String p0, java.sql.Array p1) throws SQLException { rs.updateArray(p0, p1); }
   public void updateArray(int p0, java.sql.Array p1) throws SQLException { rs.updateArray(p0, p1); }
   /**
    * The int-length, long-length and no-length overloads each forward to the matching method, so
    * the driver sees exactly which variant was called.
    */
   public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException { rs.updateAsciiStream(p0, p1, p2); }
   public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateAsciiStream(p0, p1, p2); }
   public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException { rs.updateAsciiStream(p0, p1); }
   public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException { rs.updateAsciiStream(p0, p1, p2); }
   public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateAsciiStream(p0, p1, p2); }
   public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException { rs.updateAsciiStream(p0, p1); }
   public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException { rs.updateBigDecimal(p0, p1); }
   public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException { rs.updateBigDecimal(p0, p1); }
   public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException { rs.updateBinaryStream(p0, p1, p2); }
   public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateBinaryStream(p0, p1, p2); }
   public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException { rs.updateBinaryStream(p0, p1); }
   public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException { rs.updateBinaryStream(p0, p1, p2); }
   public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateBinaryStream(p0, p1, p2); }
   public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException { rs.updateBinaryStream(p0, p1); }
   public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateBlob(p0, p1, p2); }
   public void updateBlob(String p0, java.io.InputStream p1) throws SQLException { rs.updateBlob(p0, p1); }
   public void updateBlob(String p0, java.sql.Blob p1) throws SQLException { rs.updateBlob(p0, p1); }
   public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException { rs.updateBlob(p0, p1, p2); }
   public void updateBlob(int p0, java.io.InputStream p1) throws SQLException { rs.updateBlob(p0, p1); }
   public void updateBlob(int p0, java.sql.Blob p1) throws SQLException { rs.updateBlob(p0, p1); }
   public void updateBoolean(String p0, boolean p1) throws SQLException { rs.updateBoolean(p0, p1); }
   public void updateBoolean(int p0, boolean p1) throws SQLException { rs.updateBoolean(p0, p1); }
   public void updateByte(String p0, byte p1) throws SQLException { rs.updateByte(p0, p1); }
   public void updateByte(int p0, byte p1) throws SQLException { rs.updateByte(p0, p1); }
   public void updateBytes(String p0, byte[] p1) throws SQLException { rs.updateBytes(p0, p1); }
   public void updateBytes(int p0, byte[] p1) throws SQLException { rs.updateBytes(p0, p1); }
   public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException { rs.updateCharacterStream(p0, p1, p2); }
   public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { rs.updateCharacterStream(p0, p1, p2); }
   public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException { rs.updateCharacterStream(p0, p1); }
   public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException { rs.updateCharacterStream(p0, p1, p2); }
   public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException { rs.updateCharacterStream(p0, p1, p2); }
   public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException { rs.updateCharacterStream(p0, p1); }
   public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException { rs.updateClob(p0, p1, p2); }
   public void updateClob(String p0, java.io.Reader p1) throws SQLException { rs.updateClob(p0, p1); }
   public void updateClob(String p0, java.sql.Clob p1) throws SQLException { rs.updateClob(p0, p1); }
   public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException { rs.updateClob(p0, p1, p2); }
   public void updateClob(int p0, java.io.Reader p1) throws SQLException { rs.updateClob(p0, p1); }
   public void updateClob(int p0, java.sql.Clob p1) throws SQLException { rs.updateClob(p0, p1); }
   public void updateDate(String p0, java.sql.Date p1) throws SQLException { rs.updateDate(p0, p1); }
   public void updateDate(int p0, java.sql.Date p1) throws SQLException { rs.updateDate(p0, p1); }
   public void updateDouble(String p0, double p1) throws SQLException { rs.updateDouble(p0, p1); }
   public void updateDouble(int p0, double p1) throws SQLException { rs.updateDouble(p0, p1); }
   public void updateFloat(String p0, float p1) throws SQLException { rs.updateFloat(p0, p1); }
   public void updateFloat(int p0, float p1) throws SQLException { rs.updateFloat(p0, p1); }
   public void updateInt(String p0, int p1) throws SQLException { rs.updateInt(p0, p1); }
   public void updateInt(int p0, int p1) throws SQLException { rs.updateInt(p0, p1); }
   public void updateLong(String p0, long p1) throws SQLException { rs.updateLong(p0, p1); }
   public void updateLong(int p0, long p1) throws SQLException { rs.updateLong(p0, p1); }
   public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { rs.updateNCharacterStream(p0, p1, p2); }
   public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException { rs.updateNCharacterStream(p0, p1); }
   public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException { rs.updateNCharacterStream(p0, p1, p2); }
   public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException { rs.updateNCharacterStream(p0, p1); }
   public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException { rs.updateNClob(p0, p1, p2); }
   public void updateNClob(String p0, java.io.Reader p1) throws SQLException { rs.updateNClob(p0, p1); }
   public void updateNClob(String p0, java.sql.NClob p1) throws SQLException { rs.updateNClob(p0, p1); }
   public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException { rs.updateNClob(p0, p1, p2); }
   public void updateNClob(int p0, java.io.Reader p1) throws SQLException { rs.updateNClob(p0, p1); }
   public void updateNClob(int p0, java.sql.NClob p1) throws SQLException { rs.updateNClob(p0, p1); }
   public void updateNString(String p0, String p1) throws SQLException { rs.updateNString(p0, p1); }
   public void updateNString(int p0, String p1) throws SQLException { rs.updateNString(p0, p1); }
   /**
    * Marks the column as SQL NULL in the pending row changes.
    */
   public void updateNull(String p0) throws SQLException { rs.updateNull(p0); }
   public void updateNull(int p0) throws SQLException { rs.updateNull(p0); }
   /**
    * Per JDBC, in the overloads with an int third argument that int is a scale for numeric values
    * or a length for streams.
    */
   public void updateObject(String p0, Object p1, int p2) throws SQLException { rs.updateObject(p0, p1, p2); }
   /**
    * The SQLType overloads have interface defaults; overriding them to forward lets the wrapped
    * set's own implementation run.
    */
   public void updateObject(String p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException { rs.updateObject(p0, p1, p2, p3); }
   public void updateObject(String p0, Object p1, java.sql.SQLType p2) throws SQLException { rs.updateObject(p0, p1, p2); }
   public void updateObject(String p0, Object p1) throws SQLException { rs.updateObject(p0, p1); }
   public void updateObject(int p0, Object p1, int p2) throws SQLException { rs.updateObject(p0, p1, p2); }
   public void updateObject(int p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException { rs.updateObject(p0, p1, p2, p3); }
   public void updateObject(int p0, Object p1, java.sql.SQLType p2) throws SQLException { rs.updateObject(p0, p1, p2); }
   public void updateObject(int p0, Object p1) throws SQLException { rs.updateObject(p0, p1); }
   public void updateRef(String p0, java.sql.Ref p1) throws SQLException { rs.updateRef(p0, p1); }
   public void updateRef(int p0, java.sql.Ref p1) throws SQLException { rs.updateRef(p0, p1); }
   /**
    * Per JDBC, call this while still on the row, because moving the cursor first discards the
    * pending changes.
    */
   public void updateRow() throws SQLException { rs.updateRow(); }
   public void updateRowId(String p0, java.sql.RowId p1) throws SQLException { rs.updateRowId(p0, p1); }
   public void updateRowId(int p0, java.sql.RowId p1) throws SQLException { rs.updateRowId(p0, p1); }
   public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException { rs.updateSQLXML(p0, p1); }
   public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException { rs.updateSQLXML(p0, p1); }
   public void updateShort(String p0, short p1) throws SQLException { rs.updateShort(p0, p1); }
   public void updateShort(int p0, short p1) throws SQLException { rs.updateShort(p0, p1); }
   public void updateString(String p0, String p1) throws SQLException { rs.updateString(p0, p1); }
   public void updateString(int p0, String p1) throws SQLException { rs.updateString(p0, p1); }
   public void updateTime(String p0, java.sql.Time p1) throws SQLException { rs.updateTime(p0, p1); }
   public void updateTime(int p0, java.sql.Time p1) throws SQLException { rs.updateTime(p0, p1); }
   public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException { rs.updateTimestamp(p0, p1); }
   public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException { rs.updateTimestamp(p0, p1); }
   /**
    * Reports whether the last value read by a getter was SQL NULL, so it must be called right
    * after that getter and before the next one.
    */
   public boolean wasNull() throws SQLException { return rs.wasNull(); }
}
