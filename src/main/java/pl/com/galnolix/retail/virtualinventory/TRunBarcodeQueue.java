/*
 * Worker over one TBarcodeQueue and one TInventoryDataBuffer. run polls in 100 ms slices so it
 * rechecks the finish flag regularly. It passes each item to process and always marks the item
 * done, so the queue's isEmpty can become true.
 */
package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wątek obsługi kolejki: dla każdego kodu pyta dostawcę o ilość (podając ilość już zebraną dla tego
 * kodu) i dopisuje ją do bufora. Błąd dostawcy trafia do jego notifyError, a kod jest pomijany.
 */
class TRunBarcodeQueue implements Runnable {

  private final TBarcodeQueue locQueue;
  private final TInventoryDataBuffer locBuf;
  /**
   * Volatile so that requireFinish, called from another thread, is seen by the run loop.
   */
  private volatile boolean locFinish = false;

  TRunBarcodeQueue(final TBarcodeQueue theQueue, final TInventoryDataBuffer theBuf) {
    locQueue = theQueue;
    locBuf = theBuf;
  }

  @Override
  public void run() {
    while (!locFinish) {
      TBarcodeQueue.TQueueItem item;
      try {
        item = locQueue.poll(100);
      } catch (InterruptedException e) {
        // Interruption ends the loop just as requireFinish does.
        break;
      }
      if (item != null) {
        try {
          process(item);
        } finally {
          locQueue.done();
        }
      }
    }
  }

  private void process(final TBarcodeQueue.TQueueItem theItem) {
    try {
      INumber quantity = theItem.quantityProvider.getQuantityForProduct(theItem.barcode, theItem.product,
          locBuf.getTotalQuantityForBarcode(theItem.barcode));
      // A null quantity adds nothing, but the item still counts as done.
      if (quantity != null)
        locBuf.addItem(theItem.barcode, theItem.product, quantity);
    } catch (VirtualInventoryException e) {
      theItem.quantityProvider.notifyError(e.getMessage());
    }
  }

  /** Kończy wątek po bieżącym kodzie; kody jeszcze w kolejce nie są zapisywane. */
  void requireFinish() {
    locFinish = true;
  }

  /** Kolejka pusta i żaden kod nie jest w obsłudze. */
  boolean isEmpty() {
    return locQueue.isEmpty();
  }
}
