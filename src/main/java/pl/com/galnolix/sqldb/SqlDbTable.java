/*
 * Holds one table row as a map from column name to TField (type, value, change flag). Fields enter
 * through the put methods, which read a typed value from a UdrStruct record, and change through
 * the set methods, which also raise the change flag. The SQL builders walk the fields in name
 * order and refer to each value as ":d" plus the field name, the same name prepareParams gives its
 * parameter, so a statement and its parameter list line up. Timestamp columns named by the caller
 * get getdate() instead of a parameter.
 */
package pl.com.galnolix.sqldb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wiersz tabeli (active record): pola o nazwach kolumn, ich wartości i flagi zmiany, oraz SQL
 * zapisu dla {@link TSqlDbNamedFactory}. Pole "X" jest w SQL parametrem ":dX"; pola znaczników
 * czasu dostają getdate().
 */
public abstract class SqlDbTable {

    /** Pola wiersza: nazwa kolumny -&gt; wartość z typem i flagą zmiany. */
    protected HashMap<String, Object> elements = new HashMap<String, Object>();

    /** Wartość pola: Integer, String, INumber albo IDateTime (DATETIME i DATE). */
    static class TField {
        /**
         * The type is fixed at registration; a later set with another type keeps it and replaces
         * only the value.
         */
        final ISqlDbStatementBaseParam.ParamType type;
        Object value;
        /**
         * When true, the field is written by an UPDATE built with onlyChanged and included by
         * toUdr(true).
         */
        boolean changed;

        TField(ISqlDbStatementBaseParam.ParamType type, Object value, boolean changed) {
            this.type = type;
            this.value = value;
            this.changed = changed;
        }
    }

    /** Niepuste wartości pól wiersza wg nazwy pola (do porównania wierszy). */
    public TreeMap<String, Object> getValues() {
        // A TreeMap gives name order; null values are left out, so two rows that differ only by a
        // null field compare equal.
        TreeMap<String, Object> m = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> e : elements.entrySet()) {
            Object v = e.getValue() instanceof TField ? ((TField) e.getValue()).value : e.getValue();
            if (v != null) {
                m.put(e.getKey(), v);
            }
        }
        return m;
    }

    private TField field(String name) {
        return (TField) elements.get(name);
    }

    /**
     * An unregistered name gives null, the same as a registered field that holds null.
     */
    private Object get(String name) {
        TField f = field(name);
        return f == null ? null : f.value;
    }

    /** Ustawia wartość i flagę zmiany; pole jeszcze nie zarejestrowane zostaje dodane. */
    private void set(String name, ISqlDbStatementBaseParam.ParamType type, Object value) {
        // Setting a value equal to the current one still raises the flag; a field not yet
        // registered is added as changed.
        TField f = field(name);
        if (f == null) {
            elements.put(name, new TField(type, value, true));
        } else {
            f.value = value;
            f.changed = true;
        }
    }

    private void put(String name, ISqlDbStatementBaseParam.ParamType type, UdrStruct src, boolean changed) {
        // The whole entry is always replaced, so any earlier value and flag are lost. A null
        // record, a missing field or a UdrException while reading each give a null value instead
        // of an error.
        Object v = null;
        try {
            if (src != null && src.hasField(name)) {
                switch (type) {
                    case INTEGER:
                        v = src.getFieldIntegerValue(name);
                        break;
                    case NUMBER:
                        // The BigDecimal is read twice, once to test it for null and once to wrap
                        // it in INumber.
                        v = src.getFieldBigDecimalValue(name) == null ? null : TNumbersFactory.createNumber(src.getFieldBigDecimalValue(name));
                        break;
                    case DATETIME:
                    case DATE:
                        // DATETIME and DATE are read alike from the record's date value; they
                        // differ only in the parameter type later bound in SQL.
                        v = src.getFieldDateValue(name) == null ? null : TDateTimeFactory.createDateTime(src.getFieldDateValue(name));
                        break;
                    default:
                        v = src.getFieldStringValue(name);
                }
            }
        } catch (UdrException e) {
            v = null;
        }
        elements.put(name, new TField(type, v, changed));
    }

    /*------------------------------------------------------------------
     * Rejestracja pól z rekordu (brak pola w rekordzie daje null)
     */

    protected void putInteger(String name, UdrStruct src) {
        // The two-argument forms register the field as unchanged, as for a value just loaded from
        // the database.
        putInteger(name, src, false);
    }

    protected void putInteger(String name, UdrStruct src, boolean changed) {
        put(name, ISqlDbStatementBaseParam.ParamType.INTEGER, src, changed);
    }

    protected void putString(String name, UdrStruct src) {
        putString(name, src, false);
    }

    protected void putString(String name, UdrStruct src, boolean changed) {
        put(name, ISqlDbStatementBaseParam.ParamType.STRING, src, changed);
    }

    protected void putDecimal(String name, UdrStruct src) {
        putDecimal(name, src, false);
    }

    protected void putDecimal(String name, UdrStruct src, boolean changed) {
        put(name, ISqlDbStatementBaseParam.ParamType.NUMBER, src, changed);
    }

    protected void putDateTime(String name, UdrStruct src) {
        putDateTime(name, src, false);
    }

    protected void putDateTime(String name, UdrStruct src, boolean changed) {
        put(name, ISqlDbStatementBaseParam.ParamType.DATETIME, src, changed);
    }

    protected void putDate(String name, UdrStruct src) {
        putDate(name, src, false);
    }

    protected void putDate(String name, UdrStruct src, boolean changed) {
        put(name, ISqlDbStatementBaseParam.ParamType.DATE, src, changed);
    }

    /*------------------------------------------------------------------
     * Wartości pól
     */

    protected Integer getInteger(String name) {
        // The cast fails when the field was registered with another type, e.g. getInteger on a
        // STRING field.
        return (Integer) get(name);
    }

    protected void setInteger(String name, Integer value) {
        set(name, ISqlDbStatementBaseParam.ParamType.INTEGER, value);
    }

    protected String getString(String name) {
        return (String) get(name);
    }

    protected void setString(String name, String value) {
        set(name, ISqlDbStatementBaseParam.ParamType.STRING, value);
    }

    protected INumber getDecimal(String name) {
        return (INumber) get(name);
    }

    protected void setDecimal(String name, INumber value) {
        set(name, ISqlDbStatementBaseParam.ParamType.NUMBER, value);
    }

    protected IDateTime getDateTime(String name) {
        return (IDateTime) get(name);
    }

    protected void setDateTime(String name, IDateTime value) {
        set(name, ISqlDbStatementBaseParam.ParamType.DATETIME, value);
    }

    /** Pole typu data (bez czasu w SQL). */
    protected IDateTime getDate(String name) {
        return (IDateTime) get(name);
    }

    protected void setDate(String name, IDateTime value) {
        set(name, ISqlDbStatementBaseParam.ParamType.DATE, value);
    }

    /*------------------------------------------------------------------
     * Flagi zmiany
     */

    /** Oznacza wszystkie pola jako zmienione. */
    protected void setChangeFlag() {
        // After this call an onlyChanged UPDATE writes every non-key column, and toUdr(true) gives
        // every field.
        for (Object f : elements.values()) {
            ((TField) f).changed = true;
        }
    }

    protected void clearChangeFlag() {
        for (Object f : elements.values()) {
            ((TField) f).changed = false;
        }
    }

    /** Zdejmuje flagę zmiany z jednego pola, np. by UPDATE go nie zapisał. */
    protected void clearChangeFlag(String name) {
        TField f = field(name);
        if (f != null) {
            f.changed = false;
        }
    }

    /** Kopiuje pola (wartości i flagi) do mapy pól innego wiersza. */
    protected void copyTo(HashMap<String, Object> target) {
        for (Map.Entry<String, Object> e : elements.entrySet()) {
            // Each field gets a new TField, so later flag or value changes on one row do not reach
            // the other; the value objects themselves are shared, and target entries with the same
            // names are overwritten.
            TField f = (TField) e.getValue();
            target.put(e.getKey(), new TField(f.type, f.value, f.changed));
        }
    }

    /** Pola jako rekord UDR; z onlyChanged tylko zmienione. */
    protected UdrStruct toUdr(boolean onlyChanged) {
        TBasicUdrStruct result = new TBasicUdrStruct();
        // Name order keeps the record's field order stable; INumber goes in as BigDecimal and
        // IDateTime as its getTime() value.
        for (Map.Entry<String, Object> e : sorted().entrySet()) {
            TField f = (TField) e.getValue();
            if (onlyChanged && !f.changed) {
                continue;
            }
            switch (f.type) {
                case INTEGER:
                    result.addIntegerValue(e.getKey(), (Integer) f.value);
                    break;
                case NUMBER:
                    result.addBigDecimalValue(e.getKey(), f.value == null ? null : ((INumber) f.value).asBigDecimal());
                    break;
                case DATETIME:
                case DATE:
                    result.addDateValue(e.getKey(), f.value == null ? null : ((IDateTime) f.value).getTime());
                    break;
                // STRING lands here, and so would BOOLEAN, which none of the put or set methods
                // here registers.
                default:
                    result.addStringValue(e.getKey(), (String) f.value);
            }
        }
        return result;
    }

    /*------------------------------------------------------------------
     * SQL zapisu
     */

    /**
     * Parametry ":dPole" dla wszystkich pól. Zapytanie bierze z listy tylko parametry, których używa,
     * więc ta sama lista służy do SELECT po kluczu, UPDATE i INSERT.
     */
    protected ArrayList<ISqlDbStatementNamedParam> prepareParams(boolean forUpdate, String... idFlds) {
        ArrayList<ISqlDbStatementNamedParam> result = new ArrayList<ISqlDbStatementNamedParam>();
        // One parameter per field, whatever its change flag; INumber and IDateTime are unwrapped
        // to the same values that toUdr uses.
        for (Map.Entry<String, Object> e : sorted().entrySet()) {
            TField f = (TField) e.getValue();
            Object v = f.value;
            if (v instanceof INumber) {
                v = ((INumber) v).asBigDecimal();
            } else if (v instanceof IDateTime) {
                v = ((IDateTime) v).getTime();
            }
            // The "d" prefix matches the :d references written by the SQL builders below and by
            // Entity.
            result.add(TSqlDbNamedFactory.createParam("d" + e.getKey(), f.type, v));
        }
        return result;
    }

    /** INSERT wszystkich pól; pola tsFlds dostają getdate(). */
    protected String prepareInsertSql(String table, String[] tsFlds) {
        return insertSql(table, tsFlds, new String[0], new String[0]);
    }

    /** INSERT bez pól idFlds o wartości null (klucz nadawany przez bazę); pozostałe pola klucza są zapisywane. */
    protected String prepareInsertSqlSkipIdentityFields(String table, String[] tsFlds, String[] idFlds) {
        return insertSql(table, tsFlds, idFlds, new String[0]);
    }

    /** Jak wyżej, z nazwami quotedFlds w `odwrotnych apostrofach` (słowa zastrzeżone MySQL). */
    protected String prepareInsertSqlSkipIdentityFields(String table, String[] tsFlds, String[] idFlds, String[] quotedFlds) {
        return insertSql(table, tsFlds, idFlds, quotedFlds);
    }

    private String insertSql(String table, String[] tsFlds, String[] idFlds, String[] quotedFlds) {
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted().entrySet()) {
            String name = e.getKey();
            // Example: fields A=1, Id=null and Ts, with tsFlds {Ts} and idFlds {Id}, give "insert
            // into T (A, Ts) values (:dA, getdate())". Timestamp fields are always skipped here
            // and added again below, so they never take a parameter value.
            if (contains(tsFlds, name) || contains(idFlds, name) && ((TField) e.getValue()).value == null) {
                continue;
            }
            // Only the column name is quoted; the parameter reference :dX stays as it is.
            cols.append(cols.length() > 0 ? ", " : "").append(quote(name, quotedFlds));
            vals.append(vals.length() > 0 ? ", " : "").append(":d").append(name);
        }
        // Timestamp columns are appended after all parameter columns, even when no field of that
        // name is registered.
        for (String ts : tsFlds) {
            cols.append(cols.length() > 0 ? ", " : "").append(quote(ts, quotedFlds));
            vals.append(vals.length() > 0 ? ", " : "").append("getdate()");
        }
        return "insert into " + table + " (" + cols + ") values (" + vals + ")";
    }

    /** UPDATE po kluczu idFlds: pola zmienione (wszystkie, gdy !onlyChanged) spoza klucza i tsFlds, a tsFlds = getdate(). */
    protected String prepareUpdateSql(boolean onlyChanged, String table, String[] idFlds, String[] tsFlds) {
        return prepareUpdateSql(onlyChanged, table, idFlds, tsFlds, new String[0]);
    }

    protected String prepareUpdateSql(boolean onlyChanged, String table, String[] idFlds, String[] tsFlds, String[] quotedFlds) {
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted().entrySet()) {
            String name = e.getKey();
            // Example: Id=5, Name changed, Qty unchanged, onlyChanged true, idFlds {Id} and tsFlds
            // {Mod} give "update T set Name = :dName, Mod = getdate() where Id = :dId". Key
            // columns never go into SET.
            if (contains(idFlds, name) || contains(tsFlds, name) || onlyChanged && !((TField) e.getValue()).changed) {
                continue;
            }
            set.append(set.length() > 0 ? ", " : "").append(quote(name, quotedFlds)).append(" = :d").append(name);
        }
        for (String ts : tsFlds) {
            set.append(set.length() > 0 ? ", " : "").append(quote(ts, quotedFlds)).append(" = getdate()");
        }
        // idFlds must hold at least one name here, because its first name fills an otherwise empty
        // SET.
        if (set.length() == 0) {
            // nic do zmiany: poprawne polecenie, które nie zmienia wiersza
            set.append(idFlds[0]).append(" = ").append(idFlds[0]);
        }
        StringBuilder where = new StringBuilder();
        // Key names are written unquoted and joined with "and", each matched to its :d parameter.
        for (String id : idFlds) {
            where.append(where.length() > 0 ? " and " : "").append(id).append(" = :d").append(id);
        }
        return "update " + table + " set " + set + " where " + where;
    }

    /**
     * MS SQL Server: "SET IDENTITY_INSERT tabela ON " przed INSERT z jawnie podanym kluczem
     * (gdy klucz jest null, pusty tekst) albo "SET IDENTITY_INSERT tabela OFF".
     */
    protected String prepareIdentityInsert(String table, String[] idFlds, boolean on) {
        if (!on) {
            return "SET IDENTITY_INSERT " + table + " OFF";
        }
        // A key that already holds a value must be inserted explicitly, which needs ON; the ON
        // text ends with a space, so an INSERT can follow in the same string.
        return isIdentityToRead(table, idFlds) ? "" : "SET IDENTITY_INSERT " + table + " ON ";
    }

    /** Czy klucz nada baza (wszystkie pola idFlds są null), więc po INSERT trzeba go odczytać. */
    protected boolean isIdentityToRead(String table, String[] idFlds) {
        // An empty idFlds gives true, and a key name with no registered field counts as null.
        for (String id : idFlds) {
            if (get(id) != null) {
                return false;
            }
        }
        return true;
    }

    public static boolean intEqual(Integer a, Integer b) {
        // Null-safe: two nulls are equal, and null never equals a value.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean strEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private TreeMap<String, Object> sorted() {
        // A fresh copy on each call, ordered by String.compareTo, so upper-case names sort before
        // lower-case ones; every builder and prepareParams see the same order.
        return new TreeMap<String, Object>(elements);
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            // The comparison ignores case, so tsFlds {"ts"} matches a field named Ts.
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String name, String[] quotedFlds) {
        // A name gets backticks only when quotedFlds lists it, compared without regard to case.
        return contains(quotedFlds, name) ? "`" + name + "`" : name;
    }
}
