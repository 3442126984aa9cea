package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormatSection;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.fiscalprinter.TThermalPrinterStandIn;

/** Novitus Online through TFiscalPrinterFactory (logger wrapper) against the Thermal printer stand-in. */
class TFiscalPrinterNovitusOnlineTest {

    /**
     * Map-backed config: a missing key gives the default, and a present int or boolean value is
     * parsed with Integer.parseInt or Boolean.parseBoolean, so a non-numeric int value would throw
     * NumberFormatException.
     */
    static ISIngleSectionConfigParams config(Map<String, String> m) {
        return new ISIngleSectionConfigParams() {
            public String readParamAsStringWithDefault(String k, String d) {return m.getOrDefault(k, d);}
            public int readParamAsIntWithDefault(String k, int d) {return m.containsKey(k) ? Integer.parseInt(m.get(k)) : d;}
            public boolean readParamAsBooleanWithDefault(String k, boolean d) {return m.containsKey(k) ? Boolean.parseBoolean(m.get(k)) : d;}
        };
    }

    /**
     * A rate is never tax-free here, and its value string is parsed again on each getValue call.
     */
    static IFPVatRate rate(char letter, String value) {
        return new IFPVatRate() {
            public char getLetter() {return letter;}
            public INumber getValue() {return TNumbersFactory.createNumber(value);}
            public boolean isTaxFree() {return false;}
        };
    }

    static INumber n(String s) {return TNumbersFactory.createNumber(s);}

    /**
     * One payment whose cash and total are both the given amount; receiptDailyReportAndStatus pays
     * 30.00 for a 25.50 receipt and still expects 25.50 in the drawer.
     */
    static IFPPayment[] cash(String amount) {
        TFPPayment p = new TFPPayment();
        p.setCash(new BigDecimal(amount));
        p.setTotal(new BigDecimal(amount));
        return new IFPPayment[] {p};
    }

    /**
     * Zero-valued discount shared by every item and receipt end in these tests.
     */
    static final IFPDiscount NONE = new TFPDiscount(0, BigDecimal.ZERO);
    static final IFPOperator OPERATOR = new TFPOperator("jan", "Jan", "Kowalski", "", "");

    TThermalPrinterStandIn device;
    IFiscalPrinter printer;

    @BeforeEach
    void start() throws Exception {
        // The serial string given here is what getPrinterStatus must later report as the unique
        // number.
        device = new TThermalPrinterStandIn(0, "NOV12345678");
        Map<String, String> m = new HashMap<>();
        m.put("Type", "NovitusOnline");
        m.put("PortName", "127.0.0.1:" + device.getPort());
        // The same map is passed as both config arguments, and events go to the console journal.
        printer = TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
        // initialize must succeed before any receipt or status call in the tests.
        printer.initialize();
    }

    @AfterEach
    void stop() throws Exception {
        printer.closeConnection();
        device.close();
    }

    /**
     * Two items: 2 × 10.00 at A (23%) = 20.00 and 1 × 5.50 at B (8%) = 5.50, together 25.50, the
     * total callers pass to endFiscalReceipt.
     */
    IFPTransactionId sell() throws EFiscalPrinterException {
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/1", false, null, "");
        printer.printRecItem(id, "Chleb", "590", rate('A', "23"), n("2"), n("10.00"), NONE, new String[5], "szt", false);
        printer.printRecItem(id, "Mleko", "591", rate('B', "8"), n("1"), n("5.50"), NONE, new String[5], "szt", false);
        return id;
    }

    @Test
    void receiptDailyReportAndStatus() throws Exception {
        // F1: the receipt closes on the device with the totals it computed from the item lines
        printer.endFiscalReceipt(sell(), n("25.50"), NONE, cash("30.00"), new IFPTransactionExtInfo[0]);
        // One closed receipt and no open transaction: the 25.50 total matched the device's own sum
        // of the item lines.
        assertEquals(1, device.getReceiptCount());
        assertFalse(device.isInTransaction());
        assertEquals(new BigDecimal("20.00"), device.getBrutto('A'));
        assertEquals(new BigDecimal("25.50"), device.getCash());

        // F4: status read back from the device: counters, cash, totalizers with netto, unique number
        IFPStatus st = printer.getPrinterStatus(IFiscalPrinter.STATUS_RQ_RECEIPT_NUMBER | IFiscalPrinter.STATUS_RQ_CASH
                | IFiscalPrinter.STATUS_RQ_TOTALIZERS | IFiscalPrinter.STATUS_RQ_SERVICEINFO);
        // The requested parts are OR-ed bit flags; each group asserted below comes from one of
        // them.
        assertEquals(1, st.getReceiptCount());
        assertEquals(0, st.getCash().compareTo(n("25.50")));
        IFPTotalizer a = st.getTotalizers()[0];
        assertEquals('A', a.getVatRate().getLetter());
        assertEquals(0, a.getTotalBrutto().compareTo(n("20.00")));
        assertEquals(0, a.getTotalVat().compareTo(n("3.74")));     // 20.00 - 20.00/1.23 (16.26)
        assertEquals("NOV12345678", st.getUniqueNumber());
        assertEquals(FPWorkMode.FISCAL, st.getWorkMode());

        // F3: daily report with the device date, totals cleared; cash in / out change the drawer
        printer.printDailyReport(null, OPERATOR, "1");
        assertEquals(1, device.getReportCount());
        // After the daily report the A totalizer is back to zero.
        assertEquals(0, device.getBrutto('A').signum());
        printer.cashIn(OPERATOR, "1", n("100.00"), "", "");
        printer.cashOut(OPERATOR, "1", n("25.50"), "", "");
        // Drawer: 25.50 from the receipt + 100.00 in − 25.50 out = 100.00.
        assertEquals(new BigDecimal("100.00"), device.getCash());
    }

    @Test
    void printerErrorsAreReported() throws Exception {
        // more cash out than in the drawer: refused by the device, drawer unchanged
        EFiscalPrinterException ex = assertThrows(EFiscalPrinterException.class, () -> printer.cashOut(OPERATOR, "1", n("10.00"), "", ""));
        // The device's native code 31 reaches the caller as a TRANSACTION_ERROR.
        assertEquals(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, ex.getErrorDescription().getType());
        assertEquals(31, ex.getErrorDescription().getNativeErrorCode());
        // The drawer starts empty in this test, which is why the cash out of 10.00 is refused.
        assertEquals(0, device.getCash().signum());

        // an item in an unprogrammed VAT rate (G) is refused; the open receipt is cancelled
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/2", false, null, "");
        assertThrows(EFiscalPrinterException.class,
                () -> printer.printRecItem(id, "Woda", "1", rate('G', "23"), n("1"), n("2.00"), NONE, new String[5], "szt", false));
        assertFalse(device.isInTransaction());
        // No receipt is counted, since the refused item left nothing to close.
        assertEquals(0, device.getReceiptCount());

        // a receipt id that is not the open one is refused before anything is sent
        assertThrows(EFiscalPrinterException.class,
                () -> printer.printRecItem(new TFiscalPrinterThermal102.TTransactionId("X", 0), "A", "", rate('A', "23"), n("1"), n("1"), NONE,
                        new String[5], "", false));
    }

    @Test
    void clockAndVatRates() throws Exception {
        // the device clock is set one day ahead and read back
        IDateTime t = TDateTimeFactory.createDateTime();
        // One day ahead of the local clock.
        t.addDays(1);
        printer.setDeviceDateTime(t);
        // Compared in whole days, so seconds spent between set and read do not matter.
        assertEquals(0, printer.getDeviceDateTime().diffInDays(t));
        // rate E and F left unused; G programmed to 7% and then sold in
        printer.sendVatRates(new IFPVatRate[] {rate('A', "23"), rate('B', "8"), rate('C', "5"), rate('D', "0"), null, null, rate('G', "7")});
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/3", false, null, "");
        printer.printRecItem(id, "Woda", "1", rate('G', "7"), n("3"), n("2.00"), NONE, new String[5], "szt", false);
        // 3 × 2.00 = 6.00, paid exactly in cash.
        printer.endFiscalReceipt(id, n("6.00"), NONE, cash("6.00"), new IFPTransactionExtInfo[0]);
        assertEquals(new BigDecimal("6.00"), device.getBrutto('G'));
    }

    @Test
    void advancePaidInRaisesTheReceiptTotal() throws Exception {
        // an advance of 30.00 towards goods worth 100.00, paid in cash: the receipt ends on 30.00, not on -30.00
        IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/4", false, null, "");
        printer.printRecAdvance(id, true, "Zaliczka", rate('A', "23"), n("30.00"), n("100.00"));
        // The ending total and cash both equal the advance, 30.00, not the 100.00 goods value.
        printer.endFiscalReceipt(id, n("30.00"), NONE, cash("30.00"), new IFPTransactionExtInfo[0]);
        assertEquals(new BigDecimal("30.00"), device.getCash());
    }

    @Test
    void nonFiscalPrintoutsAndDrawer() throws Exception {
        // F6: drawer, then F5: free text cut to the line width and a template filled from the document data
        printer.openDrawer();
        // The second line is 45 characters, so at the 40-character width it prints as 40 and 5, as
        // asserted below.
        printer.printDocument(new String[] {"Linia 1", "0123456789012345678901234567890123456789ABCDE"}, "");
        IMatrixFormat format = new IMatrixFormat() {
            public String[] getCopies() {return new String[] {"ORYGINAL"};}
            public IMatrixFormatSection[] getSections() {
                // "\\b" marks the head line bold; {copy} is filled with the copy name "ORYGINAL".
                return new IMatrixFormatSection[] {section("ds_Head", IMatrixFormatSection.ESectionType.Basic, "\\bRazem: {uf_Total}"),
                        section("ds_Line", IMatrixFormatSection.ESectionType.TableLine, "{uf_Name} {copy}")};
            }
        };
        printer.printDocument(format, new IDocumentPrintData() {
            public java.awt.Image getImage(String s, String f) {return null;}
            // ds_Line repeats twice, giving rows 0 and 1, hence "poz0" and "poz1".
            public int getSectionRepetitionY(String s) {return s.equals("ds_Line") ? 2 : 1;}
            public int getSectionRepetitionX(String s) {return 1;}
            public boolean isSubsectionVisible(String s) {return true;}
            public String getFieldRepeatable(String s, int row, int x, String f) {return "poz" + row;}
            // Only uf_Total has a value (17.70); any other field gives "?".
            public String getField(String s, String f) {return f.equals("uf_Total") ? "17.70" : "?";}
        });
        assertEquals(1, device.getDrawerOpens());
        // Two printDocument calls, six lines in all.
        assertEquals(2, device.getPrintCount());
        // Each recorded line is cut after its "$w" marker so only the printed text is compared.
        List<String> text = device.getPrintedLines().stream().map(l -> l.substring(l.indexOf("$w") + 2)).collect(Collectors.toList());
        assertEquals(List.of("Linia 1", "0123456789012345678901234567890123456789", "ABCDE", "Razem: 17.70", "poz0 ORYGINAL", "poz1 ORYGINAL"), text);
        assertTrue(device.getPrintedLines().get(3).startsWith("200;0;1;"));   // "\\b" prints the line in bold
    }

    /**
     * A section with a single line.
     */
    static IMatrixFormatSection section(String name, IMatrixFormatSection.ESectionType type, String line) {
        return new IMatrixFormatSection() {
            public String getSectionName() {return name;}
            public ESectionType getSectionType() {return type;}
            public String[] getLines() {return new String[] {line};}
        };
    }
}
