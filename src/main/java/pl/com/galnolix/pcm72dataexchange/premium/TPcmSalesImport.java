/*
 * Imports one register's sales for one day into a back-office sales-import document, adjusting
 * per-product line values, warehouse stock and document totals, and queuing receipt-like records
 * for insertion. The constructor resolves the register by number, reads the stock-price rounding
 * setting, normalizes the day and obtains the import document, whose existing product lines seed
 * an in-memory product map. Callers then feed receipts, pay-ins, pay-outs, bill payments and
 * deleted receipts. Receipts change both the product aggregates and the document totals, while the
 * queue holds records to insert. acceptChanges writes product lines, queued records and the
 * document in that order. commit and rollback then move or restore the in-memory baseline, which
 * is the document snapshot and the product start values.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.PcmValueDiscount;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72ParagonWrite;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Importuje z POS-a 7 Premium listę sprzedawanych towarów (produktów), opakowań zwrotnych
 * i płatności.
 *
 * Aktualizuje w bazie PC Market paragony i stan towarów.
 *
 * Towary muszą zostać założone w PC Market wcześniej i mieć ustawiony na POS-ie numer towaru synchronizowany
 * polem Ext w PC Market
 */
class TPcmSalesImport implements IPcmSalesImport {

  /**
   * Passed to the stock update in updateMag, and makes addToDb write position type 4 when set or 0
   * when not.
   */
  private boolean changeProductQuantity; // czy zmieniać stan towarów
  /**
   * Overwritten in the constructor from configuration, which falls back to 1 when the parameter is
   * missing. updateDoc reads it to decide how many decimals the stock price keeps before
   * multiplying.
   */
  private int priceRoundingInPcm = 1; // 1 zaokrąglanie cen magazynowych do 2 miejsc, inaczej do 4 miejsc

  /**
   * Handed both to the document lookup in create and to the record queue.
   */
  private String lastAddedSqlId;    // Id ostatnio dodanego rekordu

  /**
   * Set by getPos7PremiumInfo before create runs, because create needs its id. It also supplies
   * the warehouse id used for stock changes.
   */
  private TPcmKasaPremium kasa; // kasa z której wczytuję sprzedaż
  private IPcmSalesImportType workingMode; // tryb pracy
  private TPcmProductSalesInfo productInfo; // info o sprzedanych towarach
  private TPcmImportDocument documents;     // dokumenty importowane z kasy
  private IEventJournal eventJournal = null;
  private IDateTime date; // dzień sprzedaży
  /**
   * Mutated in place by every receipt and every written product line, so its totals are the
   * running sum of everything imported so far.
   */
  private Pcm72Dok doc; // dokument utworzony podczas importu
  /**
   * A clone taken in create and again in commit. rollback replaces doc with a clone of it, so
   * changes made since the last commit are discarded.
   */
  private Pcm72Dok docStart;              // dokument przed zmianami wykonywanymi po ostatnim cofnięciu lub zatwierdzeniu
  /**
   * When true, acceptChanges calls commit itself after writing. When false, the caller must call
   * commit or rollback.
   */
  private boolean autoCommit = true;

  /**
   * Chooses which of the two loyalty-point split methods is called for each receipt rule.
   */
  private boolean isSupportCustomerAccount = false;

  /**
   * Informacje o sprzedaży
   *
   * @param workingMode tryb pracy
   * @param date data sprzedaży
   * @param changeProductQuantity flaga czy zmieniać stan magazynowy towarów
   * @param posNumber numer kasy pozwala ustalić, z jakiego magazynu
   * sprzedawane towary
   * @param isSupportCustomerAccount obsługa kont klienta przy rozbiciu punktów
   * @param eventJournal journal zdarzeń
   * @param resource zasób bazy
   * @param lastAddedSqlId ostatnio dodany id
   * @throws EPcmSalesImport w przypadku problęmów
   */
  TPcmSalesImport(
    IPcmSalesImportType workingMode,
    IDateTime date,
    boolean changeProductQuantity,
    int posNumber,
    boolean isSupportCustomerAccount,
    IEventJournal eventJournal,
    ISqlDbResource resource,
    String lastAddedSqlId)
    throws EPcmSalesImport {
    // The order matters. The register is read first and the date normalized before create, because
    // create uses kasa.getId() and date. The finally block releases the resource even when any
    // step throws.
    try {
      this.workingMode = workingMode;
      this.lastAddedSqlId = lastAddedSqlId;
      this.changeProductQuantity = changeProductQuantity;
      getPos7PremiumInfo(posNumber, resource);
      this.eventJournal = eventJournal;
      // A non-numeric parameter value makes construction fail with EPcmSalesImport instead of
      // defaulting.
      priceRoundingInPcm = getPriceRounding(resource);
      this.date = createDate(date);
      this.isSupportCustomerAccount = isSupportCustomerAccount;
      create(resource, this.eventJournal);
    } finally {
      resource.release();
    }
  }

  @Override
  public IDateTime getDate() {
    // Returns a fresh date-only value built from the stored day, so the time part is always
    // dropped.
    return TDateTimeFactory.createDateTime(TTools.asDateOnly(date));
  }

  @Override
  public int getKasaId() {
    return kasa.getId();
  }

  @Override
  public INumber getNettoMag() {
    // Returns zero instead of failing when setDoc has replaced the document with null.
    if (doc == null) {
      return TNumbersFactory.ZERO;
    } else {
      return doc.getNettoMag();
    }
  }

  @Override
  public INumber getPodatekMag() {
    if (doc == null) {
      return TNumbersFactory.ZERO;
    } else {
      return doc.getPodatekMag();
    }
  }

  @Override
  public int getMagId() {
    return kasa.getMagid();
  }

  /**
   * Tworzy dokument importu sprzedaży dla kasy i dnia
   *
   * @param resource zasób bazy
   * @param eventJournal journal zdarzeń
   *
   * @throws EPcmSalesImport w przypadku problęmów
   */
  private void create(
    ISqlDbResource resource,
    IEventJournal eventJournal)
    throws EPcmSalesImport {
    try {
      // Obtains the import document for this register id and normalized day, passing the last
      // added id along.
      UdrStruct doc = TPcmDok.createDocSalesImport(kasa.getId(), date, resource, getLastId(), false, eventJournal);
      this.doc = new Pcm72Dok(doc);
      // This clone is the first rollback baseline. Without it, a rollback before any commit would
      // have nothing to restore.
      this.docStart = (Pcm72Dok) this.doc.clone();
      // Seeds the product map from the document's existing lines, so receipts imported now add to
      // quantities and values already stored.
      this.productInfo = new TPcmProductSalesInfo(doc.getFieldTableValue("towary"));
      this.documents = new TPcmImportDocument(this.workingMode, this.kasa.getId(), this.lastAddedSqlId);
    } catch (UdrException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    }
  }

  /**
   * Gdy data nie jest podana, jako datę wykorzystuje aktualną.
   */
  private IDateTime createDate(IDateTime date) throws EPcmSalesImport {
    if (date == null) {
      date = TDateTimeFactory.createDateTime();
    }
    try {
      // Rebuilds the value from year, month and day only. For example, a date at 14:05 becomes
      // that day at midnight, so two imports at different times of one day map to the same
      // document.
      return TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(), date.getDay());
    } catch (EInvalidDateTimeException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    }
  }

  private void getPos7PremiumInfo(int posNumber, ISqlDbResource resource) throws EPcmSalesImport {
    try {
      // Looks the register up by its number. A null result means no matching register exists, and
      // the error message then includes the number that was asked for.
      UdrStruct pos = TPcmKasa.readPosPremiumByNumber(posNumber, resource, false);
      if (pos == null) {
        throw new EPcmSalesImport("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + posNumber);
      }
      this.kasa = new TPcmKasaPremium(pos);

    } catch (ESqlDbException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } catch (UdrException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    }
  }

  private int getPriceRounding(ISqlDbResource resource) throws EPcmSalesImport {
    int diff;
    try {
      // domyslnie zaokraglenie wartosci ceny towaru
      String type = TPcmDbLibKonfig.readParam("Inne", "ZaokraglacCenyMagPrzySumowaniu", resource, false);
      if (type != null) {
        diff = (Integer.parseInt(type.trim()));
      } else {
        diff = 1;
      }
      return diff;
    } catch (ESqlDbException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } catch (UdrException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } catch (NumberFormatException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);

    }
  }

  /**
   * Loguje błąd
   *
   * @param message opis błędu
   * @param t przyczyna błędu
   */
  private void updateLogError(String message, Throwable t) {
    // Logs only when a journal was given. With a null journal, errors reported here are dropped
    // silently.
    if (this.eventJournal != null) {
      this.eventJournal.logEvent(Level.SEVERE, message, t);
    }
  }

  public boolean isAutoCommit() {
    return autoCommit;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  @Override
  public Pcm72Dok getDoc() {
    return this.doc;
  }

  @Override
  public void setDoc(Pcm72Dok value) {
    this.doc = value;
  }

  @Override
  public boolean checkIsDocUpdated(UdrStruct receiptData, ISqlDbResource resource, boolean releaseResource)
    throws EPcmSalesImport {
    try {
      // Returns the receipt's own IsDocUpdated flag in every case but one. A receipt from the
      // current system day that is flagged, when the mode is All, is checked against the database
      // instead. For example, a flagged receipt from yesterday returns true without a lookup. A
      // flagged receipt from today with no stored match returns false.
      boolean isToday = false;
      boolean isDocUpdated = false;
      if (receiptData.hasField("IsDocUpdated")
        && receiptData.getFieldIntegerValue("IsDocUpdated").intValue() == 1) {
        isDocUpdated = true;
      }
      // Compares the receipt's date with the current system date, not with the import day held in
      // date.
      if (TDateTimeFactory.createDateTime(receiptData.getFieldDateValue("DateTime")).asDateOnly()
        .compareTo(TDateTimeFactory.createDateTime().asDateOnly()) == 0) {
        isToday = true;
      }
      // paragon z dzisiaj oznaczony jako zaktualizowany - sprawdzam, czy jest już w bazie
      if (isDocUpdated && isToday && documents.docWriteType == IPcmSalesImportType.All) {
        isDocUpdated = documents.isReceiptUpdated(receiptData, resource);
        String receiptId = "";
        // The "localposid:systemnumber" identifier only appears in the log message, and stays
        // empty if either field is absent.
        if (receiptData.hasField("localposid") && receiptData.hasField("systemnumber")) {
          receiptId = receiptData.getFieldIntegerValue("localposid") + ":"
            + receiptData.getFieldIntegerValue("systemnumber");
        }
        String message = "Paragon " + receiptId
          + " zostal zweryfikowany z uwagi na flage IsDocUpdated, flaga zostala ustawiona na "
          + (isDocUpdated ? "true" : "false");
        if (eventJournal != null) {
          eventJournal.logEvent(Level.INFO, message);
        }
      }
      return isDocUpdated;
    } catch (Exception ex) {
      // Any failure, including one from the database lookup, is logged and rethrown wrapped. The
      // resource is released only when the caller asked for it.
      updateLogError("[TPcmSalesImport.checkIsDocUpdated] " + ex.getMessage(), ex);
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public void importReceipt(UdrStruct receiptData, ISqlDbResource resource, boolean releaseResource)
    throws EPcmSalesImport {
    try {
      // The receipt always goes to the record queue, which handles the flag itself. Stock
      // aggregates and document totals are changed only for receipts not flagged as updated, so a
      // re-sent receipt does not count its items twice.
      boolean isDocUpdated = false;
      if (receiptData.hasField("IsDocUpdated")
        && receiptData.getFieldIntegerValue("IsDocUpdated").intValue() == 1) {
        isDocUpdated = true;
      }
      PcmValueDiscount discount = new PcmValueDiscount(receiptData, true);
      documents.importReceipt(receiptData, discount, resource);
      if (!isDocUpdated) {
        // Each item line updates the product map. The discount object is created once per receipt
        // and is shared by the record queue and the product lines.
        productInfo.addProducts(receiptData.getFieldTableValue("DocItems"), discount, resource);
        // The net total is adjusted for deposits. For example, TotalNetto 100, DepositReturned 5
        // and DepositSold 3 add 98 to the document.
        doc.addNetto(receiptData.getFieldBigDecimalValue("TotalNetto")
          .subtract(receiptData.getFieldBigDecimalValue("DepositReturned"))
          .add(receiptData.getFieldBigDecimalValue("DepositSold")));
        doc.addPodatek(receiptData.getFieldBigDecimalValue("TotalVat"));
        // These two calls together add TotalToPay minus TotalBill. For example, 120 to pay with 20
        // in bill payments adds 100.
        doc.addRazem(receiptData.getFieldBigDecimalValue("TotalToPay"));
        doc.addRazem(receiptData.getFieldBigDecimalValue("TotalBill").negate());
        // Adds the stock value of deposits sold minus deposits returned. For example, 6 sold and 2
        // returned add 4.
        INumber depositMagValue = TNumbersFactory.createNumber(receiptData.getFieldBigDecimalValue("SprzedazOpakCenaMag"))
          .subtract(TNumbersFactory.createNumber(receiptData.getFieldBigDecimalValue("ZwrotOpakCenaMag")));
        doc.addKwota11(depositMagValue.asBigDecimal());
        // czas ostatniego dokumentu w sekundach od północy
        IDateTime dateTime = TDateTimeFactory.createDateTime(receiptData.getFieldDateValue("DateTime"));
        // Stores seconds since midnight. For example, 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
        // Each receipt overwrites it, so it holds the time of the most recently imported one.
        doc.setParam3(dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond());
      } else {
        String receiptId = "";
        if (receiptData.hasField("localposid") && receiptData.hasField("systemnumber")) {
          receiptId = receiptData.getFieldIntegerValue("localposid") + ":"
            + receiptData.getFieldIntegerValue("systemnumber");
        }
        String message = "Paragon " + receiptId + " zostal pominiety z uwagi na flage IsDocUpdated";
        if (eventJournal != null) {
          eventJournal.logEvent(Level.INFO, message);
        }
      }
    } catch (Exception ex) {
      // The stack trace is printed and the error logged before wrapping, so the caller still
      // receives the failure.
      ex.printStackTrace();
      updateLogError("Dodanie produktów do dokumentu importu sprzedaży", ex);
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund, ISqlDbResource resource,
    boolean releaseResource) throws EPcmSalesImport {
  }

  @Override
  public void importBill(UdrStruct bill, ISqlDbResource resource, boolean releaseResource) {
    try {
      // Failures here are logged and swallowed, so the caller continues as if the bill was queued.
      documents.importBills(bill, resource);
    } catch (UdrException ex) {
      ex.printStackTrace();
      updateLogError("Dodanie płatności za rachunki do listy dokumentów importowanych z kasy", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public void importDeleteReceipt(UdrStruct paragon, ISqlDbResource resource, boolean releaseResource) {
    try {
      // Errors are only logged, and the caller is not told the record was not queued.
      documents.importDeletedReceipt(paragon, resource);
    } catch (UdrException ex) {
      ex.printStackTrace();
      updateLogError("Dodanie anulowanego paragonu do listy dokumentów importowanych z kasy", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public void importPayIn(UdrStruct payment, ISqlDbResource resource, boolean releaseResource) {
    try {
      // The time in param3 is updated even when the queue ignores pay-ins in the current mode.
      documents.importPayIn(payment, resource);
      IDateTime dateTime = TDateTimeFactory.createDateTime(payment.getFieldDateValue("DateTime"));
      doc.setParam3(dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond());
    } catch (UdrException ex) {
      ex.printStackTrace();
      updateLogError("Dodanie wpłaty do listy dokumentów importowanych z kasy", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public void importPayOut(UdrStruct payment, ISqlDbResource resource, boolean releaseResource) {
    try {
      // The same as for pay-ins: the queue may skip the record, but the document time still moves
      // to this payment's time.
      documents.importPayOut(payment, resource);
      IDateTime dateTime = TDateTimeFactory.createDateTime(payment.getFieldDateValue("DateTime"));
      doc.setParam3(dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond());
    } catch (UdrException ex) {
      ex.printStackTrace();
      updateLogError("Dodanie wypłaty do dokumentu importu sprzedaży", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  @Override
  public UdrStruct acceptChanges(ISqlDbResource resource, boolean releaseResource) throws EPcmSalesImport {
    // Product lines are written first, because writing them changes doc's stock and retail totals
    // through updateDoc. Queued records come next, and doc is updated last so it stores those
    // totals. The returned struct maps register receipt ids to stored ids.
    UdrStruct result;
    try {
      productInfo.acceptChanges(resource);
      result = documents.acceptChanges(resource);
      doc.update(resource, false, eventJournal);
      // Committing here moves the baseline forward, so a later rollback restores the state reached
      // after these writes.
      if (autoCommit) {
        commit();
      }
    } catch (ESqlDbException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } catch (UdrException ex) {
      throw new EPcmSalesImport(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
    return result;
  }

  @Override
  public void commit() {
    // Folds pending product changes into their start values and empties the record queue. It then
    // re-snapshots doc, so a rollback after this keeps what has been committed.
    productInfo.commit();
    documents.commit();
    docStart = (Pcm72Dok) doc.clone();
  }

  @Override
  public void rollback() {
    // Drops pending product changes, removes products first seen since the last commit and clears
    // the queue. doc is reset from the snapshot.
    productInfo.rollback();
    documents.rollback();
    doc = (Pcm72Dok) docStart.clone();
  }

  private String getLastId() {
    return lastAddedSqlId;
  }

  /**
   * Zamienia napis na liczbę całkowitą
   *
   * @param numberStr - liczba jako String
   * @return liczba
   */
  private static int stringToInt(String numberStr) throws EPcmSalesImport {
    // A null or non-numeric product id fails with EPcmSalesImport, and the receipt import is
    // aborted.
    try {
      return Integer.parseInt(numberStr);
    } catch (NumberFormatException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }
  }

  /**
   * Register row values copied once at construction. Only the id and the warehouse id are read in
   * the code shown.
   */
  private class TPcmKasaPremium {

    private int kasaid;
    private int magid;
    private int number;
    private String stanowisko;
    private String nazwa;

    TPcmKasaPremium(UdrStruct kasaPcm) throws UdrException {
      number = kasaPcm.getFieldIntegerValue("numer");
      kasaid = kasaPcm.getFieldIntegerValue("kasaid");
      magid = kasaPcm.getFieldIntegerValue("magid");
      stanowisko = kasaPcm.getFieldStringValue("stanowisko");
      nazwa = kasaPcm.getFieldStringValue("Nazwa");

    }

    int getId() {
      return kasaid;
    }

    int getNumber() {
      return number;
    }

    int getMagid() {
      return magid;
    }

    String getPlace() {
      return stanowisko;
    }

    String getName() {
      return nazwa;
    }

  }

  private class TPcmProductSalesInfo {

    // towary dokumentu wg identyfikatora towaru
    private ConcurrentHashMap<Integer, TPcmProductInfo> products = new ConcurrentHashMap<Integer, TPcmProductInfo>();

    /**
     * Builds entries from stored document lines, using their "towid" as the key. These entries
     * start with added false, so later writes update the lines instead of inserting them.
     */
    TPcmProductSalesInfo(UdrTable towary) throws UdrException, EPcmSalesImport {

      for (int i = 0; i < towary.getCount(); i++) {
        UdrStruct itemsdata = (UdrStruct) towary.getValue(i);
        int prodid = itemsdata.getFieldIntegerValue("towid");

        products.put(prodid, new TPcmProductInfo(itemsdata));

      }
    }

    void addProducts(UdrTable towary,
      PcmValueDiscount discount,
      ISqlDbResource resource) throws UdrException, EPcmSalesImport, ESqlDbException {

      for (int i = 0; i < towary.getCount(); i++) {
        // Points the discount at item i before the line is read. The per-line discount lookup
        // therefore follows the table position.
        discount.setItemKey(i);
        UdrStruct itemsdata = (UdrStruct) towary.getValue(i);
        // Id produktu z POS Premium
        String externProductId = itemsdata.getFieldStringValue("ProductExtId");
        // id towaru w PC Market jest przypisane na POS Premium w polu ProductExtId
        int prodid = stringToInt(externProductId);
        // An existing entry accumulates the line. A new product gets an entry marked added, which
        // is inserted on the next acceptChanges.
        if (products.containsKey(prodid)) {
          add(prodid, itemsdata, discount);
        } else {
          products.put(prodid, new TPcmProductInfo(itemsdata, discount));
        }
      }
    }

    private void add(int towid, UdrStruct itemsdata, PcmValueDiscount discount) throws UdrException {
      TPcmProductInfo tmpProductInfo = products.get(towid);
      tmpProductInfo.addBrutto(itemsdata.getFieldBigDecimalValue("TotalBrutto"),
        itemsdata.getFieldBigDecimalValue("Quantity"),
        itemsdata.getFieldBooleanValue("IsReturn"), itemsdata.
          getFieldBigDecimalValue("BasePrice"), discount);

    }

    /**
     * Writes every entry. Entries without pending changes return at once in their own
     * acceptChanges.
     */
    private void acceptChanges(ISqlDbResource resource)
      throws ESqlDbException, UdrException {

      for (TPcmProductInfo product : products.values()) {
        product.acceptChanges(resource);
      }
    }

    public void commit() {
      for (TPcmProductInfo product : products.values()) {
        product.commit();
      }
    }

    public void rollback() {
      for (TPcmProductInfo product : products.values()) {
        // Removing while iterating values() is allowed for ConcurrentHashMap, whose iterators do
        // not throw ConcurrentModificationException.
        if (product.isAdded()) {
          products.remove(product.getId());
        } else {
          product.rollback();
        }
      }
    }

  }

  private class TPcmProductInfo {

    /**
     * Holds a committed baseline, which is start quantity and start net value, plus pending
     * changes since the last commit. The current quantity and value are the sum of the two.
     */
    private int productId;     // id towaru z PC Market

    private int productType; // typ towaru pcm
    private INumber startQuantity; // stan magazynowy z bazy
    private INumber changeQuantity; // zmiana stanu wg dokumentu
    private INumber defPrice; // domyślna cena netto
    private INumber retPrice; // cena detaliczna    
    private INumber startValueNetto; // wartość w bazie
    /**
     * Kept as gross and converted to net only in getValue and commit.
     */
    private INumber changeValueBrutto; // zmiana wartości ze wzgledu na przebieg importu
    private IVatRate vr; // stawka vat towaru
    private boolean change;
    private boolean added;
    private INumber zero = TNumbersFactory.ZERO;

    /**
     * Builds a product first seen in a receipt. The VAT rate comes from VatRateValue unless the
     * line is tax-free. The rate must be set before the prices, because both prices are net values
     * derived from BasePrice through it. Start values are zero and the line's own amounts are
     * applied immediately, so the entry is marked both changed and added.
     */
    TPcmProductInfo(UdrStruct pi, PcmValueDiscount discount) throws UdrException {
      // Id produktu z POS Premium
      String externProductId = pi.getFieldStringValue("ProductExtId");
      try {
        productId = Integer.parseInt(externProductId);
      } catch (NumberFormatException numberFormatException) {
        // A ProductExtId that is not numeric is reported as a missing product identifier.
        throw new UdrException("Brak identyfikatora towaru", numberFormatException.getMessage(), numberFormatException);
      }

      boolean taxFree = pi.getFieldBooleanValue("VatRateTaxFree");
      vr = TRetailVatRateFactory.createVatRate();
      if (!taxFree) {
        try {
          vr.setNumericValue(TNumbersFactory.createNumber(
            pi.getFieldBigDecimalValue("VatRateValue")));
        } catch (VatRateInvalidParameterException ex) {
          throw new UdrException(ex.getMessage(), ex);
        }
      }
      vr.setTaxFree(taxFree);

      // Converts the register's product type code to the database type stored in TypTowaru.
      Pcm72ProductType dbProuctTypeEnum = new Pcm72ProductType(pi.getFieldIntegerValue("ProductType"));

      productType = dbProuctTypeEnum.getPcmType();

      retPrice = computeNettoFromBrutto(pi.getFieldBigDecimalValue("BasePrice"));
      defPrice = computeNettoFromBrutto(pi.getFieldBigDecimalValue("BasePrice"));

      startValueNetto = zero;
      startQuantity = zero;
      changeValueBrutto = zero;
      changeQuantity = zero;
      addBrutto(
        pi.getFieldBigDecimalValue("TotalBrutto"),
        pi.getFieldBigDecimalValue("Quantity"),
        pi.getFieldBooleanValue("IsReturn"),
        pi.getFieldBigDecimalValue("BasePrice"),
        discount);
      added = true;

    }

    /**
     * Builds a product from a stored document line. A negative stawka means tax-free, and
     * otherwise the rate is stawka/100, the inverse of the encoding in addToDb. For example, a
     * stored 800 reads back as 8.00. The start quantity is IloscPlus minus IloscMinus, so 0 and 7
     * give -7.
     */
    TPcmProductInfo(UdrStruct pi) throws UdrException {
      productId = pi.getFieldIntegerValue("towid");
      productType = pi.getFieldIntegerValue("TypTowaru");
      boolean taxFree = pi.getFieldIntegerValue("stawka") < 0;
      vr = TRetailVatRateFactory.createVatRate();
      if (!taxFree) {
        try {
          vr.setNumericValue(
            TNumbersFactory.createNumber(taxFree ? -100 : pi.getFieldIntegerValue("stawka"))
            .divideStd(TNumbersFactory.HUNDRED, 2));
        } catch (VatRateInvalidParameterException ex) {
          throw new UdrException(ex.getMessage(), ex);
        }
      }
      vr.setTaxFree(taxFree);
      retPrice = TNumbersFactory.createNumber(pi.getFieldBigDecimalValue("CenaDet"));
      defPrice = TNumbersFactory.createNumber(pi.getFieldBigDecimalValue("CenaDomyslna"));
      startValueNetto = TNumbersFactory.createNumber(pi.getFieldBigDecimalValue("Wartosc"));
      startQuantity = TNumbersFactory.createNumber(pi.getFieldBigDecimalValue("IloscPlus"))
        .subtract(TNumbersFactory.createNumber(pi.getFieldBigDecimalValue("IloscMinus")));
      changeValueBrutto = zero;
      changeQuantity = zero;
      change = false;
      added = false;

    }

    void addBrutto(BigDecimal value, BigDecimal quantity, boolean isReturn,
      BigDecimal basePrice, PcmValueDiscount discount) {
      INumber quan = TNumbersFactory.createNumber(quantity);
      INumber val = TNumbersFactory.createNumber(value);
      defPrice = computeNettoFromBrutto(TNumbersFactory.createNumber(basePrice));
      if (val.isZero() && quan.isZero()) { // nie zmieniam niczego
        return;
      }
           
      // Takes the line's gross after discount. A return negates both value and quantity. For
      // example, a return of 2 pieces worth 10 moves the totals by -10 and -2.
      INumber tmpVal = discount.getTotalBrutto(vr, quan, val);       
      if (isReturn) {        
        tmpVal = tmpVal.negate();
        quan = quan.negate();        
      }
      changeValueBrutto = changeValueBrutto.add(tmpVal);
      changeQuantity = changeQuantity.add(quan);
      change = true;
    }

    private INumber computeNettoFromBrutto(INumber value) {
      return vr.computeNettoFrom(TNumbersFactory.createNumber(value));
    }

    private INumber computeNettoFromBrutto(BigDecimal value) {
      return vr.computeNettoFrom(TNumbersFactory.createNumber(value));
    }

    /**
     * Gives the absolute net unit price at 4 decimals. For example, value -24.60 over quantity -2
     * gives 12.30. A zero quantity gives 0 instead of dividing.
     */
    private INumber getPrice() {
      INumber qano = this.getQuantity();
      INumber val = this.getValue();
      if (qano.isZero()) {
        return TNumbersFactory.ZERO;
      } else {
        return val.divideStd(qano, 4).abs();
      }
    }

    /**
     * Aktualna wartosc netto
     */
    private INumber getValue() {
      // wyliczam wartość netto zaokrągloną do 4 miejsc
      INumber bruttoSumVal = startValueNetto.add(computeNettoFromBrutto(changeValueBrutto));
      return bruttoSumVal.round(4);
    }

    private INumber getQuantity() {
      return startQuantity.add(changeQuantity);
    }

    /**
     * Only the change since the last commit, so updateDoc adds each delta to the document once,
     * not the whole running quantity.
     */
    private INumber getQuantityChange() {
      return TNumbersFactory.createNumber(changeQuantity);
    }

    boolean isAdded() {
      return this.added;
    }

    boolean isChange() {
      return this.change;
    }

    int getId() {
      return this.productId;
    }

    void acceptChanges(ISqlDbResource resource)
      throws ESqlDbException, UdrException {
      // Unchanged entries write nothing. Entries first seen since the last commit are inserted,
      // and the rest are updated in place.
      if (!this.change) {
        return;
      }
      if (this.added) {
        addToDb(resource);
      } else {
        updateInDb(resource);
      }
    }

    public void commit() {
      // The baseline absorbs the pending change. Clearing added makes the next acceptChanges
      // update this line instead of inserting it again.
      if (!change) {
        return;
      }
      startQuantity = startQuantity.add(changeQuantity);
      startValueNetto = startValueNetto.add(computeNettoFromBrutto(changeValueBrutto));
      changeQuantity = zero;
      changeValueBrutto = zero;
      added = false;
      change = false;
    }

    public void rollback() {
      if (!change) {
        return;
      }
      // Clears pending amounts. The caller removes added entries before this is reached, so
      // clearing added here affects only entries rolled back some other way.
      changeQuantity = zero;
      changeValueBrutto = zero;
      added = false;
      change = false;
    }

    /**
     * Dodaje informacje o towarze do bazy
     *
     * @param resource zasób bazy
     */
    private void addToDb(
      ISqlDbResource resource)
      throws ESqlDbException, UdrException {
      // Inserts a new document line. Its ordering and position number are one past the document's
      // current maximum. Discount and package quantity are written as zero.
      TBasicUdrStruct params = new TBasicUdrStruct();

      INumber discount = TNumbersFactory.ZERO;

      INumber hu = TNumbersFactory.HUNDRED;
      int order = TPcmPozDok.readMaxPozDokKolejnosc(doc.getDokid(),
        resource, false);
      order++;

      params.addIntegerValue("dokid", doc.getDokid());
      params.addIntegerValue("Kolejnosc", order);
      params.addIntegerValue("nrPozycji", order);
      params.addIntegerValue("Towid", productId);
      // Position type 4 when stock changes are enabled, otherwise 0.
      params.addIntegerValue("TypPoz", ( changeProductQuantity ? 4 : 0));
      params.addIntegerValue("PoziomCen", 1);
      params.addIntegerValue("Metoda", 9);
      params.addBigDecimalValue("CenaDomyslna", defPrice.asBigDecimal());
      params.addBigDecimalValue("CenaPrzedRab", this.getPrice().asBigDecimal());

      params.addBigDecimalValue("RabatProc", discount.asBigDecimal());

      params.addBigDecimalValue("CenaPoRab",
        this.getPrice().asBigDecimal());
      params.addBigDecimalValue("Wartosc",
        this.getValue().asBigDecimal());
      params.addBigDecimalValue("CenaDet", retPrice.asBigDecimal());
      params.addIntegerValue("Stawka",
        vr.isTaxFree() ? -1 : vr.getNumericValue().multiply(hu).asInteger());

      params.addBigDecimalValue("Ilewzgrzewce", discount.asBigDecimal());

      params.addIntegerValue("TypTowaru", productType);

      // The signed quantity is split by sign. For example, -3 gives IloscPlus 0 and IloscMinus 3,
      // and 5 gives IloscPlus 5 and IloscMinus 0.
      if (getQuantity().isNegative()) {
        params.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
        params.addBigDecimalValue("IloscMinus",
          getQuantity().negate().asBigDecimal());
      } else {
        params.addBigDecimalValue("IloscPlus",
          getQuantity().asBigDecimal());
        params.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      }

      // Stock is changed before the line is written, so the stored CenaMag is the price returned
      // by that update.
      INumber magPrice = updateMag(resource);
      params.addBigDecimalValue("CenaMag", magPrice.asBigDecimal());

      // After the write, the document totals are increased by this line's pending quantity change.
      TPcmPozDok.writePozDok(params, resource, "", false, eventJournal);

      updateDoc(magPrice);
    }

    /**
     * Uaktualnia informacje o towarze w bazie
     *
     * @param resource zasób bazy
     * @throws ESqlDbException
     * @throws UdrException
     */
    private void updateInDb(ISqlDbResource resource) throws ESqlDbException, UdrException {
      // Updates the existing line for this product with the current price, value and split
      // quantity. Stock and document totals follow the same order as in addToDb.
      TBasicUdrStruct params = new TBasicUdrStruct();
      params.addBigDecimalValue("CenaPrzedRab", this.getPrice().asBigDecimal());
      params.addBigDecimalValue("CenaPoRab", this.getPrice().asBigDecimal());
      params.addBigDecimalValue("Wartosc", this.getValue().asBigDecimal());
      if (this.getQuantity().isNegative()) {
        params.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
        params.addBigDecimalValue("IloscMinus", getQuantity().negate().asBigDecimal());
      } else {
        params.addBigDecimalValue("IloscPlus", this.getQuantity().asBigDecimal());
        params.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      }

      INumber magPrice = updateMag(resource);
      params.addBigDecimalValue("CenaMag", magPrice.asBigDecimal());

      TPcmPozDok.updatePozDok(doc.getDokid(), productId, params, resource, false, eventJournal);

      updateDoc(magPrice);
    }

    private INumber updateMag(ISqlDbResource resource)
      throws UdrException, ESqlDbException {

      // Applies only the pending quantity change to the register's warehouse and returns the stock
      // price used. Whether stock really changes follows changeProductQuantity.
      return TPcmTowar.zmienIloscCzytajCene(productId,
        kasa.getMagid(),
        changeQuantity, true,
        changeProductQuantity, resource, false, null);

    }
    //
    //  Aktualizuje wartości magazynowe i detaliczne dokumentu
    //

    void updateDoc(INumber magPrice) {
      // Rounds the stock price to 2 or 4 decimals as configured, multiplies it by the pending
      // quantity change, and rounds the result to 2. For example, price 3.45678 and change 3 give
      // 3.46*3 = 10.38 with setting 1, or 3.4568*3 = 10.3704, which rounds to 10.37, otherwise.
      // The retail net uses the default price, and each VAT amount is rounded to 2 separately.
      INumber nettomag = zero;
      INumber nettodet = zero;

      INumber tmpNettoMag = null;
      if (priceRoundingInPcm == 1) { // zaokraglam cene magazynowa
        tmpNettoMag = magPrice
          .round(2);
      } else { // zaokraglam wartosc
        tmpNettoMag = magPrice
          .round(4);
      }

      nettomag = tmpNettoMag
        .multiply(getQuantityChange()).round(2);

      nettodet = defPrice.multiply(getQuantityChange())
        .round(2);
      doc.addNettoMag(nettomag);

      doc.addPodatekMag(vr.computeVatFromNetto(nettomag).round(2));
      doc.addNettoDet(nettodet);
      doc.addPodatekDet(vr.computeVatFromNetto(nettodet).round(2));

    }

  }

  /**
   * Queues receipt-like records that are inserted in acceptChanges. Mode None queues nothing.
   * WithCustomer queues only receipts with a customer card or customer id. Any other mode also
   * queues deleted receipts, pay-ins, pay-outs and bill payments.
   */
  private class TPcmImportDocument {

    private ArrayList<Pcm72ParagonWrite> docList = new ArrayList<Pcm72ParagonWrite>();

    private IPcmSalesImportType docWriteType;
    private String lastAddedSqlId;

    private int kasaid;

    TPcmImportDocument(IPcmSalesImportType docWriteType, int kasaid, String lastAddedSqlId) {
      this.docWriteType = docWriteType;
      this.lastAddedSqlId = lastAddedSqlId;
      this.kasaid = kasaid;

    }

    /**
     * Searches stored receipts by register id, descriptor string and time. Any match counts as
     * already stored.
     */
    public boolean isReceiptUpdated(UdrStruct receiptData, ISqlDbResource resource) throws Exception {

      boolean result = false;
      IDateTime dateTime = TDateTimeFactory.createDateTime(receiptData.getFieldDateValue("DateTime"));
      Pcm72ParagonWrite tmpDocument = Pcm72ParagonWrite.szukajWgCechyParKasaIdData(resource, kasaid, getReceiptInfo(receiptData), dateTime, false);
      if (tmpDocument != null) {
        result = true;
      }

      return result;
    }

    /**
     * Dodaje paragon do listy dokumentów importowanych z kasy
     *
     * @param receiptData dane paragonu
     *
     */
    public void importReceipt(
      UdrStruct receiptData,
      PcmValueDiscount discount,
      ISqlDbResource resource) throws Exception {

      // Mode None skips the receipt entirely, so no record or bill payment is queued.
      if (docWriteType == IPcmSalesImportType.None) { // nie wykonuje

      } else // w trybie WithCustomer paragon dodawany tylko przy
      // CustomerExtId lub numerze karty rabatowej
      if (docWriteType == IPcmSalesImportType.WithCustomer) {
        importReceipt(receiptData, discount, resource, true);
      } else {
        importReceipt(receiptData, discount, resource, false);
      }
    }

    /**
     * Dodaje paragon
     * @param paragon dane paragonu
     * @param withCustomer paragon ze wskazaniem kupca lub konta klienta
     */
    private void importReceipt(
      UdrStruct paragon,
      PcmValueDiscount discount,
      ISqlDbResource resource,
      boolean withCustomer)
      throws Exception {
      boolean isDocUpdated = false;
      if (paragon.hasField("IsDocUpdated")
        && paragon.getFieldIntegerValue("IsDocUpdated") == 1) {       

        isDocUpdated = true;
      }
      // A flagged receipt is not queued. If its stored copy is found, every payment amount is
      // zeroed, refilled from CurrencyInfo and saved at once, outside the queue and before
      // acceptChanges. If no copy is found, nothing happens.
      if (isDocUpdated) {

        IDateTime dateTime = TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime"));
        Pcm72ParagonWrite tmpDocument = Pcm72ParagonWrite.szukajWgCechyParKasaIdData(resource, kasaid, getReceiptInfo(paragon), dateTime, false);
        if (tmpDocument != null) {
          tmpDocument.setBony(TNumbersFactory.ZERO);
          tmpDocument.setCzek(TNumbersFactory.ZERO);
          tmpDocument.setDodFPlat(TNumbersFactory.ZERO);
          tmpDocument.setGotowka(TNumbersFactory.ZERO);
          tmpDocument.setInneFPlat(TNumbersFactory.ZERO);

          tmpDocument.setPrzelew(TNumbersFactory.ZERO);
          tmpDocument.setWaluty(TNumbersFactory.ZERO);
          TLibParagon.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"), tmpDocument);

          tmpDocument.store(true, resource, false);
          tmpDocument.storeParWaluty(resource, false);
        }

      } else {

        // A missing or non-numeric CustomerExtId leaves -1, meaning no customer.
        String customerCardNumber = TLibParagon.getCustomerCardNumber(paragon);

        int customerIdInt = -1; // bez kontrahenta
        try {
          customerIdInt = Integer.parseInt(paragon.getFieldStringValue("CustomerExtId"));
        } catch (Throwable t) {
          // brak identyfikatora kontrahenta
        }

        // In customer-only mode, a receipt with neither a card number nor a customer id is
        // dropped. Its deleted items and bill payments are dropped with it.
        if (withCustomer) {
          if ((customerCardNumber.length() < 1) && (customerIdInt == -1)) {
            /* brak KartaRabatowa nic nie robie */
            return;
          }
        }

        Pcm72ParagonWrite importparagon = new Pcm72ParagonWrite();

        // utworzenie obiektu importparagon
        TLibParagon.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"), importparagon);
        TLibParagon.getProductInfo(paragon.getFieldTableValue("DocItems"), importparagon, discount);

        // Receipt type 1 marks customer-only mode and 0 marks a normal receipt.
        importparagon.setTypPar(withCustomer ? 1 : 0);
        importparagon.setKasaId(kasaid);

        importparagon.setKodKarty(customerCardNumber);

        importparagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));

        importparagon.setKasjer(getCashierInfo(paragon, resource));
        importparagon.setCechyPar(getReceiptInfo(paragon));
        importparagon.addRabat(paragon.getFieldBigDecimalValue("totalDiscount"));
        importparagon.addBrutto(paragon.getFieldBigDecimalValue("totalToPay"));
        importparagon.addOpakWyd(paragon.getFieldBigDecimalValue("DepositSold"));
        importparagon.addOpakZwr(paragon.getFieldBigDecimalValue("DepositReturned"));
        importparagon.setKontrId(customerIdInt);
        String nip = UdrGetter.getFieldAsString(
          UdrGetter.getFieldAsStruct(paragon, "DocumentDescription"),
          "CustomerNip").trim();
        importparagon.setNip(nip);
        // The related-entity value is set only when a NIP is present. It is parsed from the
        // receipt and stays 0 when missing or invalid.
        if ((nip != null) && (nip.trim().length() > 0)) {
          Integer powiazanyPcm = (Integer) 0;
          if (paragon.hasNotNullField("KontrahentPodmiotPowiazany")) {
            try {
              powiazanyPcm = TNumbersFactory.createNumber(paragon.getFieldStringValue("KontrahentPodmiotPowiazany")).asInteger();
            } catch (Exception exeception) {
              // niepoprawna wartość - zostaje 0
            }
          }
          importparagon.setPodmiotPowiazany(powiazanyPcm);
        }
        String loyaltyPointsTableFieldName = "LoyaltyPointsTable";

        if (paragon.hasField(loyaltyPointsTableFieldName)) {
          UdrTable loyaltyPointTabble = paragon.getFieldTableValue(loyaltyPointsTableFieldName);
          int posTrnId = 0;
          // Rules whose id starts with P or L, or is not a number, are skipped. The account
          // variant numbers the accepted rules 1, 2, 3 in order, so skipped rules leave no gaps.
          for (int i = 0; i < loyaltyPointTabble.getCount(); i++) {
            UdrStruct pointData = (UdrStruct) loyaltyPointTabble.getValue(i);
            // reguły z identyfikatorem zaczynającym się od "P" lub "L" są pomijane
            int ruleId = -1;
            try {
              String stringId = pointData.getFieldStringValue("RuleExtId");
              if (stringId.startsWith("P") || stringId.startsWith("L")) {
                continue;
              }
              ruleId = Integer.parseInt(stringId);
            } catch (RuntimeException runtimeException) {
            }
            if (ruleId == -1) {
              continue;
            }
            if (!isSupportCustomerAccount) {
              importparagon.przygotujRozbiciePunktow(ruleId, pointData);
            } else {
              posTrnId++;   // dodaje numeracje poczawszy od 1    
              importparagon.przygotujRozbiciePunktowDlaKont(ruleId, pointData, posTrnId);
            }

          }
        }

        try {
          // Both values are optional, and a failure to read them is ignored. A record without a
          // system number is left out of the id mapping returned by acceptChanges.
          if (paragon.hasNotNullField("SystemNumber")) {
            importparagon.setSystemNumberId(paragon.getFieldIntegerValue("SystemNumber"));
          }
          if (paragon.hasNotNullField("LocalPosId")) {
            importparagon.setPosId(paragon.getFieldIntegerValue("LocalPosId"));
          }
        } catch (Exception exeception) {
          // tu nic nie robie, informacja nie jest konieczna
        }
        docList.add(importparagon);

        // jesli jest anulowanie w paragonie 
        // to tworze osobny 9tym typem - anulowanie tego paragonu
        // tylko bez wskazania kupca i tylko jesli DeletedDocItems zawiera jakies towary
        UdrTable deletedDocItemsTable = paragon.getFieldTableValue("DeletedDocItems");
        // Items removed during the sale become a separate type 9 record, but only for a normal
        // receipt with at least one removed item. It reuses the cashier string built for the
        // receipt and uses the register-number descriptor.
        if ((!withCustomer) && (deletedDocItemsTable.getCount() > 0)) {
          Pcm72ParagonWrite deletedParagon = new Pcm72ParagonWrite();
          TLibParagon.getProductInfo(deletedDocItemsTable, deletedParagon, discount);
          deletedParagon.setTypPar(9);
          deletedParagon.setKasaId(kasaid);
          // numer kasy
          deletedParagon.setCechyPar(getPrinterNumber(paragon));
          deletedParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));

          deletedParagon.setKasjer(importparagon.getKasjer());
          try {
            deletedParagon.setSystemNumberId(paragon.getFieldIntegerValue("SystemNumber"));
          } catch (Exception exceptiom) {
            // jesli jest pusty - nie jest to wina
          }
          docList.add(deletedParagon);
        }

        // parsuje platnosci za rachunki
        if ((!withCustomer)) {
          // Bill payments embedded in the receipt are queued as well. importBills checks the mode
          // again itself.
          importBills(paragon, resource);

        }
      }
    }

    /**
     * Dodaje anulowany paragon
     *
     * @param paragon
     *
     * @throws UdrException
     */
    public void importDeletedReceipt(
      UdrStruct paragon,
      ISqlDbResource resource)
      throws UdrException {
      // tworze paragon anulowany, typ paragonu = 8

      if ((docWriteType == IPcmSalesImportType.None)
        || (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }

      Pcm72ParagonWrite importparagon = new Pcm72ParagonWrite();

      importparagon.setTypPar(8);
      importparagon.setKasaId(kasaid);

      importparagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));

      importparagon.setKasjer(getCashierInfo(paragon, resource));
      // numer kasy
      importparagon.setCechyPar(getPrinterNumber(paragon));

      docList.add(importparagon);

    }

    /**
     * Dodaje wpłatę zarejestrowaną na kasie
     *
     * @param payment wpłata
     */
    public void importPayIn(
      UdrStruct payment,
      ISqlDbResource resource)
      throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None)
        || (docWriteType == IPcmSalesImportType.WithCustomer)) {

        return;
      }

      Pcm72ParagonWrite importpayment = new Pcm72ParagonWrite();
      importpayment.setTypPar(6);// wplata
      importpayment.setKasaId(kasaid);

      importpayment.setDataCzas(TDateTimeFactory.createDateTime(payment.getFieldDateValue("DateTime")));

      importpayment.setKasjer(getCashierInfo(payment, resource));
      importpayment.setCechyPar(getReceiptInfo(payment));
      // The gross amount is whatever getCurrencyInfo returns after it has filled the payment
      // amounts from CurrencyInfo.
      importpayment.addBrutto(TLibParagon.getCurrencyInfo(payment.getFieldTableValue("CurrencyInfo"), importpayment));

      docList.add(importpayment);

    }

    /**
     * Dodaje wypłatę zarejestrowaną na kasie
     *
     * @param payment wypłata
     */
    public void importPayOut(
      UdrStruct payment,
      ISqlDbResource resource)
      throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None)
        || (docWriteType == IPcmSalesImportType.WithCustomer)) {

        return;
      }

      Pcm72ParagonWrite importpayment = new Pcm72ParagonWrite();
      // Follows the same path as importPayIn. Only the record type differs.
      importpayment.setTypPar(7);// wyplata
      importpayment.setKasaId(kasaid);

      importpayment.setDataCzas(TDateTimeFactory.createDateTime(payment.getFieldDateValue("DateTime")));

      importpayment.setKasjer(getCashierInfo(payment, resource));
      importpayment.setCechyPar(getReceiptInfo(payment));
      importpayment.addBrutto(TLibParagon.getCurrencyInfo(payment.getFieldTableValue("CurrencyInfo"), importpayment));

      docList.add(importpayment);

    }

    /**
     * Dodaje zwrot paragonu zarejestrowany na kasie
     *
     * @param refund zwrot paragonu
     */
    public void importRefund(
      ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund)
      throws UdrException {

    }

    /**
     * Zapisuje sumę płatności za rachunki jako wpłatę gotówkową
     *
     * @param bill płatności za rachunki
     *
     * @throws UdrException
     */
    public void importBills(UdrStruct bill, ISqlDbResource resource)
      throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None)
        || (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }

      // Adds Value, Interest and Fee over every BillInfo row. For example, 50 + 1.20 + 2 gives
      // 53.20, queued as a cash pay-in of type 6.
      UdrTable infoToPayTable = bill.getFieldTableValue("BillInfo");
      INumber charge = TNumbersFactory.ZERO;
      for (int beginNumer = 0; beginNumer < infoToPayTable.getCount(); beginNumer++) {
        UdrStruct infoToPay = (UdrStruct) infoToPayTable.getValue(beginNumer);
        charge = charge.add(TNumbersFactory.createNumber(infoToPay.getFieldBigDecimalValue("Value")));
        charge = charge.add(TNumbersFactory.createNumber(infoToPay.getFieldBigDecimalValue("Interest")));
        charge = charge.add(TNumbersFactory.createNumber(infoToPay.getFieldBigDecimalValue("Fee")));
      }
      // A zero or negative sum queues nothing.
      if (charge.isPositive()) { // tylko jak istnieje a nie sume 0

        Pcm72ParagonWrite importpayment = new Pcm72ParagonWrite();

        importpayment.setTypPar(6);// wpłata
        importpayment.setKasaId(kasaid);

        importpayment.setDataCzas(TDateTimeFactory.createDateTime(bill.getFieldDateValue("DateTime")));

        importpayment.setKasjer(getCashierInfo(bill, resource));
        importpayment.setCechyPar(getReceiptInfo(bill));

        importpayment.addBrutto(charge);
        importpayment.addGotowka(charge);

        docList.add(importpayment);
      }
    }

    /**
     * Zwraca opis paragonu: numer systemowy, numer zmiany i numer fiskalny
     *
     * @param paragon dane paragonu
     * @return opis paragonu
     */
    private String getReceiptInfo(UdrStruct paragon) {
      String s = "";
      try {
        // Builds the receipt descriptor from the system number, the second integer of shiftid and
        // the fiscal number, each zero-padded to 9. For example, system number 42 gives
        // "T:000000042". The stored-receipt lookups search by this string, so changing its format
        // stops them from matching. A read error gives an empty string.
        TUdrIdFactory idf = TUdrIdFactory.createIdFactory();
        int zNumber = idf.getIntTabFromId(paragon.getFieldIdentifierValue("shiftid"))[1];
        s = "T:" + addStringLEFT("" + paragon.getFieldIntegerValue("SystemNumber"), "0", 9) + " Z:" + addStringLEFT("" + zNumber, "0", 9) + " P:" + addStringLEFT("" + paragon.getFieldIntegerValue("fiscalNumber"), "0", 9);
      } catch (UdrException uI) {
        updateLogError("Nie można przypisać numeru dokumentu importowanego z kasy", uI);
      }
      return s;
    }

    /**
     * Zwraca identyfikator kasy
     *
     * @param paragon dane z paragonu
     * @return identyfikator kasy
     */
    private String getPrinterNumber(UdrStruct paragon) {
      String s = "";
      try {
        // Pads posid to 12 digits. For example, 3 gives "Z:000000000003". A read error gives an
        // empty string.
        s = "Z:" + addStringLEFT("" + paragon.getFieldIntegerValue("posid"), "0", 12);
      } catch (UdrException uI) {
        updateLogError("Nie można przypisać numeru dokumentu importowanego z kasy", uI);
      }
      return s;
    }

    /**
     * Pobiera dane o kasjerze
     *
     * @param paragon dane paragonu
     * @param resource dostęp do bazy
     * @return dane o kasjerze
     */
    private String getCashierInfo(UdrStruct paragon, ISqlDbResource resource) throws UdrException {
      String result = "";
      try {
        // The register's OperatorExtId is used directly as the user id. For example, cashier
        // number 5 and id 17 give "N:005 I:000000017". A non-numeric id, an unknown user or a
        // database error is logged and gives an empty string.
        int operatorId = TNumbersFactory.createNumber(paragon.getFieldStringValue("OperatorExtId")).asInt();

        // identyfikator operatora z kasy jest identyfikatorem uzytkownika w PC Market
        UdrStruct operator = TPcmUzytkownik.readOperator(operatorId, resource, false);
        if (operator == null) {
          String msgString = "Nie można przypisać kasjera do dokumentu importowanego z kasy, brak kasjera o uzid = " + operatorId;
          updateLogError(msgString, new Exception(msgString));

        } else {
          result = "N:" + addStringLEFT("" + operator.getFieldIntegerValue("NrKasjera"), "0", 3) + " I:" + addStringLEFT("" + operatorId, "0", 9);

        }
      } catch (NumberFormatException num) {
        updateLogError("Nie można przypisać kasjera do dokumentu importowanego z kasy", num);
      } catch (ESqlDbException sqlE) {
        updateLogError("Nie mozna przypisać kasjera do dokumentu importowanego z kasy", sqlE);
      }
      return result;

    }

    /**
     * Dodaje do podanego napisy inne napisy aż do uzyskania wymaganej długość
     * - stosowane dla numerów kasjerów, paragonów lub raportów fiskalnych
     * Dodawanie następuje od lewej storny
     *
     * @param mainString napis dodawany na końcu
     * @param prependString ciąg powielany i dodawany do podanego
     * @param finalLegth długość końcowa
     * @return sklejony napis
     */
    private String addStringLEFT(String mainString, String prependString, int finalLegth) {
      int mainStringLength = 0;
      String result = mainString;
      if (mainString != null) {
        mainStringLength = mainString.length();
      }
      // Prepends the prefix once per missing character. For example, "42" padded to 9 with "0"
      // gives "000000042". Strings already that long are returned unchanged, and a multi-character
      // prefix overshoots the length.
      for (int beginNumer = 0; beginNumer < (finalLegth - mainStringLength); beginNumer++) {
        result = prependString + result;
      }
      return result;
    }

    /**
     * Zapisuje zmiany w bazie
     *
     * @param resource resource bazy
     */
    public UdrStruct acceptChanges(ISqlDbResource resource) throws EPcmSalesImport {
      // Inserts each queued record in queue order. A database error stops the loop and is
      // rethrown, leaving later records unwritten.
      TBasicUdrStruct idToExtParagonEtc = new TBasicUdrStruct();
      TBaseUdrTable idToExtIdStruct = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      try {
        for (Pcm72ParagonWrite document : docList) {
          TBasicUdrStruct idToExtId = new TBasicUdrStruct();
          document.insert(resource, false);

          int systemNumberId = 0;

          if (document.getSystemNumberId() != null) {
            systemNumberId = document.getSystemNumberId();
          }
          // Only records with a non-zero system number get a mapping entry. The entry pairs an
          // identifier built from [posId, systemNumber] with "P" plus the stored id and the
          // record's item table. Identifier errors are printed and that entry is skipped.
          if (systemNumberId != 0) {
            int[] numberId = new int[2];
            numberId[0] = document.getPosId();
            numberId[1] = document.getSystemNumberId();
            try {
              TUdrIdFactory idf = TUdrIdFactory.createIdFactory();
              idToExtId.addIdentifierValue("PosIdReceiptId", idf.createFromIntTab(numberId));

              TBasicUdrStruct idExtPar = new TBasicUdrStruct();
              idExtPar.addStringValue("ExtDokId", "P" + document.getParId());
              idExtPar.addTableValue("DocItems", document.getItemUdrTable());
              idToExtId.addStructValue("ParId", idExtPar);

              idToExtIdStruct.addElement(idToExtId);
            } catch (UdrException sid) {
              sid.printStackTrace();
            }
          }
        }
      } catch (ESqlDbException exSql) {
        throw new EPcmSalesImport(exSql.getMessage(), exSql);

      }
      idToExtParagonEtc.addTableValue("idToExtIdParagon", idToExtIdStruct);
      return idToExtParagonEtc;
    }

    public void commit() {
      // Commit and rollback both empty the queue. Records are therefore never inserted twice, and
      // unaccepted records are lost on rollback.
      docList.clear();
    }

    public void rollback() {
      docList.clear();
    }

  }

}
