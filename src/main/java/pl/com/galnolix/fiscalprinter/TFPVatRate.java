/*
 * VAT rate with no assigned letter. The value is converted to INumber at construction and the
 * tax-free flag is kept as given. getLetter() always returns '?'.
 * TFiscalPrinterThermal102.vatLetter passes the letter through unchanged, so item commands for
 * such a rate carry '?' as their rate letter.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Stawka VAT bez litery (litera '?' - drukarka przypisuje ja sama). */
public class TFPVatRate implements IFiscalPrinter.IFPVatRate {

    private final INumber value;
    private final boolean taxFree;

    public TFPVatRate(BigDecimal value, boolean taxFree) {
        this.value = TNumbersFactory.createNumber(value);
        this.taxFree = taxFree;
    }

    public char getLetter() {return '?';}
    public INumber getValue() {return value;}
    public boolean isTaxFree() {return taxFree;}
}
