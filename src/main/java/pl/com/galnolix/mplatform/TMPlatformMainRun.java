/*
 * Keeps a local store database in step with a remote promotions service. It registers stores for
 * keys and tokens, pulls promotion rules and printout text into the database, sends fiscal
 * documents and their rule usage back, reports diagnostics and can install a downloaded
 * application update. run() connects, loads the store identifier list and fills the in-memory rule
 * buffer. It then either performs one rule import or loops, repeating the full exchange every
 * locSessionIntervalMs until requestStop() is called. The identifier list, rule buffer,
 * first-document marker and cycle counter are shared by every step. Token checks come first in
 * each cycle, because every later service call uses the per-store crypto object they set.
 */
package pl.com.galnolix.mplatform;

import com.auth0.jwt.exceptions.JWTVerificationException;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pos72db.Pos72Config;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.ECryptoException;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnostics;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsCompanies;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsDevices;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsLocations;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLEventEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLEventResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLEventsResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmEanEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmPromotionEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLReceiptEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLReceiptItemEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLRegistrationEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLRegistrationResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLUsagePromoEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformRule;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformRuleEan;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformRuleEansSets;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformVerifyPacketException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements Runnable so it can run on its own thread; nothing ever resets locIsStop, so an
 * instance that has been stopped leaves its loop at the first check if run() is called again.
 */
class TMPlatformMainRun implements Runnable {

    /**
     * zmienna jest wstrzyknięta
     */
    private IEventJournal locLog = null;

    /**
     * informacja czy należy zaprzestać wykonywania pętli głównej
     */
    private boolean locIsStop = false;

    /**
     * informacja czy pętla główna jest wykonywana teraz
     */
    private boolean locIsRunning = true;

    /**
     * informacja o wyjątku z działania metody run
     */
    private Exception locException = null;

    /**
     * czas przerw między kolejnymi iteracjami pętli wykonującej
     */
    private int locSessionIntervalMs = 10_000;

    /**
     * co ile iteracji pętli wysłać dane diagnostyczne
     */
    private int locDiagnosticInterval = 10;

    /**
     * adapter połączenia Db
     */
    private TMPLatformDb locDb = null;

    /**
     * obiekt komunikacji z serwisem MPlatform
     */
    private TMPlatformServiceClient locMplatformClient;

    /**
     * bufor przechowujący reguły i treści wydruków
     */
    private TMPlatformBufforRegula locBuffRule = new TMPlatformBufforRegula();

    /**
     * identyfikator pierwszego dokumentu wystawionego przy initFirstRun
     */
    private int locFirstDokId = 0;

    /**
     * nasluchiwacz zdarzen
     */
    private IMPlatformProgressListener locListener = null;

    /**
     * lista identyfikatorów MCUID sklepów
     */
    private List<TMPLatformMCUID> mcuIdsList = null;

    /**
     * czy zmieniać cenę zamkniętą towarów z reguł na rabat tylko z karty
     */
    private boolean locIsChangePrice;

    /**
     * Cycle counter: reset to 0 whenever diagnostics are scheduled and incremented at the end of
     * doActionWorkModeNormal and doActionsImportOnlyRule.
     */
    private int count = 0;

    /**
     * Pending flag for diagnostics; set when the interval is reached and cleared only after a
     * successful send, so a failed send is tried again on the next cycle.
     */
    private boolean sendDiagnosticPackage = false;

    /**
     * Chooses between the single service import of rules and the endless synchronisation loop in
     * run().
     */
    private boolean locIsOnlyServiceImportRule = false;

    /*
        obiekt blokujacy ekran interfejsu uzytkownika
     */
    private TUiBlockingListener locBlocker = null;

    /**
     * Only stores its arguments; no connection or service call happens before run().
     * pSessionInterval is used in milliseconds and pGenerateDiagnosticInterval in cycles, and
     * pBlocker is released at the end of run() when it is not null.
     */
    public TMPlatformMainRun(boolean pIsOnlyServiceImportRule, TMPlatformServiceClient pMPlatformClient,
                             TMPLatformDb pDb, int pSessionInterval, int pGenerateDiagnosticInterval, boolean pIsChangePrice,
                             IEventJournal pLog, IMPlatformProgressListener pListener, TUiBlockingListener pBlocker) {
        super();

        locIsOnlyServiceImportRule = pIsOnlyServiceImportRule;
        locMplatformClient = pMPlatformClient;
        locDb = pDb;
        locSessionIntervalMs = pSessionInterval;
        locDiagnosticInterval = pGenerateDiagnosticInterval;
        locIsChangePrice = pIsChangePrice;
        locLog = pLog;
        locListener = pListener;
        locBlocker = pBlocker;
    }

    /**
     * Replaces the listener for all later status text and counters; run() calls the listener on
     * its first line, so one must be present before the thread starts.
     */
    public void setListener(IMPlatformProgressListener pListener) {
        locListener = pListener;
    }

    /**
     * Metoda wołana żeby zatrzymać utrzymywanie sesji i uzgadnianie zmian
     * cennikowych z serwisem M/Platform
     */
    public synchronized void requestStop() {

        // The loop sees this at its next one-second check; a cycle already in progress runs on,
        // apart from the one extra check after the device events in doActionWorkModeNormal.
        locIsStop = true;

    }

    private synchronized boolean isStopRequested() {

        return locIsStop;

    }

    private synchronized void setIsRunning(boolean pIsRunning) {

        locIsRunning = pIsRunning;

    }

    /**
     * Sprawdza czy wykonywane są cykliczne metody uzgadniania zmian cennikowych
     *
     * @return czy wykonywane są cykliczne metody uzgadniania zmian cennikowych
     */
    public synchronized boolean isRunning() {

        return locIsRunning;

    }

    /**
     * Connects, loads store identifiers and the rule buffer, then either imports once or loops
     * until a stop request; every exit passes through the outer finally, which closes the
     * connection, clears the running flag and releases the blocker.
     */
    @Override
    public void run() {

        setIsRunning(true);
        // Zero makes the first difference positive, so the first exchange starts on the first pass
        // without waiting.
        long sessionTimeout = 0;

        // Sends an empty message first; the same call carries the error text when an
        // EMcuIdException ends the run.
        locListener.notifyMcuIdsException("");
        locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - start petli");
        try {
            // otwieramy polaczenie z baza

            locDb.connect();

            // pobieramy mcuId stanowisk i z bazy i przechowujemy w obiekcie
            // mcuIds
            initMcuIds();
            // przygotowujemy regułe
            initRule();

            // The service import needs at least one store with a service number; after one pass it
            // returns, so initFirstRun and the loop are never reached in this mode.
            if (locIsOnlyServiceImportRule) {
                if (getCountMPlatformShopConfigured() == 0) {
                    locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - serwisowy import niemożliwy - brak skonfigurowanych numerów sklepów M/platform");
                    return;
                }
                locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - rozpoczecie serwisowego importu regul");
                doActionsImportOnlyRule();
                locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - zakonczenie serwisowego importu regul");
                return;
            }
            if (getCountMPlatformShopConfigured() == 0) {
                locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - brak skonfigurowanych numerów sklepów M/platform");
                return;
            }

            // Runs only in loop mode and fixes locFirstDokId before sendReceipts first queries
            // documents; a failure here ends the thread through the Throwable catch.
            initFirstRun();

            // przejscie w glowna petle
            while (true) {

                // Checked at the top of every one-second pass, so a stop request takes effect
                // between cycles, not in the middle of one.
                if (isStopRequested()) {
                    locListener.setTextWithLog("Zatrzymano", Level.FINE);
                    locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - stop requested");
                    break;
                }

                // Negative while the next cycle is still in the future; its magnitude is the
                // remaining wait in milliseconds.
                long sessiontime1 = System.currentTimeMillis() - sessionTimeout;
                if (sessiontime1 < 0) { // jeszcze nie czas na kolejne uzgadnianie
                    // przewijajacy sie komunikat o odliczaniu
                    // do kolejnej wysylki
                    long lGetLongArg = -sessiontime1;
                    // Example: 125000 ms left gives 125000/1000/60 = 2 and is shown in minutes;
                    // 45000 ms gives 0 minutes and is shown as 45 seconds; under one second no
                    // text is set.
                    if (lGetLongArg / 1000L / 60L > 0) {
                        locListener.setText("Następna transmisja za " + (lGetLongArg / 1000L / 60L) + " min.");
                    } else if (lGetLongArg / 1000L > 0) {
                        locListener.setText("Następna transmisja za " + (lGetLongArg / 1000L) + " sek.");
                    }
                } else {
                    // Only the token branch clears it, which also suppresses the countdown text in
                    // the finally block.
                    boolean connected = true;
                    // wykonanie calego cyklu uzgadniania
                    try {
                        // otwarcie lacza z baza
                        locDb.connect();

                        // Resets the counters shown by the listener before this cycle reports new
                        // totals.
                        locListener.notifySaveRule(0);
                        locListener.notifySendDocument(0, 0);
                        locListener.notifySendUsage(0);

                        // count is 0 on the first cycle, so diagnostics are always prepared then.
                        // A changed till layout replaces mcuIdsList before the tokens are checked,
                        // so new stores are registered in the same cycle.
                        if (count % locDiagnosticInterval == 0) {
                            List<TMPLatformMCUID> newMcuIds = readChangedStructureOnMCUid();
                            if (newMcuIds != null) //nastąpila zmiana struktury stanowisk - generujemy nowe dane diagnostyczne
                            {
                                mcuIdsList = newMcuIds;
                            }
                            count = 0;
                            sendDiagnosticPackage = true;
                        }

                        // True when at least one configured store has, or has just obtained, a
                        // valid token; a registration refusal for one store does not on its own
                        // make it false.
                        connected = doActionToken();

                        // The return inside the try still runs the inner finally and then the
                        // outer one, so a cycle without any usable token ends the whole thread,
                        // not just this cycle.
                        if (!connected) {
                            connected = false;
                            locListener.notifyMPLatformConnectionNo();
                            String lMess = "Brak prawidłowych kluczy i tokenów przypisanych do sklepów ";
                            locListener.setText(lMess);
                            locDb.writeLastUpdateErrorMsg(lMess);
                            locLog.logEvent(Level.SEVERE, lMess);
                            return;
                        }
                        doActionWorkModeNormal();

                    } catch (ECryptoException e) {
                        // Service and encryption failures only mark the connection as down and
                        // store a message; the loop goes on and tries again after the next
                        // interval.
                        locListener.notifyMPLatformConnectionNo();
                        locDb.writeLastUpdateErrorMsg("Brak połączenia z serwisem M/platform");
                        locLog.logEvent(Level.SEVERE, e.getMessage(), e);

                    } catch (EJsonCommException e) {
                        locListener.notifyMPLatformConnectionNo();
                        locDb.writeLastUpdateErrorMsg("Brak połączenia z serwisem M/platform");
                        locLog.logEvent(Level.SEVERE, e.getMessage(), e);
                    } catch (Exception e) {
                        // Any other failure also keeps the loop alive; its message, which may be
                        // null, is stored as the last update error.
                        e.printStackTrace();
                        locDb.writeLastUpdateErrorMsg(e.getMessage());
                        locLog.logEvent(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        // zapamietujemy czas rozpoczecia kolejnej sesji
                        sessionTimeout = System.currentTimeMillis() + locSessionIntervalMs;

                        // Skipped when the token check failed, so the error text set in that
                        // branch stays visible.
                        if (connected)
                            locListener.setText("Następna transmisja za " + (locSessionIntervalMs / 1000) + " sekund");

                        // Closed after every cycle, successful or not, and reopened by connect()
                        // at the start of the next one.
                        locDb.closeConnection();
                    }
                }

                // The one-second pause sets the pace of the countdown text and the stop check; the
                // exchange interval itself comes from sessionTimeout.
                TTools.sleep(1000);

            }

        } catch (EMcuIdException e) {
            // Identifier loading errors go to the listener so they can be shown; the thread then
            // ends.
            locListener.notifyMcuIdsException(e.getMessage());
            locLog.logEvent(Level.SEVERE, "[TMPlatformMainRun.run] - " + e.getMessage());
            return;
        } catch (Throwable t) {
            // Catches everything else, including the RuntimeException from initFirstRun; only the
            // message is logged before the thread ends.
            locLog.logEvent(Level.SEVERE, "[TMPlatformMainRun.run] - " + t.getMessage());
            return;
        } finally {
            // Also runs after every early return, so the connection is closed and isRunning()
            // turns false however run() ends.
            locDb.closeConnection();

            setIsRunning(false);

            locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run] - koniec petli");

            // Releases the UI blocker through which the service import showed its progress.
            if (locBlocker != null) {
                locBlocker.release();
            }
        }
    }

    /**
     * One synchronisation cycle: pending diagnostics, installation-level events, per-store rule
     * events, then the document export. Any exception propagates to run(), so the stored error is
     * cleared and count is increased only when every step completes.
     */
    private void doActionWorkModeNormal() throws EMcuIdException, EJsonCommException, TMPlatformVerifyPacketException, ECryptoException, IOException, ESqlDbException {

        sendDiagnosticPackageWithRenewToken();

        //1. obsluga eventow dla pcmp
        TMPLatformMCUID firstMcuiId = getFirstMcuiIdConfiguredOk();

        locListener.setTextWithLog("Wysyłanie pakietu: getEvents dla PCMP ", Level.FINE);
        // Installation events are fetched with the crypto of the store chosen by
        // getFirstMcuiIdConfiguredOk; when that method returns null this line throws a
        // NullPointerException, which ends the cycle in run()'s generic catch.
        TMPlatformServiceClient.THTTPResponseJson response = locMplatformClient.getEventsPcmp(new TMPLEventEntry(locDb.readSerialNumber()), firstMcuiId.getCrypto());
        locListener.setTextWithLog("Odebranie pakietu: getEvents dla PCMP ", Level.FINE);

        // 2.2. przygotowanie danych otrzymanych w response
        TMPLEventsResponse eventsRespons = new TMPLEventsResponse(response.body);
        List<TMPLEventResponse> eventList = eventsRespons.getMplEvents();

        // Only the firmware-upgrade event is handled; an upgrade to a different version writes the
        // flag file and closes the main window from inside this loop.
        for (TMPLEventResponse event : eventList) {
            if (event.getName().equals("UpgradeFirmwareEvent3"))
                downloadVersion(event.getEventId(), firstMcuiId);
            else
                locLog.logEvent(Level.WARNING, "Nie obslugiwany typ eventu (PCMP): " + event.getName() + " eventId = " + event.getEventId());
        }

        // A stop request here skips this cycle's per-store events and document export, and count
        // is not increased.
        if (isStopRequested()) {
            return;
        }
        //koniec obslugi eventow dla pcmp

        HashSet<String> promotionIds = new HashSet<>();

        // promotionIds collects promotion ids from all stores in this cycle; writeRule adds to it
        // and its size drives the saved-rules counter, so an id kept for two stores is counted
        // once.
        for (TMPLatformMCUID mcuId : mcuIdsList) {

            String logStringPart2 = "";
            String logStringPart3 = "";
            // Store numbers appear in status texts only in multi-store mode; otherwise both parts
            // stay empty.
            if (locDb.isAvailableShop()) {
                logStringPart2 = " dla sklepu: " + mcuId.getNrSklepu();
                logStringPart3 = " [nr sklepu M/platform: " + mcuId.getNrSklepu() + ", PC-Market: " + mcuId.getNrSklepuPCMarket() + "]";
            }

            try {

                // Stores without a service number are skipped, as in doActionToken, so they never
                // receive events or rules.
                if (mcuId.getNrSklepu().equals("")) {
                    locListener.setTextWithLog("Niezdefiniowany id sklepu dla sklepu: " + mcuId.getNrSklepuPCMarket() + ". Sklep zostaje pominiety. ", Level.INFO);
                    continue;
                }

                //2.1. sprawdzenie czy sa nowe zestawy cenowe (eventy)
                locListener.setText("Wysyłanie pakietu: getEvents" + logStringPart2);
                locLog.logEvent(Level.FINE, "Wysylanie pakietu: getEvents" + logStringPart3);
                // Events are requested with the identifier of the store's first till and the
                // store's own crypto, which doActionToken set earlier in the cycle.
                response = locMplatformClient.getEvents(mcuId.getMcuidWithFirstPos(), mcuId.getCrypto());
                locListener.notifyMPLatformConnectionOk();

                locListener.setText("Odebranie pakietu: getEvents" + logStringPart2);
                locLog.logEvent(Level.FINE, "Odebranie pakietu: getEvents" + logStringPart3);

                // 2.2. przygotowanie danych otrzymanych w response
                eventsRespons = new TMPLEventsResponse(response.body);
                eventList = eventsRespons.getMplEvents();

                // 3. przetwarzanie eventow
                for (TMPLEventResponse event : eventList) {
                    // 3.1. pobranie definicji z serwisu M/Platform (getPromos)
                    if (event.getName().equals("gzGetPromotions")) {
                        // Each promotions event triggers a full download of this store's rules;
                        // the event id is passed so that writeRule confirms the event only after
                        // the rules are saved.
                        writeRule(mcuId, promotionIds, event.getEventId());
                    } else {
                        locLog.logEvent(Level.WARNING, "Nie obslugiwany typ eventu: " + event.getName() + " eventId = " + event.getEventId());
                    }
                }
            } catch (EJsonCommException e) {
                // A token error for one store renews that store's token and moves on to the next
                // store without asking for its events again in this cycle; any other service error
                // aborts the rest of the cycle.
                if (TMPlatformServiceClient.ErrorMplClientApiV2.isTokenToRenewal(e.getCode())) {
                    locLog.logEvent(Level.SEVERE, e.getMessage());
                    locLog.logEvent(Level.SEVERE, "Odnowienie tokenu" + logStringPart3);
                    try {
                        doActionCreateToken(mcuId);
                    } catch (Exception e2) {
                        locLog.logEvent(Level.SEVERE, "Nie udało się odnowić tokenu" + logStringPart3 + "- " + e2.getMessage(), e2);
                    }
                } else
                    throw e;
            }
        }

        //wysylamy paragony
        sendReceipts();

        // Reached only when the events and the exports all succeeded; clearing the stored error
        // marks the cycle as successful, and count moves toward the next diagnostic cycle.
        locDb.writeLastUpdateErrorMsg("");
        count++;
    }

    /**
     * Makes sure every store with a service number holds an unexpired token, registering the store
     * when it has no token or the token has expired, and reports whether at least one store ended
     * up usable. Verification and encryption errors only skip that store; the three listed
     * registration refusals are logged and skipped, while other service errors and packet
     * verification errors stop the check and propagate.
     */
    private boolean doActionToken() throws EJsonCommException, TMPlatformVerifyPacketException {


        boolean connected = false;

        for (TMPLatformMCUID mcd : mcuIdsList) {

            if (mcd.getNrSklepu().equals("")) {
                locListener.setTextWithLog("Niezdefiniowany id sklepu dla sklepu: " + mcd.getNrSklepuPCMarket() + ". Sklep zostaje pominiety. ", Level.INFO);
                continue;
            }

            try {

                if (mcd.getCrypto() == null) {
                    doActionCreateToken(mcd);
                } else {
                    // Its boolean result is not used; the store is left out only when one of these
                    // calls throws, for example the JWTVerificationException caught below.
                    mcd.getCrypto().isValidate();
                    if (mcd.getCrypto().isExpired()) {
                        doActionCreateToken(mcd);
                    }
                }
                // Set by any store that passes, so a single working store is enough for run() to
                // go on.
                connected = true;
            } catch (JWTVerificationException e) {
                locLog.logEvent(Level.SEVERE, "Bład podczas sprawdzania tokenu dla nr sklepu M/platform: " + mcd.getNrSklepu(), e);
            }catch(EJsonCommException e){
                String lMessageCode = "";
                // Codes of zero or less are left out of the message.
                if(e.getCode() > 0)
                    lMessageCode = ". Number bledu " + e.getCode() + ".";
                locLog.logEvent(Level.SEVERE, "Bład podczas sprawdzania tokenu dla nr sklepu M/platform: " + mcd.getNrSklepu() + lMessageCode, e);
                if (e.getCode() == TMPlatformServiceClient.ErrorMplClientApiV2.REGISTER_NONE_FREE_SLOTS.getCode() ||
                        e.getCode() == TMPlatformServiceClient.ErrorMplClientApiV2.MPUID_ALREADY_REGISTER.getCode() ||
                        e.getCode() == TMPlatformServiceClient.ErrorMplClientApiV2.MPUID_BLOCKED.getCode()) {
                    //te bledy rejestracji nie przerywaja obslugi pozostalych sklepow

                } else {
                    throw e;
                }
            } catch (TMPlatformVerifyPacketException ve) {
                locLog.logEvent(Level.SEVERE, "Inny blad podczas sprawdzania tokenu dla nr sklepu M/platform: " + mcd.getNrSklepu(), ve);
                throw ve;
            } catch (ECryptoException ce) {
                locLog.logEvent(Level.SEVERE, "Blad podczas szyfrowania pakietu rejestracji dla sklepu M/platform: " + mcd.getNrSklepu(), ce);
            }
        }
        return connected;
    }

    /**
     * Registers the store's serial-number and store-number pair, builds a new crypto object from
     * the returned key and token, saves it in the database under the store's contractor id, and
     * only then confirms the registration. If the save fails it returns false before replacing the
     * in-memory crypto and without confirming, so the old crypto stays in use. The current crypto,
     * possibly null, signs the registration request.
     */
    private boolean doActionCreateToken(TMPLatformMCUID mcd) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String logStringPart2 = "";
        String logStringPart3 = "";
        if (locDb.isAvailableShop()) {
            logStringPart2 = " dla sklepu: " + mcd.getNrSklepuPCMarket();
            logStringPart3 = " [nr sklepu M/platform: " + mcd.getNrSklepu() + ", PC-Market: " + mcd.getNrSklepuPCMarket() + "]";
        }
        String nrSklepu = mcd.getNrSklepu();
        String serialNumber = locDb.readSerialNumber();

        locListener.setText("Wysyłanie pakietu: Registration" + logStringPart2);
        locLog.logEvent(Level.FINE, "Wysylanie pakietu: Registration" + logStringPart3);
        TMPLRegistrationEntry registrationEntry = new TMPLRegistrationEntry(serialNumber, nrSklepu);
        TMPlatformServiceClient.THTTPResponseJson response = locMplatformClient.v2_registration(registrationEntry, mcd.getCrypto());
        locListener.setText("Odebranie pakietu: Registration" + logStringPart2);
        locLog.logEvent(Level.FINE, "Odebranie pakietu: Registration" + logStringPart3);
        TMPLRegistrationResponse regisrationResp = new TMPLRegistrationResponse(response.body);

        TCryptoMPlatform crytoNew = new TCryptoMPlatform(regisrationResp.getCrypto_key(), regisrationResp.getToken());
        // Saving before confirming means a confirmed token is always also stored; none of the
        // callers shown here uses the return value.
        if (!locDb.writeCryptoKey(mcd.getKontrIdPcMarket(), crytoNew))
            return false;
        mcd.setCrypto(crytoNew);

        locListener.setText("Wysyłanie pakietu: Confirm" + logStringPart2);
        locLog.logEvent(Level.FINE, "Wysyłanie pakietu: Confirm" + logStringPart3);
        // Confirmation sends the same registration entry, now with the new crypto set on the line
        // above.
        locMplatformClient.v2_confirm(registrationEntry, mcd.getCrypto());
        locListener.setText("Odebranie pakietu: Confirm" + logStringPart2);
        locLog.logEvent(Level.FINE, "Odebranie pakietu: Confirm" + logStringPart3);
        return true;
    }


    /**
     * Service import: checks tokens, then for every configured store requests events and downloads
     * and saves all of its rules, reporting progress through the blocker. The event response is
     * not read, and writeRule gets a null event id, so no event is confirmed. An error ends the
     * import and is kept in locException for getException().
     */
    private void doActionsImportOnlyRule() {

        try {

            locBlocker.setOperationMainDescription("Weryfikacja klucza i tokenu");
            locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 0);
            // Its result is ignored, so the import goes on even when no store obtained a token.
            doActionToken();

            locBlocker.setOperationMainDescription("Trwa operacja serwisowa importu reguł");
            locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
            HashSet<String> promotionIds = new HashSet<>();

            int index = 0;

            for (TMPLatformMCUID mcd : mcuIdsList) {

                // Share of stores already handled: with 4 stores and index 1, 1/4 = 0.25 at two
                // decimals, times 100 gives 25. It is computed before index grows, so the first
                // store reports 0.
                int lPromile = TNumbersFactory.createNumber(index)
                        .divideStd(TNumbersFactory.createNumber(mcuIdsList.size()), 2)
                        .multiply(TNumbersFactory.HUNDRED)
                        .asInt();

                locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, lPromile);
                index++;

                if (mcd.getNrSklepu().equals("")) {
                    locListener.setTextWithLog("Niezdefiniowany id sklepu dla sklepu: " + mcd.getNrSklepuPCMarket() + ". Sklep zostaje pominiety. ", Level.INFO);
                    continue;
                }

                String logStringPart2 = "";
                if (locDb.isAvailableShop()) {
                    logStringPart2 = " dla sklepu: " + mcd.getNrSklepuPCMarket();
                }

                locListener.setText("Wysyłanie pakietu: getEvents" + logStringPart2);
                locLog.logEvent(Level.FINE, "Wysylanie pakietu: getEvents" + logStringPart2);
                locMplatformClient.getEvents(mcd.getMcuidWithFirstPos(), mcd.getCrypto());
                locListener.notifyMPLatformConnectionOk();
                locListener.setText("Odebranie pakietu: getEvents" + logStringPart2);
                locLog.logEvent(Level.FINE, "Odebranie pakietu: getEvents" + logStringPart2);
                // Null event id: rules are saved and confirmed to the service, but no event is
                // acknowledged.
                writeRule(mcd, promotionIds, null);

            }

            locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);

            locListener.setText("Zakończono serwisowy import reguł");

            // Incremented as for a finished loop cycle; run() returns right after this method.
            count++;
        } catch (EJsonCommException je) {
            // Stored for getException(); run()'s finally still releases the blocker.
            locException = je;
            locListener.notifyMPLatformConnectionNo();
            locLog.logEvent(Level.SEVERE, je.getMessage(), je);
        } catch (Exception e) {
            locException = e;
            e.printStackTrace();
            locLog.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Counts entries with a non-empty service store number; run() stops when the count is zero. It
     * reads mcuIdsList, so it works only after initMcuIds.
     */
    public int getCountMPlatformShopConfigured() {
        int lResult = 0;

        for (TMPLatformMCUID mcd : mcuIdsList) {
            if (mcd.getNrSklepu().length() > 0)
                lResult++;
        }

        return lResult;
    }

    /**
     * Picks the store whose crypto signs installation-wide calls. Without multi-store mode it
     * returns the first entry even if it has no number or token; otherwise the first entry with
     * both, or null when none has them.
     */
    public TMPLatformMCUID getFirstMcuiIdConfiguredOk() {
        if (!locDb.isAvailableShop()) {
            return mcuIdsList.get(0);
        }
        for (TMPLatformMCUID mcd : mcuIdsList) {
            if (mcd.getNrSklepu().equals("")) {
                continue;
            }
            if (mcd.getCrypto() == null)
                continue;
            return mcd;
        }
        return null;
    }

    /**
     * Passes the same argument as readChangedStructureOnMCUid, so the two lists can be compared
     * entry by entry.
     */
    private void initMcuIds() throws EMcuIdException {
        mcuIdsList = locDb.readMcuIds(true);
    }

    /*
    przygotowanie reguly
     */
    private void initRule() {
        // Fills locBuffRule from the database with all service rules and their parameters and
        // codes, the active rule-to-store assignments in multi-store mode, and each store's
        // printout text joined from its resource rows. Any exception is printed and swallowed,
        // leaving the buffer partly filled; writeRule then finds the missing rules in the database
        // and rewrites them in full.
        boolean locIsAvailableShop = locDb.isAvailableShop();

        ISqlDbResource resource = null;

        try {
            resource = locDb.getResource();


            // Rules come back as records that embed their parameter and code tables, which are
            // read below by field name.
            UdrClosableIterator reguly = Pcm72Regula.readRegulyMPlatform(resource, locDb.getVersion121(), false);

            while (reguly.next()) {
                UdrStruct reguluStr = reguly.getCurrentValue();

                // regula wraz z tabelami regulaparam i regulaKod
                Pcm72Regula regulArg = new Pcm72Regula(reguluStr);
                List regulaParam = new ArrayList();
                List regulaKod = new ArrayList();
                UdrTable elParams = reguluStr.getFieldTableValue("regulaparam");
                for (int j = 0; j < elParams.getCount(); j++) {
                    regulaParam.add(new Pcm72RegulaParam((UdrStruct) elParams.getValue(j)));
                }
                UdrTable elKody = reguluStr.getFieldTableValue("regulaKod");
                for (int j = 0; j < elKody.getCount(); j++) {
                    regulaKod.add(new Pcm72RegulaKod((UdrStruct) elKody.getValue(j)));
                }

                TMPlatformRegula mplRule = new TMPlatformRegula(regulArg, regulaParam, regulaKod);

                String promotionId = mplRule.getPromotionId();

                // Keyed by the promotion id carried by the rule, the same id writeRule receives
                // from the service, so later lookups find the stored rules.
                locBuffRule.addRegula(promotionId, mplRule);

            }

            // Assignments are loaded only in multi-store mode; writeRule checks them before it
            // skips an unchanged rule.
            if(locIsAvailableShop) {
                List<Pcm72RegulaSklep> regulaSklepAktywna = Pcm72RegulaSklep.readRegulaSklepAktywna(resource, false);

                for (Pcm72RegulaSklep pcm72RegulaSklep : regulaSklepAktywna) {
                    locBuffRule.addRegulaSklepId(pcm72RegulaSklep.getSklepId(), pcm72RegulaSklep.getRegulaId());
                }
            }

            //zapamietujemy aktualne tresci wydrukow automatycznych dla wszystkich sklepow w bazie
            for (TMPLatformMCUID mcuidShop : mcuIdsList) {
                // A null contractor id leaves shop id 0, the same magId writeRule uses outside
                // multi-store mode, so the printout keys agree.
                int lShopID = 0;
                if(!mcuidShop.getKontrIdPcMarket().isNull())
                    lShopID = TUdrIdFactory.createIdFactory().getIntFromId(mcuidShop.getKontrIdPcMarket());
                // Loads the resource rows of table 1120 for this shop; rows whose type does not
                // start with Opis_ are ignored below.
                HashMap<String, Pcm72Zasob> zasoby = Pcm72Zasob.wczytajZasoby(resource, lShopID, 1120, false);
                int lMax = -1;
                for (Map.Entry<String, Pcm72Zasob> zasob : zasoby.entrySet()) {
                    Pcm72Zasob lV = zasob.getValue();
                    if (!lV.getTyp().startsWith("Opis_")) {
                        continue;
                    }
                    String lO = lV.getTyp();
                    // The last three characters of each Opis_ type are parsed as its index and
                    // lMax becomes the highest; with no Opis_ rows lMax stays -1 and the printout
                    // text is empty.
                    Integer lI = Integer.valueOf((lO.substring(lO.length() - 3, lO.length())));
                    if (lI > lMax) {
                        lMax = lI;
                    }
                }
                StringBuilder lT = new StringBuilder();
                for (int i = 0; i <= lMax; i++) {
                    // Chunks are looked up by the key 1120:shopId:Opis_ plus the same padded index
                    // that writeRule uses when storing them; TTools.strMinMax is given 255 as both
                    // bounds so the joined text can be compared with the text writeRule splits
                    // into 255-character parts.
                    lT.append(TTools.strMinMax(zasoby.get("1120:" + lShopID + ":Opis_" + TTools.strPadRight(String.valueOf(i), 3, '0')).getSciezka(), 255, 255, ' '));
                }
                locBuffRule.addPrintout(lShopID, lT.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resource.release();
        }
    }

    /**
     * Pobiera z bazy wartosc identyfikatora pierwszego wystawionego dok.
     * Przy pierwszym uruchomieniu zapisuje w konfiguracji maksymalny identyfikator dokumentu.
     */
    private void initFirstRun()
    {
        ISqlDbResource lResource = null;

        try {
            lResource = locDb.getResource();
            String lFirstDokId = Pcm72Konfig.getParamWartosc(lResource, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformPierwszyStart);
            // An empty stored value marks the first start; the new value is written with
            // store(true, ...) on the same resource before it is parsed below.
            if(lFirstDokId.length() == 0)
            {
                lFirstDokId = String.valueOf(Pcm72Dok.wczytajMaxDokid(lResource));
                Pcm72Konfig paramKonfig = new Pcm72Konfig();
                paramKonfig.setParGrupa("MPlatform");
                paramKonfig.setParNazwa("PierwszyStartDokId");
                paramKonfig.setParWartosc(lFirstDokId);
                paramKonfig.store(true, lResource, false);
            }
            // A non-numeric stored value throws here and is rethrown as a RuntimeException, which
            // ends run() through its Throwable catch.
            locFirstDokId = Integer.valueOf(lFirstDokId);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (lResource != null)
                lResource.release();
        }
    }

    private List<TMPLatformMCUID> readChangedStructureOnMCUid() throws EMcuIdException
    {
        // Rereads the identifiers and returns the new list when the till structure differs, or
        // null when it matches, in which case the current list and its crypto objects stay in use.
        // Tills are compared by id and number at the same positions, so a reordered list also
        // counts as changed.
        List<TMPLatformMCUID> newMcuIdslist = locDb.readMcuIds(true);
        if(!locDb.isAvailableShop())
        {
            // Single-store mode compares only the entry count and the tills of the first entry.
            if(mcuIdsList.size() != newMcuIdslist.size())
                return newMcuIdslist;
            ArrayList<TMPlatformKasa> kasaOLD = mcuIdsList.get(0).getKasyList();
            ArrayList<TMPlatformKasa> kasaNEW = newMcuIdslist.get(0).getKasyList();
            if(kasaOLD.size() != kasaNEW.size())
                return newMcuIdslist;
            for (int i = 0; i < kasaOLD.size(); i++) {
                if(kasaOLD.get(i).getKasaId() != kasaNEW.get(i).getKasaId())
                    return newMcuIdslist;
                if(kasaOLD.get(i).getNumer() != kasaNEW.get(i).getNumer())
                    return newMcuIdslist;
            }
        }else{
            // Multi-store mode first compares the number of stores with a service number; it then
            // compares the till lists of the entries at the same positions in the full old and new
            // lists.
            List<TMPLatformMCUID> shopOldList = new ArrayList<>();
            for (TMPLatformMCUID mcuId : mcuIdsList) {
                if(!mcuId.getNrSklepu().equals(""))
                    shopOldList.add(mcuId);
            }
            List<TMPLatformMCUID> shopNewList = new ArrayList<>();
            for (TMPLatformMCUID mcuId : newMcuIdslist) {
                if(!mcuId.getNrSklepu().equals(""))
                    shopNewList.add(mcuId);
            }
            if(shopOldList.size() != shopNewList.size())
                return newMcuIdslist;
            for (int i = 0; i < shopOldList.size(); i++) {
                ArrayList<TMPlatformKasa> kasaOLD = mcuIdsList.get(i).getKasyList();
                ArrayList<TMPlatformKasa> kasaNEW = newMcuIdslist.get(i).getKasyList();
                if(kasaOLD.size() != kasaNEW.size())
                    return newMcuIdslist;
                for (int j = 0; j < kasaOLD.size(); j++) {
                    if(kasaOLD.get(j).getKasaId() != kasaNEW.get(j).getKasaId())
                        return newMcuIdslist;
                    if(kasaOLD.get(j).getNumer() != kasaNEW.get(j).getNumer())
                        return newMcuIdslist;
                }
            }
        }
        return null;
    }

    /**
     * zmiana ceny ze zamknietej na cenę tylko z karty
     */

    private void changePrice(ISqlDbResource resource, Pcm72RegulaKod kod, Pcm72Regula regula) throws ESqlDbException {
        // Runs inside the caller's open transaction on the same resource. Only a product with this
        // code and CenaOtwarta 0 is changed, to CenaOtwarta 2 with the change time taken from the
        // database's GetDate(). When no such product exists nothing happens, so calling it again
        // for the same code has no further effect.
        ArrayList param = new ArrayList();
        param.add(TSqlDbNamedFactory.createParam("dKod", kod.getKod()));
        param.add(TSqlDbNamedFactory.createParam("dCenaOtwarta", 0));

        UdrStruct towarStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,"SELECT * FROM towar WHERE CenaOtwarta = :dCenaOtwarta AND kod = :dKod", param, null, false);
        if (towarStr == null)
            return;
        Pcm72Towar towar = new Pcm72Towar(towarStr, false);
        param = new ArrayList();
        param.add(TSqlDbNamedFactory.createParam("dTowId", towar.getTowId()));
        param.add(TSqlDbNamedFactory.createParam("dCenaOtwarta", 2));
        TSqlDbNamedFactory.write(resource,"UPDATE towar SET CenaOtwarta = :dCenaOtwarta, zmiana = GetDate() WHERE TowId = :dTowId", param, "", false);
        locLog.logEvent(Level.INFO, "Zmiana ceny zamknietej na rabat tylko z karty dla towaru: " + towar.getNazwa() + " (towId = " + towar.getTowId() + ", kod =" + kod.getKod() + ") przez regule " + regula.getNazwa() + " (regulaId = " + regula.getRegulaId() + ", identyfikator M/platform = " + regula.getStr2() + ")");
    }

    /**
     * Exports every pending fiscal document of the known stores. Each receipt or invoice is sent
     * with its items, then the rule usage it recorded, and after each step a status text is
     * written back to the document, so an interrupted export resumes at the right step. Documents
     * are read in batches from locFirstDokId; a service error stops the export, keeping the
     * statuses already written.
     */
    private void sendReceipts() throws ESqlDbException, EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {

        ISqlDbResource resource = null;

        try {
            locListener.setText("Eksport dokumentow");
            locLog.logEvent(Level.FINE, "Rozpoczeto eksport dokumentow fiskalnych, LastDokid = " + locDb.readLastDokId());

            List<String> magIds = new ArrayList<>();

            // In multi-store mode the query is limited to the warehouses of the loaded stores;
            // with a single store the list stays empty.
            if (locDb.isAvailableShop()) {
                for (TMPLatformMCUID mcuId : mcuIdsList) {
                    magIds.add(String.valueOf(mcuId.getMagId()));
                }
            }

            int countReceipts = 0;
            int CountInvoices = 0;
            int countRules = 0;

            resource = locDb.getResource();


            // The loop ends only when the query returns an empty batch.
            while (true) {
                List<Integer> dokIdList = Pcm72Dok.readDokIdDlaMPlatform(locFirstDokId, magIds, resource, false);

                if (dokIdList.size() == 0) {
                    locLog.logEvent(Level.FINE, "Zakończono eksport dokumentow fiskalnych - wyeksportowano paragonow: " + countReceipts + " faktur VAT: " + CountInvoices);
                    break;
                }
                for (Integer dokId : dokIdList) {

                    UdrStruct dokStruct = Pcm72Dok.readDokumentDlaMPlatform(dokId, resource, false);
                    Pcm72Dok dokument = new Pcm72Dok(dokStruct);

                    int numerKasy = UdrGetter.getFieldAsInt(dokStruct, "NumerKasy");
                    int magId = UdrGetter.getFieldAsBigDecimal(dokStruct, "magId").intValue();
                    String mplatformStatusWysylki = dokStruct.getFieldStringValue("mplatformStatusWysylki");
                    String tekstDokMPlatform = "";
                    int statusWysylki = -1;
                    // The first character is the step already done; the text kept is the part
                    // between the first and the last character. A null status gives -1, meaning
                    // nothing has been sent yet; a value starting with 2 gives statusWysylki 2.
                    if (mplatformStatusWysylki != null) {
                        statusWysylki = Integer.valueOf(mplatformStatusWysylki.substring(0, 1));
                        tekstDokMPlatform = mplatformStatusWysylki.substring(1, mplatformStatusWysylki.length() - 1);
                    }
                    // A document whose warehouse matches no loaded store is skipped without any
                    // status write.
                    TMPLatformMCUID shopMcuId = findMcuId(magId);
                    //nie znaleziono id sklepu dla kasy i magazynu
                    if (shopMcuId == null) {
                        locLog.logEvent(Level.WARNING, "Nie znaleziono Id sklepu dla kasy:" + numerKasy + " dokument:" + dokument.getDokid());
                        continue;
                    }

                    int dokIdUstPromocje = dokument.getDokid();
                    //wypelnienie DanePersonalne
                    String surname = UdrGetter.getFieldAsString(dokStruct, "Nazwisko");
                    String nip = UdrGetter.getFieldAsString(dokStruct, "nipKlienta");
                    String dailyReport = UdrGetter.getFieldAsString(dokStruct, "nrRaportuDobowego");
                    // An empty daily report number is sent as 0.
                    if (dailyReport.length() == 0)
                        dailyReport = "0";

                    IDateTime data = null;

                    // typ dokumentu 33 - faktura VAT, 21 - paragon
                    if (dokStruct.getFieldStringValue("dataCzasTransakcji") != null)
                        data = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", dokStruct.getFieldStringValue("dataCzasTransakcji"));
                    else if (dokument.getTypDok() == 33) {
                        // Without a stored transaction time an invoice uses its document date and
                        // a receipt its date plus param3 seconds; any other type leaves data null.
                        data = dokument.getData().duplicate();
                    } else if (dokument.getTypDok() == 21) {
                        data = dokument.getData().duplicate().addSeconds(dokument.getParam3());
                    }
                    // The receipt number defaults to param1, which also serves as the rule number;
                    // invoices override both below.
                    String numerDolknaczony = String.valueOf(dokument.getParam1());
                    int numerRegulyPCMarket = dokument.getParam1();

                    // For invoices the rules and item-to-rule links are read from the linked WZ
                    // document instead; without that link the invoice is skipped without any
                    // status write.
                    if (dokument.getTypDok() == 33) {
                        dokIdUstPromocje = UdrGetter.getFieldAsNumber(dokStruct, "dokIdWz").asInt();
                        if (dokIdUstPromocje == 0) {
                            locLog.logEvent(Level.WARNING, "Nie znaleziono powiazania dokumentu faktury VAT(" + dokument.getDokid() + " " + dokument.getNrDok() + ") z dokumentem WZ. Dokument nie zostanie wyslany ");
                            continue;
                        }
                        nip = UdrGetter.getFieldAsString(dokStruct, "nipKlientaNaFakturze");
                        // Example: an invoice numbered FV/12 is sent as FV/12F, and its own dokid
                        // becomes the rule number.
                        numerDolknaczony = dokument.getNrDok() + "F";
                        numerRegulyPCMarket = dokument.getDokid();
                    }

                    // Defaults to PLN with a zero amount; a document with at least one currency
                    // record takes the currency code and total from that record.
                    String currency = "PLN";
                    INumber walutaKwota = TNumbersFactory.ZERO;
                    if (UdrGetter.getFieldAsInt(dokStruct, "ileWalut") > 0) {
                        UdrStruct dokWalutaRec = Pcm72DokWaluta.wczytajDlaDokMplatform(resource, dokument.getDokid());
                        currency = dokWalutaRec.getFieldStringValue("kodWaluty");
                        walutaKwota = TNumbersFactory.createNumber(dokWalutaRec.getFieldBigDecimalValue("totalWalDokKwota"));
                    }
                    TMPLReceiptEntry mplReceipt = new TMPLReceiptEntry(dokument, shopMcuId.getMcuid(numerKasy), surname, nip, dailyReport, currency, walutaKwota, data, numerDolknaczony, numerRegulyPCMarket);
                    //tworzymy pozycje paragonów

                    ArrayList<UdrStruct> regulaDokRecList = new ArrayList<UdrStruct>();

                    HashMap<Integer, String> regulaId_Str2 = new HashMap<Integer, String>();

                    int ileRegul = UdrGetter.getFieldAsInt(dokStruct, "ileRegul");
                    boolean usageReg = ileRegul > 0;

                    // Invoices always read the rule records of their linked document, even when
                    // ileRegul is 0; any record found switches usageReg on.
                    if (ileRegul > 0 || dokument.getTypDok() == 33) {

                        UdrClosableIterator r = Pcm72RegulaDok.wczytajDlaDokMPlatform(dokIdUstPromocje, resource, false);
                        while (r.next()) {
                            UdrStruct regulaDok = r.getCurrentValue();
                            String str2 = regulaDok.getFieldStringValue("Str2");
                            regulaId_Str2.put(UdrGetter.getFieldAsNumber(regulaDok, "regulaId").asInt(), str2);
                            regulaDokRecList.add(regulaDok);
                            usageReg = true;
                        }
                        r.close();
                    }

                    // Only documents with no status yet have the receipt itself sent; resumed
                    // documents go straight to the usage step.
                    if (statusWysylki == -1) {

                        //tworzymy liste  numerów reguł
                        ArrayList<String> regulaids = new ArrayList<String>();
                        for (Map.Entry<Integer, String> entry : regulaId_Str2.entrySet()) {
                            regulaids.add(String.valueOf(entry.getKey()));
                        }
                        //wczytujemy liste Pcm72RegulaPozDokSzczeg
                        HashMap<Integer, Pcm72RegulaPozDokSzczeg> regulaPozDok = new HashMap<Integer, Pcm72RegulaPozDokSzczeg>();
                        // With no rules the item-to-rule map stays empty and every item carries 0
                        // as its rule.
                        if (regulaids.size() > 0)
                            regulaPozDok = Pcm72RegulaPozDokSzczeg.wczytajKolejnoscDlaDokIdIRegulIdList(dokIdUstPromocje, regulaids, resource, false);


                        int index = 1;

                        UdrClosableIterator r = Pcm72PozDok.wczytajPozycjeDokumentuDlaMPlatform(resource, dokument.getDokid());

                        while (r.next()) {
                            UdrStruct itemStr = r.getCurrentValue();
                            int kolejnosc = itemStr.getFieldIntegerValue("Kolejnosc");
                            String uzyteRegulant2 = "0";
                            // Items are matched to rules by their Kolejnosc value, and the matched
                            // rule's Str2 is sent as the rule used.
                            if (regulaPozDok.containsKey(kolejnosc)) {
                                uzyteRegulant2 = regulaId_Str2.get(regulaPozDok.get(kolejnosc).getRegulaId());
                            }
                            // Item numbers start at 1 and follow the order in which the rows are
                            // read.
                            TMPLReceiptItemEntry mplReceiptItem = new TMPLReceiptItemEntry(index++, itemStr, currency, mplReceipt.getReceiptNumber(), data, uzyteRegulant2);
                            mplReceipt.addReceiptItem(mplReceiptItem);
                        }
                        r.close();
                        //wyslanie dokumentu

                        locListener.setTextWithLog("Eksport dokumentu: " + dokument.getNrDok() + " dokId = " + dokument.getDokid(), Level.FINE);


                        locMplatformClient.sendReceipt(mplReceipt, shopMcuId.getCrypto());

                        tekstDokMPlatform += createTekstDokMPlatformTekst();

                        // Status 1 records that the receipt was sent; the last argument is true
                        // here, because this branch is reached only when the status was null.
                        locDb.writeTekstDokMPlatform(resource, dokument.getDokid(), "1" + tekstDokMPlatform, mplatformStatusWysylki == null);//jesli statusWysylki - null to nalezy zapisac

                        if (dokument.getTypDok() == 33) {
                            CountInvoices++;
                        } else {
                            countReceipts++;
                        }

                        locListener.notifySendDocument(countReceipts, CountInvoices);
                        //wyslanie reguł
                    }

                    // Standard and PromoMix usage go into separate entries built for the till's
                    // identifier; the typreguly of each rule record decides which entry it joins.
                    if (usageReg) {
                        TMPLUsagePromoEntry mplUsagePromoEntryStandard = new TMPLUsagePromoEntry(shopMcuId.getMcuid(numerKasy), mplReceipt.getReceiptNumber(), mplReceipt.getReceiptDate(), true);
                        TMPLUsagePromoEntry mplUsagePromoEntryPromoMix = new TMPLUsagePromoEntry(shopMcuId.getMcuid(numerKasy), mplReceipt.getReceiptNumber(), mplReceipt.getReceiptDate(), false);

                        boolean standard = false;
                        boolean promoMix = false;
                        for (UdrStruct regulaRec : regulaDokRecList) {
                            String uzytaRegulaPromocyjna = regulaRec.getFieldStringValue("Str2");
                            int opcja = regulaRec.getFieldIntegerValue("Opcja");

                            // 5005 - regula PromoMix
                            if (regulaRec.getFieldIntegerValue("typreguly").intValue() == 5005) {
                                // PromoMix usage also carries the weights read for that rule on
                                // the linked document.
                                mplUsagePromoEntryPromoMix.addUsage(uzytaRegulaPromocyjna, opcja, Pcm72RegulaPozDokSzczeg.wczytajWagiDlaReguly(dokIdUstPromocje, UdrFactory.getValueAsInteger(regulaRec.getFieldBigDecimalValue("regulaid")), resource, false));
                                promoMix = true;
                            } else {
                                mplUsagePromoEntryStandard.addUsage(uzytaRegulaPromocyjna, opcja, new HashMap<>());
                                standard = true;
                            }
                        }

                        // Status 2 means standard usage was already sent, so a resumed document
                        // sends only PromoMix. With both kinds present the document is marked 2
                        // after the standard send and 0 after the PromoMix send; with standard
                        // only it goes straight to 0.
                        if (standard && statusWysylki < 2) {
                            locListener.setText("Eksport użycia reguł standardowych dla: " + dokument.getNrDok() + " dokId = " + dokument.getDokid());
                            locLog.logEvent(Level.FINE, "Eksport uzycia regul standardowych dla: " + dokument.getNrDok() + " dokId = " + dokument.getDokid());
                            locMplatformClient.sendUsage(mplUsagePromoEntryStandard, shopMcuId.getCrypto());

                            if (promoMix)
                            {
                                //zapis daty OK wysłania standardu
                                locDb.writeTekstDokMPlatform(resource, dokument.getDokid(), "2" + tekstDokMPlatform, false);
                            } else //czas zapisac dokument jako wysłany
                            {
                                tekstDokMPlatform += createTekstDokMPlatformTekst();
                                locDb.writeTekstDokMPlatform(resource, dokument.getDokid(), "0" + tekstDokMPlatform, false);
                            }
                        }


                        if (promoMix) {
                            locListener.setText("Eksport użycia reguł [PromoMix] dla: " + dokument.getNrDok() + " dokId = " + dokument.getDokid());
                            locLog.logEvent(Level.FINE, "Eksport uzycia regul [PromoMix] dla: " + dokument.getNrDok() + " dokId = " + dokument.getDokid());
                            locMplatformClient.sendUsage(mplUsagePromoEntryPromoMix, shopMcuId.getCrypto());

                            // Each final step appends a fresh separator and timestamp, so the
                            // stored text gains one timestamp per recorded send.
                            tekstDokMPlatform += createTekstDokMPlatformTekst();
                            locDb.writeTekstDokMPlatform(resource, dokument.getDokid(), "0" + tekstDokMPlatform, false);
                        }

                        // Counts documents with usage, not individual rules.
                        countRules++;
                        locListener.notifySendUsage(countRules);
                    } else {
                        // Documents without rule usage are marked finished right after the receipt
                        // step.
                        tekstDokMPlatform += createTekstDokMPlatformTekst();
                        locDb.writeTekstDokMPlatform(resource, dokument.getDokid(), "0" + tekstDokMPlatform, false);
                    }

                    //dokument obsluzony - polaczenie z serwisem poprawne
                    locListener.notifyMPLatformConnectionOk();
                }

            }

        } catch (EInvalidDateTimeException e) {
            // Date parsing and record access errors are rethrown as ESqlDbException; service
            // errors pass through unchanged to doActionWorkModeNormal.
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null)
                resource.release();
        }
    }

    /**
     * A semicolon plus the current local time in yyyyMMddHHmmss, 15 characters in all, appended to
     * a document's status text after a send step.
     */
    private String createTekstDokMPlatformTekst() {
        return ";" + TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmss");
    }


    /**
     * Single-store mode always returns the first entry whatever the warehouse; multi-store mode
     * matches the warehouse id and returns null when none fits, which makes sendReceipts skip the
     * document.
     */
    private TMPLatformMCUID findMcuId(int magId) {

        if (!locDb.isAvailableShop())
            return mcuIdsList.get(0);

        for (TMPLatformMCUID mcd : mcuIdsList) {
            if (magId == mcd.getMagId()) {
                return mcd;
            }
        }
        return null;
    }

    /**
     * Builds one diagnostics packet for the whole installation and sends it signed with the given
     * store's crypto. Single-store mode makes one company, identified by the POS NIP, with one
     * location holding every till of every entry; multi-store mode makes one company per store
     * with a service number, identified by that store's contractor NIP. Each till reports its
     * identifier, last receipt number and POS version.
     */
    private void sendDiagnosticPackage(TMPLatformMCUID shopMcuId) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        //przygotowanie danych dla pakietu
        locListener.setTextWithLog("Przygotowanie danych diagnostycznych", Level.INFO);
        List<TMPLDiagnosticsCompanies> companies = new ArrayList<>();

        if (!locDb.isAvailableShop()) {

            List<TMPLDiagnosticsDevices> devices = new ArrayList<>();
            for (TMPLatformMCUID mcd : mcuIdsList) {
                for (TMPlatformKasa kasa : mcd.getKasyList()) {

                    String mcuid = mcd.getMcuid(kasa.getNumer());
                    int lastReceiptNo = locDb.readLastReceiptNo(kasa.getKasaId());
                    String lastReceiptNoStr = String.valueOf(lastReceiptNo);
                    String pcpos7Version = locDb.readPcPos7Version(kasa.getKasaId());
                    devices.add(new TMPLDiagnosticsDevices(mcuid, lastReceiptNoStr, pcpos7Version));
                }
            }
            List<TMPLDiagnosticsLocations> locations = new ArrayList<>();
            String nrSklepuMPlatform = locDb.readMcuId();
            locations.add(new TMPLDiagnosticsLocations(nrSklepuMPlatform, devices));
            String nipFromPos = locDb.readNipForPos();
            companies.add(new TMPLDiagnosticsCompanies(nipFromPos, locations));

        } else {
            for (TMPLatformMCUID mcd : mcuIdsList) {
                if (mcd.getNrSklepu().equals(""))
                    continue;
                List<TMPLDiagnosticsDevices> devices = new ArrayList<>();
                for (TMPlatformKasa kasa : mcd.getKasyList()) {
                    String mcuid = mcd.getMcuid(kasa.getNumer());
                    int lastReceiptNo = locDb.readLastReceiptNo(kasa.getKasaId());
                    String lastReceiptNoStr = String.valueOf(lastReceiptNo);
                    String pcpos7Version = locDb.readPcPos7Version(kasa.getKasaId());
                    devices.add(new TMPLDiagnosticsDevices(mcuid, lastReceiptNoStr, pcpos7Version));
                }
                List<TMPLDiagnosticsLocations> locations = new ArrayList<>();
                locations.add(new TMPLDiagnosticsLocations(mcd.getNrSklepu(), devices));
                String nipForKontrahent = locDb.readNipForKontrahent(mcd.getKontrIdPcMarket());
                companies.add(new TMPLDiagnosticsCompanies(nipForKontrahent, locations));
            }
        }

        String serialNumber = locDb.readSerialNumber();
        // The version array is read as major, minor, patch and build: for {7, 2, 1, 345} the
        // packet gets version 7.2.1 and build 345, so the array must hold at least four numbers.
        int[] appVersion = TMPlatformApp.getAppversion().asIntTab();
        String locAppVersion = String.valueOf(appVersion[0]) + "." + String.valueOf(appVersion[1]) + "." + String.valueOf(appVersion[2]);
        String locAppBuild = String.valueOf(appVersion[3]);
        String pcmarketVersion = locDb.readPcMarketVersion();
        IDateTime transDate = TDateTimeFactory.createDateTime();


        TMPLDiagnostics mplDiagnostics = new TMPLDiagnostics(locAppVersion, locAppBuild, transDate, serialNumber, pcmarketVersion, companies);

        locListener.setText("Wysyłanie danych diagnostycznych");
        locLog.logEvent(Level.INFO, "Wysylanie danych diagnostycznych");
        locMplatformClient.diagnostics(mplDiagnostics, shopMcuId.getCrypto());
        locListener.setText("Wysłano dane diagnostyczne");
        locLog.logEvent(Level.INFO, "Wyslano dane diagnostyczne");
    }

    /**
     * Sends pending diagnostics; on a token-renewal error it registers the first store again and
     * tries once more. The flag is cleared only after a successful send. If the renewal or the
     * retry fails, the original service error is rethrown, which aborts the current cycle in
     * run().
     */
    private void sendDiagnosticPackageWithRenewToken() throws TMPlatformVerifyPacketException, ECryptoException, EJsonCommException {
        if (!sendDiagnosticPackage) {
            return;
        }
        TMPLatformMCUID firstMcuiId = getFirstMcuiIdConfiguredOk();
        String logStringPart2;

        try {
            sendDiagnosticPackage(firstMcuiId);
            sendDiagnosticPackage = false;
        } catch (EJsonCommException je) {
            if (TMPlatformServiceClient.ErrorMplClientApiV2.isTokenToRenewal(je.getCode())) {

                logStringPart2 = "";
                if (locDb.isAvailableShop()) {
                    logStringPart2 = " [nr sklepu M/platform: " + firstMcuiId.getNrSklepu() + ", PC-Market: " + firstMcuiId.getNrSklepuPCMarket() + "]";
                }

                locLog.logEvent(Level.SEVERE, je.getMessage());
                locLog.logEvent(Level.SEVERE, "Odnowienie tokenu" + logStringPart2);
                try {
                    doActionCreateToken(firstMcuiId);
                    locLog.logEvent(Level.SEVERE, "Wysyłanie danych diagnotycznych z odnowiionym tokenem dla sklepu " + logStringPart2);
                    sendDiagnosticPackage(firstMcuiId);
                    sendDiagnosticPackage = false;
                } catch (Exception e2) {
                    locLog.logEvent(Level.FINE, "Nie udało się odnowić tokenu" + logStringPart2 + " - " + e2.getMessage(), e2);
                    throw je;
                }


            } else
                throw je;
        }
    }

    /**
     * Downloads the application binary for an upgrade event, writes it as pcmplatform.jar in the
     * upgradesklep folder of the working directory and reads its version. A different version
     * leaves an upgrade.tmp file holding the jar path, confirms the event and closes the main
     * window. An equal version deletes any upgrade.tmp and leaves the event unconfirmed.
     */
    private void downloadVersion(String eventId, TMPLatformMCUID mcd) throws EJsonCommException, IOException, TMPlatformVerifyPacketException, ECryptoException {
        locListener.setTextWithLog("Pobieranie aktualizacji oprogramowania", Level.INFO);
        TMPlatformServiceClient.THTTPResponseJson response = locMplatformClient.firmware(locDb.readSerialNumber(), mcd.getCrypto());
        String firmwareBase64 = response.body.getString("firmware_bin");
        // The firmware_bin field holds Base64 text; a malformed value makes decode throw
        // IllegalArgumentException.
        byte[] firmwareBin = Base64.getDecoder().decode(firmwareBase64);

        String workingDir = TMPlatformApp.getApp().getParamController().readWorkingDir();
        // The working directory is joined directly, so it must end with a separator; mkdir creates
        // only this last folder.
        String  upgradeDir = workingDir + "upgradesklep" + System.getProperty("file.separator");

        File dir = new File(upgradeDir);
        if (!dir.exists()) {
            dir.mkdir();
            locListener.setTextWithLog("Utworzenie katalogu " + upgradeDir, Level.INFO);
        }
        String filename = upgradeDir + "pcmplatform.jar";
        FileOutputStream fout;
        // An existing file of the same name is overwritten.
        fout = new FileOutputStream(filename);
        locListener.setTextWithLog("Zapis pobranego pliku", Level.INFO);
        fout.write(firmwareBin);
        fout.close();
        try {
            int[] binaryAppVersion = DynaVerCheck.getAnyVersion("file", filename);
            IAppVersion filenameVersion = TAppVersionFactory.createAppVersion(binaryAppVersion[0], binaryAppVersion[1], binaryAppVersion[2], binaryAppVersion[3]);
            // Any difference counts, so a binary older than the running version is also set up for
            // installation.
            if (filenameVersion.compareTo(TMPlatformApp.getAppversion()) != 0) {
                locLog.logEvent(Level.INFO, "Zapisano nowa wersje pcmplatform: " + filenameVersion.toStringFormatted() + ". Plik zapisany: " + filename);
                locLog.logEvent(Level.INFO, "Zapis pliku upgrade.tmp");
                File flagaFile = new File(workingDir + "upgrade.tmp");
                FileOutputStream foutFlagaFile = new FileOutputStream(flagaFile);
                foutFlagaFile.write(filename.getBytes());
                foutFlagaFile.close();
                //potwierdzenie wykorzystania eventu
                ArrayList<String> eventIds = new ArrayList<>();
                eventIds.add(eventId);
                locLog.logEvent(Level.INFO, "Wyslanie potwierdzenia wykorzystania eventu ");
                // The event is confirmed only on this branch, after the flag file has been
                // written.
                locMplatformClient.confirmEventsPcmp(eventIds, mcd.getCrypto());
                //zamykanie aplikacji
                locLog.logEvent(Level.INFO, "Zakonczenie dzialania programu pcmplatform  ");
                TMPlatformApp.getApp().getMainWindow().closeWindow();

            } else {
                locLog.logEvent(Level.INFO, "Zapisano taka sama wersje pcmplatform: " + filenameVersion.toStringFormatted() + ". Plik zapisany: " + filename);
                locLog.logEvent(Level.INFO, "Kasowanie pliku upgrade.tmp");
                new File(workingDir + "upgrade.tmp").delete();
            }
        } catch (DynaVerCheckException e) {
            // Version read errors are rethrown as IOException, after the jar has already been
            // written.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Downloads a store's standard and PromoMix rules and writes the new and changed ones to the
     * database. It then deactivates the rules picked out by the set of ids kept in this call,
     * refreshes the store's printout text, and confirms the rules and, if given, the event to the
     * service. Each rule is written in its own transaction and copied into locBuffRule right after
     * its commit, so a later failure leaves earlier rules both stored and cached.
     */
    public void writeRule(TMPLatformMCUID mcd, HashSet<String> promotionIds, String aEventId) throws EJsonCommException, TMPlatformVerifyPacketException, ESqlDbException, ECryptoException {


        ISqlDbResource resource = null;
        boolean isAvailableShop = locDb.isAvailableShop();
        try {
            resource = locDb.getResource();
            String logStringPart2 = "";
            int magId = 0;
            if (isAvailableShop) {
                // In multi-store mode the store's contractor id also serves as the warehouse id
                // for assignments, printouts and deactivation; otherwise magId stays 0.
                magId = TUdrIdFactory.createIdFactory().getIntFromId(mcd.getKontrIdPcMarket());
                logStringPart2 = " dla sklepu: " + mcd.getNrSklepuPCMarket();
            }
            //1. pobranie definicji z serwisu M/Platform (getPromos)
            TMPLPromosEntry promosStanardEntry = new TMPLPromosEntry(mcd.getMcuidWithFirstPos(), true);
            locListener.setText("Wysyłanie pakietu: getPromos" + logStringPart2);
            locLog.logEvent(Level.FINE, "Wysylanie pakietu: getPromos" + logStringPart2);
            TMPlatformServiceClient.THTTPResponseJson response = locMplatformClient.getPromos(promosStanardEntry, mcd.getCrypto());
            locListener.setText("Odebranie pakietu: getPromos" + logStringPart2);
            locLog.logEvent(Level.FINE, "Odebranie pakietu: getPromos" + logStringPart2);

            TMPLPromosResponse promosStanardResponse = new TMPLPromosResponse(response.body);

            TMPLPromosEntry promosPromoMixEntry = new TMPLPromosEntry(mcd.getMcuidWithFirstPos(), false);
            locListener.setText("Wysyłanie pakietu: getPromos [PromoMix]" + logStringPart2);
            locLog.logEvent(Level.FINE, "Wysylanie pakietu: getPromos[PromoMix]" + logStringPart2);
            response = locMplatformClient.getPromos(promosPromoMixEntry, mcd.getCrypto());
            locListener.setText("Odebranie pakietu: getPromos[PromoMix]" + logStringPart2);
            locLog.logEvent(Level.FINE, "Odebranie pakietu: getPromos[PromoMix]" + logStringPart2);

            TMPLPromosResponse promosPromoMixResponse = new TMPLPromosResponse(response.body);

            List<TMPLatformRule> ruleList = promosStanardResponse.getMplatformRuleList();
            // Standard rules come first and PromoMix rules follow in one list; the same list also
            // drives the confirmation sent at the end.
            ruleList.addAll(promosPromoMixResponse.getMplatformRuleList());

            locListener.setText("Zapis reguł do bazy" + logStringPart2);
            locLog.logEvent(Level.FINE, "Zapis regul do bazy" + logStringPart2);

            Pcm72Regula pcm72Regula;

            HashSet<String> towKod = new HashSet<>();
            // Collects every id kept, updated or added in this call; the set is passed to
            // readRegulaMPlatformDoUsuniecia before the deactivation step.
            HashSet<String> updateReguly = new HashSet<>();
            List<TMPlatformRegula> updRule = new ArrayList<>();
            List<TMPlatformRegula> addRule = new ArrayList<>();


            for (TMPLatformRule receiveRule : ruleList) {

                String prom = receiveRule.getPromotionId();
                String nazwa = "Regula serwisu M/platform";
                if(receiveRule.getName() != null)
                    nazwa = receiveRule.getName();

                // Unsupported types are neither written nor added to updateReguly, but they still
                // appear in the confirmation at the end.
                if (receiveRule.getTypeAsInt() == -1) {
                    String lGetText = "Nie obslugiwany typ reguly - identyfikator M/platform: " + prom;
                    if(receiveRule.getName() != null)
                        lGetText += nazwa + " ";
                    lGetText += "Regula nie zostanie zapisana do bazy PC-Market";
                    locLog.logEvent(Level.WARNING, lGetText);
                    continue;
                }

                // 5005 - regula PromoMix
                if (receiveRule.getTypeAsInt() == 5005 && receiveRule.getRuleEansSetList().size() > 1000) {
                    String lGetText = "Przekroczono dozwoloną ilość setów w regule PromoMix: " + receiveRule.getName();
                    lGetText += " identyfikator M/platform: " + prom + " .";
                    lGetText += "Reguła nie zostanie zaimportowana do bazy PC-Market.";
                    locLog.logEvent(Level.WARNING, lGetText);
                    continue;
                }

                Integer regulaId = null;
                pcm72Regula = new Pcm72Regula();
                // The buffer is tried first and the database second, both by promotion id. A found
                // record is edited in place and keeps its regulaId; for a rule never seen regulaId
                // stays null.
                if (locBuffRule.containsRegula(prom)) { //mamy w miedzyczasie regule
                    TMPlatformRegula cache = locBuffRule.getRegula(prom);
                    pcm72Regula = cache.getPcm72Regula();
                    regulaId = pcm72Regula.getRegulaId();
                } else // sprawdzenie w bazie
                {

                    Pcm72Regula ruleInDb = Pcm72Regula.readRegulaMPlatform(resource, prom, locDb.getVersion121(), false);
                    if (ruleInDb != null) {
                        pcm72Regula = ruleInDb;
                        regulaId = pcm72Regula.getRegulaId();
                    }
                }

                List<Pcm72RegulaParam> mplParams = new ArrayList<>();
                List<Pcm72RegulaKod> mplKody = new ArrayList<>();

                pcm72Regula.setNazwa(nazwa);
                pcm72Regula.setTyp(receiveRule.getTypeAsInt());
                // Service dates are in seconds and are multiplied by 1000 to give milliseconds, so
                // 1700 seconds becomes 1700000 ms.
                pcm72Regula.setDataCzasOd(TDateTimeFactory.createDateTime(Long.valueOf(receiveRule.getDateFrom()) * 1000));
                pcm72Regula.setDataCzasDo(TDateTimeFactory.createDateTime(Long.valueOf(receiveRule.getDateTo()) * 1000));
                pcm72Regula.setStr2(prom);
                pcm72Regula.setPriorytet(0);
                pcm72Regula.setAktywny(1);
                // Limits of 0 and 999 are not copied, leaving Int1 as it was on an existing
                // record.
                if (receiveRule.getLimit() != 0 && receiveRule.getLimit() != 999)
                    pcm72Regula.setInt1(receiveRule.getLimit());

                // 51 - tekst reklamy, 52 - opis pozycji
                if (receiveRule.getAdvertisement().length() > 0)
                    mplParams.add(new Pcm72RegulaParam(regulaId, 51, null, receiveRule.getAdvertisement()));
                if (receiveRule.getPositionDescription().length() > 0)
                    mplParams.add(new Pcm72RegulaParam(regulaId, 52, null, receiveRule.getPositionDescription()));
                for (TMPLatformRuleEan e : receiveRule.getEansList()) {
                    int czyMianownik = 0;
                    if (e.isDiscounted())
                        czyMianownik = 1;
                    // Discounted codes are stored with flag 1 and the others with 0, together with
                    // the amount needed for the discount and the discount itself.
                    Pcm72RegulaKod regulaKod = new Pcm72RegulaKod(regulaId, e.getEan(), czyMianownik, e.getAmountForDiscount(), e.getDiscount(), null);
                    mplKody.add(regulaKod);

                }

                // Set i is stored as codes and a parameter numbered 1000 + i, so set 0 gets 1000
                // and set 2 gets 1002. Its parameter text is weight|price with up to four decimals
                // and no trailing zeros, for example 1.5|9.99.
                if (receiveRule.getTypeAsInt() == 5005 && receiveRule.getRuleEansSetList().size() > 0) {
                    for (int i = 0; i < receiveRule.getRuleEansSetList().size(); i++) {
                        // numery setow zaczynaja sie od 1000
                        int setNumber = 1000 + i;
                        TMPLatformRuleEansSets set = receiveRule.getRuleEansSetList().get(i);

                        for (TMPLatformRuleEan e : set.getEansList()) {
                            Pcm72RegulaKod regulaKod = new Pcm72RegulaKod(regulaId, e.getEan(),  1, e.getAmountForDiscount(), null, setNumber);
                            mplKody.add(regulaKod);
                        }

                        String setRuleParam = set.getRequiredWeight().toStringFormattedNoTrailingZeros(4) + "|" + set.getPrice().toStringFormattedNoTrailingZeros(4);

                        mplParams.add(new Pcm72RegulaParam(regulaId, setNumber, null, setRuleParam));

                    }

                }

                // Single-store mode adds parameter 90 with integer value 2 to every rule.
                if (!isAvailableShop)
                    mplParams.add(new Pcm72RegulaParam(regulaId, 90, Integer.valueOf(2), null));

                TMPlatformRegula mplRegula = new TMPlatformRegula(pcm72Regula, mplParams, mplKody);

                // New rules are collected and written after all updates; known rules may still be
                // skipped below.
                if (regulaId == null)
                    addRule.add(mplRegula);
                else {
                    // A buffered rule equal to the received one, and in multi-store mode already
                    // assigned to this store, is kept without writing: its id joins updateReguly
                    // and promotionIds, and its codes stay out of towKod. locIsChangePrice turns
                    // this skip off.
                    if (locBuffRule.containsRegula(prom) && !locIsChangePrice) {
                        TMPlatformRegula buffRule = locBuffRule.getRegula(prom);

                        boolean isEqualRegulaAndShop = true;
                        if (isAvailableShop) {//sprawdzamy czy regula jest przypisana do sklepu
                            regulaId = buffRule.getPcm72Regula().getRegulaId();
                            isEqualRegulaAndShop = locBuffRule.containsRegulaSklepId(magId, regulaId);
                        }
                        if (mplRegula.compareTo(buffRule) && isEqualRegulaAndShop) {
                            updateReguly.add(prom);
                            promotionIds.add(prom);
                            continue;
                        }
                    }
                    updRule.add(mplRegula);
                }

                // Only the codes of rules that will be written are checked against the product
                // table later.
                for (Pcm72RegulaKod kod : mplRegula.getRegulaKodList()) {
                    towKod.add(kod.getKod());
                }
            }

            //aktualizacja reguly
            for (TMPlatformRegula lRegula : updRule) {

                String prom = lRegula.getPromotionId();

                // A buffered rule rewrites its codes and parameters only when they differ from the
                // cached ones; a rule found only in the database has them deleted and stored again
                // in full.
                if (locBuffRule.containsRegula(prom)) { //mamy w miedzyczasie regule
                    TMPlatformRegula cache = locBuffRule.getRegula(prom);

                    // Everything for one rule, including price changes and the store assignment,
                    // commits together; an SQL error rolls back only this rule's transaction.
                    resource.startTransaction();

                    lRegula.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());
                    if (!lRegula.compareRegulaKod(cache)) {
                        Pcm72RegulaKod.usunKod(resource, lRegula.getPcm72Regula().getRegulaId(), false);
                        for (Pcm72RegulaKod mplRegulaKod : lRegula.getRegulaKodList()) {
                            mplRegulaKod.store(false, resource, false);
                        }
                    }
                    if (locIsChangePrice) {
                        for (Pcm72RegulaKod kod : lRegula.getRegulaKodList()) {
                            changePrice(resource, kod, lRegula.getPcm72Regula());
                        }
                    }

                    if (!lRegula.compareRegulaParam(cache)) {
                        Pcm72RegulaParam.usunParam(resource, lRegula.getPcm72Regula().getRegulaId(), false);
                        for (Pcm72RegulaParam mplRegulaParam : lRegula.getRegulaParamList()) {
                            mplRegulaParam.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                            mplRegulaParam.store(false, resource, false);
                        }
                    }


                    String logSciezka = "";
                    if (isAvailableShop) {//sprawdzamy czy regula jest przypisana do sklepu
                        Integer regulaId = lRegula.getPcm72Regula().getRegulaId();
                        // Checks the buffered assignment; when it is missing, an active
                        // RegulaSklep row is stored for this store.
                        if (!locBuffRule.containsRegulaSklepId(magId, regulaId)) //w  bazie nie ma wpisu
                        {
                            Pcm72RegulaSklep lRegulaSklep = new Pcm72RegulaSklep();
                            lRegulaSklep.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                            lRegulaSklep.setSklepId(magId);
                            lRegulaSklep.setAktywny(1);
                            lRegulaSklep.setZmiana(TDateTimeFactory.createDateTime());
                            lRegulaSklep.store(true, resource, false);
                            logSciezka = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + magId + ")";
                        }
                    }

                    locLog.logEvent(Level.FINE, "Aktualizacja reguly - regulaId = " + lRegula.getPcm72Regula().getRegulaId() + ", identyfikator M/platform = " + lRegula.getPcm72Regula().getStr2() + logSciezka);
                    lRegula.getPcm72Regula().update(resource, false);

                    resource.commitTransaction();

                } else {

                    resource.startTransaction();

                    lRegula.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());

                    Pcm72RegulaKod.usunKod(resource, lRegula.getPcm72Regula().getRegulaId(), false);
                    for (Pcm72RegulaKod kod : lRegula.getRegulaKodList()) {
                        kod.store(false, resource, false);
                        if (locIsChangePrice)
                            changePrice(resource, kod, lRegula.getPcm72Regula());
                    }

                    Pcm72RegulaParam.usunParam(resource, lRegula.getPcm72Regula().getRegulaId(), false);

                    for (Pcm72RegulaParam mplRegulaParam : lRegula.getRegulaParamList()) {
                        mplRegulaParam.store(false, resource, false);
                    }
                    String logSciezka = "";
                    // Here the assignment row is stored without checking, since the buffer holds
                    // nothing about this rule.
                    if (isAvailableShop) {

                        Pcm72RegulaSklep lRegulaSklep = new Pcm72RegulaSklep();
                        lRegulaSklep.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                        lRegulaSklep.setSklepId(magId);
                        lRegulaSklep.setAktywny(1);
                        lRegulaSklep.setZmiana(TDateTimeFactory.createDateTime());
                        lRegulaSklep.store(true, resource, false);
                        logSciezka = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + magId + ")";

                    }
                    locLog.logEvent(Level.FINE, "Aktualizacja reguly - regulaId = " + lRegula.getPcm72Regula().getRegulaId() + ", identyfikator M/platform = " + lRegula.getPcm72Regula().getStr2() + logSciezka);
                    lRegula.getPcm72Regula().update(resource, false);

                    resource.commitTransaction();
                }

                updateReguly.add(prom);

                promotionIds.add(prom);

                // The cache is updated only after the commit, so it never holds a write that was
                // rolled back.
                locBuffRule.addRegula(prom, lRegula);

                if (isAvailableShop) {
                    Integer regulaId = lRegula.getPcm72Regula().getRegulaId();
                    locBuffRule.addRegulaSklepId(magId, regulaId);
                }
                locListener.notifySaveRule(promotionIds.size());

            }


            for (TMPlatformRegula lRegula : addRule) {
                locLog.logEvent(Level.FINE, "Zapis nowej reguly - identyfikator M/platform = " + lRegula.getPcm72Regula().getStr2());

                resource.startTransaction();
                lRegula.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());
                // The rule is stored first; its id, read back afterwards, is copied into each code
                // and parameter before they are stored.
                lRegula.getPcm72Regula().store(false, resource, false);
                String prom = lRegula.getPromotionId();

                for (Pcm72RegulaKod regulaKod : lRegula.getRegulaKodList()) {
                    regulaKod.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                    regulaKod.store(false, resource, false);
                }

                if (locIsChangePrice) {
                    for (Pcm72RegulaKod kod : lRegula.getRegulaKodList()) {
                        changePrice(resource, kod, lRegula.getPcm72Regula());
                    }
                }

                for (Pcm72RegulaParam regulaParam : lRegula.getRegulaParamList()) {
                    regulaParam.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                    regulaParam.store(false, resource, false);
                }

                if (isAvailableShop) {//dodanie wpisu w tabeli Regula sklep
                    Pcm72RegulaSklep val = new Pcm72RegulaSklep();
                    val.setRegulaId(lRegula.getPcm72Regula().getRegulaId());
                    val.setSklepId(magId);
                    val.setAktywny(1);
                    val.setZmiana(TDateTimeFactory.createDateTime());
                    val.store(true, resource, false);
                }

                resource.commitTransaction();

                locBuffRule.addRegula(prom, lRegula);
                if (isAvailableShop) {//dodanie wpisu w buforze regula sklep
                    Integer regulaId = lRegula.getPcm72Regula().getRegulaId();
                    locBuffRule.addRegulaSklepId(magId, regulaId);
                }

                updateReguly.add(prom);
                promotionIds.add(prom);
                locListener.notifySaveRule(promotionIds.size());
            }

            // Passes every id kept, updated or added in this call; the rules returned are
            // deactivated below.
            List<Pcm72Regula> receiveRegulaRecList = Pcm72Regula.readRegulaMPlatformDoUsuniecia(resource, updateReguly);

            if (receiveRegulaRecList.size() > 0) {
                resource.startTransaction();
                // Single-store mode deactivates the rule itself and sets its removal time.
                // Multi-store mode deactivates only this store's assignment, leaves the rule for
                // other stores and removes the assignment from the buffer.
                if (!isAvailableShop) {
                    for (Pcm72Regula pRegulaRec : receiveRegulaRecList) {
                        locLog.logEvent(Level.FINE, "Deaktywacja reguly - regulaId = " + pRegulaRec.getRegulaId());
                        pRegulaRec.setAktywny(0);
                        pRegulaRec.setUsunieto(TDateTimeFactory.createDateTime());
                        pRegulaRec.setZmiana(TDateTimeFactory.createDateTime());
                        pRegulaRec.update(resource, false);
                    }
                } else {
                    for (Pcm72Regula pRegulaRec : receiveRegulaRecList) {
                        Pcm72RegulaSklep pcm72RegulaSklep = Pcm72RegulaSklep.readRegulaSklepAktywna(pRegulaRec.getRegulaId(), magId, resource, false);
                        // A rule without an active assignment for this store is left alone.
                        if (pcm72RegulaSklep == null)
                            continue;
                        locLog.logEvent(Level.FINE, "Deaktywacja reguly na sklepie - regulaId = " + pRegulaRec.getRegulaId() + " sklepId =" + magId);
                        pcm72RegulaSklep.setAktywny(0);
                        pcm72RegulaSklep.setZmiana(TDateTimeFactory.createDateTime());
                        pcm72RegulaSklep.store(true, resource, false);
                        pRegulaRec.setZmiana(TDateTimeFactory.createDateTime());
                        pRegulaRec.update(resource, false);
                        locBuffRule.removeRegulaSklepId(magId, pRegulaRec.getRegulaId());
                    }
                }

                resource.commitTransaction();
            }


            // Checks all codes of the rules written in this call against the product table.
            Set<String> locExistEanId = Pcm72Towar.checkByKod(resource, towKod, false);

            TMPLPromosConfirmEntry promosConfirm = new TMPLPromosConfirmEntry(mcd.getMcuidWithFirstPos());

            for (TMPLatformRule receiveRule : ruleList) {
                String promotionId = receiveRule.getPromotionId();
                int eansCount = receiveRule.getEansList().size();
                TMPLPromosConfirmPromotionEntry promosConfirmPromotions = new TMPLPromosConfirmPromotionEntry(String.valueOf(promotionId), eansCount);

                for (TMPLatformRuleEan ean : receiveRule.getEansList()) {
                    // Codes in the returned set are added to the confirmation with a zero value, 1
                    // and the text NoEanInDb; the others count only toward eansCount.
                    if (locExistEanId.contains(ean.getEan())) {
                        promosConfirmPromotions.addEan(new TMPLPromosConfirmEanEntry(ean.getEan(), TNumbersFactory.ZERO, 1, "NoEanInDb"));
                    }
                }
                promosConfirm.addPromos(promosConfirmPromotions);
            }

            //zapis nowej konfiguracji zasobu

            String lIstniejecyOpis = locBuffRule.getPrintout(magId);

            // Rows are rewritten only when nothing is buffered or the standard response text
            // differs. A Zmiana row gets the current time, the old Opis_ rows are deleted, and the
            // text is stored in 255-character chunks typed Opis_ with a padded index, which
            // initRule reads back.
            if (lIstniejecyOpis == null || !lIstniejecyOpis.equals(promosStanardResponse.getPromotionTableStr())) {
                resource.startTransaction();
                Pcm72Zasob zasob = new Pcm72Zasob();
                zasob.setTabela(1120);
                zasob.setId(magId);
                zasob.setTyp("Zmiana");
                zasob.setSciezka(TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
                zasob.store(true, resource, false);

                Pcm72Zasob.deleteWithLike(resource, 1120, magId, "Opis_", false);

                String[] lStr = Pos72Config.splitStringToTab(promosStanardResponse.getPromotionTableStr(), 255);
                for (int i = 0; i < lStr.length; i++) {
                    zasob = new Pcm72Zasob();
                    zasob.setTabela(1120);
                    zasob.setId(magId);
                    zasob.setTyp("Opis_" + TTools.strPadRight(String.valueOf(i), 3, '0'));
                    zasob.setSciezka(lStr[i]);
                    zasob.insert(resource);
                }
                String lS = "";
                if (magId > 0)
                    lS = " dla sklepId =" + magId;
                locLog.logEvent(Level.FINE, "Zapis regul przeznaczonych do wydruku " + lS);
                resource.commitTransaction();
                locBuffRule.addPrintout(magId, promosStanardResponse.getPromotionTableStr());
            }

            // Sent after all database work has committed, so an exception before this point leaves
            // the rules unconfirmed.
            locMplatformClient.promosResponse(promosConfirm, mcd.getCrypto());

            if (aEventId != null) //eventid bedzie rozny od pustego tylko dla odebranych eventow
            {
                ArrayList<String> eventIds = new ArrayList<>();
                eventIds.add(aEventId);

                locLog.logEvent(Level.FINE, "Potwierdzenie wykonania eventu" + logStringPart2);
                locMplatformClient.confirmEvent(eventIds, mcd.getCrypto());
            }

        } catch (SqlDbNoneTransactionException e) {
            // Database failures roll back any open transaction and are rethrown as
            // ESqlDbException; service errors pass through as they are.
            if (resource.isInTransaction())
                resource.rollbackTransactionSilent();
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            if (resource.isInTransaction())
                resource.rollbackTransactionSilent();
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SQLException e) {
            if (resource.isInTransaction())
                resource.rollbackTransactionSilent();
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            if (resource.isInTransaction())
                resource.rollbackTransactionSilent();
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null)
                resource.release();
        }
    }

    /**
     * Holds only errors from the service import; it stays null after a successful import and in
     * loop mode.
     */
    public Exception getException() {
        return locException;
    }

    public void dispose() {

        // run() also closes this connection on every exit.
        locDb.closeConnection();
    }

}
