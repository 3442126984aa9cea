/*
 * Single entry point for a data collector. It passes the product source and the grouping flag
 * straight to TVirtualDataCollector.
 */
package pl.com.galnolix.retail.virtualinventory;

/**
 * Tworzy zbieracz danych inwentaryzacji.
 */
public class TVirtualInventoryFactory {

  /**
   * @param theDs             źródło towarów
   * @param theGroupByBarcode czy sumować ilości tego samego kodu w jednym rekordzie
   */
  public static IVirtualDataCollector createVirtualDataCollector(final IInventoryDataSource theDs,
      final boolean theGroupByBarcode) {
    return new TVirtualDataCollector(theDs, theGroupByBarcode);
  }
}
