package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs dla zbiorczego przechowywania zebranych danych.
 */
public interface IVirtualDataCollector {

  /**
   * Interfejs do powiadamiania o zmianach w buforze zebranych danych.
   */
  public interface ICollectedDataChange {

    /**
     * Powiadomienie o zmianie ilosci produktu.
     * 
     * @param theBarcode
     *          EAN produktu
     * @param theProduct
     *          Obiekt produktu
     * @param theQuantity
     *          Wpisana ilosc
     */
    void notifyCollectedProduct(final String theBarcode,
        final IInventoryDataSource.IInventoryProduct theProduct, final INumber theQuantity);

    /**
     * Powiadomienie o zmianie ilosci rekordow w buforze/bazie.
     * 
     * @param theCount
     *          Aktualna ilosc rekordow
     */
    void notifyCountChange(final int theCount);
  }

  /*
   * Interfejs do pobierania ilosci zebranych produktow.
   */
  public interface IQuantityProvider {

    /**
     * Pobiera zebrana ilosc produktu.
     * 
     * @param theBarcode
     *          EAN produktu
     * @param theProd
     *          Obiekt produktu
     * @param theAmount
     *          Ilosc
     * @return Obiekt interfejsu definiujacy zebrana ilosc produktu
     * @throws VirtualInventoryException
     */
    INumber getQuantityForProduct(final String theBarcode,
        final IInventoryDataSource.IInventoryProduct theProd, final INumber theAmount)
        throws VirtualInventoryException;

    /**
     * Powiadamia o problemie podczas pobierania ilosci.
     * 
     * @param theError
     *          Opis problemu
     */
    void notifyError(final String theError);
  }

  /**
   * Zebrana ilosc produktu
   */
  public interface ICollectedRecord {

    /**
     * Barcode under which the product was collected. When records are not grouped by barcode,
     * several records can share one barcode.
     */
    String getBarcode();

    String getName();

    /**
     * In TVirtualDataCollector this is the quantity copied when the record was obtained. Neither
     * setQuantity nor later collection of the same barcode changes it.
     */
    INumber getQuantity();

    /**
     * Writes to the buffer at the index fixed when the record was obtained. After deleteRecord of
     * an earlier index, that index names a different record. No listener is notified.
     */
    void setQuantity(final INumber theQuantity);

    /**
     * Price, VAT rate and unit name are read from the product object found at collection time, not
     * from buffered data.
     */
    INumber getPrice();

    IVatRate getVatRate();

    IUnitName getUnitName();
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
  void collectProduct(final String theBarcode, final IQuantityProvider theQuantityProvider)
      throws VirtualInventoryException;

  /**
   * Eksport ilosci zebranych produktow
   * 
   * @param theDataExporter
   *          Obiekt implementujacy interfejs IInventoryDataExporter
   * @param theProgresListener
   *          Obiekt nasluchujacy postepu pracy programu. Moze byc NULL.
   * @throws VirtualInventoryException
   */
  void exportData(final IInventoryDataExporter theDataExporter,
      final IInventoryProgressListener theProgresListener) throws VirtualInventoryException;

  /**
   * Dodaje nowy listener, ktory bedzie informowany o wszystkich zmianach
   * 
   * @param theListener
   *          Nowy listener
   */
  void addListener(final ICollectedDataChange theListener);

  /**
   * Usuwa wszystkie listenery
   */
  void removeAllListeners();

  /**
   * Usuwa wskazany listener
   * 
   * @param theListener
   *          Listener do usuniecia
   */
  void removeListener(final ICollectedDataChange theListener);

  /**
   * Pobiera ilosc rekordow w buforze/bazie danych inwentaryzacyjnych.
   * 
   * @return Ilosc rekordow w buforze/bazie danych.
   */
  int getRecordCount();

  /**
   * Pobiera rekord o wskazanym indeksie.
   * 
   * @param theIndex
   *          Indeks pobieranego rekordu. Indeks jest liczony od 0.
   * @return Obiekt informacji o zebranym produkcie.
   * @throws VirtualInventoryException
   *           Gdy indeks spoza zakresu.
   */
  ICollectedRecord getRecord(final int theIndex) throws VirtualInventoryException;

  /**
   * Kasuje zebrany rekord
   * 
   * @param theIndex
   *          Indeks kasowanego rekordu
   * @throws VirtualInventoryException
   */
  void deleteRecord(int theIndex) throws VirtualInventoryException;

  /**
   * Pobiera indeksy rekordow z bufora dla wskazanego kodu EAN.
   * 
   * @param theBarcode
   *          EAN
   * @return Indeksy rekordow
   */
  int[] readByBarcode(final String theBarcode);

  /**
   * Sprawdza czy kolejka produktow do zebrania jest aktywna
   * 
   * @return true, gdy kolejka nie jest pusta
   */
  boolean isRunning();

  /**
   * In TVirtualDataCollector this only asks the queue-processing thread to finish. Records already
   * in the buffer are not cleared.
   */
  void close();

}
