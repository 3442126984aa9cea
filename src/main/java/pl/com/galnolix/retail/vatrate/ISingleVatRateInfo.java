/*
 * One VAT rate's share of a document: its netto, tax and brutto amounts.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

/** Suma dokumentu w jednej stawce VAT. */
public interface ISingleVatRateInfo {

    IVatRate getVatRate();

    INumber getNetto();

    INumber getVat();

    INumber getBrutto();
}
