/*
 * Mutable VAT rate holding an id, name, percentage value, tax-free flag, external id and deleted
 * and read-only flags, convertible to a UdrStruct. It also converts amounts between netto, brutto
 * and tax in its own rate. Instances are comparable, so collections of rates can be sorted into a
 * stable order with tax-free rates first.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Stawka VAT: wartość w procentach (np. 23) albo zwolnienie z podatku. Porządek: stawki zwolnione
 * najniżej, pozostałe wg wartości.
 */
public interface IVatRate extends Comparable<IVatRate> {

    UdrIdentifier getId();

    String getName();

    void setName(String name);

    INumber getNumericValue();

    /** @throws VatRateInvalidParameterException wartość ujemna lub 100 i więcej */
    void setNumericValue(INumber value) throws VatRateInvalidParameterException;

    boolean isTaxFree();

    void setTaxFree(boolean taxFree);

    String getExternalId();

    void setExternalId(String externalId);

    boolean isDeleted();

    boolean isReadOnly();

    IVatRate duplicate(boolean withId);

    UdrStruct asUdr();

    /** Netto z kwoty brutto w tej stawce (bez zaokrąglenia do groszy). */
    INumber computeNettoFrom(INumber brutto);

    /** Brutto z kwoty netto w tej stawce. */
    INumber computeBruttoFrom(INumber netto);

    /** Podatek od kwoty netto w tej stawce. */
    INumber computeVatFromNetto(INumber netto);
}
