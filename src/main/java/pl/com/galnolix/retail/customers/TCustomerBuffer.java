/*
 * Keeps an in-memory table of customers filled from a record iterator, alongside four structures
 * that must stay in step with it. Those are a flat list of card records pointing back to table
 * rows, a map from row to the indices of its cards in that list, an id index kept sorted for
 * binary search, and a map from normalized licence plate to customer id. Loading runs in
 * TCustomerRunnable, either on the caller's thread or on the supplied executor, under the write
 * lock. It appends new customers or replaces known ones, then notifies change listeners with the
 * touched rows and releases the progress listener. Row-based getters and comparators take the read
 * lock, while setIsDelete, delete and clear synchronize on the buffer instead, and card lookups by
 * number scan the card list linearly.
 */
package pl.com.galnolix.retail.customers;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Bufor danych kontrahentów.<br/>
 * Implementacja operacji porównujących dla danych wyświetlanych przez widoki. <br/>
 * Odczyty tabeli kontrahentów są chronione blokadą odczytu.
 */
class TCustomerBuffer extends ADataBuffer implements ICustomerBuffer {

  /**
   * blokady zapisu i odczytu tabeli kontrahentów. Blokada służy do synchronizowania
   * pracy wątków.
   */
  private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
  /**
   * Shared by the row getters and comparators, so many readers can run at once but none while a
   * load holds the write lock.
   */
  private final Lock readLockProd = rwlProd.readLock();
  /**
   * Taken only by TCustomerRunnable.run, for the whole load, and dropped briefly every SLEEPCOUNT
   * records so readers can get in.
   */
  private final Lock writeLockProd = rwlProd.writeLock();

  // collators
  /**
   * kolator dla języka polskiego
   */
  private Collator plCollator = null;
  /**
   * Wykonawca asynchronicznie wykonujący operacje na danych
   */
  private ExecutorService locSingleThreadExecutor = null;

  /**
   * Tabela indeksów na kontid, do binarnego wyszukiwania
   */
  private ArrayList<TIdTabIndexRec> IdTabIndex = null;
  /**
   * Tabela rekordów kontrahentów
   */
  private ArrayList<TCustomerRec> CustomerTab = null;
  /**
   * Tablica kart kontrahentów
   */
  private ArrayList<TCustomerCardRec> karty = new ArrayList<TCustomerCardRec>();
  /**
   * Mapa indeksów kart danego klienta
   */
  private HashMap<Integer, int[]> kartyInxMap = new HashMap<Integer, int[]>();
  /**
   * Informacja o wczytaniu danych
   */
  private boolean isDataLoaded = false;
  // 1) progress
  /**
   * Obiekt śledzący postęp
   */
  private ProgressListener locProgress = null;
  // 2) datasource
  /**
   * Źródło danych formatów kart
   */
  private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
  /**
   * Źródło danych kontrahentów
   */
  private ICustomerListEditor.ICustomerBaseDataSource locCustDs = null;
  /**
   * Mapa numerów rejestracyjnych na identyfikatory klientów
   */
  private HashMap<String, UdrIdentifier> locPlateMap = null;

  /**
   * Tworzy obiekt
   * @param locLog
   * @param locSingleThreadExecutor
   * @param locCardFmtDs
   * @param locCustDs
   */
  TCustomerBuffer(IEventJournal locLog,
          ExecutorService locSingleThreadExecutor,
          ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs,
          ICustomerListEditor.ICustomerBaseDataSource locCustDs) {
    // locLog, used later by getById and the loader, is not declared here and is reached through
    // the base class constructed with this journal.
    super(locLog);
    this.locCardFmtDs = locCardFmtDs;
    this.locCustDs = locCustDs;
    this.locSingleThreadExecutor = locSingleThreadExecutor;

    // getInstance uses the default locale; with IDENTICAL strength every difference the collator
    // sees counts, so two names only compare equal when they match at every collation level.
    plCollator = Collator.getInstance();
    plCollator.setStrength(Collator.IDENTICAL);

    // IdTabIndex stays null here on purpose: the loader treats a null index as a first load, and
    // getById answers -1 while it is null.
    CustomerTab = new <TCustomerRec>ArrayList();
    locPlateMap = new HashMap<String, UdrIdentifier>();
  }

  /**
   * Once data is loaded, a non-null listener is released at once instead of being kept; otherwise
   * it replaces any stored listener, including with null. The result is true while loading is
   * still pending, and the synchronized block at the end of run pairs with this one.
   */
  @Override
  public synchronized boolean addDbProgressListener(ProgressListener locProgress) {
    if (isDataLoaded == true && locProgress != null) {
      locProgress.release();
    } else {
      this.locProgress = locProgress;
    }
    return !isDataLoaded;
  }

  /**
   * Synchronized on the buffer like the other buffer-level mutators; the loader reads ListenerTab
   * outside this monitor when it notifies.
   */
  @Override
  public synchronized void addChangeListener(IBufferDataChangeListener l) {
    super.addChangeListener(l);
  }

  @Override
  public synchronized void removeChangeListener(IBufferDataChangeListener l) {
    super.removeChangeListener(l);
  }

  /**
   * Rows are CustomerTab positions; an index out of range comes back as the list's
   * IndexOutOfBoundsException. The comparison ignores case, and the same pattern holds for the
   * other plain string comparators below.
   */
  @Override
  public int compareBankAccount(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locRachunek.compareToIgnoreCase(CustomerTab.get(row2).locRachunek);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareBankName(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locBank.compareToIgnoreCase(CustomerTab.get(row2).locBank);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareCity(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locMiasto.compareToIgnoreCase(CustomerTab.get(row2).locMiasto);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareNIPWithoutDash(int row1, int row2) {
    readLockProd.lock();
    try {
      // Uses the dash-free NIP built in TCustomerRec, so "123-45" and "12345" compare as equal
      // here while compareNIP would not.
      return CustomerTab.get(row1).locNipWithoutDash.compareToIgnoreCase(CustomerTab.get(row2).locNipWithoutDash);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareNIP(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locNip.compareToIgnoreCase(CustomerTab.get(row2).locNip);
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Compares the collation keys built once per record with plCollator, then clamps the raw result
   * to -1, 0 or 1; a raw value of 7, for example, becomes 1.
   */
  @Override
  public int compareName(int row1, int row2) {
    int iRes = 0;
    readLockProd.lock();
    try {
      iRes = CustomerTab.get(row1).collKey.compareTo(CustomerTab.get(row2).collKey);
      if (iRes < 0) {
        iRes = -1;
      } else if (iRes > 0) {
        iRes = 1;
      } else {
        iRes = 0;
      }
    } finally {
      readLockProd.unlock();
    }
    return iRes;
  }

  @Override
  public int comparePhoneNumber(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locNrtel.compareToIgnoreCase(CustomerTab.get(row2).locNrtel);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareStreet(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locUlica.compareToIgnoreCase(CustomerTab.get(row2).locUlica);
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public int compareZipCode(int row1, int row2) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row1).locKodpocztowy.compareToIgnoreCase(CustomerTab.get(row2).locKodpocztowy);
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Same scheme as compareName, using the key built from the abbreviated name.
   */
  @Override
  public int compareAbbrevName(int row1, int row2) {
    int iRes = 0;
    readLockProd.lock();
    try {
      iRes = CustomerTab.get(row1).collAbbrevName.compareTo(CustomerTab.get(row2).collAbbrevName);
      if (iRes < 0) {
        iRes = -1;
      } else if (iRes > 0) {
        iRes = 1;
      } else {
        iRes = 0;
      }
    } finally {
      readLockProd.unlock();
    }
    return iRes;
  }

  /**
   * Nothing in the body throws the declared exception; a bad index surfaces as
   * IndexOutOfBoundsException from the list, as in the getters that follow.
   */
  @Override
  public String getCustomerBankAccount(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locRachunek;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerBankName(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locBank;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerCity(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locMiasto;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerNIP(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locNip;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerNIPWithoudDash(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locNipWithoutDash;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerName(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locNazwa;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerPhone(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locNrtel;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerStreet(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locUlica;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public String getCustomerZipCode(int index) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(index).locKodpocztowy;
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public UdrIdentifier getId(int row) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row).locDbId;
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Counts the card copies held in the record itself, not the entries of the flat karty list.
   */
  @Override
  public int getCardCount(int row) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row).listakart.size();
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * An index past the last card yields an empty string instead of an error; a negative index still
   * reaches the list and throws.
   */
  @Override
  public String getCustomerCard(int row, int cardIndex) throws ECustomerException {
    readLockProd.lock();
    try {
      TCustomerRec rekord = CustomerTab.get(row);
      if (cardIndex >= rekord.listakart.size()) {
        return "";
      }
      return rekord.listakart.get(cardIndex).getCardCode();
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Past the last card this answers null rather than throwing.
   */
  @Override
  public UdrIdentifier getCustomerCardId(int row, int index) throws ECustomerException {
    readLockProd.lock();
    try {
      TCustomerRec rekord = CustomerTab.get(row);
      if (index >= rekord.listakart.size()) {
        return null;
      }
      return rekord.listakart.get(index).getId().duplicateUdr();
    } finally {
      readLockProd.unlock();
    }
  }

  @Override
  public boolean getIsDelete(int row) {
    readLockProd.lock();
    try {
      return CustomerTab.get(row).isDelete;
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Guarded by the buffer monitor, not the read/write lock, and also called by the loader while it
   * holds the write lock. Marking deleted removes each of the customer's plates from the plate map
   * only where the map still points at this customer, so a plate now owned by someone else keeps
   * its entry. Unmarking puts every plate back with this customer's id, replacing whatever owner
   * was there. Keys are trimmed and upper-cased exactly as the loader stores them.
   */
  public synchronized void setIsDelete(int row, boolean delete) {
    TCustomerRec rekord = CustomerTab.get(row);
    rekord.isDelete = delete;

    for (int i = 0; i < rekord.listanrrejestr.size(); i++) {
      if (delete) {
        UdrIdentifier id = locPlateMap.get(rekord.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
        try {
          // compareUdr can throw UdrException for mismatched id kinds; the trace is printed and
          // that plate stays in the map.
          if (id != null && id.compareUdr(rekord.locDbId) == 0) {
            locPlateMap.remove(rekord.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
          }
        } catch (UdrException e) {
          //TODO co zrobić w takiej sytuacji?
            e.printStackTrace();
        }
      } else {
        locPlateMap.put(rekord.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase(), rekord.locDbId);
      }
    }

  }

  /**
   * Plates are dropped with the same ownership check as in setIsDelete. Removing the row then
   * shifts every later row down by one, so the card list, the id index and the card index map must
   * all be adjusted before the buffer is consistent again.
   */
  public synchronized void delete(int row) {
    TCustomerRec rekord = CustomerTab.get(row);
    for (int i = 0; i < rekord.listanrrejestr.size(); i++) {
      UdrIdentifier id = locPlateMap.get(rekord.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
      try {
        if (id != null && id.compareUdr(rekord.locDbId) == 0) {
          locPlateMap.remove(rekord.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
        }
      } catch (UdrException e) {
        //TODO co zrobić w takiej sytuacji?
            e.printStackTrace();
      }
    }
    CustomerTab.remove(row);
    // The loop runs backwards so that removing an entry does not skip the next one.
    // Cards of later rows follow their customers down by one.
    for (int i = karty.size() - 1; i >= 0; i--) {
      if (karty.get(i).row == row) {
        karty.remove(i);
      } else if (karty.get(i).row > row) {
        karty.get(i).row--;
      }
    }
    // Drops the id entry pointing at the removed row and decrements positions above it. Deleting
    // row 2 of five turns positions 3 and 4 into 2 and 3; the order by id is untouched because
    // entries are only removed.
    for (int i = IdTabIndex.size() - 1; i >= 0; i--) {
      if (IdTabIndex.get(i).poz.intValue() == row) {
        IdTabIndex.remove(i);
      } else if (IdTabIndex.get(i).poz.intValue() > row) {
        IdTabIndex.get(i).poz = new Integer(IdTabIndex.get(i).poz.intValue() - 1);
      }
    }
    // Card list positions moved when entries were removed, so the row-to-index map is rebuilt from
    // scratch rather than patched.
    rebuildKartyInxMap();
  }

  /**
   * Setting IdTabIndex to null makes the next load behave as a first load, appending and sorting
   * at the end. isDataLoaded and the stored progress listener are left as they are.
   */
  public synchronized void clear() {
    CustomerTab.clear();
    karty.clear();
    kartyInxMap.clear();
    IdTabIndex = null;
    locPlateMap.clear();
  }

  /**
   * Odbudowuje mapę indeksów kart klientów na podstawie tablicy kart.
   */
  private void rebuildKartyInxMap() {
    // Groups karty positions by their row in ascending order. Rows [0, 1, 0] give {0: [0, 2], 1:
    // [1]}, and rows with no cards get no entry at all.
    HashMap<Integer, ArrayList<Integer>> tmp = new HashMap<Integer, ArrayList<Integer>>();
    for (int i = 0; i < karty.size(); i++) {
      Integer key = new Integer(karty.get(i).row);
      if (!tmp.containsKey(key)) {
        tmp.put(key, new ArrayList<Integer>());
      }
      tmp.get(key).add(new Integer(i));
    }
    kartyInxMap.clear();
    for (Integer key : tmp.keySet()) {
      ArrayList<Integer> l = tmp.get(key);
      int[] tab = new int[l.size()];
      for (int i = 0; i < tab.length; i++) {
        tab[i] = l.get(i).intValue();
      }
      kartyInxMap.put(key, tab);
    }
  }

  /**
   * Wyszukuje kontrahenta o tym samym Udr poprzez wyszukiwanie binarne.<br/>
   * Zwraca:
   * <pre>
   *   - przy dokładnym dopasowaniu: pozycję kontrahenta w CustomerTab (>= 0)
   *   - w przeciwnym razie: wartość ujemną, dla której -wynik-1 jest punktem wstawienia w IdTabIndex
   * </pre>
   * @param keyId index dla klucza główenego kontrahenta.
   * @see Collections#binarySearch
   * @return int
   */
  private int getById(final TIdTabIndexRec keyId) {
    // Before any load, a miss with insertion point 0 is reported.
    if (IdTabIndex == null) {
      return -1;
    }

    // The search depends on IdTabIndex being sorted by compareUdr; only kontrid of the key
    // matters, and its poz is ignored. On a UdrException the comparator logs and answers -1.
    final int POSITION = Collections.binarySearch(IdTabIndex,
            keyId,
            new Comparator<TIdTabIndexRec>() {
              @Override
              public int compare(TIdTabIndexRec o1, TIdTabIndexRec o2) {
                try {
                  return o1.kontrid.compareUdr(o2.kontrid);
                } catch (UdrException ex) {
                  locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kontrahentów", ex);
                }
                return -1;
              }
            });

    // A hit returns the stored CustomerTab row, not the position in IdTabIndex. A miss returns the
    // binarySearch value, so -3 means the id belongs at index 2 of IdTabIndex.
    return (POSITION >= 0) ? IdTabIndex.get(POSITION).poz : POSITION;
  }

  /**
   * Synchronized on the buffer rather than under the read lock.
   */
  @Override
  public synchronized int getCount() {
    return CustomerTab.size();
  }

  /**
   * Scans every card whose code matches ignoring case, skipping cards already invalidated by now
   * and cards of deleted customers. The first card that passes the date checks returns the
   * customer read anew from the data source. Failing cards only set flags that choose the
   * exception message.
   */
  @Override
  public ICustomer getCustomerByCard(String pCardNo, boolean ignoreValitUtil, boolean checkValidFrom) throws ECustomerException {
    boolean arrayKartyByloExpired = false;
    boolean arrayKartyByloNieaktywne = false;
    IDateTime dataNieaktywnosci = null;
    IDateTime dzis = TDateTimeFactory.createDateTime();

    for (int i = 0; i < karty.size(); i++) {
      if (karty.get(i).NumerKarty.compareToIgnoreCase(pCardNo) == 0) {
        if (karty.get(i).locInvalidated == null || karty.get(i).locInvalidated.compareTo(dzis) > 0) {
          // Locked per candidate card; the continue statements inside the try still pass through
          // finally, so each iteration unlocks what it locked.
          readLockProd.lock();
          try {
            if (CustomerTab.get(karty.get(i).row).isDelete) {
              continue;
            }
            dataNieaktywnosci = null;
            boolean dataWaznosjChecked = false;
            boolean dataAktywnoscChecked = false;
            
            // The valid-until date is cut to midnight and moved forward one day, so a card stays
            // usable through the whole of its last valid day.
            if (ignoreValitUtil == false) {
              if (karty.get(i).locValidUntil != null) {
                IDateTime d = karty.get(i).locValidUntil.asDateOnly();
                d.addDays(1);
                dataWaznosjChecked = d.compareTo(dzis) > 0;
              } else {
                dataWaznosjChecked = true;
              }  
            } else {
              dataWaznosjChecked = true;
            }
            
            // The start date is only checked when checkValidFrom is set and ignoreValitUtil is
            // false; a start at or before now passes.
            if (ignoreValitUtil == false && karty.get(i).locValidFrom != null && checkValidFrom ) {
              dataAktywnoscChecked = karty.get(i).locValidFrom.compareTo(dzis) <= 0;
            } else {
              dataAktywnoscChecked = true;
            }

            // When a card fails both checks only the expired flag is set, because the start date
            // is examined only when expiry passed.
            if (dataWaznosjChecked == false || dataAktywnoscChecked == false) {
              if (dataWaznosjChecked == false) {
                arrayKartyByloExpired = true;
              } else if (dataAktywnoscChecked == false) {
                arrayKartyByloNieaktywne = true;
                dataNieaktywnosci = karty.get(i).locValidFrom;
              }
              continue;
            }

            
            UdrIdentifier customerId = CustomerTab.get(karty.get(i).row).locDbId;
            
            // The returned customer comes from the data source, not from the buffered record.
            return locCustDs.readCustomerById(customerId);
          } catch (EInvalidDateTimeException e) {
            //można obsłużyć brak parsowanej daty
            throw new ECustomerException("BŁąd parsowania daty karty od");
          } finally {
            readLockProd.unlock();
          }
        }
      }
    }
    // A not-yet-active card wins over an expired one when choosing the message. The start date
    // shown is whatever was held after the last candidate, because each candidate resets it at the
    // top of its check.
    if (arrayKartyByloNieaktywne) {
          String aktywnaOd = "";
          if (dataNieaktywnosci != null) {
              try {
                  String format = "yyyy-MM-dd HH:mm:ss";
                  // A date equal to its own date-only form has no time part, so only the day is
                  // printed.
                  if (dataNieaktywnosci.compareTo(dataNieaktywnosci.asDateOnly()) == 0) {
                      format = "yyyy-MM-dd";
                  }
                  aktywnaOd = "\nKarta ważna od " + dataNieaktywnosci.toStringFormatted(format) + ".";
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      throw new ECustomerException("Karta " + pCardNo + " jest jeszcze nieaktywna. " + aktywnaOd);
    } else if (arrayKartyByloExpired) {
      throw new ECustomerException("Upłynął termin ważności dla karty o kodzie: " + pCardNo + ". ");
    } else {
      // Reached when no card matched, or every match was invalidated or belonged to a deleted
      // customer.
      throw new ECustomerException(Messages.getInstance().getString("TCustomerBuffer.Brak_klienta_z_numerem_karty") + pCardNo);
    }
  }

  /**
   * The first matching card not yet invalidated decides; no match gives false. Deleted customers
   * are not checked and no lock is taken.
   */
  @Override
  public boolean isCardDisabled(String pCardNo) {
    IDateTime dzis = TDateTimeFactory.createDateTime();
    for (int i = 0; i < karty.size(); i++) {
      TCustomerCardRec karta = karty.get(i);
      if (karta.NumerKarty.compareToIgnoreCase(pCardNo) == 0) {
        if (karta.locInvalidated == null || karta.locInvalidated.compareTo(dzis) > 0) {
          return karty.get(i).locDisabled;
        }
      }
    }
    return false;
  }

  /**
   * Same matching rule as isCardDisabled; the answer is null when no current card has this code.
   */
  @Override
  public UdrIdentifier getAccountId(String pCardNo) {
    IDateTime dzis = TDateTimeFactory.createDateTime();
    for (int i = 0; i < karty.size(); i++) {
      TCustomerCardRec karta = karty.get(i);
      if (karta.NumerKarty.compareToIgnoreCase(pCardNo) == 0) {
        if (karta.locInvalidated == null || karta.locInvalidated.compareTo(dzis) > 0) {
          return karty.get(i).locAccountId;
        }
      }
    }
    return null;
  }

  /**
   * Same matching rule; 0 is returned when no current card has this code.
   */
  @Override
  public int getCardType(String pCardNo) {
    IDateTime dzis = TDateTimeFactory.createDateTime();
    for (int i = 0; i < karty.size(); i++) {
      TCustomerCardRec karta = karty.get(i);
      if (karta.NumerKarty.compareToIgnoreCase(pCardNo) == 0) {
        if (karta.locInvalidated == null || karta.locInvalidated.compareTo(dzis) > 0) {
          return karty.get(i).locCardType;
        }
      }
    }
    return 0;
  }

  /**
   * With waitForLoad the load runs on the caller's thread and finishes before returning. Otherwise
   * it is queued on the executor, and with no executor nothing is read and the iterator is not
   * closed here. Any RuntimeException, such as a rejected submission, is swallowed.
   */
  @Override
  public void updateWithResultSet(UdrClosableIterator data, boolean waitForLoad) {
    try {
      if (waitForLoad) {
        TCustomerRunnable run = new TCustomerRunnable(data);
        run.run();
      } else {
        if (locSingleThreadExecutor != null) {
          locSingleThreadExecutor.submit(new TCustomerRunnable(data));
        }
      }
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Prywatna implementacja rekordu kontrahenta wykorzystywanego w tej klasie.<br/>
   * Przechowuje dane niezbędne dla wykonywania operacji porównania.
   */
  private class TCustomerRec {

    /**
     * Indykator czy kontrahent został usunięty
     */
    private boolean isDelete = false;
    /**
     * Klucz do sortowania wg. Nazwy
     */
    public CollationKey collKey = null;
    /**
     * Klucz do sortowania wg. Nazwy skrótowej
     */
    public CollationKey collAbbrevName = null;
    /**
     * Id kontrahenta w bazie danych
     */
    private UdrIdentifier locDbId = null;
    /**
     * Nazwa kontrahenta
     */
    private String locNazwa = "";
    /**
     * Miasto kontrahenta
     */
    private String locMiasto = "";
    /**
     * Kod pocztowy kontrahenta
     */
    private String locKodpocztowy = "";
    /**
     * Ulica kontrahenta
     */
    private String locUlica = "";
    /**
     * Nazwa banku kontrahenta
     */
    private String locBank = "";
    /**
     * Numer konta bankowego kontrahenta
     */
    private String locRachunek = "";
    /**
     * Numer NIP
     */
    private String locNip = "";
    /**
     * Numer NIP bez myślników
     */
    private String locNipWithoutDash = "";
    /**
     * Numer telefonu
     */
    private String locNrtel = "";
    /**
     * Nazwa skrócona
     */
    private String locAbbrevName = "";
    /**
     * Czy jest detalistą
     */
    private boolean locIsRetailCustomer = true;
    /**
     * czy kontrahent jest odbiorcą
     */
    private boolean locIsCustomer = false;
    /**
     * czy kontrahent jest producentem
     */
    private boolean locIsManufacturer = false;
    /**
     * czy kontrahent jest dostawcą
     */
    private boolean locIsSupplier = false;
    /**
     * czy kontrahent jest sklepem
     */
    private boolean locIsShop = false;
    /**
     * czy kontrahent jest magazynem centralnym sieci sklepów
     */
    private boolean locIsCentralStore = false;
    /**
     * czy kontrahent jest czynnym płatnikiem VAT
     */
    private boolean locIsVatPayerCzynny = false;
    /**
     * czy kontrahent jest podatnikiem VAT zwolnionym
     */
    private boolean locIsVatPayerZwolniony = false;
    /**
     * czy kontrahent jest podatnikiem VAT niezarejestrowanym
     */
    private boolean locIsVatPayerNiezarejestrowany = false;

    /**
     * Czy jest podatnikiem w UE
     */
    private boolean locIsVatPayerUE = false;

    /**
     * Czy jest podatnikiem spoza UE
     */
    private boolean locIsVatPayerNonUE = false;

    /**
     * Czy kontrahent jest osobą fizyczną.
     */
    private boolean isPerson = false;
    /**
     * Lista kart klienta
     */
    private ArrayList<ICustomerCard> listakart = null;
    /**
     * Lista numerów rejestracyjnych kontrahenta
     */
    private ArrayList<TLicensePlateRec> listanrrejestr = null;

    /**
     * Tworzy obiekt
     * @param cust
     */
    public TCustomerRec(ICustomer cust) {

      // The deleted flag is taken from the source, so a customer can enter the table already
      // marked deleted.
      isDelete = cust.isDeleted();

      // Keys are built once here so that compareName and compareAbbrevName compare keys without
      // collating again; plCollator belongs to the enclosing buffer.
      collKey = plCollator.getCollationKey(cust.getName());
      collAbbrevName = plCollator.getCollationKey(cust.getAbbrevName());

      locDbId = cust.getId();
      locNazwa = cust.getName();
      locMiasto = cust.getCity();
      locKodpocztowy = cust.getZIPCode();
      locUlica = cust.getUlicaDomLokal();
      locBank = cust.getBankName();
      locRachunek = cust.getBankAccount();
      locNip = cust.getNip();
      // Strips every dash, so "123-456-32-18" is stored as "1234563218" for dash-free comparison
      // and NIP lookup.
      locNipWithoutDash = locNip.replace("-", "");

      locNrtel = cust.getPhoneNumber();
      locIsRetailCustomer = cust.isRetailCustomer();
      locIsCustomer = cust.isCustomer();
      locIsManufacturer = cust.isManufacturer();
      locIsSupplier = cust.isSupplier();
      locIsShop = cust.isShop();
      locIsCentralStore = cust.isCentralStore();
      locIsVatPayerUE = cust.isCzynnyPodatnikUE();
      locIsVatPayerNonUE = cust.isCzynnyPodatnikNonUE();

      locAbbrevName = cust.getAbbrevName();
      
      // Any exception while asking is treated as not a person.
      try {
          isPerson = cust.isPerson();
      } catch (Exception ex) {
          isPerson = false;
      }

      // Each of the three named statuses sets exactly one of the three flags; any other status
      // leaves all three at false.
      switch (cust.getVatStatus()) {
        case NieZarejestrowany:
          locIsVatPayerCzynny = false;
          locIsVatPayerZwolniony = false;
          locIsVatPayerNiezarejestrowany = true;
          break;
        case ZarejestrowanyJakoCzynny:
          locIsVatPayerCzynny = true;
          locIsVatPayerZwolniony = false;
          locIsVatPayerNiezarejestrowany = false;
          break;
        case ZarejestrowanyJakoZwolniony:
          locIsVatPayerCzynny = false;
          locIsVatPayerZwolniony = true;
          locIsVatPayerNiezarejestrowany = false;
          break;
        default:
          break;
      }

      listakart = new <ICustomerCard>ArrayList();

      // wczytanie listy kart klienta
      for (int j = 0; j < cust.getCardCount(); j++) {
        try {
          // A card that cannot be read is skipped after printing the trace, so listakart may hold
          // fewer cards than the source reports.
          listakart.add(cust.getCard(j).duplicate(true));
        } catch (ECustomerException ex) {
          ex.printStackTrace();
        }
      }

      // wczytanie listy numerów rejestracyjnych klienta
      listanrrejestr = new <TLicensePlateRec>ArrayList();
      for (int j = 0; j < cust.licensePlatesCount(); j++) {
        try {
          if (cust.licensePlateGetCustomerCardId(j) != null) {
            TUdrIdFactory.createIdFactory().createFromInt(cust.licensePlateGetCustomerCardId(j));
          }

          // The plate is stored as given; trimming and upper-casing happen only where it is used
          // as a plate map key.
          TLicensePlateRec rec = new TLicensePlateRec(cust.licensePlateGetAsString(j));
          listanrrejestr.add(rec);
        } catch (ECustomerException ex) {
          ex.printStackTrace();
        }
      }
      
      
    }
  }

  /**
   * Flat copy of one card, used by the lookups by card number. row is the CustomerTab position of
   * the owner and must be shifted whenever rows move, as delete does.
   */
  private class TCustomerCardRec {

    private String NumerKarty = "";
    private boolean locDisabled = false;
    private IDateTime locValidUntil = null;
    private IDateTime locValidFrom = null;
    private IDateTime locInvalidated = null;
    private int locCardType = 0;
    private UdrIdentifier locAccountId = null;
    private int row = 0;

    TCustomerCardRec(String cardCode, int pRow, IDateTime validFrom, IDateTime validUntil, IDateTime invalidated, boolean disabled, UdrIdentifier accountId, int cardType) {
      NumerKarty = cardCode;
      row = pRow;
      locDisabled = disabled;
      locValidUntil = validUntil;
      locInvalidated = invalidated;
      locAccountId = accountId;
      locCardType = cardType;
      locValidFrom = validFrom;
    }
  }

  /**
   * Plate text exactly as loaded; getCustomerByCarLicensePlate compares against it ignoring case.
   */
  private class TLicensePlateRec {

    private String locLicensePlate = "";

    TLicensePlateRec(String licensePlate) {
      locLicensePlate = licensePlate;
    }
  }

  /**
   * Prywatna implementacja obiektu używanego do szybkiego wyszukiwania binarnego dla Id kontrhenta.
   * Łącznik między indexem rekordu w <code>CustomerTab</code>, a kontrid.
   * <br/>Rekordy Listy <code>IdTabIndex</code> mają typ <code>TIdTabIndexRec</code>.
   * @see CustomerTab
   */
  private class TIdTabIndexRec {

    /**
     * Id kontrahenta
     */
    UdrIdentifier kontrid;
    /**
     * pozycja kontrahenta w tablicy CustomerTab
     */
    Integer poz;

    /**
     * Tworzy rekord
     * @param kid
     * @param p
     */
    TIdTabIndexRec(UdrIdentifier kid, Integer p) {
      kontrid = kid;
      poz = p;
    }
  }

  /**
   * Loads one batch of records into the buffer; every instance shares the enclosing buffer's
   * tables and locks.
   */
  private class TCustomerRunnable implements Runnable {

    /**
     * Dane wczytywane do bufora
     */
    private UdrClosableIterator data;
    /**
     * Liczba pozycji, po których aktualizuje się postęp
     */
    private final int SLEEPCOUNT = 1000;

    public TCustomerRunnable(UdrClosableIterator data) {
      this.data = data;
    }

    /**
     * Applies each record as a deletion mark, a new row or a replacement of an existing row. It
     * then sorts the id index if this was a first load, releases the lock and closes the iterator,
     * notifies listeners with the touched rows and finally marks data as loaded.
     */
    public void run() {
      ITimeMeasure timemeasure = TDateTimeFactory.createTimeMeasure();
      int position = -1;
      ArrayList<TIndexRec> lst = new <TIndexRec>ArrayList();
      int sleepCount = 0;
      int count = 0;
      Boolean isDeleted = new Boolean(false);
      UdrIdentifier pDbId = null;
      // true, gdy jest to pierwsze wczytanie danych do bufora
      boolean loadingComplited = false;

      // Checked before the write lock is taken; a null index means first load, when rows are
      // appended without lookups and the index is sorted once at the end.
      if (IdTabIndex == null) {
        loadingComplited = true;
        IdTabIndex = new <TIdTabIndexRec>ArrayList();
      }

      // Held across the whole loop so readers never see half-updated tables, apart from the short
      // pauses below.
      writeLockProd.lock();
      try {
        timemeasure.start();
        while (data.next() == true) {
          // Every 1000 records the lock is released, progress reported and the thread sleeps 1 ms.
          // The inner finally relocks even if the sleep is interrupted, which keeps the unlock in
          // the outer finally balanced.
          if (sleepCount >= SLEEPCOUNT) {
            sleepCount = 0;
            writeLockProd.unlock();
            try {
              if (locProgress != null) {
                locProgress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, count);
              }
              Thread.sleep(1);
            } finally {
              writeLockProd.lock();
            }
          }

          sleepCount++;
          count++;

          UdrStruct r = data.getCurrentValue();
          // A deletion record only marks an existing row and lists it for listeners; an id not in
          // the table is ignored and never added.
          isDeleted = r.getFieldBooleanValue("IsDeleted");
          if (isDeleted.booleanValue()) {
            pDbId = r.getFieldIdentifierValue("CustomerId");
            position = TCustomerBuffer.this.getById(new TIdTabIndexRec(pDbId, new Integer(0)));
            if (position >= 0) {
              // setIsDelete takes the buffer monitor while this thread already holds the write
              // lock.
              setIsDelete(position, true);
              lst.add(TDataBufferFactory.createIndexRec(position));
            }
            continue;
          }

          ICustomer cust = TCustomersFactory.createCustomer(r, locCardFmtDs);

          position = -1;
          // Wyszukanie pozycji tab kontrahenta.
          if (loadingComplited == false) {
            // On a later load the id index locates an existing row; on a first load every record
            // is taken as new.
            position = TCustomerBuffer.this.getById(new TIdTabIndexRec(cust.getId(), new Integer(0)));
          }
          if (position < 0) {
            int newPosition = TCustomerBuffer.this.CustomerTab.size();
            // kontrahent nie istnieje - dopisanie na końcu tabeli
            TCustomerBuffer.this.CustomerTab.add(newPosition, new TCustomerRec(cust));
            // Row numbers collected here are what listeners receive once the load ends.
            lst.add(TDataBufferFactory.createIndexRec(newPosition));

            // Zapis indexów kart
            int[] tabindx = new int[cust.getCardCount()];
            for (int i = 0; i < cust.getCardCount(); i++) {
              ICustomerCard karta = cust.getCard(i);
              karty.add(new TCustomerCardRec(karta.getCardCode(), newPosition, karta.getValidFrom(), karta.getValidUntil(),
                      karta.getInvalidate(), karta.isDisabled(), karta.getAccountId(), karta.getCardType()));
              // The new customer's cards sit at consecutive positions at the end of karty, and
              // those positions are what kartyInxMap stores for the row.
              tabindx[i] = karty.size() - 1;
            }
            kartyInxMap.put(new Integer(newPosition), tabindx);

            // Zapis indexów numerów rejestracyjnych
            for (int i = 0; i < cust.licensePlatesCount(); i++) {
              String str = cust.licensePlateGetAsString(i);
              locPlateMap.put(str.trim().toUpperCase(), cust.getId());
            }

            // Ustawieniem indexu.
            if (loadingComplited == true) {
              // On a first load the entry is appended unsorted and put in order by the sort after
              // the loop.
              IdTabIndex.add(new TIdTabIndexRec(cust.getId().duplicateUdr(), new Integer(newPosition)));
            } else {
              // position holds getById's miss value here, so -position - 1 is the insertion point
              // that keeps the index sorted; -3 inserts at index 2.
              IdTabIndex.add(-position - 1, new TIdTabIndexRec(cust.getId().duplicateUdr(), new Integer(newPosition)));
            }
          } else {
            // Dla takiego klienta
            // 1. weź indexy z ListyKart.
            // 2. Usuń wpisy kart tego klienta

            TCustomerRec cust1 = TCustomerBuffer.this.CustomerTab.get(position);
            // usunięcie z Mapy rejestracji
            for (int i = 0; i < cust1.listanrrejestr.size(); i++) {
              // Plates of the old record are dropped only where the map still points at this
              // customer, as in setIsDelete.
              UdrIdentifier id = locPlateMap.get(cust1.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
              try {
                if (id != null && id.compareUdr(cust1.locDbId) == 0) {
                  locPlateMap.remove(cust1.listanrrejestr.get(i).locLicensePlate.trim().toUpperCase());
                }
              } catch (UdrException e) {
            	//TODO co zrobic w takiej sytuacji
            	  e.printStackTrace();
              }
            }

            // zastąpienie wskazanego obiektu
            TCustomerBuffer.this.CustomerTab.set(position, new TCustomerRec(cust));
            lst.add(TDataBufferFactory.createIndexRec(position));

            int[] tabindx = kartyInxMap.get(new Integer(position));
            if (tabindx != null) {
              int lpm = 0;
              for (int i = 0; i < tabindx.length; i++) {
                // The stored indices are ascending and each removal shifts later cards left by
                // one, so lpm counts removals and corrects the next index; [3, 7] removes 3, then
                // the old 7 found at 6.
                if (karty.get(tabindx[i] - lpm).row == position) {
                  karty.remove(tabindx[i] - lpm);
                  lpm++;
                }
              }
            }
            // Later cards moved left, so the stored card indices of all customers are rebuilt.
            rebuildKartyInxMap();
            // Wyczyszczenie wpisu kontrahenta z mapy przechowującej indexy kart kontrahanta
            kartyInxMap.remove(new Integer(position));

            // Zapis indexów kart
            tabindx = new int[cust.getCardCount()];
            for (int i = 0; i < cust.getCardCount(); i++) {
              ICustomerCard karta = cust.getCard(i);
              karty.add(new TCustomerCardRec(karta.getCardCode(), position, karta.getValidFrom(), karta.getValidUntil(),
                      karta.getInvalidate(), karta.isDisabled(), karta.getAccountId(), karta.getCardType()));
              tabindx[i] = karty.size() - 1;
            }
            kartyInxMap.put(new Integer(position), tabindx);

            // Zapis indexów numerów rejestracyjnych
            for (int i = 0; i < cust.licensePlatesCount(); i++) {
              String str = cust.licensePlateGetAsString(i);
              locPlateMap.put(str.trim().toUpperCase(), cust.getId());
            }
          }
        }
        // Only the first load appended entries out of order; on later loads the inserts already
        // kept the index sorted. The comparator treats a UdrException as equal.
        if (loadingComplited) {
          Collections.sort(TCustomerBuffer.this.IdTabIndex,
                  new Comparator<TIdTabIndexRec>() {
                    @Override
                    public int compare(TIdTabIndexRec o1, TIdTabIndexRec o2) {
                      try {
                        return o1.kontrid.compareUdr(o2.kontrid);
                      } catch (UdrException ex) {
                        locLog.logEvent(Level.INFO, "", ex);
                      }
                      return 0;
                    }
                  });
        }
        timemeasure.stop();

        // The load time is always printed, but logged only on a first load.
        if (count > 0) {
          System.out.println("Wczytanie kontrahentów: " + count + ", czas: " + timemeasure.getElapsedMilisec() + " ms");
          if (loadingComplited) {
            locLog.logEvent(Level.INFO, "Wczytanie kontrahentów: " + count + ", czas: " + timemeasure.getElapsedMilisec() + " ms");
          }
        }
      } catch (InterruptedException ex) {
        locLog.logEvent(Level.INFO, "", ex);
      } catch (UdrException ex) {
        ex.printStackTrace();
        locLog.logEvent(Level.INFO, "Nieoczekiwany brak klienta podczas przeglądania zbioru wynikowego", ex);
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        // Runs on every path, so the lock is released and the iterator closed even after an error.
        writeLockProd.unlock();
        data.close();
      }

      // Listeners are called after the write lock is released and receive every touched row,
      // deleted ones included; a row can appear more than once. Nothing is sent when no row
      // changed.
      for (int i = 0; i < ListenerTab.size(); i++) {
        long[] tabIds = new long[lst.size()];
        for (int j = 0; j < lst.size(); j++) {
          tabIds[j] = lst.get(j).getRowNo();
        }
        if (lst.size() > 0) {
          ListenerTab.get(i).notifyChange(tabIds);
        }
      }
      // Synchronized with addDbProgressListener so a listener registered during the load is either
      // released here or released there. This runs after every load, not only the first.
      synchronized (TCustomerBuffer.this) {
        // zwolnij semafor
        if (locProgress != null) {
          locProgress.release();
        }
        isDataLoaded = true;
      }
    } // run
  }

  /**
   * These flag getters read the record without the read lock.
   */
  @Override
  public boolean isCentralStore(int row) {
    return CustomerTab.get(row).locIsCentralStore;
  }

  @Override
  public boolean isCustomer(int row) {
    return CustomerTab.get(row).locIsCustomer;
  }

  @Override
  public boolean isManufacturer(int row) {
    return CustomerTab.get(row).locIsManufacturer;
  }

  @Override
  public boolean isShop(int row) {
    return CustomerTab.get(row).locIsShop;
  }

  @Override
  public boolean isSupplier(int row) {
    return CustomerTab.get(row).locIsSupplier;
  }

  @Override
  public boolean isRetailCustomer(int row) {
    return CustomerTab.get(row).locIsRetailCustomer;
  }

  @Override
  public boolean isVatPayerCzynny(int row) {
    return CustomerTab.get(row).locIsVatPayerCzynny;
  }

  @Override
  public boolean isVatPayerZwolniony(int row) {
    return CustomerTab.get(row).locIsVatPayerZwolniony;
  }

  @Override
  public boolean isVatPayerNiezarejestrowany(int row) {
    return CustomerTab.get(row).locIsVatPayerNiezarejestrowany;
  }

  @Override
  public boolean isVatPayerUE(int row) {
    return CustomerTab.get(row).locIsVatPayerUE;
  }

  @Override
  public boolean isVatPayerNonUE(int row) {
    return CustomerTab.get(row).locIsVatPayerNonUE;
  }

  @Override
  public boolean isPerson(int row) {
    return CustomerTab.get(row).isPerson;
  }

  /**
   * A missing row or card, or any other exception, counts as an empty code, so a missing card
   * sorts before any non-empty code.
   */
  @Override
  public int compareCustomerCard(int row1, int index1, int row2, int index2) {
    String s1 = "";
    String s2 = "";
    readLockProd.lock();
    try {
      try {
        s1 = CustomerTab.get(row1).listakart.get(index1).getCardCode();
      } catch (Exception ex) {
      }
      try {
        s2 = CustomerTab.get(row2).listakart.get(index2).getCardCode();
      } catch (Exception ex) {
      }

      return s1.compareToIgnoreCase(s2);
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * Scans every record, deleted ones included, comparing stored plates ignoring case against the
   * trimmed query. The id set keeps each customer to one result, and customers are read anew from
   * the data source. The plate map is not used here. With no match, a LICENSE_PLATE_NOT_FOUND
   * exception is thrown.
   */
  @Override
  public ICustomer[] getCustomerByCarLicensePlate(String znacznikRej, boolean masterDatabase) throws ECustomerException {
    try {
      readLockProd.lock();
      ArrayList<ICustomer> lstRes = new ArrayList<ICustomer>();

      Set<UdrIdentifier> lst = new HashSet<UdrIdentifier>();
      for (TCustomerRec rekord : CustomerTab) {
        for (TLicensePlateRec nrRejRec : rekord.listanrrejestr) {
          if (lst.contains(rekord.locDbId)) {
            continue;
          }
          if (nrRejRec.locLicensePlate.equalsIgnoreCase(znacznikRej.trim())) {
            lstRes.add(locCustDs.readCustomerById(rekord.locDbId));
            lst.add(rekord.locDbId);
          }
        }
      }
      if (lstRes.size() > 0) {
        return lstRes.toArray(new ICustomer[lstRes.size()]);
      }
    } finally {
      readLockProd.unlock();
    }
    throw new ECustomerException("Brak klienta z numerem rejestracyjnym: " + znacznikRej,
            ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
  }

  /**
   * Matches either the stored NIP or its dash-free form, ignoring case. Results follow the
   * HashSet's iteration order, not table order, and no match returns an empty array rather than
   * throwing.
   */
  @Override
  public ICustomer[] getCustomerByNip(String nip) throws ECustomerException {
    try {
      readLockProd.lock();
      Set<UdrIdentifier> lst = new HashSet<UdrIdentifier>();

      /*
       Zbiera identyfikatory kontrahentów o podanym NIP (z myślnikami lub bez).
       */
      for (TCustomerRec rekord : CustomerTab) {
        if (lst.contains(rekord.locDbId)) {
          continue;
        }
        if (rekord.locNip.equalsIgnoreCase(nip) || rekord.locNipWithoutDash.equalsIgnoreCase(nip) ) {
          lst.add(rekord.locDbId);
        }
      }
      
      ArrayList<ICustomer> lstRes = new <ICustomer>ArrayList();
      
      for ( UdrIdentifier id: lst ) {
        ICustomer cstm = locCustDs.readCustomerById(id);
        lstRes.add( cstm );
      }
      
      if (lstRes.size() > 0) {
        return lstRes.toArray(new ICustomer[lstRes.size()]);
      }
    } finally {
      readLockProd.unlock();
    }
    return new ICustomer[]{};
  }

  @Override
  public String getCustomerAbbrevName(int row) throws CustomerInvalidParameterException {
    readLockProd.lock();
    try {
      return CustomerTab.get(row).locAbbrevName;
    } finally {
      readLockProd.unlock();
    }
  }

  /**
   * If any card with this code is still current, meaning never invalidated or invalidated later
   * than now, the result is null. Otherwise it is the invalidation date of the last matching card
   * in karty, and null when no card matches.
   */
  @Override
  public IDateTime getCustomerCardInvalidated(String pCardNo) {

    IDateTime dzis = TDateTimeFactory.createDateTime();
    IDateTime invalidated = null;
    for (int i = 0; i < karty.size(); i++) {
      TCustomerCardRec karta = karty.get(i);
      if (karta.NumerKarty.compareToIgnoreCase(pCardNo) == 0) {
        if (karta.locInvalidated == null || karta.locInvalidated.compareTo(dzis) > 0) {
          return null;
        }
        invalidated = karta.locInvalidated;
      }
    }
    return invalidated;
  }
}
