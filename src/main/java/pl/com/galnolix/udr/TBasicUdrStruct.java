/*
 * Keeps fields in three parallel lists of names, types and values, plus a map from the lower-cased
 * name to the list position. AUdrStruct's getters read through typeOf and valueOf. Fields keep
 * insertion order for getFieldNames. Replacing a field keeps its position and its first spelling
 * of the name.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rekord UDR budowany w pamięci. Pole dodane ponownie (bez względu na wielkość liter) zastępuje poprzednie.
 */
public class TBasicUdrStruct extends AUdrStruct {

    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<FieldType> types = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();
    private final HashMap<String, Integer> index = new HashMap<>();

    public TBasicUdrStruct() {
    }

    /** Dodaje pole lub zastępuje pole o tej samej nazwie. */
    void addValue(String name, FieldType type, Object value) {
        // Locale.ROOT keeps the lower-casing independent of the default locale, so lookups match
        // on every system.
        Integer i = index.get(name.toLowerCase(Locale.ROOT));
        if (i == null) {
            index.put(name.toLowerCase(Locale.ROOT), names.size());
            names.add(name);
            types.add(type);
            values.add(value);
        } else {
            types.set(i, type);
            values.set(i, value);
        }
    }

    public void addStringValue(String name, String value) {
        addValue(name, FieldType.STRING, value);
    }

    public void addIntegerValue(String name, Integer value) {
        addValue(name, FieldType.INTEGER, value);
    }

    public void addBigDecimalValue(String name, BigDecimal value) {
        addValue(name, FieldType.BIGDECIMAL, value);
    }

    public void addBooleanValue(String name, Boolean value) {
        addValue(name, FieldType.BOOLEAN, value);
    }

    public void addDateValue(String name, Date value) {
        addValue(name, FieldType.DATE, value);
    }

    public void addIdentifierValue(String name, UdrIdentifier value) {
        addValue(name, FieldType.IDENTIFIER, value);
    }

    public void addStructValue(String name, UdrStruct value) {
        addValue(name, FieldType.STRUCT, value);
    }

    public void addTableValue(String name, UdrTable value) {
        addValue(name, FieldType.TABLE, value);
    }

    @Override
    protected FieldType typeOf(String name) {
        Integer i = index.get(name.toLowerCase(Locale.ROOT));
        return i == null ? null : types.get(i);
    }

    @Override
    protected Object valueOf(String name) {
        // No null check: AUdrStruct calls this only for existing fields, and a missing one would
        // fail unboxing the map result.
        return values.get(index.get(name.toLowerCase(Locale.ROOT)));
    }

    @Override
    public String[] getFieldNames() {
        return names.toArray(new String[0]);
    }
}
