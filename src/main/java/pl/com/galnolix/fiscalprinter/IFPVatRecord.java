/*
 * One VAT table row: the rate, the gross total and the tax amount for that rate.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

/** Suma rachunku w jednej stawce VAT: brutto i kwota podatku. */
public interface IFPVatRecord {

    IFiscalPrinter.IFPVatRate getRate();

    INumber getBrutto();

    INumber getValue();
}
