/*
 * Binds a SqlDbTable row to one table through a key. Subclasses register key fields with
 * putIdInteger, and those names, in registration order, build the WHERE clause that dbxSelect and
 * dbxDelete send to TSqlDbNamedFactory. dbxInsert builds its own column list from all registered
 * fields, in name order. The static generators create a throwaway instance by reflection and print
 * Java source for getters, setters and an updateStructure method, taken from the fields its
 * no-argument constructor registers.
 */
package pl.com.galnolix.sqldb;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wiersz tabeli getTableName() ze znanym kluczem (pola z putIdInteger): odczyt, wstawienie
 * i usunięcie po kluczu.
 */
public abstract class Entity extends SqlDbTable {

    /**
     * Key column names in registration order; this order fixes the WHERE clause and the order of
     * the printed putIdInteger lines.
     */
    private final LinkedHashSet<String> keyFlds = new LinkedHashSet<String>();
    /**
     * Subset of keyFlds whose value the database assigns; dbxInsert leaves such a field out only
     * while its value is null.
     */
    private final LinkedHashSet<String> identityFlds = new LinkedHashSet<String>();

    protected abstract String getTableName();

    /** Rejestruje pole klucza; identity - wartość nadaje baza (INSERT pomija je, gdy jest null). */
    protected void putIdInteger(String name, UdrStruct src, boolean identity, boolean changed) {
        // The key is first registered as an ordinary INTEGER field, so it also takes part in
        // parameters, change flags and INSERT columns.
        putInteger(name, src, changed);
        keyFlds.add(name);
        if (identity) {
            identityFlds.add(name);
        }
    }

    /**
     * Example: keys Id then Shop give " where Id = :dId and Shop = :dShop". With no key registered
     * the result is empty, so select and delete then cover the whole table.
     */
    private String where() {
        StringBuilder sb = new StringBuilder();
        for (String k : keyFlds) {
            sb.append(sb.length() > 0 ? " and " : " where ").append(k).append(" = :d").append(k);
        }
        return sb.toString();
    }

    /** Wiersze o kluczu tego obiektu. */
    protected UdrClosableIterator dbxSelect(ISqlDbResource res, boolean release) throws ESqlDbException {
        // prepareParams supplies a :d parameter for every field, not only the key ones, and no row
        // converter is passed.
        return TSqlDbNamedFactory.readIteratorWithRowConv(res, "select * from " + getTableName() + where(),
                prepareParams(false), null, release);
    }

    /**
     * Wstawia wiersz. Pomija kolumny wymienione w sqlIgnoredColumns (po przecinku) i w ignoredColumns
     * oraz pola identity o wartości null.
     */
    protected void dbxInsert(String sqlIgnoredColumns, ISqlDbResource res, boolean release, String... ignoredColumns)
            throws ESqlDbException {
        // Ignored names are compared in lower case, so "Note, NAME" also skips fields note and
        // Name; a null or empty list splits into one empty name, which matches no field.
        LinkedHashSet<String> skip = new LinkedHashSet<String>();
        for (String c : (sqlIgnoredColumns == null ? "" : sqlIgnoredColumns).split(",")) {
            skip.add(c.trim().toLowerCase());
        }
        for (String c : ignoredColumns) {
            skip.add(c.trim().toLowerCase());
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(elements).entrySet()) {
            String name = e.getKey();
            // The identity test uses the exact field name, unlike the case-free ignore test; an
            // identity key that holds a value is written, so an explicit key is inserted as given.
            if (skip.contains(name.toLowerCase()) || identityFlds.contains(name) && ((TField) e.getValue()).value == null) {
                continue;
            }
            cols.append(cols.length() > 0 ? ", " : "").append(name);
            vals.append(vals.length() > 0 ? ", " : "").append(":d").append(name);
        }
        // Columns follow TreeMap name order, matching their :d parameters; if every field is
        // skipped the column list is empty.
        TSqlDbNamedFactory.write(res, "insert into " + getTableName() + " (" + cols + ") values (" + vals + ")",
                prepareParams(false), "", release);
    }

    /** Usuwa wiersze o kluczu tego obiektu. */
    protected void dbxDelete(ISqlDbResource res, boolean release) throws ESqlDbException {
        TSqlDbNamedFactory.write(res, "delete from " + getTableName() + where(), prepareParams(false), "", release);
    }

    /*------------------------------------------------------------------
     * Generatory kodu (wypisują na System.out kod do wklejenia w podklasę)
     */

    /** Gettery i settery dla pól, które rejestruje pusty obiekt klasy cls. */
    public static void generateGetAndSet(Class<? extends Entity> cls) {
        // Only fields that the no-argument constructor registers are printed; a failed creation
        // has already been reported by create.
        Entity e = create(cls);
        if (e == null) {
            return;
        }
        for (Map.Entry<String, Object> f : new TreeMap<String, Object>(e.elements).entrySet()) {
            String n = f.getKey();
            String[] t = javaType((TField) f.getValue());
            // Example: an INTEGER field Qty prints getQty returning getInteger("Qty") and setQty
            // calling setInteger("Qty", Qty).
            System.out.println("    public " + t[0] + " get" + n + "() {\n        return get" + t[1] + "(\"" + n + "\");\n    }\n");
            System.out.println("    public void set" + n + "(" + t[0] + " " + n + ") {\n        set" + t[1] + "(\"" + n + "\", " + n + ");\n    }\n");
        }
    }

    /** Metoda updateStructure dla pól, które rejestruje pusty obiekt klasy cls. */
    public static void generateUpdateStructure(Class<? extends Entity> cls) {
        Entity e = create(cls);
        if (e == null) {
            return;
        }
        System.out.println("    private void updateStructure(UdrStruct struct, boolean updateChangeFlag) {");
        // Key fields come first, in registration order and with their identity flag, so the
        // printed method registers them as this object did; the other fields follow in name order.
        for (String k : e.keyFlds) {
            System.out.println("        putIdInteger(\"" + k + "\", struct, " + e.identityFlds.contains(k) + ", updateChangeFlag);");
        }
        for (Map.Entry<String, Object> f : new TreeMap<String, Object>(e.elements).entrySet()) {
            if (!e.keyFlds.contains(f.getKey())) {
                System.out.println("        put" + javaType((TField) f.getValue())[1] + "(\"" + f.getKey() + "\", struct, updateChangeFlag);");
            }
        }
        System.out.println("    }");
    }

    private static Entity create(Class<? extends Entity> cls) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure, including an
            // exception thrown by the constructor, ends in a printed message and null.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            System.out.println("Nie można utworzyć " + cls.getName() + ": " + ex);
            return null;
        }
    }

    /** {typ Javy, przyrostek metod get/set/put}. */
    private static String[] javaType(TField f) {
        // The second element completes the SqlDbTable method names, e.g. NUMBER gives getDecimal,
        // setDecimal and putDecimal with type INumber; STRING and BOOLEAN both fall to String.
        switch (f.type) {
            case INTEGER:
                return new String[] { "Integer", "Integer" };
            case NUMBER:
                return new String[] { "INumber", "Decimal" };
            case DATETIME:
                return new String[] { "IDateTime", "DateTime" };
            case DATE:
                return new String[] { "IDateTime", "Date" };
            default:
                return new String[] { "String", "String" };
        }
    }
}
