/*
 * Immutable card or voucher payment description that holds a name and two amounts converted from
 * BigDecimal to INumber.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Opis platnosci karta / bonem: nazwa i kwoty. */
public class TFPExtPaymentDescription implements IFiscalPrinter.IFPExtPaymentDescription {

    private final String name;
    private final INumber value, valueInCurrency;

    public TFPExtPaymentDescription(String name, BigDecimal value, BigDecimal valueInCurrency) {
        this.name = name;
        this.value = TNumbersFactory.createNumber(value);
        // valueInCurrency is wrapped independently of value; no conversion between the two happens
        // here.
        this.valueInCurrency = TNumbersFactory.createNumber(valueInCurrency);
    }

    public String getName() {return name;}
    public INumber getValueInCurrency() {return valueInCurrency;}
    public INumber getValue() {return value;}
    /**
     * The description is the same string as the name.
     */
    public String getDescription() {return name;}
}
