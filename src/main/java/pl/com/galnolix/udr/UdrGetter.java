/*
 * Reads record fields with fallbacks instead of exceptions for absent data. The private value
 * method decides whether the record exists and the field holds a non-null value. Only then is the
 * typed getter of UdrStruct called, so conversion errors from a present field still reach the
 * caller as UdrException.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Odczyt pól rekordu z wartościami domyślnymi: brak rekordu, brak pola lub null daje "", 0, zero, false
 * (data i rekord: null).
 */
public class UdrGetter {

    private UdrGetter() {
    }

    private static Object value(UdrStruct udr, String name) throws UdrException {
        // Both a null record and a missing or null field give null. The record is null-checked
        // first, so the callers' typed calls are never reached with a null udr.
        return udr != null && udr.hasNotNullField(name) ? udr.getFieldObjectValue(name) : null;
    }

    public static String getFieldAsString(UdrStruct udr, String name) throws UdrException {
        return value(udr, name) == null ? "" : udr.getFieldStringValue(name);
    }

    public static int getFieldAsInt(UdrStruct udr, String name) throws UdrException {
        return value(udr, name) == null ? 0 : udr.getFieldIntegerValue(name);
    }

    public static BigDecimal getFieldAsBigDecimal(UdrStruct udr, String name) throws UdrException {
        return value(udr, name) == null ? BigDecimal.ZERO : udr.getFieldBigDecimalValue(name);
    }

    public static INumber getFieldAsNumber(UdrStruct udr, String name) throws UdrException {
        // A missing field gives a number built from BigDecimal.ZERO, never null.
        return TNumbersFactory.createNumber(getFieldAsBigDecimal(udr, name));
    }

    public static boolean getFieldAsBoolean(UdrStruct udr, String name) throws UdrException {
        return value(udr, name) != null && udr.getFieldBooleanValue(name);
    }

    public static IDateTime getFieldAsDateTime(UdrStruct udr, String name) throws UdrException {
        Date d = value(udr, name) == null ? null : udr.getFieldDateValue(name);
        // A typed getter that returns null also gives null here, rather than a date object without
        // a value.
        return d == null ? null : TDateTimeFactory.createDateTime(d);
    }

    public static UdrStruct getFieldAsStruct(UdrStruct udr, String name) throws UdrException {
        return value(udr, name) == null ? null : udr.getFieldStructValue(name);
    }
}
