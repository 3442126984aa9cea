/*
 * Builds UDR objects and turns JDBC result sets into iterators of records. readColumnMap turns
 * result set metadata into a case-insensitive column map with field types from fieldType.
 * TResultSetIterator reads each row into an Object array and passes it, or a group of consecutive
 * rows, through an optional converter. It then wraps the output with the converter's column map in
 * TUdrStructResultSetRow. TListIterator offers the same iterator contract over a ready list.
 * Callers must call next() before getCurrentValue() and call close() at the end.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;

/**
 * Fabryka obiektów UDR: identyfikatory, mapy kolumn, kopie rekordów i iteratory (także po wierszach JDBC).
 */
public class UdrFactory {

    private UdrFactory() {
    }

    public static UdrIdentifier createNullIdentifier() {
        return new TIntUdrIdentifier(null);
    }

    public static UdrColumnMap createColumnMap() {
        return new UdrColumnMap();
    }

    /** Wartość klucza (liczba, tekst liczby lub identyfikator) jako int; null daje -1. */
    public static int getKeyIdAsInt(Object value) {
        // A null value, or an identifier with no parts, gives -1. For example, the text "42" gives
        // 42.
        Integer i = getValueAsInteger(value);
        return i == null ? -1 : i;
    }

    /**
     * Wartość jako Integer: liczby (obcięte do całkowitych), tekst liczby całkowitej, wartość logiczna (1/0),
     * identyfikator (pierwsza część klucza); null daje null.
     * @throws NumberFormatException gdy wartości nie da się przedstawić jako liczby całkowitej
     */
    public static Integer getValueAsInteger(Object value) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Converts through intValue, so the fraction is dropped toward zero. A Double of 3.9
            // gives 3, and -3.9 gives -3.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof TIntUdrIdentifier) {
            int[] ids = ((TIntUdrIdentifier) value).getIds();
            // Only the first part of a compound key is used. An identifier with a null or empty
            // ids array gives null.
            return ids == null || ids.length == 0 ? null : ids[0];
        }
        // Any other type is converted from its toString text, with surrounding spaces removed.
        String s = value.toString().trim();
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            // This fallback accepts decimals and exponents. " 12.7 " fails Integer.valueOf and
            // becomes 12, and "1e3" gives 1000. Text such as "abc" makes the BigDecimal
            // constructor throw NumberFormatException, which reaches the caller.
            return new BigDecimal(s).intValue();
        }
    }

    /** Kopia rekordu jako TBasicUdrStruct (te same pola, typy i wartości). */
    public static TBasicUdrStruct asBasicUdrStruct(UdrStruct src) {
        TBasicUdrStruct res = new TBasicUdrStruct();
        copyFields(src, res);
        return res;
    }

    /** Nowy rekord z polami first, uzupełnionymi (lub zastąpionymi) polami second. */
    public static TBasicUdrStruct combineUdrStruct(UdrStruct first, TBasicUdrStruct second) {
        TBasicUdrStruct res = asBasicUdrStruct(first);
        // The fields of second are copied after those of first. The order matters when both
        // records have a field with the same name.
        copyFields(second, res);
        return res;
    }

    private static void copyFields(UdrStruct src, TBasicUdrStruct dst) {
        // src must be an AUdrStruct. Its typeOf and valueOf give the declared type and the raw
        // value, which are copied without any conversion.
        AUdrStruct s = (AUdrStruct) src;
        for (String name : s.getFieldNames()) {
            dst.addValue(name, s.typeOf(name), s.valueOf(name));
        }
    }

    public static UdrClosableIterator udrStructArrayList2ClosableIterator(List<? extends UdrStruct> list) {
        // The list is copied, so later changes to the caller's list do not affect the iteration.
        return new TListIterator(new ArrayList<UdrStruct>(list));
    }

    public static UdrClosableIterator udrStructTab2ClosableIterator(UdrStruct[] tab) {
        // Arrays.asList wraps the array without copying it, so changes to the array's elements
        // show through in the iterator.
        return new TListIterator(Arrays.asList(tab));
    }

    /**
     * Iterator po wierszach ResultSet: każdy wiersz przechodzi przez converter (null: wiersz bez zmian),
     * wiersz przekształcony w null jest pomijany. Nazwy pól to etykiety kolumn. close() zamyka ResultSet
     * i jego Statement.
     */
    public static UdrClosableIterator createUdrClosableIterator(ResultSet rs, UdrRowConverter converter) throws UdrException {
        return new TResultSetIterator(rs, converter, null);
    }

    /**
     * Iterator po rekordach składanych z kolejnych wierszy ResultSet: wiersze należą do jednego rekordu,
     * dopóki converter.isNewRow (wobec poprzedniego wiersza) daje false.
     */
    public static UdrClosableIterator createUdrClosableIterator(ResultSet rs, UdrVerticalConverter converter) throws UdrException {
        return new TResultSetIterator(rs, null, converter);
    }

    /** Mapa kolumn ResultSet: etykieta kolumny -> numer (od 0) i typ pola z typu SQL. */
    static UdrColumnMap readColumnMap(ResultSetMetaData md) throws SQLException {
        UdrColumnMap map = createColumnMap();
        // JDBC numbers columns from 1, and the map stores positions from 0. For example, labels
        // ID, Name and id give ID -> 0 and Name -> 1. The third label matches ID regardless of
        // case, so it is skipped.
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String label = md.getColumnLabel(i);
            // przy powtórzonej etykiecie obowiązuje pierwsza kolumna, jak w ResultSet.findColumn
            if (!map.containsKey(label)) {
                map.put(label, i - 1, fieldType(md.getColumnType(i)));
            }
        }
        return map;
    }

    private static UdrStruct.FieldType fieldType(int sqlType) {
        // The type only labels the field; values stay as getObject returns them. For example,
        // BIGINT becomes INTEGER even though the driver returns Long, and DOUBLE becomes
        // BIGDECIMAL. Types not listed, such as binary types, become OBJECT.
        switch (sqlType) {
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
            return UdrStruct.FieldType.INTEGER;
        case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
            return UdrStruct.FieldType.BIGDECIMAL;
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
        case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
            return UdrStruct.FieldType.STRING;
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
            return UdrStruct.FieldType.DATE;
        case Types.BIT: case Types.BOOLEAN:
            return UdrStruct.FieldType.BOOLEAN;
        default:
            return UdrStruct.FieldType.OBJECT;
        }
    }

    /** Iterator po gotowej liście rekordów. */
    private static class TListIterator implements UdrClosableIterator {
        private final List<UdrStruct> list;
        /**
         * -1 means "before the first record". Once the iteration is past the end, pos stays equal
         * to size.
         */
        private int pos = -1;

        TListIterator(List<UdrStruct> list) {
            this.list = list;
        }

        @Override
        public boolean next() {
            // pos stops at size, so calls after the end keep returning false. With two records,
            // the calls give true, true, false, false, and pos stays at 2.
            if (pos < list.size()) {
                pos++;
            }
            return pos < list.size();
        }

        @Override
        public UdrStruct getCurrentValue() throws UdrException {
            if (pos < 0 || pos >= list.size()) {
                throw new UdrException("Iterator UDR nie jest ustawiony na rekordzie");
            }
            return list.get(pos);
        }

        @Override
        public void close() {
        }

        @Override
        public String getSql() {
            return null;
        }
    }

    /** Iterator po wierszach JDBC z konwerterem wierszy albo konwerterem pionowym. */
    private static class TResultSetIterator implements UdrClosableIterator {
        private final ResultSet rs;
        private final UdrRowConverter rowConverter;
        private final UdrVerticalConverter vertConverter;
        private final int columnCount;
        /**
         * inMap describes the raw JDBC row and is what the converters receive. outMap describes
         * the converted rows and is what the records see.
         */
        private final UdrColumnMap inMap;
        private final UdrColumnMap outMap;
        /**
         * pending is the row read ahead that started the next group in vertical mode. current is
         * null whenever the iterator is not on a record.
         */
        private Object[] pending;
        private UdrStruct current;

        TResultSetIterator(ResultSet rs, UdrRowConverter rowConverter, UdrVerticalConverter vertConverter) throws UdrException {
            this.rs = rs;
            this.rowConverter = rowConverter;
            this.vertConverter = vertConverter;
            try {
                // The metadata is read once. Every row array has columnCount slots, and a failure
                // is reported as UdrException.
                ResultSetMetaData md = rs.getMetaData();
                columnCount = md.getColumnCount();
                inMap = readColumnMap(md);
            } catch (SQLException e) {
                throw new UdrException("Błąd odczytu opisu kolumn: " + e.getMessage(), e);
            }
            // When a vertical converter is given it takes precedence. Without any converter, the
            // records use the result set's own column map.
            outMap = vertConverter != null ? vertConverter.convertColumnMap(inMap)
                    : rowConverter != null ? rowConverter.convertColumnMap(inMap) : inMap;
        }

        private Object[] readRow() throws UdrException {
            try {
                if (!rs.next()) {
                    return null;
                }
                // A new array is made for each row, because vertical mode keeps several rows of a
                // group in a list at the same time.
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                return row;
            } catch (SQLException e) {
                throw new UdrException("Błąd odczytu wiersza: " + e.getMessage(), e);
            }
        }

        @Override
        public boolean next() throws UdrException {
            // Clearing current first makes getCurrentValue throw after next() has returned false.
            current = null;
            while (true) {
                Object[] out;
                if (vertConverter == null) {
                    Object[] row = readRow();
                    if (row == null) {
                        return false;
                    }
                    out = rowConverter == null ? row : rowConverter.convertRow(inMap, row);
                } else {
                    // A group starts with the read-ahead row from the previous call, if there is
                    // one. For example, with key column values 1, 1, 2, the first call groups the
                    // two rows with key 1, reads the row with key 2 and parks it in pending. The
                    // second call starts from that row, finds no more rows and emits the group on
                    // its own. The third call returns false.
                    Object[] row = pending != null ? pending : readRow();
                    pending = null;
                    if (row == null) {
                        return false;
                    }
                    ArrayList<Object[]> group = new ArrayList<>();
                    group.add(row);
                    while ((row = readRow()) != null) {
                        // isNewRow compares the new row with the last row added to the group, not
                        // with the first one.
                        if (vertConverter.isNewRow(inMap, group.get(group.size() - 1), row)) {
                            pending = row;
                            break;
                        }
                        group.add(row);
                    }
                    out = vertConverter.convertRowList(inMap, group);
                }
                // A converter that returns null drops the row or group, and the loop goes on to
                // the next one. The loop only ends with a record or at the end of the result set.
                if (out != null) {
                    current = new TUdrStructResultSetRow(out, outMap);
                    return true;
                }
            }
        }

        @Override
        public UdrStruct getCurrentValue() throws UdrException {
            if (current == null) {
                throw new UdrException("Iterator UDR nie jest ustawiony na rekordzie");
            }
            return current;
        }

        @Override
        public void close() {
            try {
                // The statement is fetched before the result set is closed, because calls on a
                // closed ResultSet may throw SQLException.
                Statement st = rs.getStatement();
                rs.close();
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                // zamknięcie kursora nie ma wpływu na odczytane już rekordy
            }
        }

        @Override
        public String getSql() {
            return null;
        }
    }
}
