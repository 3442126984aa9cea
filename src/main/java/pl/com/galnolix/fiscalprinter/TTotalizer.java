/*
 * Holds the sales total for one VAT rate. The gross and tax amounts are wrapped from BigDecimal
 * into INumber once in the constructor, and a TFPVatRate is built from the rate value and the
 * tax-free flag. All fields are final and are only read through the getters.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Suma sprzedazy w stawce VAT (brutto i podatek). */
public class TTotalizer implements IFiscalPrinter.IFPTotalizer {

    private final INumber brutto, vat;
    private final IFiscalPrinter.IFPVatRate rate;

    public TTotalizer(BigDecimal totalBrutto, BigDecimal totalVat, BigDecimal vatRateValue, boolean isTaxFree) {
        this.brutto = TNumbersFactory.createNumber(totalBrutto);
        this.vat = TNumbersFactory.createNumber(totalVat);
        this.rate = new TFPVatRate(vatRateValue, isTaxFree);
    }

    public IFiscalPrinter.IFPVatRate getVatRate() {return rate;}
    public INumber getTotalBrutto() {return brutto;}
    public INumber getTotalVat() {return vat;}
}
