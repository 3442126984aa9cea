/*
 * Tests TProfitCardLoyService against a local TProfitCardStandIn that knows one card, 7001, and
 * accepts requests for pos_id POS3 signed with the key "tajny". A fresh server is started before
 * each test and stopped after it. The helper service(privKey) writes the conf file with that
 * server's port and the given key, so passing any other key makes the signature fail to match. A
 * card session first checks the card, then transactionVerify sends the receipt. A points session
 * built from the same receipt then waits for the server's answer with the earned points.
 */
package pl.com.galnolix.retail.loyalty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService;
import stubs.loyalty.TProfitCardStandIn;

/** Y8 ProfitCard: karta sprawdzana na serwerze, transakcja z kartą wysyłana przez sesję punktów. */
class TProfitCardLoyServiceTest {

    @TempDir
    Path dir;
    private TProfitCardStandIn standIn;

    @BeforeEach
    void start() throws Exception {
        standIn = new TProfitCardStandIn(0, "POS3", "tajny");
        standIn.addCard("7001", "Jan Kowalski");
        standIn.start();
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    private ILoyaltyService service(String privKey) throws Exception {
        Path conf = dir.resolve("profitcard.conf");
        Files.writeString(conf, "[ProfitCardLoyaltyService]\nCOM_Host=http://127.0.0.1:" + standIn.getPort() + "/\npriv_key=" + privKey
                + "\npos_id=POS3\n");
        // Only the console journal and the ProfitCardLoyaltyService section are passed in; the
        // other five constructor arguments are null here.
        return new TProfitCardLoyService(null, null, null, null, null, EventJournalFactory.createEventJournalConsole(),
                AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(conf.toString()),
                        "ProfitCardLoyaltyService"));
    }

    @Test
    void cardTransactionEarnsPoints() throws Exception {
        ILoyaltyCustomerSession session = service("tajny").createCustomerSession("7001", false);
        assertTrue(session.isAccepted());
        assertEquals("Jan Kowalski", session.getAccountInfo().getCustomerName());

        TTestReceipt receipt = new TTestReceipt("1001", "7001");
        session.transactionVerify(receipt, null);
        ILoyaltyPointsSession points = session.createPointsSession(null, receipt);
        points.waitForAnswer(5000);
        // The 19.30 receipt is expected to earn 19 points, and because this is the card's first
        // transaction the balance is the same 19.
        assertEquals(19, points.getPoints().getTransactionPoints().asInt());
        assertEquals(19, points.getPoints().getAccountBalance().asInt());
        JSONObject tr = standIn.getTransactions().get(0);
        assertEquals("7001", tr.getString("card_number"));
        // Both receipt lines reach the server as items.
        assertEquals(2, tr.getJSONArray("items").length());
        assertEquals(new BigDecimal("19"), standIn.getPoints("7001"));

        // ta sama transakcja drugi raz: serwer odmawia, punkty bez zmian
        ILoyaltyPointsSession again = session.createPointsSession(null, receipt);
        // Sending the same receipt a second time is expected to be refused by the server; the
        // refusal surfaces from waitForAnswer as an ELoyaltyException, and the card's points stay
        // at 19.
        assertThrows(ELoyaltyException.class, () -> again.waitForAnswer(5000));
        assertEquals(new BigDecimal("19"), standIn.getPoints("7001"));
    }

    @Test
    void unknownCardRefundAndWrongKeyAreRefused() throws Exception {
        ILoyaltyService service = service("tajny");
        ILoyaltyCustomerSession unknown = service.createCustomerSession("9999", false);
        ELoyaltyException ex = assertThrows(ELoyaltyException.class, () -> unknown.transactionVerify(new TTestReceipt("1", "9999"), null));
        // Card 9999 was never added to the server, so the refusal carries the unknown-card message
        // for it.
        assertEquals("Nieznana karta 9999", ex.getMessage());

        ILoyaltyCustomerSession card = service.createCustomerSession("7001", false);
        // A refund receipt is refused as well, even with a known card.
        assertThrows(ELoyaltyException.class, () -> card.transactionVerify(new TTestReceipt("2", "7001").refund(), null));

        ILoyaltyCustomerSession wrongKey = service("inny").createCustomerSession("7001", false);
        // With the key "inny" the card check fails, so the session is not accepted, and verifying
        // through it also throws.
        assertFalse(wrongKey.isAccepted());
        assertThrows(ELoyaltyException.class, () -> wrongKey.transactionVerify(new TTestReceipt("3", "7001"), null));
        // None of the three refused calls left a transaction on the server.
        assertEquals(0, standIn.getTransactions().size());
    }
}
