/*
 * Looks up products by barcode for inventory collection. getProduct returns an array, so one code
 * can yield several products. Each entry gives name, price, VAT rate and unit, or reports itself
 * as unknown.
 */
package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Źródło towarów dla inwentaryzacji: towary o podanym kodzie EAN.
 */
public interface IInventoryDataSource {

  /** Towar znaleziony dla kodu (lub towar nieznany). */
  public interface IInventoryProduct {
    String getName();

    INumber getPrice();

    IVatRate getVatRate();

    IUnitName getUnitName();

    /** Kod nie wskazuje żadnego towaru z kartoteki. */
    boolean isUnknown();
  }

  IInventoryProduct[] getProduct(final String theBarcode) throws VirtualInventoryException;
}
