/*
 * Accumulates document amounts grouped by VAT rate through addVatLevelValue, then reports the
 * total netto and total tax over all rates.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Sumy kwot dokumentu w stawkach VAT; netto i podatek liczone raz na stawkę z jej sumy.
 */
public interface IVatRateValuesTab {

    void addVatLevelValue(IVatRate vatRate, INumber value) throws VatRateInvalidParameterException;

    INumber getTotalNetto();

    INumber getTotalVat();
}
