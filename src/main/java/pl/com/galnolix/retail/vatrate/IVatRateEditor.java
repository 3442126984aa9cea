/*
 * Editing session over one VAT rate: the name and value setters may reject bad input immediately,
 * cancelChanges discards edits, and acceptChanges writes them back or fails with
 * VatRateActionException.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Edytor stawki VAT: zmiany trafiają do stawki w acceptChanges.
 */
public interface IVatRateEditor {

    String getName();

    void setName(String name) throws VatRateInvalidParameterException;

    boolean isTaxFree();

    void setTaxFree(boolean taxFree);

    INumber getNumericValue();

    void setNumericValue(INumber value) throws VatRateInvalidParameterException;

    void cancelChanges();

    void acceptChanges() throws VatRateActionException;

    boolean isModified();

    String getExternalId();

    boolean isExternalIdSupported();

    void setExternalId(String externalId);
}
