package pl.com.galnolix.retail.virtualinventory;

import java.util.ArrayList;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja klasy do zbiorczego przechowywania zebranych danych.
 */
class TVirtualDataCollector implements IVirtualDataCollector {

  /**
   * Konstruktor
   * 
   * @param theDs
   *          Data Source
   * @param theGroupByBarcode
   *          Czy grupowac towary tym samym kodem EAN
   */
  TVirtualDataCollector(final IInventoryDataSource theDs, final boolean theGroupByBarcode) {
    super();
    // The group listener is created before the buffer because the buffer keeps it as its only
    // callback. Listeners added later are still reached through it.
    locListenerTab = new TLocGroupListener();
    locDs = theDs;
    locBarcodeQueue = new TBarcodeQueue();
    locDataBuf = new TInventoryDataBuffer(theGroupByBarcode, locListenerTab);
    locRunBarcodeQueue = new TRunBarcodeQueue(locBarcodeQueue, locDataBuf);
    Thread th = new Thread(locRunBarcodeQueue);
    th.setName("TVirtualDataCollector.TRunBarcodeQueue");
    // A daemon thread does not keep the JVM alive when only it remains.
    th.setDaemon(true);
    th.start();
  }

  /**
   * Dodaje nowy produkt do kolejki.
   * 
   * @param theBarcode
   *          EAN produktu
   * @param theQuantityProvider
   *          Obiekt dostarczajacy ilosci
   * @throws VirtualInventoryException
   */
  @Override
  public void collectProduct(final String theBarcode, final IQuantityProvider theQuantityProvider)
      throws VirtualInventoryException {
    try {
      // Only the first product found for the barcode is queued. An empty or null result raises a
      // RuntimeException, which is wrapped below.
      IInventoryDataSource.IInventoryProduct[] prodTab = locDs.getProduct(theBarcode);
      locBarcodeQueue.add(theBarcode, prodTab[0], theQuantityProvider);
    } catch (RuntimeException ex) {
      throw new VirtualInventoryException(Messages.getInstance().getString(
          "TVirtualDataCollector.Blad_podczas_dodawania_produktu_do_kolejki"), ex); //$NON-NLS-1$
    }
  }

  /**
   * Eksport ilosci zebranych produktow
   * 
   * @param theDataExporter
   *          Obiekt implementujacy interfejs IInventoryDataExporter
   * @param theProgresListener
   *          Obiekt nasluchujacy postepu pracy programu. Moze byc NULL.
   * @throws VirtualInventoryException
   */
  @Override
  public void exportData(final IInventoryDataExporter theDataExporter,
      final IInventoryProgressListener theProgresListener) throws VirtualInventoryException {
    if (theDataExporter == null) {
      throw new VirtualInventoryException(Messages.getInstance().getString(
          "TVirtualDataCollector.Obiekt_eksportera_nie_moze_byc_null")); //$NON-NLS-1$
    }
    // The count is read once. Records added by the queue thread during export are not exported. A
    // concurrent delete can make getBufRec fail with an out-of-range index.
    int count = locDataBuf.getBufCount();
    for (int ii = 0; ii < count; ii++) {
      TInventoryDataBuffer.TBufRec bufRec = locDataBuf.getBufRec(ii);
      if (bufRec.getIsActive()) {
        if (theProgresListener != null) {
          // Progress is 1-based: the third of ten records reports (3, 10).
          theProgresListener.updateProgress(ii + 1, count);
        }
        theDataExporter.exportProduct(bufRec.getBarcode(), bufRec.getProduct().getName(),
            TNumbersFactory.createNumber(bufRec.getQuantity()));
      }
    }
    // Zakonczono zapisywanie danych
    theDataExporter.finish();
  }

  @Override
  public void close() {
    // The buffer and its listeners stay in place after this call.
    locRunBarcodeQueue.requireFinish();
  }

  /**
   * Dodaje nowy listener, ktory bedzie informowany o wszystkich zmianach
   * 
   * @param theListener
   *          Nowy listener
   */
  @Override
  public void addListener(final ICollectedDataChange theListener) {
    locListenerTab.addListener(theListener);
  }

  /**
   * Usuwa wszystkie listenery
   */
  @Override
  public void removeAllListeners() {
    locListenerTab.removeAllListeners();
  }

  /**
   * Usuwa wskazany listener
   * 
   * @param theListener
   *          Listener do usuniecia
   */
  @Override
  public void removeListener(final ICollectedDataChange theListener) {
    locListenerTab.removeListener(theListener);
  }

  @Override
  public ICollectedRecord getRecord(final int theIndex) throws VirtualInventoryException {
    // The buffer checks the index again, because the count can change between the two checks.
    if (theIndex < 0 || theIndex >= locDataBuf.getBufCount()) {
      throw new VirtualInventoryException(Messages.getInstance().getString(
          "TVirtualDataCollector.Index_spoza_Zakresu") + theIndex);
    }
    return new TCollectedRecord(theIndex);
  }

  /**
   * Pobiera ilosc rekordow w buforze/bazie danych inwentaryzacyjnych.
   * 
   * @return Ilosc rekordow w buforze/bazie danych.
   */
  @Override
  public int getRecordCount() {
    return locDataBuf.getBufCount();
  }

  /**
   * Pobiera indeksy rekordow z bufora dla wskazanego kodu EAN.
   * 
   * @param theBarcode
   *          EAN
   * @return Indeksy rekordow
   */
  @Override
  public int[] readByBarcode(final String theBarcode) {
    return locDataBuf.getIndexForBarcode(theBarcode);
  }

  @Override
  public void deleteRecord(final int theIndex) throws VirtualInventoryException {
    locDataBuf.delete(theIndex);
  }

  @Override
  public boolean isRunning() {
    // Reports the queue runner's state, not whether the buffer holds any records.
    return !locRunBarcodeQueue.isEmpty();
  }

  /**
   * Forwards buffer events to every registered listener. It is synchronized so that adding or
   * removing a listener cannot change the list during a loop. Listeners are called while both this
   * lock and the buffer's lock are held.
   */
  private class TLocGroupListener implements ICollectedDataChange {

    @Override
    public synchronized void notifyCollectedProduct(final String theBarcode,
        final IInventoryDataSource.IInventoryProduct theProduct, final INumber theQuantity) {
      for (int ii = 0; ii < listenerTab.size(); ii++) {
        listenerTab.get(ii).notifyCollectedProduct(theBarcode, theProduct, theQuantity);
      }
    }

    @Override
    public synchronized void notifyCountChange(final int theCount) {
      for (int ii = 0; ii < listenerTab.size(); ii++) {
        ICollectedDataChange listener = listenerTab.get(ii);
        listener.notifyCountChange(theCount);
      }
    }

    /**
     * Dodaje nowy listener
     * 
     * @param theListener
     *          Nowy listener
     */
    synchronized void addListener(final ICollectedDataChange theListener) {
      // Sprawdza, czy listener juz jest w tablicy
      for (int ii = 0; ii < listenerTab.size(); ii++) {
        // Listeners are compared by identity, and a listener already in the list is not added
        // twice.
        if (listenerTab.get(ii) == theListener) {
          // Jest juz w tabeli, nie dodaje
          return;
        }
      }
      listenerTab.add(theListener);
    }

    /**
     * Usuwa wszystkie listenery
     */
    synchronized void removeAllListeners() {
      listenerTab.clear();
    }

    /**
     * Usuwa wskazany listener
     * 
     * @param theListener
     *          Listener do usuniecia
     */
    synchronized void removeListener(final ICollectedDataChange theListener) {
      // Only the first match is removed. addListener prevents duplicates, so there is never a
      // second one.
      for (int ii = 0; ii < listenerTab.size(); ii++) {
        if (listenerTab.get(ii) == theListener) {
          listenerTab.remove(ii);
          break;
        }
      }
    }

    private ArrayList<ICollectedDataChange> listenerTab = new ArrayList<ICollectedDataChange>();

  }

  private TInventoryDataBuffer locDataBuf = null;
  private TLocGroupListener locListenerTab = null;
  private IInventoryDataSource locDs = null;
  private TBarcodeQueue locBarcodeQueue = null;
  private TRunBarcodeQueue locRunBarcodeQueue = null;

  private class TCollectedRecord implements ICollectedRecord {

    /**
     * The record is copied once, here. Getters return that copy, while setQuantity writes through
     * locIndex to the live buffer.
     */
    public TCollectedRecord(final int theIndex) throws VirtualInventoryException {
      super();
      locIndex = theIndex;
      locRec = locDataBuf.getBufRec(locIndex);
    }

    @Override
    public String getBarcode() {
      return locRec.getBarcode();
    }

    @Override
    public String getName() {
      return locRec.getProduct().getName();
    }

    @Override
    public INumber getQuantity() {
      return TNumbersFactory.createNumber(locRec.getQuantity());
    }

    @Override
    public void setQuantity(final INumber theQuantity) {
      try {
        locDataBuf.setQuantity(locIndex, theQuantity.asBigDecimal());
      } catch (VirtualInventoryException e) {
        // An index that has gone out of range is only printed here, and the caller gets no
        // exception.
        e.printStackTrace();
      }
    }

    @Override
    public INumber getPrice() {
      return locRec.getProduct().getPrice();
    }

    @Override
    public IVatRate getVatRate() {
      return locRec.getProduct().getVatRate();
    }

    @Override
    public IUnitName getUnitName() {
      return locRec.getProduct().getUnitName();
    }

    private int locIndex = -1;
    TInventoryDataBuffer.TBufRec locRec = null;
  }
}
