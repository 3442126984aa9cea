/*
 * Drives two thermal fiscal printer types through TFiscalPrinterFactory against a
 * TThermalPrinterStandIn on a local port. It checks what the device recorded: receipt count, gross
 * total per rate, cash and the raw command log. config, rate, n, cash, NONE and OPERATOR come by
 * static import from TFiscalPrinterNovitusOnlineTest. Each test opens its device in
 * try-with-resources and closes the printer connection before the device closes.
 */
package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.fiscalprinter.TFiscalPrinterNovitusOnlineTest.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import stubs.fiscalprinter.TThermalPrinterStandIn;

/** Epson 801V2 and Innova DF1202 receipts through TFiscalPrinterFactory against the Thermal printer stand-in. */
class TFiscalPrinterEpson801V2Test {

    /**
     * Type picks the driver and PortName holds the device's host:port. The same map serves as both
     * config arguments, and null is passed as the last factory argument.
     */
    IFiscalPrinter create(String type, TThermalPrinterStandIn device) throws EFiscalPrinterException {
        Map<String, String> m = new HashMap<>();
        m.put("Type", type);
        m.put("PortName", "127.0.0.1:" + device.getPort());
        return TFiscalPrinterFactory.createFiscalPrinter(config(m), config(m), EventJournalFactory.createEventJournalConsole(), null);
    }

    @Test
    void receiptsOnEpsonAndInnova() throws Exception {
        // The same receipt runs once for each type, and the type is the assertion message, so a
        // failure names the type that failed.
        for (String type : new String[] {"Epson801V2", "InnovaDF1202"}) {
            try (TThermalPrinterStandIn device = new TThermalPrinterStandIn(0, "EPS00000001")) {
                IFiscalPrinter printer = create(type, device);
                IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/1", false, null, "");
                // 2 at 10.00 are sold and then 1 is voided, leaving 10.00 gross in rate A. The
                // device total of 10.00 shows that the void was deducted.
                printer.printRecItem(id, "Chleb", "590", rate('A', "23"), n("2"), n("10.00"), NONE, new String[5], "szt", false);
                printer.stornoRecItem(id, "Chleb", "590", rate('A', "23"), n("1"), n("10.00"), NONE);
                printer.endFiscalReceipt(id, n("10.00"), NONE, cash("10.00"), new IFPTransactionExtInfo[0]);
                assertEquals(1, device.getReceiptCount(), type);
                assertEquals(new BigDecimal("10.00"), device.getBrutto('A'), type);
                assertFalse(device.isInTransaction(), type);
                printer.closeConnection();
            }
        }
    }

    @Test
    void customerNipOnInnova() throws Exception {
        // the buyer's NIP from the extended info goes to the printer (0$z) before the receipt is ended
        try (TThermalPrinterStandIn device = new TThermalPrinterStandIn(0, "INN00000001")) {
            IFiscalPrinter printer = create("InnovaDF1202", device);
            IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/4", false, null, "");
            printer.printRecItem(id, "Chleb", "590", rate('A', "23"), n("1"), n("10.00"), NONE, new String[5], "szt", false);
            printer.endFiscalReceipt(id, n("10.00"), NONE, cash("10.00"), new IFPTransactionExtInfo[] {
                    new TFPTransactionExtInfo(TFPTransactionExtInfo.type2Int(IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER), "7540000000")});
            assertEquals(1, device.getReceiptCount());
            // indexOf compares positions in the device's command log, so the NIP frame must be
            // logged before the frame that ends the transaction.
            assertTrue(device.log.contains("0$z") && device.log.indexOf("0$z") < device.log.indexOf("1;0$e"), device.log.toString());
            printer.closeConnection();
        }
    }

    @Test
    void cashAndCardOnEpson() throws Exception {
        // Epson sends the sum of all payments in $y and the forms (0 - cash, 1 - card) in $x: only the cash reaches the drawer
        try (TThermalPrinterStandIn device = new TThermalPrinterStandIn(0, "EPS00000001")) {
            IFiscalPrinter printer = create("Epson801V2", device);
            IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/3", false, null, "");
            printer.printRecItem(id, "Kurtka", "592", rate('A', "23"), n("1"), n("50.13"), NONE, new String[5], "szt", false);
            TFPPayment p = new TFPPayment();
            p.setCash(new BigDecimal("20.00"));
            p.setCard(new BigDecimal("30.13"));
            p.setCardDescription(new IFPExtPaymentDescription[] {new TFPExtPaymentDescription("Karta Visa", new BigDecimal("30.13"), new BigDecimal("30.13"))});
            // 20.00 cash + 30.13 card = 50.13. Device cash must end at 20.00, so the card part is
            // kept out of the drawer sum.
            p.setTotal(new BigDecimal("50.13"));
            printer.endFiscalReceipt(id, n("50.13"), NONE, new IFPPayment[] {p}, new IFPTransactionExtInfo[0]);
            assertEquals(1, device.getReceiptCount());
            assertEquals(new BigDecimal("20.00"), device.getCash());
            printer.closeConnection();
        }
    }

    @Test
    void discountRulesOfEpsonEnd() throws Exception {
        try (TThermalPrinterStandIn device = new TThermalPrinterStandIn(0, "EPS00000001")) {
            IFiscalPrinter printer = create("Epson801V2", device);
            IFPTransactionId id = printer.beginFiscalReceipt(OPERATOR, "1", "SYS/2", false, null, "");
            printer.printRecItem(id, "Chleb", "590", rate('A', "23"), n("1"), n("10.00"), NONE, new String[5], "szt", false);
            // a NONE discount carrying a value is refused by the driver before the end is sent
            assertThrows(EFiscalPrinterException.class,
                    () -> printer.endFiscalReceipt(id, n("10.00"), new TFPDiscount(0, new BigDecimal("1.00")), cash("10.00"), new IFPTransactionExtInfo[0]));
            // A receipt count of 0 shows that nothing ended the receipt on the device after the
            // exception.
            assertEquals(0, device.getReceiptCount());
            printer.closeConnection();
        }
    }
}
