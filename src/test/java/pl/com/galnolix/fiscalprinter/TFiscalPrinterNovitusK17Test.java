/*
 * Exercises the NovitusK17 and NovitusK17Online driver types against TThermalPrinterStandIn. It
 * covers receipts, invoices both step by step and from one IInvoiceData, background item sending,
 * status queries, daily and card reports, and order numbers. Each test gets a fresh device and a
 * printer built from the shared map m, and teardown closes the printer, then the device. online()
 * swaps in the online type on the same device and settings. text() and printed() strip the
 * device's printed lines down to their text, so whole blocks can be compared column for column.
 */
package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.fiscalprinter.TFiscalPrinterNovitusOnlineTest.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import stubs.fiscalprinter.TThermalPrinterStandIn;

/** Novitus K17 through TFiscalPrinterFactory against the Thermal printer stand-in (K17 checksum, K17 status queries). */
class TFiscalPrinterNovitusK17Test {

    TThermalPrinterStandIn device;
    IFiscalPrinter printer;
    /**
     * Setup and online() share this map, so online() changes only Type and keeps the port and
     * UseFsThread.
     */
    final Map<String, String> m = new HashMap<>();

    @BeforeEach
    void start() throws Exception {
        device = new TThermalPrinterStandIn(0, "K17A0000001");
        m.put("Type", "NovitusK17");
        m.put("PortName", "127.0.0.1:" + device.getPort());
        // UseFsThread is set for every test, including those that never call fsThreadStart.
        m.put("UseFsThread", "true");
        printer = TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
    }

    /**
     * Only the name and NIP vary. The short name equals the full name, and the address is fixed.
     */
    static IFPCustomer customer(String name, String nip) {
        return new IFPCustomer() {
            public String getName() {return name;}
            public String getNameAbbrev() {return name;}
            public String getStreetBuildingApartment() {return "Polna 1";}
            public String getCity() {return "Opole";}
            public String getZIPCode() {return "45-001";}
            public String getNip() {return nip;}
        };
    }

    /**
     * Of the account and BDO, only the bank account is filled in, and it is the value expected
     * after "Numer rachunku sprzedawcy:" on the invoice.
     */
    static final IShopInfo SHOP = new IShopInfo() {
        public String getName() {return "Sklep";}
        public String getStreet() {return "Rynek 1";}
        public String getZIPCode() {return "45-001";}
        public String getCity() {return "Opole";}
        public String getNip() {return "7540000000";}
        public String getBankAccount() {return "12 3456";}
        public String getBDO() {return "";}
        public String getMiastoPoczta() {return "45-001 Opole";}
        public String getUlicaDomLokal() {return "Rynek 1";}
    };

    @Test
    void invoiceWithCommentAndAccount() throws Exception {
        // F2: VAT invoice step by step, counted by the device as an invoice, not a receipt
        IFPTransactionId inv = printer.vatInvoiceBegin(OPERATOR, "1", "SYS/9", SHOP, "FV 1/2026", "Opole", TDateTimeFactory.createDateTime(),
                customer("Firma", "754-000-00-00"), null, "SYS/9 2026-12-15");
        // 1 × 10.00 matches the total passed to vatInvoiceEnd and the cash paid, so no change is
        // due.
        printer.vatInvoicePrintItem(inv, "Chleb", "A", rate('A', "23"), n("1"), n("10.00"), NONE, new String[5], "szt");
        printer.vatInvoiceEnd(inv, n("10.00"), NONE, cash("10.00"), new IFPTransactionExtInfo[0]);
        // The device counts invoices and receipts separately, so this document must raise only the
        // invoice count.
        assertEquals(1, device.getInvoiceCount());
        assertEquals(0, device.getReceiptCount());
        assertFalse(device.isInTransaction());
        // the comment and the seller's account are printed below the invoice, after $y and before 28;0$z
        assertEquals(List.of("Komentarz:", "SYS/9 2026-12-15", "Numer rachunku sprzedawcy:", "12 3456"),
                device.getPrintedLines().stream().map(l -> l.substring(l.indexOf("$w") + 2)).collect(Collectors.toList()));
    }

    @Test
    void backgroundItems() throws Exception {
        // F7: items queued to the background sender and joined before the end of the receipt
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/10", false, null, "");
        // The receipt is begun before the background sender starts. fsThreadJoin must return
        // before endFiscalReceipt, or the end could overtake queued items.
        printer.fsThreadStart();
        // 20 × 0.50 = 10.00, the total given to endFiscalReceipt and the cash expected on the
        // device.
        for (int i = 0; i < 20; i++) {
            printer.printRecItem(id, "Bulka " + i, "", rate('A', "23"), n("1"), n("0.50"), NONE, new String[5], "szt", false);
        }
        printer.fsThreadJoin();
        printer.endFiscalReceipt(id, n("10.00"), NONE, cash("10.00"), new IFPTransactionExtInfo[0]);
        assertEquals(1, device.getReceiptCount());
        assertEquals(new BigDecimal("10.00"), device.getCash());
    }

    @Test
    void initializeSendsTheSettingsOnce() throws Exception {
        // F4: initialize() opens the port itself; the four K17 settings (^c) still go out only once
        printer.initialize();
        printer.isInTransaction();      // answered after every frame sent before it
        // Exactly 4 frames ending in ^c means the settings were not sent a second time when
        // initialize opened the port.
        assertEquals(4, device.log.stream().filter(c -> c.endsWith("^c")).count());
    }

    @AfterEach
    void stop() throws Exception {
        printer.closeConnection();
        device.close();
    }

    @Test
    void receiptReportAndStatus() throws Exception {
        // F1: K17 receipt; the device takes the total and cash from the end-of-transaction command ($y)
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/1", false, null, "");
        printer.printRecItem(id, "Chleb", "590", rate('A', "23"), n("2"), n("10.00"), NONE, new String[5], "szt", false);
        printer.printRecItem(id, "Mleko", "591", rate('B', "8"), n("1"), n("5.50"), NONE, new String[5], "szt", false);
        // 2 × 10.00 in A plus 1 × 5.50 in B makes 25.50. 30.00 cash is handed over, yet device
        // cash ends at 25.50, so the 4.50 change is not counted in the drawer.
        printer.endFiscalReceipt(id, n("25.50"), NONE, cash("30.00"), new IFPTransactionExtInfo[0]);
        assertEquals(1, device.getReceiptCount());
        assertFalse(device.isInTransaction());
        assertEquals(new BigDecimal("25.50"), device.getCash());
        // Matching the whole raw end command pins every one of its fields, not just the total.
        assertTrue(device.log.contains("0;3;0;0;0;0;0;1;0;0;1;0$y"));

        // F4: the three K17 status queries: receipt number, cash, unique number without its checksum
        IFPStatus st = printer.getPrinterStatus(IFiscalPrinter.STATUS_RQ_RECEIPT_NUMBER | IFiscalPrinter.STATUS_RQ_CASH
                | IFiscalPrinter.STATUS_RQ_SERVICEINFO);
        // The request flags are OR-ed, so one call fills receipt number, cash and service info.
        // With one receipt printed, both counts are 1.
        assertEquals(1, st.getReceiptCount());
        assertEquals(1, st.getPrintsCount());
        assertEquals(0, st.getCash().compareTo(n("25.50")));
        assertEquals("K17A0000001", st.getUniqueNumber());

        // F3: daily report dated with the device clock
        printer.printDailyReport(null, OPERATOR, "1");
        // The report is asked for with null as its first argument and must raise the device's
        // report count by exactly one.
        assertEquals(1, device.getReportCount());
    }

    /** The same stand-in driven as a K17 Online (Type=NovitusK17Online), as the program opens it. */
    void online() throws Exception {
        // The first printer is closed before a second one is created on the same port and
        // settings.
        printer.closeConnection();
        m.put("Type", "NovitusK17Online");
        printer = TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
        // online() initializes the new printer itself, so tests that call it start from an
        // initialized printer.
        printer.initialize();
    }

    /** The printed lines as text (after $w). */
    List<String> text() {
        // Each line keeps only what follows its first $w. A line without $w would be cut from
        // index 1, since indexOf gives -1.
        return device.getPrintedLines().stream().map(l -> l.substring(l.indexOf("$w") + 2)).collect(Collectors.toList());
    }

    /** count printed lines from the first one equal to first. */
    List<String> printed(String first, int count) {
        // Fails with the whole text when first is missing. Otherwise it returns count lines from
        // the first match, and subList throws if fewer lines follow.
        List<String> t = text();
        assertTrue(t.contains(first), t.toString());
        return t.subList(t.indexOf(first), t.indexOf(first) + count);
    }

    /**
     * Only the name is set on a fresh IVatRate. The amounts are parsed again on each getter call.
     */
    static ISingleVatRateInfo vat(String name, String netto, String vat, String brutto) {
        IVatRate rate = TRetailVatRateFactory.createVatRate();
        rate.setName(name);
        return new ISingleVatRateInfo() {
            public IVatRate getVatRate() {return rate;}
            public INumber getNetto() {return n(netto);}
            public INumber getVat() {return n(vat);}
            public INumber getBrutto() {return n(brutto);}
        };
    }

    /** Invoice as the POS program hands it in: bread 2 x 18.99 in 23% and milk 5.50 in 8%, paid 43.48 in cash. */
    static IInvoiceData invoice() {
        IInvoiceData.IVatInvoiceCustomer buyer = new IInvoiceData.IVatInvoiceCustomer() {
            public String getName() {return "Firma";}
            public String getStreet() {return "Polna 1";}
            public String getZIPCode() {return "45-001";}
            public String getMiastoPoczta() {return "45-001 Opole";}
            public String getCity() {return "Opole";}
            public String getNip() {return "7540000000";}
            public String getDriveName() {return "";}
            public String getRegistrationNumber() {return "";}
            public String getMeterInfo() {return "";}
            public String getCarType() {return "";}
            public String getComment() {return "";}
        };
        // The amounts agree: 2 × 18.99 = 37.98 = 30.88 net + 7.10 VAT, and 5.50 = 5.09 + 0.41. The
        // totals 35.97 + 7.51 = 43.48 match the document's sums below.
        List<IInvoiceData.IInvoiceVATItem> items = List.of(item("Chleb", "2", "18.99", "30.88", "23%", "7.10", "37.98"),
                item("Mleko", "1", "5.50", "5.09", "8%", "0.41", "5.50"));
        return new IInvoiceData() {
            public String getDocumentName() {return "Faktura";}
            public String getDocumentNumber() {return "FV 1/2026";}
            // The dates, tax payer and document id are null, so the summary block is built without
            // them.
            public IDateTime getDocumentDate() {return null;}
            public String getDocumentAdditionalTitle() {return "";}
            public IDateTime getDocumentDateOfSale() {return null;}
            public String getBaseReceiptDocumentNumber() {return "";}
            public String getBaseReceiptFiscalNumber() {return "";}
            public boolean isDuplicate() {return false;}
            public String getPosName() {return "1";}
            public String getCashierName() {return "Jan Kowalski";}
            public INumber getValuePaid() {return n("43.48");}
            public INumber getValueToPay() {return n("43.48");}
            // There are no currency payments here; the cash goes to vatInvoice as its own
            // argument.
            public ICurrencyPayment[] getPayments() {return new ICurrencyPayment[0];}
            public String getPaymentMethod() {return "Gotowka";}
            public PAYMENT_DATE_TYPE getPaymentType() {return PAYMENT_DATE_TYPE.DAY;}
            public IDateTime getPaymentDate() {return null;}
            public String getDocumentComment() {return "";}
            // This copies SHOP except for the bank account, which is left empty, so the text
            // invoice prints no seller account here.
            public IVatInvoiceShopInfo getShopInfo() {
                return new IVatInvoiceShopInfo() {
                    public String getName() {return SHOP.getName();}
                    public String getStreet() {return SHOP.getStreet();}
                    public String getZIPCode() {return SHOP.getZIPCode();}
                    public String getCity() {return SHOP.getCity();}
                    public String getNip() {return SHOP.getNip();}
                    public String getMiastoPoczta() {return SHOP.getMiastoPoczta();}
                    public String getBankAccount() {return "";}
                    public String getBDO() {return "";}
                };
            }
            public IVatInvoiceCustomer getCustomerInfo() {return buyer;}
            public IVatInvoiceTaxPayer getTaxPayerInfo() {return null;}
            public List<IInvoiceVATItem> getItems() {return items;}
            public List<IVatInvoicePackageItem> getPackagesSold() {return List.of();}
            public INumber getPackagesSoldAmount() {return n("0");}
            public List<IVatInvoicePackageItem> getPackagesReturned() {return List.of();}
            public INumber getPackagesReturnedAmount() {return n("0");}
            public ISingleVatRateInfo[] getVatInfo() {
                return new ISingleVatRateInfo[] {vat("23%", "30.88", "7.10", "37.98"), vat("8%", "5.09", "0.41", "5.50")};
            }
            public INumber getVatTotalNetto() {return n("35.97");}
            public INumber getVatTotalVat() {return n("7.51");}
            public INumber getVatTotalBrutto() {return n("43.48");}
            public String getComment() {return "";}
            public INumber getTotalPackages() {return n("0");}
            public INumber getTotalDiscount() {return n("0");}
            public INumber getTotal() {return n("43.48");}
            public INumber getTotalWithPackages() {return n("43.48");}
            public INumber getTotalNettoSP() {return n("35.97");}
            public INumber getTotalVatSP() {return n("7.51");}
            public boolean isSourceRetailValueBrutto() {return true;}
            public String getInvoiceAdditionalInfoName() {return "";}
            public String getInvoiceAdditionalInfoRegistrationNumber() {return "";}
            public String getInvoiceAdditionalInfoMeterInfo() {return "";}
            public String getGroupsGTU() {return "";}
            public UdrIdentifier getDocId() {return null;}
        };
    }

    /**
     * Net prices and the IVatRate are null. Only the gross prices, amounts and rate text are
     * given.
     */
    static IInvoiceData.IInvoiceVATItem item(String name, String qty, String price, String netto, String rate, String vat, String brutto) {
        return new IInvoiceData.IInvoiceVATItem() {
            public String getProductName() {return name;}
            public INumber getQuantity() {return n(qty);}
            public INumber getPriceBrutto() {return n(price);}
            public INumber getPriceNetto() {return null;}
            public INumber getPriceBaseBrutto() {return n(price);}
            public INumber getPriceBaseNetto() {return null;}
            public INumber getDiscountValue() {return n("0");}
            public INumber getAmountNetto() {return n(netto);}
            public INumber getAmountBrutto() {return n(brutto);}
            public String getVatRate() {return rate;}
            public IVatRate getVat() {return null;}
            public INumber getVatAmount() {return n(vat);}
            public IDiscount getDiscount() {return null;}
            public String getDescription1() {return "";}
            public String getDescription2() {return "";}
            public String getDescription3() {return "";}
            public String getDescription4() {return "";}
            public String getDescription5() {return "";}
            public String getBarcode() {return "";}
            public String getUnitName() {return "szt";}
        };
    }

    @Test
    void textInvoiceAmountsEndAtTheColumnEdges() throws Exception {
        // F2: the K17 text invoice (38 columns): rate in 3, netto in 12, VAT in 11, brutto in 12, each value at its column's right edge
        printer.vatInvoice(invoice(), cash("43.48"), true);
        // 3 + 12 + 11 + 12 = 38. In the first row, "23%" fills the rate column, 30.88 ends at
        // column 15, 7.10 at 26 and 37.98 at 38.
        assertEquals(List.of("St.VAT Wart.Netto Wart.VAT Wart.Brutto", "--------------------------------------",
                "23%       30.88       7.10       37.98",
                "8%         5.09       0.41        5.50",
                "--------------------------------------",
                "          35.97       7.51       43.48"), printed("St.VAT Wart.Netto Wart.VAT Wart.Brutto", 6));
    }

    @Test
    void onlineTextInvoiceAmountsEndAtTheColumnEdges() throws Exception {
        // F2: the K17 Online text invoice (42 columns): rate in 4, netto in 13, VAT in 12, brutto in 13
        online();
        printer.vatInvoice(invoice(), cash("43.48"), true);
        // Here 4 + 13 + 12 + 13 = 42. The header keeps a trailing space, and printed() must be
        // given it exactly, since it matches whole lines.
        assertEquals(List.of("St.VAT  Wart.Netto  Wart.VAT  Wart.Brutto ", "------------------------------------------",
                "23%         30.88        7.10        37.98",
                "8%           5.09        0.41         5.50",
                "------------------------------------------",
                "            35.97        7.51        43.48"), printed("St.VAT  Wart.Netto  Wart.VAT  Wart.Brutto ", 6));
    }

    @Test
    void onlineCardDayReportAndOrderNumber() throws Exception {
        // F5: K17 Online card day report: count (3) and amount (8) at the right edge of the 42-column line
        online();
        // In SIMPLIFIED mode the expected block holds only the sale, sale cancel, refund, refund
        // cancel and total rows. Cashback and the conversion figures do not appear in it.
        printer.printCardPaymentDailyReport(new ICardPaymentPrinter.IEFTDailyReportPrintableData() {
            public String getTID() {return "T1";}
            public String getMID() {return "M1";}
            public String getReceiptBegin() {return "1";}
            public String getReceiptEnd() {return "12";}
            public INumber getSaleAmount() {return n("123.45");}
            public int getSaleNumber() {return 12;}
            public INumber getSaleCancelAmount() {return n("5.00");}
            public int getSaleCancelNumber() {return 1;}
            public INumber getRefundAmount() {return n("0.00");}
            public int getRefundNumber() {return 0;}
            public INumber getRefundCancelAmount() {return n("0.00");}
            public int getRefundCancelNumber() {return 0;}
            public INumber getCashBackAmount() {return n("0.00");}
            public int getCashBackNumber() {return 0;}
            public INumber getTotalAmount() {return n("118.45");}
            public int getTotalNumber() {return 13;}
            public INumber getDCCSaleAmount() {return n("0.00");}
            public int getDCCSaleNumber() {return 0;}
            public INumber getDCCRefundAmount() {return n("0.00");}
            public int getDCCRefundNumber() {return 0;}
            public IDateTime getDate() {return TDateTimeFactory.createDateTime();}
            public ArrayList<TCardPaymentDailyReportData.TDailyReportTransaction> getTransactions() {return new ArrayList<>();}
        }, ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED);
        // The count ends at column 34 and the amount at 42, so "ilosc" and "kwota" in the header
        // line up over the last characters of their values.
        assertEquals(List.of("                             ilosc   kwota",
                "Sprzedaz:                      12   123.45",
                "Sprzedaz anul:                  1     5.00",
                "Zwrot:                          0     0.00",
                "Zwrot anul.:                    0     0.00",
                "-------------------------------------",
                "Razem:                         13   118.45"), printed("                             ilosc   kwota", 7));

        // F5: order number: the cashier's name, the table and the number end at column 40
        printer.printOrderNumber(7, "Anna Nowak", "12");
        assertEquals(List.of("Kasjer:                       Anna Nowak", "Numer stolika:                        12"),
                printed("Kasjer:                       Anna Nowak", 2));
        List<String> t = text();
        assertEquals("Numer:                                 7", t.get(t.size() - 1));
    }
}
