package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.fiscalprinter.TFiscalPrinterNovitusOnlineTest.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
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
        printer = TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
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
