/*
 * Drives the UdrFactory row iterator over an in-memory ResultSet built from dynamic proxies, and
 * checks three behaviours. A vertical converter folds consecutive rows of one key into a single
 * struct with a nested table. A multiset converter attaches the rows of a second iterator to each
 * parent row by key. Field lookups ignore letter case. Every column label here is lower case, so
 * each mixed-case name used in the tests resolves only because matching ignores case.
 */
package pl.com.galnolix.udr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;

class UdrRowsTest {

    /** ResultSet nad tablicą wierszy, z etykietami kolumn jak z PostgreSQL (małe litery). */
    private static ResultSet rs(String[] labels, int[] types, Object[][] rows) {
        // The metadata proxy answers only the three calls listed and throws on any other. An
        // iterator that asks for more metadata therefore fails the test instead of getting a
        // silent default.
        ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
                new Class<?>[] { ResultSetMetaData.class }, (p, m, a) -> switch (m.getName()) {
                    case "getColumnCount" -> labels.length;
                    case "getColumnLabel" -> labels[(Integer) a[0] - 1];
                    case "getColumnType" -> types[(Integer) a[0] - 1];
                    default -> throw new UnsupportedOperationException(m.getName());
                });
        // The cursor is held in a one-element array because the lambda cannot reassign a captured
        // local. It starts at -1, so the first next() lands on row 0, and next() returns false
        // once the cursor passes the last row.
        int[] pos = { -1 };
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getMetaData" -> md;
                    case "next" -> ++pos[0] < rows.length;
                    // JDBC column indexes start at 1, hence the minus one when indexing the row
                    // array.
                    case "getObject" -> rows[pos[0]][(Integer) a[0] - 1];
                    case "close", "getStatement" -> null;
                    default -> throw new UnsupportedOperationException(m.getName());
                });
    }

    /** Składa wiersze złączenia kategoria-wartość w rekord kategorii z tabelą wartości. */
    private static class TCategoryFold implements UdrVerticalConverter {
        /**
         * Output shape: column 0 holds the key and column 1 the table of folded values, and
         * convertRowList must return its array in this same order.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap res = UdrFactory.createColumnMap();
            res.put("CategoryId", 0, UdrStruct.FieldType.INTEGER);
            res.put("Values", 1, UdrStruct.FieldType.TABLE);
            return res;
        }

        @Override
        public boolean isNewRow(UdrColumnMap map, Object[] buffer, Object[] newRow) {
            // A row is compared only with the buffered row, so only adjacent rows are folded
            // together; the test data below is ordered by key.
            int c = map.get("CategoryId").getColumnNumber();
            return UdrFactory.getKeyIdAsInt(buffer[c]) != UdrFactory.getKeyIdAsInt(newRow[c]);
        }

        @Override
        public Object[] convertRowList(UdrColumnMap map, ArrayList<Object[]> rows) throws UdrException {
            TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (Object[] r : rows) {
                TBasicUdrStruct v = new TBasicUdrStruct();
                v.addStringValue("Name", (String) r[map.get("ValueName").getColumnNumber()]);
                t.addElement(v);
            }
            // The key is looked up here as "CATEGORYID" and above as "CategoryId", and both
            // resolve against the label "categoryid".
            return new Object[] { rows.get(0)[map.get("CATEGORYID").getColumnNumber()], t };
        }
    }

    @Test
    void verticalConverterFoldsRowsOfOneKey() throws Exception {
        // Trace: 1a and 1b share key 1 and fold into one struct, 2c stands alone, and 3d and 3e
        // fold together, giving "1:ab 2:c 3:de ".
        UdrClosableIterator it = UdrFactory.createUdrClosableIterator(rs(new String[] { "categoryid", "valuename" },
                new int[] { Types.INTEGER, Types.VARCHAR },
                new Object[][] { { 1, "a" }, { 1, "b" }, { 2, "c" }, { 3, "d" }, { 3, "e" } }), new TCategoryFold());
        StringBuilder got = new StringBuilder();
        while (it.next()) {
            UdrStruct s = it.getCurrentValue();
            UdrTable t = s.getFieldTableValue("values");
            got.append(s.getFieldIntegerValue("categoryId")).append(':');
            for (int i = 0; i < t.getCount(); i++) {
                got.append(((UdrStruct) t.getValue(i)).getFieldStringValue("name"));
            }
            got.append(' ');
        }
        // The iterator is closed only after it reports no more rows.
        it.close();
        assertEquals("1:ab 2:c 3:de ", got.toString());
    }

    @Test
    void multisetAttachesChildRowsByKey() throws Exception {
        // The child stream has no converter, so it yields plain rows keyed by the label dokid.
        UdrClosableIterator texts = UdrFactory.createUdrClosableIterator(rs(new String[] { "dokid", "tekst" },
                new int[] { Types.INTEGER, Types.VARCHAR },
                new Object[][] { { 1, "x" }, { 2, "y" }, { 2, "z" }, { 4, "w" } }), (UdrRowConverter) null);
        TMultisetRowConverter conv = new TMultisetRowConverter();
        // The key name "DokId" must match the lower-case "dokid" in both streams.
        conv.setKeyFields(new String[] { "DokId" });
        conv.addExtIterator("Teksty", texts);
        // Parent 3 has no child rows and gets an empty table, and the child row with key 1 has no
        // parent and appears nowhere, giving "2:yz 3: 4:w ".
        UdrClosableIterator docs = UdrFactory.createUdrClosableIterator(rs(new String[] { "dokid" },
                new int[] { Types.INTEGER }, new Object[][] { { 2 }, { 3 }, { 4 } }), conv);
        StringBuilder got = new StringBuilder();
        while (docs.next()) {
            UdrTable t = docs.getCurrentValue().getFieldTableValue("TEKSTY");
            got.append(docs.getCurrentValue().getFieldIntegerValue("DokId")).append(':');
            for (int i = 0; i < t.getCount(); i++) {
                got.append(((UdrStruct) t.getValue(i)).getFieldStringValue("Tekst"));
            }
            got.append(' ');
        }
        assertEquals("2:yz 3: 4:w ", got.toString());
    }

    @Test
    void fieldNamesIgnoreCase() throws Exception {
        // The NUMERIC BigDecimal read as a string keeps its scale ("2.50"), the integer 1 read as
        // a boolean gives true, and the identifier built from 7 reports "7".
        UdrClosableIterator it = UdrFactory.createUdrClosableIterator(rs(new String[] { "towid", "cena", "aktywny" },
                new int[] { Types.INTEGER, Types.NUMERIC, Types.INTEGER },
                new Object[][] { { 7, new java.math.BigDecimal("2.50"), 1 } }), (UdrRowConverter) null);
        assertTrue(it.next());
        UdrStruct row = it.getCurrentValue();
        assertEquals(7, row.getFieldIntegerValue("TowId"));
        assertEquals("2.50", row.getFieldStringValue("CENA"));
        assertTrue(row.getFieldBooleanValue("Aktywny"));
        assertEquals("7", row.getFieldIdentifierValue("TOWID").getHashCode());
        // For a missing field, hasField returns false and a typed getter throws UdrException.
        assertFalse(row.hasField("Nazwa"));
        assertThrows(UdrException.class, () -> row.getFieldStringValue("Nazwa"));
        assertFalse(it.next());

        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addStringValue("Name", "a");
        // A name that differs only in case replaces the earlier field, so one name remains and it
        // holds "b".
        s.addStringValue("NAME", "b");
        assertEquals("b", s.getFieldStringValue("name"));
        assertEquals(1, s.getFieldNames().length);
        // Combining with an empty struct keeps the field, and it is still found under any casing.
        assertEquals("b", UdrFactory.combineUdrStruct(new TBasicUdrStruct(), s).getFieldStringValue("nAmE"));
    }
}
