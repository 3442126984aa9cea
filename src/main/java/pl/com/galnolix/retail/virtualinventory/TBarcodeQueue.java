/*
 * Hands scanned codes from the side that calls add to one worker that calls poll and then done for
 * each item it took. A counter raised in add and lowered in done covers items both waiting and
 * being processed. isEmpty therefore stays false until the worker has finished the last code, not
 * merely taken it.
 */
package pl.com.galnolix.retail.virtualinventory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kolejka zeskanowanych kodów czekających na ilość i zapis do bufora.
 */
class TBarcodeQueue {

  /** Jeden zeskanowany kod. */
  static class TQueueItem {
    final String barcode;
    final IInventoryDataSource.IInventoryProduct product;
    final IVirtualDataCollector.IQuantityProvider quantityProvider;

    TQueueItem(final String theBarcode, final IInventoryDataSource.IInventoryProduct theProduct,
        final IVirtualDataCollector.IQuantityProvider theQuantityProvider) {
      barcode = theBarcode;
      product = theProduct;
      quantityProvider = theQuantityProvider;
    }
  }

  private final LinkedBlockingQueue<TQueueItem> locQueue = new LinkedBlockingQueue<TQueueItem>();
  /** Kody dodane, a jeszcze nie obsłużone (w kolejce lub w obsłudze). */
  private final AtomicInteger locPending = new AtomicInteger();

  void add(final String theBarcode, final IInventoryDataSource.IInventoryProduct theProduct,
      final IVirtualDataCollector.IQuantityProvider theQuantityProvider) {
    // The counter is raised before queuing, so a worker that takes the item at once can never
    // lower it first. isEmpty never briefly reports true for a code that was already added.
    locPending.incrementAndGet();
    locQueue.add(new TQueueItem(theBarcode, theProduct, theQuantityProvider));
  }

  /** Następny kod albo null, gdy przez podany czas nic nie przyszło. */
  TQueueItem poll(final long theTimeoutMs) throws InterruptedException {
    return locQueue.poll(theTimeoutMs, TimeUnit.MILLISECONDS);
  }

  /** Kod pobrany przez poll został obsłużony. */
  void done() {
    // Must be called exactly once for each item returned by poll; a missed or extra call leaves
    // isEmpty wrong from then on.
    locPending.decrementAndGet();
  }

  /** Nic nie czeka i nic nie jest w obsłudze. */
  boolean isEmpty() {
    return locPending.get() == 0;
  }
}
