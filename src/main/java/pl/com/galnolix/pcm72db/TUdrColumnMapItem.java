/*
 * Column map entry that passes the column number and field type straight to the UdrRowConverter
 * base class, adding nothing of its own.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Opis kolumny w mapie kolumn konwertera wierszy: numer kolumny (od 0) i typ pola.
 */
public class TUdrColumnMapItem extends UdrRowConverter.UdrColumnMapItem {

    public TUdrColumnMapItem(int columnNumber, UdrStruct.FieldType fieldType) {
        super(columnNumber, fieldType);
    }
}
