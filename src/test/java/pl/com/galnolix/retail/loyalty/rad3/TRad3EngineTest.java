/*
 * Runs TRad3Engine against a local TRad3StandIn HTTP server. The server is started on a free port
 * before each test and stopped after it, and the engine is disposed first. Each test builds its
 * engine through engine(), which points it at the server's URL, uses the per-test temporary
 * directory for the token file and supplies TData as the till's data. The tests cover automatic
 * registration, receipt calculation and confirmation, rejection of an unknown location, and a
 * manual registration that survives renewal. A last test bounds a request to a socket that
 * connects but never answers.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.udr.UdrStruct;
import stubs.loyalty.TRad3StandIn;

/** Y5: rejestracja kasy, przeliczenie i potwierdzenie paragonu w RAD3 (stand-in na 127.0.0.1). */
class TRad3EngineTest {

    /**
     * A fresh directory for every test: the engine writes rad3_token.dat here, so no test sees a
     * token left by another.
     */
    @TempDir
    Path dir;
    private TRad3StandIn standIn;
    private TRad3Engine engine;
    /**
     * Collects every location id passed to TData.storeLocationId, so a test can check what
     * registration stored and how often.
     */
    private final List<String> storedLocations = new ArrayList<>();

    /** Dane kasy: kasa nr 2, bez archiwum paragonów. */
    private class TData implements IRad3ServiceData {
        public UdrStruct getArchReceipt(int receiptUdrId, int nrKasy) { return null; }
        public void markReceiptIsSendedToRAD3(int receiptUdrId, int nrKasy) { }
        /**
         * Returns a new empty list on every call, so the engine is given no unsent receipts.
         */
        public List<UdrStruct> getNotSendedReceipt() { return new ArrayList<>(); }
        public void closeConnection() { }
        public Integer getNrKasyMPlatformRAD3() { return 2; }
        public Integer getMaxReceiptId() { return 0; }
        public IAppVersion getAppVersion() { return TAppVersionFactory.createAppVersion(7, 6, 62, 136); }
        public Integer getLastReceiptNumber() { return 0; }
        public String getShopIdMPlatformRAD3Config() { return "00001234"; }
        public String getShopNip() { return "5250000000"; }
        public String getCashSummaryString() { return ""; }
        public void storeOnlineRequestIdRad3(Integer receiptUdrId, Integer nrKasy, String id) { }
        /**
         * Records the location instead of persisting it; the autoRegister test expects exactly one
         * entry after registration.
         */
        public void storeLocationId(String locationId) { storedLocations.add(locationId); }
        public String getDefaultCurrency() { return "PLN"; }
        public boolean getFiscalizationStatus() { return true; }
    }

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server bind any free port; engine() reads the real one back through
        // getPort().
        standIn = new TRad3StandIn(0);
        // The only location known at start: auto-registration with "00001234" resolves to "Sklep
        // Testowy", and any other id is rejected.
        standIn.addLocation("00001234", "Sklep Testowy");
        // A 10 % promotion on this barcode; the calculate test expects it to give discounts of
        // 1.00 and 1.50 on items of 10.00 and 15.00.
        standIn.addPromotion("5900699100768", new BigDecimal("10"));
        // Must run before engine() is called, since engine() builds its URL from getPort().
        standIn.start();
    }

    @AfterEach
    void stop() {
        // The engine is null in tests that never build one, such as the timeout test, which uses
        // TRad3Communication directly.
        if (engine != null)
            engine.dispose();
        standIn.stop();
    }

    /**
     * Every engine gets a console journal, the given location, the temporary directory, the local
     * server URL and a new TData.
     */
    private TRad3Engine engine(String location) {
        return new TRad3Engine(EventJournalFactory.createEventJournalConsole(), location, dir.toString(),
                "http://127.0.0.1:" + standIn.getPort(), new TData());
    }

    @Test
    void autoRegisterCalculateAndConfirmReceipt() throws Exception {
        engine = engine("00001234");
        // Before registration there is no token; processRegistrationAuto then fetches one, stores
        // the location once and writes rad3_token.dat.
        assertTrue(engine.isTokenEmpty());
        assertEquals("Sklep Testowy", engine.processRegistrationAuto().getFullName());
        assertEquals(List.of("00001234"), storedLocations);
        assertTrue(new File(dir.toFile(), "rad3_token.dat").exists());
        // The range accepts either 29 or 30 days of validity left on the fresh token.
        int days = engine.getTokenValidDays();
        assertTrue(days >= 29 && days <= 30, "dni waznosci tokenu: " + days);

        // dwie pozycje po 10.00 i 15.00 z promocja 10%
        TRad3RequestReceiptCalculate request = TRad3Tools.getReceiptTest("x");
        // Ten percent of 10.00 is 1.00 and of 15.00 is 1.50, so the line total 25.00 falls to
        // 22.50, the value confirmed below.
        TRad3ResponseReceiptCalculate calc = engine.processReceiptCalculate2(request);
        assertEquals("1.00", calc.getReceiptDetails().get(0).getDiscount());
        assertEquals("1.50", calc.getReceiptDetails().get(1).getDiscount());
        assertTrue(calc.getReceipt().getAdvertisements().get(0).getAdvertisementText().startsWith("Promocja -10%"));

        TRad3RequestReceiptConfirm confirm = new TRad3RequestReceiptConfirm();
        // The calculate response carries the request id as a string; it is parsed back to an int
        // for the confirm packet.
        confirm.setOnlineRequestId(Integer.parseInt(calc.getOnlineRequestId()));
        TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt = new TRad3ObjectsRequest.TRad3ObjectRequestReceipt();
        receipt.setValue("22.50");
        confirm.setReceipt(receipt);
        engine.processReceiptConfirm(confirm);
        // The server lists the ids it confirmed, so this proves the confirm reached it with the id
        // from the calculation.
        assertEquals(List.of(Integer.valueOf(calc.getOnlineRequestId())), standIn.getConfirmed());
        assertTrue(engine.getStatus().isConnected());
    }

    @Test
    void unknownPosIsNotRegistered() throws Exception {
        // "00009999" is not registered on the server, so auto-registration must fail.
        engine = engine("00009999");
        ERAD3Exception ex = assertThrows(ERAD3Exception.class, () -> engine.processRegistrationAuto());
        assertTrue(ex.getMessage().contains("Brak kasy"));
        // A failed registration leaves no token in memory and no token file on disk.
        assertTrue(engine.isTokenEmpty());
        assertTrue(Files.notExists(dir.resolve("rad3_token.dat")));
    }

    @Test
    void manualRegistrationToAnotherLocationIsKeptOnRenewal() throws Exception {
        // The second location must exist on the server before the manual registration asks for it.
        standIn.addLocation("00005678", "Sklep Drugi");
        engine = engine("00001234");
        // Registers to a location other than the one the engine was built with; the renewal then
        // still reports "Sklep Drugi".
        engine.processRegistration("00005678");
        assertEquals("00005678", engine.getLocationID());
        assertEquals("Sklep Drugi", engine.processRegistrationRenewal().getFullName());
    }

    @Test
    void serverThatStallsAfterConnectingTimesOut() throws Exception {
        // A ServerSocket that never calls accept still completes TCP connects through its backlog
        // but never sends a byte, so an HTTP request to it waits for a reply forever.
        try (ServerSocket stalled = new ServerSocket(0)) {
            TRad3Communication comm = new TRad3Communication(EventJournalFactory.createEventJournalConsole(), null,
                    "http://127.0.0.1:" + stalled.getLocalPort());
            // assertTimeoutPreemptively aborts the call after 15 s, so a missing read timeout
            // makes the test fail instead of hang; inside that limit the call must end in
            // ERAD3ExceptionCommunication.
            assertTimeoutPreemptively(Duration.ofSeconds(15), () -> assertThrows(ERAD3ExceptionCommunication.class,
                    () -> comm.sendAndReceive(TRad3Communication.RAD3RequestMethod.POST, "/v2/mp/version", new JSONObject(), false)));
        }
    }
}
