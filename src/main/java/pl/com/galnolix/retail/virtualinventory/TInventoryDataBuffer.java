package pl.com.galnolix.retail.virtualinventory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Bufor zebranych danych. Bufor moze grupowac zbierane ilosci wg kodu.
 */
class TInventoryDataBuffer {
  /**
   * One collected entry. The product reference is shared with the caller; the quantity is held as
   * an immutable BigDecimal.
   */
  class TBufRec {
    boolean getIsActive() {
      return isActive;
    }

    /**
     * Tworzy kopie rekordu.
     * 
     * @return Kopia rekordu
     */
    TBufRec duplicate() {
      // The quantity goes through the number factory and the product object is shared, so later
      // changes to the buffered record do not reach the copy.
      return new TBufRec(barcode, locProd, TNumbersFactory.createNumber(quantity));
    }

    TBufRec(final String theBarcode, final IInventoryDataSource.IInventoryProduct theProduct,
        final INumber theQuantity) {
      barcode = new String(theBarcode);
      locProd = theProduct;
      quantity = theQuantity.asBigDecimal();
    }

    String getBarcode() {
      return barcode;
    }

    BigDecimal getQuantity() {
      return quantity;
    }

    IInventoryDataSource.IInventoryProduct getProduct() {
      return locProd;
    }

    private boolean isActive = true;
    private String barcode = "";
    private IInventoryDataSource.IInventoryProduct locProd = null;
    private BigDecimal quantity = BigDecimal.ZERO;
  }

  /**
   * Konstruktor
   * 
   * @param theGroupByBarcode
   *          Czy grupowac rekordy o tym samym kodzie EAN
   */
  public TInventoryDataBuffer(final boolean theGroupByBarcode,
      final IVirtualDataCollector.ICollectedDataChange theChangeCallback) {
    super();
    locGroupByBarcode = theGroupByBarcode;
    locDataChange = theChangeCallback;
  }

  /**
   * Dodaje zebrana ilosc produktu do bufora.
   * 
   * @param theBarcode
   *          EAN
   * @param theProduct
   *          Obiekt produktu
   * @param theQuantity
   *          Ilosc
   */
  synchronized void addItem(final String theBarcode,
      final IInventoryDataSource.IInventoryProduct theProduct, final INumber theQuantity) {
    // The count is taken before the change so notifyCountChange fires only when a record was
    // added. When grouping merges a scan into an existing record, the count does not change.
    int bufCount = getBufCount();
    if (locGroupByBarcode) {
      // Sprawdza, czy produkt jest juz zebrany
      int[] indexTab = locBarcodeMap.get(theBarcode);
      // In grouping mode every barcode maps to exactly one index, and all quantities for that
      // barcode accumulate there.
      if (indexTab == null) {
        // Dodaje nowa pozycje
        TBufRec rec = new TBufRec(theBarcode, theProduct, theQuantity);
        int index = -1;
        // Produkt jeszcze nie byl zebrany
        indexTab = new int[1];
        index = locBuf.size();
        locBuf.add(index, rec);
        indexTab[0] = index;
        locBarcodeMap.put(theBarcode, indexTab);
      } else {
        // Powieksza ilosc tylko dla pierwszego rekordu
        TBufRec rec = locBuf.get(indexTab[0]);
        // add returns a new BigDecimal, so the result must be stored back. For example, collecting
        // 2 and then 3 gives one record holding 5.
        rec.quantity = rec.quantity.add(theQuantity.asBigDecimal());
      }
    } else {
      // Dla kazdego zebrania dodaje nowy rekord
      TBufRec rec = new TBufRec(theBarcode, theProduct, theQuantity);
      int index = -1;
      index = locBuf.size();
      locBuf.add(index, rec);
      // Update barcode map
      int[] indexTab = locBarcodeMap.get(theBarcode);
      if (indexTab == null) {
        // Produktu o danym kodzie EAN jeszcze nie zebrano
        indexTab = new int[1];
        indexTab[0] = index;
        locBarcodeMap.put(theBarcode, indexTab);
      } else {
        // The array grows by one on every scan. The new index is always the highest, so indices
        // stay in ascending order.
        int[] newITab = new int[indexTab.length + 1];
        // Przepisuje dane z indexTab
        for (int ii = 0; ii < indexTab.length; ii++) {
          newITab[ii] = indexTab[ii];
        }
        newITab[indexTab.length] = index;
        // Wstawia nowa tablice
        locBarcodeMap.put(theBarcode, newITab);
      }
    }
    // Listeners run on the calling thread while this buffer's lock is held.
    if (locDataChange != null) {
      // Wysyla informacje o zmianie w buforze danych
      locDataChange.notifyCollectedProduct(theBarcode, theProduct, theQuantity);
      int bufCount2 = getBufCount();
      if (bufCount2 != bufCount) {
        // Wysyla informacje o zmianie ilosci pozycji w buforze
        locDataChange.notifyCountChange(bufCount2);
      }
    }
  }

  /**
   * Pobiera zebrana ilosc dla wskazanego EAN
   * 
   * @param theBarcode
   *          EAN
   * @return Zebrana ilosc
   */
  synchronized INumber getTotalQuantityForBarcode(final String theBarcode) {
    // Sums every record for the barcode. For example, records holding 2 and 3 give 5. An unknown
    // barcode gives zero.
    INumber retVal = TNumbersFactory.ZERO;
    int[] indexTab = locBarcodeMap.get(theBarcode);
    if (indexTab != null) {
      for (int ii = 0; ii < indexTab.length; ii++) {
        TBufRec rec = locBuf.get(indexTab[ii]);
        INumber quantity2 = TNumbersFactory.createNumber(rec.quantity);
        retVal = retVal.add(quantity2);
      }
    }
    return retVal;
  }

  synchronized int[] getIndexForBarcode(final String theBarcode) {
    // Returns the map's own array, so callers must not modify it. An unknown barcode gives an
    // empty array, never null.
    int[] retVal = locBarcodeMap.get(theBarcode);
    if (retVal == null) {
      retVal = new int[0];
    }
    return retVal;
  }

  synchronized int getBufCount() {
    return locBuf.size();
  }

  synchronized TInventoryDataBuffer.TBufRec getBufRec(final int theIndex)
      throws VirtualInventoryException {
    if (theIndex < 0 || theIndex >= locBuf.size()) {
      throw new VirtualInventoryException("Indeks spoza zakresu: " + theIndex);
    }
    // Returns a copy, so readers do not see later changes to this record.
    return locBuf.get(theIndex).duplicate();
  }

  synchronized void setQuantity(final int theIndex, final BigDecimal theQuantity)
      throws VirtualInventoryException {
    if (theIndex < 0 || theIndex >= locBuf.size()) {
      throw new VirtualInventoryException("Indeks spoza zakresu: " + theIndex);
    }
    // Replaces the quantity directly and sends no notification.
    locBuf.get(theIndex).quantity = theQuantity;
  }

  synchronized void delete(final int theIndex) throws VirtualInventoryException {
    if (theIndex < 0 || theIndex >= locBuf.size()) {
      throw new VirtualInventoryException("Indeks spoza zakresu: " + theIndex);
    }
    // Removing shifts every later index down by one, so the index map is rebuilt from scratch. For
    // example, deleting index 1 from [A,B,A] leaves A mapped to {0,1}.
    locBuf.remove(theIndex);
    recreateBarcodeMap();
    if (locDataChange != null) {
      // Wysyla informacje o zmianie ilosci pozycji w buforze
      locDataChange.notifyCountChange(getBufCount());
    }
  }

  private void recreateBarcodeMap() {
    // Wymazuje mape z kodami EAN
    locBarcodeMap.clear();
    // Tworzy mape od nowa
    for (int ii = 0; ii < locBuf.size(); ii++) {
      TBufRec bufRec = locBuf.get(ii);
      int[] indexTab = locBarcodeMap.get(bufRec.barcode);
      int[] newIndexTab = null;
      if (indexTab == null) {
        // Produktu o danym kodzie EAN jeszcze nie zebrano
        newIndexTab = new int[1];
        newIndexTab[0] = ii;
      } else {
        newIndexTab = new int[indexTab.length + 1];
        // Przepisuje dane z indexTab
        for (int jj = 0; jj < indexTab.length; jj++) {
          newIndexTab[jj] = indexTab[jj];
        }
        newIndexTab[indexTab.length] = ii;
      }
      // Wstawia nowa tablice
      locBarcodeMap.put(bufRec.barcode, newIndexTab);
    }
  }

  private ArrayList<TBufRec> locBuf = new ArrayList<TBufRec>();
  /**
   * Every index stored here must be valid in locBuf. delete keeps this by rebuilding the map.
   */
  private HashMap<String, int[]> locBarcodeMap = new HashMap<String, int[]>();
  private boolean locGroupByBarcode = false;
  private IVirtualDataCollector.ICollectedDataChange locDataChange = null;
}
