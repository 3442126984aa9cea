/*
 * Common read contract for a UDR record. It covers field presence, each field's declared type,
 * typed getters that convert or fail with UdrException, and the ordered list of field names.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Rekord UDR: nazwane pola z typem. Nazwy pól są porównywane bez rozróżniania wielkości liter
 * (PostgreSQL zwraca nazwy kolumn małymi literami).
 */
public interface UdrStruct {

    /** Typ pola rekordu. */
    enum FieldType {
        /**
         * OBJECT marks a field with no concrete type. Readers then decide the type from the value
         * itself, as the packet writer does, or convert on request.
         */
        STRING, INTEGER, BIGDECIMAL, BOOLEAN, DATE, IDENTIFIER, STRUCT, TABLE, OBJECT
    }

    boolean hasField(String name);

    /** Czy pole istnieje i ma wartość różną od null. */
    boolean hasNotNullField(String name);

    FieldType getFieldType(String name) throws UdrException;

    String getFieldStringValue(String name) throws UdrException;

    Integer getFieldIntegerValue(String name) throws UdrException;

    BigDecimal getFieldBigDecimalValue(String name) throws UdrException;

    Boolean getFieldBooleanValue(String name) throws UdrException;

    Date getFieldDateValue(String name) throws UdrException;

    UdrIdentifier getFieldIdentifierValue(String name) throws UdrException;

    UdrStruct getFieldStructValue(String name) throws UdrException;

    UdrTable getFieldTableValue(String name) throws UdrException;

    Object getFieldObjectValue(String name) throws UdrException;

    /** Nazwy pól w kolejności dodania. */
    String[] getFieldNames();
}
