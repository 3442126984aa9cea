/*
 * Describes how a source row is turned into a UDR row, and defines the column map used across the
 * package. UdrColumnMap maps a field name, without regard to letter case, to a UdrColumnMapItem
 * holding a zero-based position and a field type. A converter first builds the output map from the
 * input map and is then called once per row with the input map.
 */
package pl.com.galnolix.udr;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Przekształca wiersz źródłowy (np. wiersz JDBC) w wiersz rekordu UDR o innym układzie kolumn.
 */
public interface UdrRowConverter {

    /** Układ kolumn wyniku, zbudowany z układu kolumn źródła. */
    UdrColumnMap convertColumnMap(UdrColumnMap columnMap);

    /** Wartości wiersza wynikowego w układzie z convertColumnMap; null pomija wiersz. */
    Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException;

    /** Opis kolumny: jej numer w wierszu (od 0) i typ pola. */
    class UdrColumnMapItem {
        private final int columnNumber;
        private final UdrStruct.FieldType fieldType;

        public UdrColumnMapItem(int columnNumber, UdrStruct.FieldType fieldType) {
            this.columnNumber = columnNumber;
            this.fieldType = fieldType;
        }

        public int getColumnNumber() {
            return columnNumber;
        }

        public UdrStruct.FieldType getFieldType() {
            return fieldType;
        }
    }

    /** Mapa nazwa kolumny -> opis kolumny; nazwy bez rozróżniania wielkości liter. */
    class UdrColumnMap {
        /**
         * Both maps use the lowercased name as their key. names keeps the spelling passed to put,
         * and items keeps the column description.
         */
        private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
        private final LinkedHashMap<String, UdrColumnMapItem> items = new LinkedHashMap<>();

        private static String key(String name) {
            // Locale.ROOT makes the key independent of the default locale, so case-insensitive
            // matching works the same on every system.
            return name.toLowerCase(Locale.ROOT);
        }

        public void put(String name, UdrColumnMapItem item) {
            // Putting an existing name again, in any letter case, replaces its spelling and item
            // but keeps its original position in getNames order.
            names.put(key(name), name);
            items.put(key(name), item);
        }

        public void put(String name, int columnNumber, UdrStruct.FieldType fieldType) {
            put(name, new UdrColumnMapItem(columnNumber, fieldType));
        }

        public UdrColumnMapItem get(String name) {
            // A null name gives null, and containsKey gives false, instead of failing in
            // toLowerCase.
            return name == null ? null : items.get(key(name));
        }

        public boolean containsKey(String name) {
            return name != null && items.containsKey(key(name));
        }

        public int size() {
            return items.size();
        }

        /** Nazwy kolumn (w pisowni z put) w kolejności dodania. */
        public String[] getNames() {
            return names.values().toArray(new String[0]);
        }
    }
}
