/*
 * Attaches to each parent row one table per child iterator, like a merge join on the key fields.
 * convertColumnMap must run first, because it sets extStart, the first column after the source
 * columns. For each parent row, convertRow reads the key values and consumes child records while
 * their key is not greater than the parent's, keeping equal ones. peek holds one read-ahead record
 * per iterator in extPending, so a child with a greater key waits for a later parent row. An
 * exhausted iterator is closed once and marked in extEnded.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Konwerter wiersza nadrzędnego, który dołącza do wiersza tabele rekordów podrzędnych ("multiset").
 * Rekordy podrzędne pochodzą z iteratorów dodanych przez addExtIterator; do wiersza trafiają te, których
 * pola kluczowe (setKeyFields) mają te same wartości co wiersz. Wiersze nadrzędne i podrzędne muszą być
 * posortowane rosnąco po kluczu, bo iteratory podrzędne są czytane tylko do przodu.
 */
public class TMultisetRowConverter implements UdrRowConverter {

    /**
     * With no key fields every child compares equal, so the first parent row receives all
     * children.
     */
    private String[] keyFields = new String[0];
    private final ArrayList<String> extNames = new ArrayList<>();
    private final ArrayList<UdrClosableIterator> extIterators = new ArrayList<>();
    /** Pierwszy jeszcze nieprzydzielony rekord każdego iteratora (null: nie odczytany lub koniec). */
    private final ArrayList<UdrStruct> extPending = new ArrayList<>();
    private final ArrayList<Boolean> extEnded = new ArrayList<>();
    /** Numer kolumny pierwszej tabeli podrzędnej. */
    private int extStart;

    public TMultisetRowConverter() {
    }

    public void setKeyFields(String[] keyFields) {
        // Cloned so later changes to the caller's array do not alter the key.
        this.keyFields = keyFields.clone();
    }

    /** Dodaje pole-tabelę fieldName wypełniane rekordami z iteratora. */
    public void addExtIterator(String fieldName, UdrClosableIterator iterator) {
        extNames.add(fieldName);
        extIterators.add(iterator);
        extPending.add(null);
        extEnded.add(Boolean.FALSE);
    }

    /** Kolumny źródła oraz, za nimi, pola-tabele rekordów podrzędnych. */
    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
        UdrColumnMap res = UdrFactory.createColumnMap();
        extStart = 0;
        for (String name : columnMap.getNames()) {
            UdrColumnMapItem item = columnMap.get(name);
            res.put(name, item);
            // Uses the highest column number plus one, so gaps are allowed: columns 0, 1 and 4
            // give extStart 5 and the first table column 5.
            extStart = Math.max(extStart, item.getColumnNumber() + 1);
        }
        for (int i = 0; i < extNames.size(); i++) {
            res.put(extNames.get(i), extStart + i, UdrStruct.FieldType.TABLE);
        }
        return res;
    }

    /** Wiersz źródła z dołączonymi tabelami rekordów podrzędnych o tym samym kluczu. */
    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
        // Arrays.copyOf pads with nulls up to the last table column.
        Object[] res = Arrays.copyOf(row, Math.max(row.length, extStart + extNames.size()));
        Object[] key = new Object[keyFields.length];
        for (int k = 0; k < keyFields.length; k++) {
            UdrColumnMapItem item = columnMap.get(keyFields[k]);
            if (item == null) {
                throw new UdrException("Brak pola kluczowego " + keyFields[k] + " w wierszu nadrzędnym");
            }
            // Key values are read by column number from the parent map; a key name missing there
            // throws above.
            key[k] = row[item.getColumnNumber()];
        }
        for (int i = 0; i < extNames.size(); i++) {
            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrStruct child;
            while ((child = peek(i)) != null) {
                int cmp = 0;
                // Key parts are compared in order and the loop stops at the first difference.
                for (int k = 0; k < keyFields.length && cmp == 0; k++) {
                    cmp = compareKey(child.getFieldObjectValue(keyFields[k]), key[k]);
                }
                // A child ahead of the parent stays pending for a later parent row.
                if (cmp > 0) {
                    break;
                }
                if (cmp == 0) {
                    table.addElement(child);
                }
                // Both equal and smaller children are consumed; smaller ones belong to no parent
                // and are dropped. With parent keys 1, 3 and child keys 1, 2, 3, child 2 is
                // discarded while processing parent 3.
                extPending.set(i, null);
            }
            res[extStart + i] = table;
        }
        return res;
    }

    private UdrStruct peek(int i) throws UdrException {
        // The next record is read only when nothing is pending and the iterator has not ended, so
        // close runs once.
        if (extPending.get(i) == null && !extEnded.get(i)) {
            UdrClosableIterator it = extIterators.get(i);
            if (it.next()) {
                extPending.set(i, it.getCurrentValue());
            } else {
                extEnded.set(i, Boolean.TRUE);
                it.close();
            }
        }
        return extPending.get(i);
    }

    /** Porównanie wartości klucza: liczby liczbowo, identyfikatory przez compareUdr, reszta jako tekst; null najmniejszy. */
    private static int compareKey(Object a, Object b) throws UdrException {
        if (a == null || b == null) {
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers are compared through BigDecimal of their text, so Integer 5, Long 5 and
            // BigDecimal 5.0 compare equal.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof UdrIdentifier && b instanceof UdrIdentifier) {
            return ((UdrIdentifier) a).compareUdr((UdrIdentifier) b);
        }
        // Text is compared by char codes, so "10" sorts before "9"; the input order must follow
        // the same rule.
        return a.toString().compareTo(b.toString());
    }
}
