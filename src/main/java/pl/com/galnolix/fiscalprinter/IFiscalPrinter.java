package pl.com.galnolix.fiscalprinter;

import java.util.List;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.kitchenserverdisplay.IKitchenDocPrinter;
import pl.com.galnolix.kitchenserverdisplay.IOrderNumberPrinter;
import pl.com.galnolix.kitchenserverdisplay.ITransportOrderPrinter;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Incarnations of this interface are responsible for printing receipts and
 * reports on different types of fiscal printers.
 */
public interface IFiscalPrinter
    extends
        IMatrixPrinter,
        ICardPaymentPrinter,
        IPrepaidPrinter,
        IVatInvoicePrinter,
        IItemInfoPrinter,
        ICouponsPmtPrinter,
        IKitchenDocPrinter,
        ITransportOrderPrinter,
        IOrderNumberPrinter,
        IConfirmationPrinter {

  /**
   * Status request flags for getPrinterStatus. Each is a distinct power of two, so they combine
   * with bitwise OR; for example STATUS_RQ_RECEIPT_NUMBER | STATUS_RQ_CASH = 3. A new flag must
   * take the next unused bit (64) so it cannot overlap an existing one.
   */
  public static final int STATUS_RQ_RECEIPT_NUMBER = 1;

  public static final int STATUS_RQ_CASH = 2;

  public static final int STATUS_RQ_TOTALIZERS = 4;

  public static final int STATUS_RQ_SERVICEINFO = 8;

  /**
   * The VAT invoice totalizers, read through isTotalizersFV and getTotalizersFV, have their own
   * bit, separate from STATUS_RQ_TOTALIZERS.
   */
  public static final int STATUS_RQ_TOTALIZERS_FV = 16;

  public static final int STATUS_RQ_DAILY_NUMBER = 32;

  /**
   * Zamyka port drukarki fiskalnej (comport, drukarka sieciowa)
   */
  void closeConnection();

  /**
   * Selects which form of the cashier's identity is printed.
   */
  public static enum ECashierNameFormat {
    cnIdentifier, cnFullName, cnDbId, cnDbExternalId,
  }

  /**
   * Customer data used as seller and buyer of a VAT invoice in vatInvoiceBegin.
   */
  public static interface IFPCustomer {

    String getName();

    String getNameAbbrev();

    String getStreetBuildingApartment();

    String getCity();

    String getZIPCode();

    String getNip();

  }

  public static interface IFPOperator {

    String getName();

    String getFirstName();

    String getFamilyName();

    String getDbExternalId();

    String getDbLocalId();

  }

  /**
   * Has no members on purpose. The value returned by beginFiscalReceipt or vatInvoiceBegin is
   * passed back unchanged to every item, storno and end call of the same document.
   */
  public static interface IFPTransactionId {
  }

  /**
   * Result of endFiscalReceipt and vatInvoice. The signature lists have setters, so this result
   * can be changed after the document is closed.
   */
  public static interface IReceiptFiscalReturn {
    String getReceiptFiscalizationId();

    public List<String> getFiskaltrustSignature();

    public void setFiskaltrustSignature(List<String> fiskaltrustSignature);

    public String getFiskaltrustSignatureForInvoiceVat();

    public void setFiskaltrustSignatureForInvoiceVat(String fiskaltrustSignature);

  }

  /**
   * Tells how IFPDiscount.getValue is read: RATE as a rate, VALUE as an amount. NONE marks a
   * discount that carries no value.
   */
  public static enum FPDiscountType {
    NONE, RATE, VALUE
  }

  public static interface IFPDiscount {
    INumber getValue();

    FPDiscountType getType();

    String getName();

  }

  public static interface IFPConsent {

    public String getVersion();

    public String getConsentName();

    public boolean isRequired();

    /**
     * Numeric status. getStatusAsString gives its printable form.
     */
    public int getStatus();

    public String getStatusAsString();

    public String getTimeAsString();
    
    public String getText();
  }

  public static interface IFPCustomerConsent {

    public String getCustomerName();

    public String getCounty();

    public String getGmina();

    public String getCity();

    public String getStreet();

    public String getHouse();

    public String getApartment();
    
    public String getZIPCode();

    public String getPostOffice();

    public String getProvince();

    public String getNip();

    public String getEmail();

    public String getPhoneNumber();

    public IFPConsent[] getConsents();

  }

  /**
   * Definition of the shift report. Both printCustomReport and printCashStatusReport take it.
   */
  public static interface IFPCustomShiftReportDef {

    IFPOperator getOperator();

    String getECRNumber();

    IDateTime getShiftBeginTime();

    IDateTime getShiftEndTime();

    INumber getTotalIncome();

    INumber getTotalOutcome();

    IFPPayment[] getPaymentInfo();

    INumber getTotalCashIn();

    INumber getTotalCashInForBill();

    INumber getTotalCashOut();

    INumber getTotalCash();

    INumber getTotalCashSale();

    INumber getTotalChange();

    int getTotalReceiptCount();

    int getTotalCanceledReceiptCount();

    int getTotalStornoCount();

    INumber getTotalDeposit();

    INumber getTotalDepositReturned();

    INumber getTotalPrepaid();

    int getTotalPrepaidCount();

    INumber getTotalBillTypeBill();

    INumber getTotalBillTypeNrb();

    INumber getTotalBillTypeEnergy();

    INumber getTotalBillTypePaySafe();

    INumber getTotalBill();

    int getTotalBillCount();

    INumber getTotalSale();

    INumber getTotalDiscount();

    INumber getTotalValueDiscount();

    INumber getTotalPercentDiscount();

    INumber getTotalCashOutConnectedWithReturns();

    INumber getTotalReceiptItemsCount();

    /**
     * Boxed Integer, unlike the int counters, so it can be null. Unboxing a null throws
     * NullPointerException.
     */
    Integer getReceiptWithDiscountCount();

    IFPCashInOutByExtType[] getCashInByExtType();

    IFPCashInOutByExtType[] getCashOutByExtType();

    IFPCashInBillType[] getCashInBillTypes();

    boolean isPaymentFormByCashier();

    int getTotalInvoiceVATCount();

    INumber getTotalInvoiceVat();

    INumber getTotalInvoiceVatMoneyTransfer();

    INumber getTotalInvoiceVatPaymentCard();

    INumber getTotalInvoiceVatPaymentCardDebit();

    INumber getTotalInvoiceVatPaymentCardCredit();

    INumber getTotalInvoiceVatCash();

    int getTotalInvoiceToReceiptCount();

    INumber getTotalInvoiceToReceipt();

    int getTotalRefundToReceiptCount();

    /**
     * Integer like getReceiptWithDiscountCount, so null must be handled before any arithmetic. The
     * same applies to getWZParCount and getRWCount.
     */
    Integer getWZCount();

    INumber getWZTotal();

    INumber getWZCashTotal();

    INumber getWZCardDebitTotal();

    INumber getWZCardCreditTotal();

    INumber getWZNotPaid();

    IFPWZByPaymentType[] getWZByPaymentType();

    Integer getWZParCount();

    INumber getWZParTotal();

    Integer getRWCount();

    INumber getRWTotal();

    /**
     * Return parameter from configuration
     */
    boolean isPrintZeroItems();

    String getShiftCloseDocNumber();

    List<String> getReceiptSignaturesFiskaltrust();

    void setReceiptSignaturesFiskaltrust(List<String> receiptSignaturesFiskaltrust);

    UdrIdentifier getDocId();

  }

  public static interface IFPCashInOutByExtType {

    int getExtType();

    int getCount();

    INumber getValue();
  }

  public static interface IFPCashInBillType {

    int getType();

    int getCount();

    INumber getValue();
  }

  public static interface IFPWZByPaymentType {

    String getName();

    INumber getValue();

    int getCount();

    String getCountValue();

  }

  public static enum FPWorkMode {
    TRAINING, FISCAL
  }

  /**
   * Totals for one VAT rate. Net follows as brutto minus VAT; for example, brutto 123.00 with VAT
   * 23.00 gives net 100.00.
   */
  public static interface IFPTotalizer {
    IFPVatRate getVatRate();

    INumber getTotalBrutto();

    INumber getTotalVat();
  }

  /**
   * getValue is in the currency given by getCode. getValueInDefaultCurrency is the same amount in
   * the default currency, and isDefault marks the entry that is the default currency itself.
   */
  public static interface IFPCurrencyPayment {

    String getName();

    String getNameAbbrev();

    String getCode();

    INumber getValue();

    INumber getValueInDefaultCurrency();

    boolean isDefault();

    INumber getRate();

  }

  /**
   * <b>ENG: </b>Current work status of the cash register
   *
   * <b>PL: </b>Bieżący stan pracy kasy
   */
  public static interface IFPStatus {

    /**
     * <b>ENG: </b>Reads whether receiptCount was set
     *
     * <b>PL: </b>Czy receiptCount został ustawiony
     */
    boolean isReceiptCount();

    /**
     * <b>ENG: </b>Returns the receipt count
     *
     * <b>PL: </b>Zwraca liczbę paragonów
     */
    int getReceiptCount();

    /**
     * <b>ENG: </b>Reads whether the finished receipt count was set
     *
     * <b>PL: </b>Czy receiptFinishedCount został ustawiony
     */
    boolean isReceiptFinishedCount();

    /**
     * <b>ENG: </b>Returns the finished receipt count
     *
     * <b>PL: </b>Zwraca liczbę zakończonych paragonów
     */
    int getReceiptFinishedCount();

    /**
     * <b>ENG: </b>Reads whether invoiceCount has been set
     *
     * <b>PL: </b>Czy invoiceCount został ustawiony
     */
    boolean isInvoiceCount();

    /**
     * <b>ENG: </b>Returns the invoice count
     *
     * <b>PL: </b>Zwraca liczbę faktur
     */
    int getInvoiceCount();

    /**
     * <b>ENG: </b>Reads whether reportCount has been set
     *
     * <b>PL: </b>Odczytuje czy został ustawiony reportCount
     */
    boolean isReportCount();

    /**
     * <b>ENG: </b>Returns the report count
     *
     * <b>PL: </b>Zwraca liczbę raportów
     */
    int getReportCount();

    /**
     * <b>ENG: </b>Reads whether totalizers has been set
     *
     * <b>PL: </b>Odczytuje czy został ustawiony totalizers
     */
    boolean isTotalizers();

    /**
     * Read this only when isTotalizers returns true.
     */
    IFPTotalizer[] getTotalizers();

    boolean isTotalizersFV();

    /**
     * Read this only when isTotalizersFV returns true.
     */
    IFPTotalizer[] getTotalizersFV();

    /**
     * <b>ENG: </b>Reads whether cash has been set
     *
     * <b>PL: </b>Czy cash został ustawiony
     */
    boolean isCash();

    /**
     * Read this only when isCash returns true.
     */
    INumber getCash();

    boolean isWorkMode();

    /**
     * Read this only when isWorkMode returns true.
     */
    FPWorkMode getWorkMode();

    /**
     * <b>ENG: </b>Reads whether RAMClearCount has been set
     *
     * <b>PL: </b>Czy RAMClearCount został ustawiony
     */
    boolean isRAMClearCount();

    /**
     * Read this only when isRAMClearCount returns true.
     */
    int getRAMClearCount();

    /**
     * <b>ENG: </b>Reads whether uniqueNumber has been set
     *
     * <b>PL: </b>Czy uniqueNumber został ustawiony
     */
    boolean isUniqueNumber();

    /**
     * <b>ENG: </b>Returns the unique number
     *
     * <b>PL: </b>Zwraca numer unikatowy
     */
    String getUniqueNumber();

    boolean isVersionInfo();

    String getDeviceType();

    String getFirmwareVersion();

    // liczenie wydrukowanych eksemplarzy raportow
    int getPrintsCount();

    /**
     * Presence flag for getPrintsCount. It follows the same is/get pairing as the other status
     * fields.
     */
    boolean isPrintstCount();

  }

  /**
   * <b>ENG: </b>Set device time
   *
   * <b>PL:</b>Ustaw czas urządzenia
   *
   * @param dateTime - Data i czas podany jako IDateTime
   *
   * @throws EFiscalPrinterException
   */
  void setDeviceDateTime(
      IDateTime dateTime)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Returns the time of the device
   *
   * <b>PL:</b>Pobierz czas urządzenia
   *
   * @return Zwraca datę i czas jako IDateTime
   *
   * @throws EFiscalPrinterException
   */
  IDateTime getDeviceDateTime()
      throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Performs cash counting
   *
   * <b>PL: </b>Wykonuje podliczenie gotówki
   *
   * @throws EFiscalPrinterException
   */
  void printTotalCash()
      throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Print empty lines (line feed on the receipt)
   *
   * <b>PL:</b>Wydruk pustych linii (przesuw papieru na paragonie)
   *
   * @param lines - Ile pustych linii
   *
   * @throws EFiscalPrinterException
   */
  void paperFeed(
      int lines)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Print message on display (if any)
   *
   * <b>PL:</b>Wyświetlenie tekstu na wyświetlaczu (jesli w sprzęcie)
   *
   * @param text - Komunikat do wyświetlenia
   * @param animacja - Czy animować wiadomość na wyświetlaczu
   *
   * @throws EFiscalPrinterException
   */
  void displayMessage(
      String text, boolean animacja)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Cash in
   *
   * <b>PL:</b>Wpłata gotówki
   *
   * @param operator - Operator
   * @param cashierName - Nazwa kasjera (lokalna)
   * @param amount - Kwota
   * @param paymentName - Opis metody zaplaty
   * @param paymentInfo - Informacja o płatności
   *
   * @throws EFiscalPrinterException
   */
  void cashIn(
      IFPOperator operator,
      String cashierName,
      INumber amount,
      String paymentName,
      String paymentInfo)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Cash in in several currencies
   *
   * <b>PL:</b>Wpłata gotówki w wielu walutach
   *
   * @param operator
   * @param cashierName
   * @param posName
   * @param receiptNumber
   * @param currencyPayments
   *
   * @throws EFiscalPrinterException
   */
  void cashIn(
      IFPOperator operator,
      String cashierName,
      String posName,
      String receiptNumber,
      IFPCurrencyPayment[] currencyPayments)
          throws EFiscalPrinterException;

  /**
   *
   * @param operator
   * @param cashierName
   * @param amount
   * @param paymentType
   * @param paymentInfo
   * @throws EFiscalPrinterException
   */
  void cashOut(
      IFPOperator operator,
      String cashierName,
      INumber amount,
      String paymentType,
      String paymentInfo)
          throws EFiscalPrinterException;

  /**
   *
   * @param operator
   * @param cashierName
   * @param posName
   * @param receiptNumber
   * @param currencyPayments
   *
   * @throws EFiscalPrinterException
   */
  void cashOut(
      IFPOperator operator,
      String cashierName,
      String posName,
      String receiptNumber,
      IFPCurrencyPayment[] currencyPayments)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Generates a daily closing cash register
   *
   * <b>PL: </b>Generuj dobowy raport fiskalny
   *
   * @param totalizers - totalizery
   * @param op - operator do raportu
   * @param password - password
   *
   * @throws EFiscalPrinterException
   */
  void printDailyReport(
      IFPTotalizer[] totalizers,
      IFPOperator op,
      String password)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Generating a periodic report
   *
   * <b>PL: </b>Generowanie raportu okresowego
   *
   * @param from - Data OD
   * @param to - Data DO
   * @param reportType - Typ raportu: pełny, skrócony ...
   *
   * @throws EFiscalPrinterException
   */
  void printPeriodicReport(
      IDateTime from,
      IDateTime to,
      FPPeriodicReportType reportType)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Generating a periodic report by numbers
   *
   * <b>PL: </b>Generowanie raportu okresowego według numerów
   *
   * @param fromNumber - Numer OD
   * @param toNumber - Numer DO
   * @param reportType - Typ raportu: pełny, skrócony ...
   *
   * @throws EFiscalPrinterException
   */
  void printPeriodicReportByNumbers(
      int fromNumber,
      int toNumber,
      FPPeriodicReportType reportType)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Read the device status and describe its status in an object
   *
   * <b>PL: </b>Odczytuje stan urządzenia i opisuje w obiekcie
   *
   * @param flags Które elementy stanu urządzenia odczytać, flagi można łączyć
   * bitowym "OR"
   *
   * @see IFiscalPrinter#STATUS_RQ_CASH
   * @see IFiscalPrinter#STATUS_RQ_RECEIPT_NUMBER
   * @see IFiscalPrinter#STATUS_RQ_SERVICEINFO
   * @see IFiscalPrinter#STATUS_RQ_TOTALIZERS
   *
   * @throws EFiscalPrinterException
   */
  IFPStatus getPrinterStatus(
      int flags)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Prints an extended shift report
   *
   * <b>PL: </b>Wydruk szczególowego raportu zmiany
   *
   * @param def - Definicja raportu
   *
   * @throws EFiscalPrinterException
   */
  void printCustomReport(
      IFPCustomShiftReportDef def)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Prints a cash report
   *
   * <b>PL: </b>Wydruk raportu kasowego
   *
   * @param def - Definicja raportu
   *
   * @throws EFiscalPrinterException
   */
  void printCashStatusReport(
      IFPCustomShiftReportDef def)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Prints a cashier report
   *
   * <b>PL: </b>Wydruk raportu kasjerskiego
   *
   * @param def - Definicja raportu
   *
   * @throws EFiscalPrinterException
   */
  void printCashierReport(
      IFPCashierShiftReportDef def)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Opens a fiscal receipt
   * <p>
   * <b>PL: </b>Otwórz paragon fiskalny
   *
   * @param operator Operator który otworzył
   * @param cashierName Nazwa kasjera
   * @param posName Nazwa stanowiska kasowego
   * @param isInvoice
   * @param airlineTicketInfo
   * @param customerNip
   *
   * @return - informacja o transakcji
   *
   * @throws EFiscalPrinterException
   */
  IFPTransactionId beginFiscalReceipt(
      IFPOperator operator,
      String cashierName,
      String posName,
      boolean isInvoice,
      IFPAirlineTicketInfo airlineTicketInfo,
      String customerNip)
          throws EFiscalPrinterException;

  /**
   * Zwraca metodę zaokrąglania rabatu pozycji
   */
  FPRecItemRoundupMethod getRecItemRoundupMethod();

  /**
   * <b>ENG: </b>Prints a preliminary bill
   *
   * <b>PL: </b>Wydruk rachunku wstępnego
   *
   * @param bill
   *
   * @throws EFiscalPrinterException
   */
  void printPreliminaryBill(
      IFPPreliminaryBill bill)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Sale of an item
   *
   * <b>PL: </b>Sprzedaż pozycji
   *
   * @param transactionId - Transakcja identyfikator
   * @param name - Nazwa (z cennika)
   * @param code - Kod
   * @param vatRate - Stawka Vatu
   * @param amount - Ilość
   * @param price - Cena
   * @param discount - Rabat
   * @param descriptions - Opisy
   * @param unitName - Nazwa jednostki (np. metry, sztuki, paczki itp..)
   * @param isStokazPrice
   *
   * @throws EFiscalPrinterException
   */
  void printRecItem(
      IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber amount, INumber price,
      IFPDiscount discount, String[] descriptions, String unitName, boolean isStokazPrice)
          throws EFiscalPrinterException;

  /**
   * Sprawdzenie czy urządzenie przyjmie pozycję o określonej stawce Vat
   *
   * @param tefDeviceDescription
   * @param vatRates
   *
   * @throws EFiscalPrinterException
   */
  boolean checkRecItem(
      String tefDeviceDescription,
      IFPVatRate vatRates)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Adding a discount
   *
   * <b>PL: </b>Dodaje rabat procentowy lub wartościowy
   *
   * @param transactionId - ID transakcji
   * @param discounts - Rabat
   * @param isPercent - Czy procentowy
   * @param isFirstLine - Czy w pierwszej linii
   *
   * @throws EFiscalPrinterException
   */
  void printAddItemDiscount(
      IFPTransactionId transactionId,
      IFPItemDiscount[] discounts,
      boolean isPercent,
      boolean isFirstLine)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Printing a package item
   *
   * <b>PL: </b>Drukowanie pozycji opakowania zwrotnego
   *
   * @param transactionId - ID transakcji
   * @param name - nazwa
   * @param amount - liczba
   * @param price - wartość
   * @param discount - rabat
   *
   * @throws EFiscalPrinterException
   */
  void printRecPackage(
      IFPTransactionId transactionId,
      String name,
      INumber amount,
      INumber price,
      IFPDiscount discount)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Printing an advance item
   *
   * <b>PL: </b>Drukowanie pozycji zaliczki
   *
   * @param transactionId - ID transakcji
   * @param paymentIn - Czy wplata
   * @param name - Nazwa (z cennika)
   * @param vatRate - Stawka vat
   * @param amount - Ilość
   * @param price - Cena (jednostkowa)
   *
   * @throws EFiscalPrinterException
   */
  void printRecAdvance(
      IFPTransactionId transactionId,
      boolean paymentIn,
      String name,
      IFPVatRate vatRate,
      INumber amount,
      INumber price)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Storno of an item sale
   *
   * <b>PL: </b>Storno sprzedaży pozycji
   *
   * @param transactionId - ID transakcji
   * @param name - Nazwa (z cennika)
   * @param code - Kod
   * @param vatRate - Stawka Vatu
   * @param amount - Ilość
   * @param price - Cena
   * @param discount - Rabat
   *
   * @throws EFiscalPrinterException
   */
  void stornoRecItem(
      IFPTransactionId transactionId,
      String name,
      String code,
      IFPVatRate vatRate,
      INumber amount,
      INumber price,
      IFPDiscount discount)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Printing packages storno
   *
   * <b>PL: </b>Drukowanie pozycji storno opakowań
   *
   * @param accountingTransactionId - ID transakcji
   * @param name - nazwa
   * @param amount - liczba
   * @param price - wartość
   *
   * @throws EFiscalPrinterException
   */
  void stornoRecPackage(
      IFPTransactionId accountingTransactionId,
      String name,
      INumber amount,
      INumber price)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Storno of an advance item
   *
   * <b>PL: </b>Storno pozycji zaliczki
   *
   * @param accountingTransactionId - ID transakcji
   * @param paymentIn - Czy wpłata
   * @param name - Nazwa (z cennika)
   * @param vatRate - Stawka vat
   * @param amount - Ilość
   * @param price - Cena (jednostkowa)
   *
   * @throws EFiscalPrinterException
   */
  void stornoRecAdvance(
      IFPTransactionId accountingTransactionId,
      boolean paymentIn,
      String name,
      IFPVatRate vatRate,
      INumber amount,
      INumber price)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Closing a fiscal receipt
   *
   * <b>PL: </b>Zamknij fiskalny paragon
   *
   * @param transactionId - ID transakcji
   * @param paid - zapłacone
   * @param discounts - rabat na cały paragon
   * @param payments - tablica ze sposobami płatności
   * @param tefPayment - dodatkowe informacje o transakcji
   *
   * @throws EFiscalPrinterException
   */
  IReceiptFiscalReturn endFiscalReceipt(
      IFPTransactionId transactionId,
      INumber paid,
      IFPDiscount discounts,
      IFPPayment[] payments,
      IFPTransactionExtInfo[] tefPayment)
          throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Cancel fiscal receipt
   *
   * <b>PL: </b>Anulowanie fiskalnego paragonu
   *
   * @throws EFiscalPrinterException
   */
  void cancelReceipt()
      throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Check whether a transaction is in progress
   *
   * <b>PL: </b>Czy transakcja jest w toku
   *
   * @throws EFiscalPrinterException
   */
  @Override
  boolean isInTransaction()
      throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Open cash drawer
   *
   * <b>PL: </b>Otwiera szufladę
   *
   */
  @Override
  void openDrawer();

  /**
   *
   * @param value
   */
  void setFiscalPrinterErrorMessageListener(
      IFiscalPrinterErrorMessageListener value);

  /**
   * Send VAT rates
   *
   * @param newVatRates
   *
   * @throws EFiscalPrinterException
   */
  void sendVatRates(IFPVatRate[] newVatRates)
      throws EFiscalPrinterException;

  /**
   * Returns the device type and firmware version as one object, separate from the status fields.
   */
  IFPDeviceVersion getDeviceVersion()
      throws EFiscalPrinterException;

  /**
   * Prints free text lines, plus QR code data, on the device.
   */
  void printDocument(
      String[] docData,
      String qrCodeData)
          throws EFiscalPrinterException;

  int getPrintDocumentLineSize();

  /**
   * Passed to the line-based printDocument. Through it the caller receives progress text and can
   * ask for cancellation via isCanceled.
   */
  public interface IFiscalPrinterProgressListener {
    void setDescription(String desc);

    boolean isCanceled();
  };

  /**
   * Overload that prints prepared TFPPrintLine entries and reports progress through the listener.
   */
  void printDocument(
      IFiscalPrinterProgressListener listener,
      TFPPrintLine[] docData)
          throws EFiscalPrinterException;

  int getDocumentLineLenght();

  int getMaxLinesCount();

  /**
   * @see IFiscalPrinter#fsThreadJoin()
   */
  void fsThreadStart();

  /**
   * Counterpart of fsThreadStart. Failures surface here as EFiscalPrinterException.
   */
  void fsThreadJoin()
      throws EFiscalPrinterException;

  /**
   * <b>ENG: </b>Set designation critical section.
   *
   * <b>PL: </b>Ustaw/zmień oznaczenie sekcji krytycznej.
   *
   */
  void setCriticalSection(
      ICriticalSection criticalSection);

  /**
   * Periodic report variants. printPeriodicReport selects its range by dates and
   * printPeriodicReportByNumbers by numbers.
   */
  public static enum FPPeriodicReportType {
    FULL,
    SUMMARY,
    MONTHLY_FULL,
    MONTHLY_SUMMARY,
  }

  /**
   * Each payment form has a pair of getters: the plain one is in the default currency and the
   * InCurrency one is in the currency from getCurrencyCode. The ByCashier getters hold the
   * cashier's share, in the payment currency.
   */
  public static interface IFPPayment {

    /**
     * ENG: Currency code
     *
     * PL: kod waluty
     */
    String getCurrencyCode();

    /**
     * ENG: Currency rate from default currency
     *
     * PL: kurs waluty względem domyślnej
     */
    INumber getCurrencyRate();

    /**
     * ENG: Indicator if this is the default currency
     *
     * PL: Czy jest to waluta domyślna
     */
    boolean isDefaultCurrency();

    INumber getCash();

    INumber getCashInCurrency();

    INumber getMoneyTransfer();

    INumber getMoneyTransferInCurrency();

    INumber getCard();

    INumber getCardInCurrency();

    /**
     * ENG: Information about the payment card
     *
     * PL: informacja o płatności kartą
     */
    IFPExtPaymentDescription[] getCardDescription();

    /**
     * ENG: Code of the payment card
     *
     * PL: kod karty płatniczej
     */
    String getCardCode();

    INumber getCheck();

    INumber getCheckInCurrency();

    String getCheckNumber();

    INumber getCredit();

    INumber getCreditInCurrency();

    String getCreditCardCode();

    INumber getCoupon();

    INumber getCouponInCurrency();

    IFPExtPaymentDescription[] getCouponDescription();

    INumber getResidual();

    INumber getResidualInCurrency();

    INumber getTotal();

    INumber getTotalInCurrency();

    INumber getChange();

    INumber getChangeInCurrency();

    INumber getCardByCashierInCurrency();

    INumber getMoneyTransferByCashierInCurrency();

    INumber getCashByCashierInCurrency();

    INumber getCreditByCashierInCurrency();

    INumber getCouponByCashierInCurrency();

    INumber getCheckByCashierInCurrency();

    INumber getResidualByCashierInCurrency();

  }

  public static interface IFPDeviceVersion {

    String getType();

    String getVersion();
  }

  /**
   * Extra lines printed with a receipt or invoice. getType says what getInfo holds, and the three
   * flags set centring, bold and inverse printing of that line.
   */
  public static interface IFPTransactionExtInfo {

    public FPTransactionExtInfoType getType();

    public String getInfo();

    public boolean isInfoCenter();

    public boolean isInfoBold();

    public boolean isInfoInwers();

    public static enum FPTransactionExtInfoType {
      CUSTOMER_CARD, LS_POINTS, LS_POINTS_TOTAL, TRANSACTION_NUMBER,
      NIP_NUMBER, CUSTOMER_REGON, CUSTOMER_PESEL, CUSTOMER_OTHERID,
      CAR_LICENSE_PLATE, CAR_DRIVER_NAME, CAR_MILEAGE, CUSTOMER_NAME,
      LS_POINTS_INCOME, LS_POINTS_OUTCOME, MARKETING_TEXT, BDO_NUMBER,
      INVOICE_COMMENT, GTU_GROUPS, SIGNATURE_FISKALTRUST
    };

  }

  public static interface IFPExtPaymentDescription {

    public String getName();

    public INumber getValueInCurrency();

    public INumber getValue();

    // pozostałe dane
    public String getDescription();

  }

  /**
   * VAT rate as seen by the device. getLetter is the rate's symbol, and checkRecItem checks
   * whether the device accepts a given rate.
   */
  public static interface IFPVatRate {

    char getLetter();

    INumber getValue();

    boolean isTaxFree();
  }

  /**
   * Value returned by getRecItemRoundupMethod. It tells callers whether the device rounds an item
   * discount in the value or in the price.
   */
  public static enum FPRecItemRoundupMethod {
    DISCOUNT_IN_VALUE_1, DISCOUNT_IN_VALUE_2, DISCOUNT_IN_PRICE
  }

  public static interface IFPAirlineTicketInfo {

    String getStartingAirportCode();

    String getDestinationAirportCode();

    IFPAirlineTicketFlightLeg[] getFlightLegs();

    public static interface IFPAirlineTicketFlightLeg {

      String getStartingAirportCode();

      String getDestinationAirportCode();

      String getFlightNo();

      String getBoardingPassNo();

      String getTicketNo();
    }
  }

  /**
   * Unlike IFPDiscount, each item discount carries its own VAT rate. A single printAddItemDiscount
   * call can therefore cover items of different rates.
   */
  public static interface IFPItemDiscount {

    INumber getValue();

    String getName();

    String getDescription();

    IFPVatRate getVatRate();
  }

  //
  // Other functions dependent of the device
  //
  boolean isDepositInFirstLineAllowed();

  /**
   * Device capability queries. Callers check these before building a receipt so they avoid sending
   * lines the device would reject.
   */
  boolean isDepositReturnedInFirstLineAllowed();

  boolean isZeroTotalizersAllowed();

  boolean isCashCalculated();

  boolean isDepositAsOnlyItemAllowed();

  boolean isPackageFractionalQuantityAllowed();

  boolean isAdditionalDiscountAllowed();

  boolean isDiscountLinesCountLimited();

  boolean isSpoofFiscalPrinter();

  void printSubTotal()
      throws EFiscalPrinterException;

  /**
   * Prepares the device before first use and reports failures as EFiscalPrinterException.
   */
  void initialize()
      throws EFiscalPrinterException;

  /**
   * Logowanie kasjera (password - numer kasy / haslo podawane przy raportach).
   */
  void operatorLogOn(IFPOperator operator, String password)
      throws EFiscalPrinterException;

  /**
   * Wylogowanie kasjera.
   */
  void operatorLogOff(IFPOperator operator, String password)
      throws EFiscalPrinterException;
}
