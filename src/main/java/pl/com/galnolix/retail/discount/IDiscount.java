/*
 * Read-only discount or markup, pairing its kind from the enum with a number value.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rabat (lub narzut): rodzaj i wartość - procent dla RATE/MARKUP_RATE, kwota dla VALUE/MARKUP_VALUE.
 */
public interface IDiscount {

    enum DiscountType {
        NONE, RATE, VALUE, MARKUP_RATE, MARKUP_VALUE
    }

    DiscountType getType();

    INumber getValue();
}
