/*
 * Implements every typed getter of a UDR record on top of two subclass hooks, typeOf and valueOf.
 * Each getter goes through getFieldObjectValue, which uses getFieldType to throw UdrException for
 * a missing field. valueOf is therefore only reached for existing fields. The raw value is then
 * converted to the requested type, and a mismatch becomes a UdrException naming the field. A null
 * value comes back as null from every typed getter instead of raising.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Wspólne getery rekordu UDR: odczyt wartości pola i jej konwersja na żądany typ.
 * Podklasa dostarcza wartość i typ pola o danej nazwie (bez rozróżniania wielkości liter).
 */
abstract class AUdrStruct implements UdrStruct {

    /** Typ pola o nazwie name (niepusta) lub null, gdy pola nie ma. */
    protected abstract FieldType typeOf(String name);

    /** Wartość istniejącego pola o nazwie name. */
    protected abstract Object valueOf(String name);

    @Override
    public boolean hasField(String name) {
        // Null names count as absent here, so typeOf never receives null.
        return name != null && typeOf(name) != null;
    }

    @Override
    public boolean hasNotNullField(String name) {
        // valueOf runs only after hasField confirms the field, matching its precondition.
        return hasField(name) && valueOf(name) != null;
    }

    @Override
    public FieldType getFieldType(String name) throws UdrException {
        if (!hasField(name)) {
            throw new UdrException("Brak pola " + name + " w rekordzie UDR");
        }
        return typeOf(name);
    }

    @Override
    public Object getFieldObjectValue(String name) throws UdrException {
        // The result is discarded; the call is kept for its existence check.
        getFieldType(name);
        return valueOf(name);
    }

    @Override
    public String getFieldStringValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        // toPlainString keeps numbers out of exponent form: a BigDecimal 1E+3 gives "1000".
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    @Override
    public Integer getFieldIntegerValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        try {
            // Any RuntimeException from the conversion is wrapped, so callers only have to handle
            // UdrException.
            return UdrFactory.getValueAsInteger(v);
        } catch (RuntimeException e) {
            throw new UdrException("Pole " + name + " nie jest liczbą całkowitą: " + v, e);
        }
    }

    @Override
    public BigDecimal getFieldBigDecimalValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            // Goes through a double, so a Double 0.1 gives 0.1, while a Float 0.1f gives the
            // widened value 0.10000000149011612.
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            // Other numbers go through longValue, which drops any fraction.
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        try {
            // Text is trimmed before parsing, so " 12.50 " gives 12.50.
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new UdrException("Pole " + name + " nie jest liczbą: " + v, e);
        }
    }

    @Override
    public Boolean getFieldBooleanValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Any nonzero int value is true, but intValue truncates first, so 2 gives true and 0.5
            // gives false.
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        // Only true/false (any case) and 1/0 are accepted; "T" or "yes" throws.
        if (s.equalsIgnoreCase("true") || s.equals("1")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false") || s.equals("0")) {
            return Boolean.FALSE;
        }
        throw new UdrException("Pole " + name + " nie jest wartością logiczną: " + v);
    }

    @Override
    public Date getFieldDateValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        throw new UdrException("Pole " + name + " nie jest datą: " + v);
    }

    /** Identyfikator; liczba całkowita (kolumna klucza z bazy) daje identyfikator z tej liczby. */
    @Override
    public UdrIdentifier getFieldIdentifierValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof UdrIdentifier) {
            return (UdrIdentifier) v;
        }
        if (v instanceof Number) {
            // A number becomes a one-part key; intValue drops any fraction.
            return new TIntUdrIdentifier(new int[] { ((Number) v).intValue() });
        }
        throw new UdrException("Pole " + name + " nie jest identyfikatorem: " + v);
    }

    @Override
    public UdrStruct getFieldStructValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof UdrStruct) {
            return (UdrStruct) v;
        }
        throw new UdrException("Pole " + name + " nie jest rekordem: " + v);
    }

    @Override
    public UdrTable getFieldTableValue(String name) throws UdrException {
        Object v = getFieldObjectValue(name);
        if (v == null || v instanceof UdrTable) {
            return (UdrTable) v;
        }
        throw new UdrException("Pole " + name + " nie jest tabelą: " + v);
    }

    @Override
    public String toString() {
        return UdrDebug.dumpUdrStructToString(this, "");
    }
}
