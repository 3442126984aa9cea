/*
 * Describes one bill line: name, unit, VAT rate, amount, price and discount, using the
 * printer-level rate and discount types.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

/** Pozycja rachunku (np. rachunku wstepnego). */
public interface IFPReceiptItem {

    String getName();

    String getUnitName();

    IFiscalPrinter.IFPVatRate getVatRate();

    INumber getAmount();

    INumber getPrice();

    IFiscalPrinter.IFPDiscount getDiscount();
}
