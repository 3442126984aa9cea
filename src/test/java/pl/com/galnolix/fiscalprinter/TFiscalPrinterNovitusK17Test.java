package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.fiscalprinter.TFiscalPrinterNovitusOnlineTest.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import stubs.fiscalprinter.TThermalPrinterStandIn;

/** Novitus K17 through TFiscalPrinterFactory against the Thermal printer stand-in (K17 checksum, K17 status queries). */
class TFiscalPrinterNovitusK17Test {

    TThermalPrinterStandIn device;
    IFiscalPrinter printer;

    @BeforeEach
    void start() throws Exception {
        device = new TThermalPrinterStandIn(0, "K17A0000001");
        Map<String, String> m = new HashMap<>();
        m.put("Type", "NovitusK17");
        m.put("PortName", "127.0.0.1:" + device.getPort());
        m.put("UseFsThread", "true");
        printer = TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
    }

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
        printer.vatInvoicePrintItem(inv, "Chleb", "A", rate('A', "23"), n("1"), n("10.00"), NONE, new String[5], "szt");
        printer.vatInvoiceEnd(inv, n("10.00"), NONE, cash("10.00"), new IFPTransactionExtInfo[0]);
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
        printer.fsThreadStart();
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
        printer.endFiscalReceipt(id, n("25.50"), NONE, cash("30.00"), new IFPTransactionExtInfo[0]);
        assertEquals(1, device.getReceiptCount());
        assertFalse(device.isInTransaction());
        assertEquals(new BigDecimal("25.50"), device.getCash());
        assertTrue(device.log.contains("0;3;0;0;0;0;0;1;0;0;1;0$y"));

        // F4: the three K17 status queries: receipt number, cash, unique number without its checksum
        IFPStatus st = printer.getPrinterStatus(IFiscalPrinter.STATUS_RQ_RECEIPT_NUMBER | IFiscalPrinter.STATUS_RQ_CASH
                | IFiscalPrinter.STATUS_RQ_SERVICEINFO);
        assertEquals(1, st.getReceiptCount());
        assertEquals(1, st.getPrintsCount());
        assertEquals(0, st.getCash().compareTo(n("25.50")));
        assertEquals("K17A0000001", st.getUniqueNumber());

        // F3: daily report dated with the device clock
        printer.printDailyReport(null, OPERATOR, "1");
        assertEquals(1, device.getReportCount());
    }
}
