/*
 * Immutable value holder for a currency amount paid in or out, in the shape the printer interface
 * expects.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

/** Kwota w walucie (wplata / wyplata). */
public class TFPCurrencyPayment implements IFiscalPrinter.IFPCurrencyPayment {

    private final String name, nameAbbrev, code;
    private final boolean isDefault;
    /**
     * valueInDefaultCurrency is taken as given; it is not computed here from value and rate.
     */
    private final INumber value, rate, valueInDefaultCurrency;

    /**
     * All seven values are stored exactly as passed, with no null checks, rounding or validation.
     */
    public TFPCurrencyPayment(String name, String nameAbbrev, String code, boolean isDefault, INumber value, INumber rate,
            INumber valueInDefaultCurrency) {
        this.name = name;
        this.nameAbbrev = nameAbbrev;
        this.code = code;
        this.isDefault = isDefault;
        this.value = value;
        this.rate = rate;
        this.valueInDefaultCurrency = valueInDefaultCurrency;
    }

    public String getName() {return name;}
    public String getNameAbbrev() {return nameAbbrev;}
    public String getCode() {return code;}
    public INumber getValue() {return value;}
    public INumber getValueInDefaultCurrency() {return valueInDefaultCurrency;}
    public boolean isDefault() {return isDefault;}
    public INumber getRate() {return rate;}
}
