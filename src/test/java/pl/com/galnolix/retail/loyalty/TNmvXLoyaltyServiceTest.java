/*
 * Exercises TNmvXLoyaltyService against a local TNmvStandIn server, configured through a
 * one-section config file in a temporary directory. A card sale is expected to reach the server as
 * one JSON transaction, and a sale without a card is not sent. While the server is stopped, a sale
 * is stored as a file named after the receipt number and sent once the server listens again on the
 * same port. Further tests check that a damaged stored file does not block the others, and that a
 * manual value discount is set on the transaction once.
 */
package pl.com.galnolix.retail.loyalty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.nmv.TNmvXLoyaltyService;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.loyalty.TNmvStandIn;

/** Y8 NMV: sprzedaż z kartą zgłaszana do serwera NMV; przy niedostępnym serwerze zapisana i wysłana ponownie. */
class TNmvXLoyaltyServiceTest {

    /**
     * JUnit gives each test a fresh temporary directory, so the config and unsent files of one
     * test do not carry over into another.
     */
    @TempDir
    Path dir;

    @Test
    void saleWithCardIsReportedAndKeptForResendWhileServerIsDown() throws Exception {
        // Port 0 lets the system pick a free port. It is read back, written into COM_Host and
        // reused for the restarted server, since the service keeps the host from its config.
        TNmvStandIn standIn = new TNmvStandIn(0);
        standIn.start();
        int port = standIn.getPort();
        Path conf = dir.resolve("nmv.conf");
        Path unsent = dir.resolve("unsent");
        // ResendTimerSec=1 and COM_TimeoutSec=2 keep both the failed send and the resend well
        // within the 10 s polling below.
        Files.writeString(conf, "[NmvLoyaltyService]\nCOM_Host=http://127.0.0.1:" + port + "/\nMpkNumber=MPK7\nSellerId=S1\n"
                + "SendProducts=1\nUnsentDir=" + unsent + "\nResendTimerSec=1\nCOM_TimeoutSec=2\n");
        ILoyaltyService service = new TNmvXLoyaltyService(AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(conf.toString()), TNmvXLoyaltyService.SECTION),
                EventJournalFactory.createEventJournalConsole());
        try {
            TTestReceipt receipt = new TTestReceipt("1001", "7001");
            service.createCustomerSession("7001", false).transactionVerify(receipt, null);
            // The transaction is read right after transactionVerify returns, so the card sale is
            // expected to have been sent before the call ends.
            JSONObject tr = standIn.getTransactions().get(0);
            assertEquals("7001", tr.getString("card_number"));
            assertEquals("MPK7", tr.getString("mpk_number"));
            // The totals are read with getLong, so the JSON is expected to carry them as whole
            // numbers.
            assertEquals(1930, tr.getLong("total_gross_value"));
            assertEquals(263, tr.getLong("total_vat_value"));
            JSONArray products = tr.getJSONArray("products");
            // SendProducts=1 is set in this test's config, and the two product entries, with the
            // unit of the second, are expected in the request.
            assertEquals(2, products.length());
            assertEquals("Kg", products.getJSONObject(1).getString("unit_name"));
            // After the send, the receipt is expected to hold the transaction id NMV1.
            assertEquals("NMV1", receipt.getLoyaltyTransactionId());

            // bez karty sprzedaż nie jest zgłaszana
            service.createDefaultCustomerSession().transactionVerify(new TTestReceipt("1002", null), null);
            assertEquals(1, standIn.getTransactions().size());

            // With the server stopped, receipt 1003 cannot be delivered and must be stored as
            // 000001003.xml, the receipt number padded to nine digits.
            standIn.stop();
            service.createCustomerSession("7002", false).transactionVerify(new TTestReceipt("1003", "7002"), null);
            assertTrue(Files.exists(unsent.resolve("000001003.xml")));

            // A new server object on the same port starts with an empty transaction list, so the
            // resent sale is the only entry checked below.
            standIn = new TNmvStandIn(port);
            standIn.start();
            // Polls up to 100 times at 100 ms, about 10 s, until the resend timer has removed the
            // stored file.
            for (int i = 0; i < 100 && Files.exists(unsent.resolve("000001003.xml")); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, standIn.getTransactions().size());
            assertEquals("1003", standIn.getTransactions().get(0).getString("contractor_transaction_id"));
            assertEquals("7002", standIn.getTransactions().get(0).getString("card_number"));
            // The directory is empty again once the stored sale was delivered.
            assertEquals(0, unsent.toFile().list().length);
        } finally {
            // standIn now holds the second server object, so the one still running is the one
            // stopped, after the service.
            service.dispose();
            standIn.stop();
        }
    }

    @Test
    void damagedUnsentRecordDoesNotStopResendOfTheOthers() throws Exception {
        TNmvStandIn standIn = new TNmvStandIn(0);
        standIn.start();
        int port = standIn.getPort();
        Path conf = dir.resolve("nmv.conf");
        Path unsent = Files.createDirectories(dir.resolve("unsent"));
        // The damaged record is in the directory before the service starts; its XML is cut off
        // right after the opening JSON tag.
        Files.writeString(unsent.resolve("000000001.xml"), "<Transaction><JSON>");
        Files.writeString(conf, "[NmvLoyaltyService]\nCOM_Host=http://127.0.0.1:" + port + "/\nMpkNumber=MPK7\nSellerId=S1\n"
                + "UnsentDir=" + unsent + "\nResendTimerSec=1\nCOM_TimeoutSec=2\n");
        ILoyaltyService service = new TNmvXLoyaltyService(AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(conf.toString()), TNmvXLoyaltyService.SECTION),
                EventJournalFactory.createEventJournalConsole());
        try {
            // The server is stopped before the sale so that it gets stored, then restarted on the
            // same port so the resend can reach it.
            standIn.stop();
            service.createCustomerSession("7002", false).transactionVerify(new TTestReceipt("1002", "7002"), null);
            standIn = new TNmvStandIn(port);
            standIn.start();
            for (int i = 0; i < 100 && Files.exists(unsent.resolve("000001002.xml")); i++) {
                Thread.sleep(100);
            }
            // The good record was sent and its file removed even though the damaged file sits in
            // the same directory.
            assertFalse(Files.exists(unsent.resolve("000001002.xml")));
            assertEquals("1002", standIn.getTransactions().get(0).getString("contractor_transaction_id"));
        } finally {
            service.dispose();
            standIn.stop();
        }
    }

    @Test
    void manualValueDiscountGoesOnTheTransactionOnce() throws Exception {
        Path conf = dir.resolve("nmv.conf");
        // Only UnsentDir is configured, because calculating the discount talks to no server.
        Files.writeString(conf, "[NmvLoyaltyService]\nUnsentDir=" + dir.resolve("unsent") + "\n");
        ILoyaltyService service = new TNmvXLoyaltyService(AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(conf.toString()), TNmvXLoyaltyService.SECTION),
                EventJournalFactory.createEventJournalConsole());
        try {
            ILoyaltyCustomerSession session = service.createDefaultCustomerSession();
            // A VALUE discount of TEN is set once on the session and then used for two
            // calculations.
            session.setManualDiscount(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, TNumbersFactory.TEN));
            // with two items and with none, the 10.00 goes on the transaction once
            for (int items : new int[] {2, 0}) {
                List<Object> set = new ArrayList<>();
                // The lambdas keyed getItemsCount and setValueDiscountOnTransaction give this
                // round's item count and collect each value set on the transaction.
                session.calculateDiscount(TLoyaltyServicesTest.fake(ILoyaltyDiscountSetter.class, Map.of(
                        "getItemsCount", x -> items, "setValueDiscountOnTransaction", x -> set.add(x[0]))));
                // A fresh list each round catches both a repeated set and a missing one: exactly
                // one value, equal to TEN, is expected.
                assertEquals(List.of(TNumbersFactory.TEN), set);
            }
        } finally {
            service.dispose();
        }
    }
}
