/*
 * Drives TPCLoyaltyOnlineControler with a TPCLoyaltyServiceClient and a running
 * TPCLoyaltyOfflineThread against a TPCLoyaltyStandIn server. The controller starts offline, comes
 * online on its first card read and passes the server's settings to the data provider. After the
 * server stops, a failed read turns the controller offline, and it stays offline while nothing
 * listens. Once a server starts again on the same port, the offline thread alone brings it back
 * online within a bounded wait.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import stubs.loyalty.TPCLoyaltyStandIn;

/** Y4: kontroler online PC-Loyalty z wątkiem offline - utrata i odzyskanie połączenia. */
class TPCLoyaltyOnlineControlerTest {

    private TPCLoyaltyStandIn standIn;
    private TPCLoyaltyOfflineThread thread;
    /**
     * A one-element array, so the anonymous data provider can record the email flag given to
     * setParams and the test can read it afterwards.
     */
    private final boolean[] uniqueEmail = new boolean[1];

    /**
     * Builds and starts a server on the given port with two cards: 2020001 holds 100 points, and
     * 2020002 is the card whose read the test expects to fail.
     */
    private TPCLoyaltyStandIn standIn(int port) throws Exception {
        TPCLoyaltyStandIn s = new TPCLoyaltyStandIn(port, "12", "T1", "KLUCZ");
        s.addCard("2020001", new BigDecimal("100"), null, false);
        s.addCard("2020002", BigDecimal.ZERO, null, true);
        s.start();
        return s;
    }

    @BeforeEach
    void start() throws Exception {
        standIn = standIn(0);
    }

    @AfterEach
    void stop() {
        thread.interrupt();
        standIn.stop();
    }

    @Test
    void lostConnectionIsFoundAgainByOfflineThread() throws Exception {
        int port = standIn.getPort();
        TPCLoyaltyServiceClient client = new TPCLoyaltyServiceClient("http://127.0.0.1:" + port, "", "", 1000, 3000, "3", "12",
                "T1", "KLUCZ", data -> Base64.getEncoder().encodeToString(data), new TXMLHandlerCreator(),
                EventJournalFactory.createEventJournalConsole());
        thread = new TPCLoyaltyOfflineThread(client, EventJournalFactory.createEventJournalConsole(), 100);
        thread.start();
        TPCLoyaltyOnlineControler ctrl = new TPCLoyaltyOnlineControler(client, thread, new IPCLoyaltyServiceDataProvider() {
            public INumber getRequestId() { return TNumbersFactory.createNumber(1); }
            public INumber getRequestIdWithThrow() { return getRequestId(); }
            public String prepareDocNumber(ISaleTransactionInfo transactionInfo) { return ""; }
            public void setParams(boolean email, boolean phone) { uniqueEmail[0] = email; }
        }, null, EventJournalFactory.createEventJournalConsole(), true);

        // pierwsze zapytanie łączy się z serwisem (ping) i przekazuje jego ustawienia
        assertFalse(ctrl.isPCLoyaltyOnline());
        assertEquals("100", ctrl.readCardInfoFromService("2020001").getPoints().toStringFormattedNoTrailingZeros(2));
        assertTrue(ctrl.isPCLoyaltyOnline() && uniqueEmail[0]);
        assertThrows(EPCLoyaltyInterfaceException.class, () -> ctrl.readCardInfoFromService("2020002"));

        standIn.stop();
        // With the server stopped, the read fails in transport with EXMLCommException, and that
        // failure is what switches the controller offline.
        assertThrows(EXMLCommException.class, () -> ctrl.readCardInfoFromService("2020001"));
        assertFalse(ctrl.isPCLoyaltyOnline());
        Thread.sleep(300);
        // After 300 ms with nothing listening it is still offline, so the offline thread does not
        // report a connection it cannot make.
        assertFalse(ctrl.isPCLoyaltyOnline());

        // Restarting on the same port keeps the client's URL valid. The controller is not called
        // again, so only the offline thread can turn it online.
        standIn = standIn(port);
        // Polls every 100 ms for at most 50 rounds, about 5 s.
        for (int i = 0; i < 50 && !ctrl.isPCLoyaltyOnline(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ctrl.isPCLoyaltyOnline());
    }
}
