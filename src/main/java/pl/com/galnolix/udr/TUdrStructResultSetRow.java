/*
 * Presents one row of values as a UDR record. The column map gives each field name its position in
 * the row and its type, and it also supplies the field names. Lookups go through the map, so names
 * match regardless of letter case.
 */
package pl.com.galnolix.udr;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;

/**
 * Rekord UDR nad wierszem wartości: pola i ich numery kolumn daje mapa kolumn.
 */
public class TUdrStructResultSetRow extends AUdrStruct {

    private final Object[] row;
    private final UdrColumnMap columnMap;

    public TUdrStructResultSetRow(Object[] row, UdrColumnMap columnMap) {
        this.row = row;
        this.columnMap = columnMap;
    }

    @Override
    protected FieldType typeOf(String name) {
        UdrColumnMapItem item = columnMap.get(name);
        // An unknown name gives null, which is the same as "no such field". A known column that
        // has no type reads as OBJECT.
        return item == null ? null : item.getFieldType() == null ? FieldType.OBJECT : item.getFieldType();
    }

    @Override
    protected Object valueOf(String name) {
        int i = columnMap.get(name).getColumnNumber();
        // A column number past the end of the row gives null instead of an index error, so a
        // converter may return a row shorter than its column map.
        return i < row.length ? row[i] : null;
    }

    @Override
    public String[] getFieldNames() {
        return columnMap.getNames();
    }
}
