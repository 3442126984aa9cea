/*
 * Receives collected quantities one product at a time, by barcode and name, and is told by finish
 * that the export has ended.
 */
package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Odbiorca eksportu zebranych ilości.
 */
public interface IInventoryDataExporter {

  void exportProduct(final String theBarcode, final String theName, final INumber theQuantity)
      throws VirtualInventoryException;

  /** Koniec eksportu. */
  void finish();
}
