package test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.TTestReceipt;
import pl.com.galnolix.retail.loyalty.globsoft.TFactoryGlobsoft;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.loyalty.TGlobsoftStandIn;

/** Y8 Globsoft: program TTestGlobsoft i usługa wysyłają zakończony paragon przez port do systemu Globsoft. */
class TTestGlobsoftTest {

    @Test
    void finishedReceiptsReachGlobsoft(@TempDir Path dir) throws Exception {
        TGlobsoftStandIn standIn = new TGlobsoftStandIn(0);
        standIn.start();
        String port = "127.0.0.1:" + standIn.getPort();
        Path conf = dir.resolve("pcpos7.conf");
        Files.writeString(conf, "[GlobsoftLoyaltyService]\nPort=" + port + "\n");

        TTestGlobsoft.main(new String[] {conf.toString(), port});
        assertEquals(1, standIn.getReceipts().size());
        assertEquals("1243423", standIn.getReceipts().get(0).get(0)[1]);

        ILoyaltyService service = TFactoryGlobsoft.createService(null, dir.toString(), SerialPortFactory.createSerialPort(),
                AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(conf.toString()), "GlobsoftLoyaltyService"),
                EventJournalFactory.createEventJournalConsole());
        try {
            ILoyaltyCustomerSession session = service.createDefaultCustomerSession();
            // Of these two calls, only the one with true adds a receipt: the count goes from 1 to
            // 2, and that receipt carries 1001.
            session.receiptCompleted(false, new TTestReceipt("1000", "7001"));
            session.receiptCompleted(true, new TTestReceipt("1001", "7001"));
            assertEquals(2, standIn.getReceipts().size());
            List<String[]> receipt = standIn.getReceipts().get(1);
            assertEquals(List.of("R", "1001", "3", "07", "7001", "2025-03-14 12:30:00", "19.30", "2"), List.of(receipt.get(0)));
            assertEquals(List.of("I", "2", "5900000000028", "Ser żółty", "0.5", "12.30"), List.of(receipt.get(2)));
        } finally {
            service.dispose();
            standIn.close();
        }
    }
}
