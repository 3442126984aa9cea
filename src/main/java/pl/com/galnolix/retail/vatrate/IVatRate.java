package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

/** Stawka VAT. */
public interface IVatRate {

    String getName();

    void setNumericValue(INumber value);

    void setTaxFree(boolean taxFree);

    /** Netto z kwoty brutto w tej stawce. */
    INumber computeNettoFrom(INumber brutto);
}
