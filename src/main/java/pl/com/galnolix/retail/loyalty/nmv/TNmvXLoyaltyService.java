/*
 * Runs the loyalty service. The constructor reads the configuration, builds the server client and
 * the unsent store, and starts a background timer that calls resendUnsent periodically. Sessions
 * are created from a card code, a customer's first card or a pinpad card number, with an empty
 * code when none is available.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.unsent.EUnsentException;

/**
 * Usługa lojalnościowa NMV (w puli pod nazwą "X"): sesje {@link TNmvXCustomerSession} zgłaszają
 * zakończoną sprzedaż z kartą klienta do serwera NMV. Transakcje, których nie udało się wysłać,
 * trafiają do magazynu niewysłanych i są ponawiane co ResendTimerSec sekund.
 * Ustawienia (sekcja "NmvLoyaltyService"): COM_Host (adres serwera), MpkNumber, SellerId,
 * SendProducts, UnsentDir (katalog niewysłanych), ResendTimerSec.
 */
public class TNmvXLoyaltyService extends ALoyaltyServiceBase {

    public static final String NAME = "X";
    public static final String SECTION = "NmvLoyaltyService";

    final IEventJournal logNMV;
    final String cfgMpkNumber;
    final String cfgSellerId;
    final boolean cfgSendProducts;
    final TNmvCommClient commClient;
    final TNmvUnsentDb unsentDb;
    /**
     * The timer thread is a daemon, so it does not keep the JVM running.
     */
    private final Timer resendTimer = new Timer("NmvResend", true);

    public TNmvXLoyaltyService(ISIngleSectionConfigParams params, IEventJournal eventLog) {
        super(null, null, null, null, null, false, false, eventLog, 0);
        logNMV = eventLog;
        cfgMpkNumber = params.readParamAsStringWithDefault("MpkNumber", "");
        cfgSellerId = params.readParamAsStringWithDefault("SellerId", "");
        cfgSendProducts = params.readParamAsBooleanWithDefault("SendProducts", true);
        // COM_TimeoutSec is converted to milliseconds, so the default of 10 gives 10000.
        commClient = new TNmvCommClient(params.readParamAsStringWithDefault("COM_Host", "http://127.0.0.1/"),
                params.readParamAsIntWithDefault("COM_TimeoutSec", 10) * 1000, eventLog);
        unsentDb = new TNmvUnsentDb(params.readParamAsStringWithDefault("UnsentDir", "nmv-unsent"));
        // Multiplying by 1000L computes in long, so the default of 60 gives 60000 ms. The first
        // pass runs one period after construction. A period of zero or less makes Timer.schedule
        // throw IllegalArgumentException, which fails the constructor.
        long period = params.readParamAsIntWithDefault("ResendTimerSec", 60) * 1000L;
        resendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resendUnsent();
            }
        }, period, period);
    }

    /**
     * Ponawia wysyłkę zapisanych transakcji: wysłane są usuwane z magazynu, pozostałe zapisywane z
     * licznikiem błędów zwiększonym o jeden.
     */
    synchronized void resendUnsent() {
        // Synchronized on the service, so overlapping calls run one at a time. A transaction that
        // was sent is deleted, and a failed one is saved back, overwriting its file with the
        // raised counter.
        try {
            for (TNmvTransaction tr : unsentDb.readTransactions()) {
                try {
                    commClient.sendTransaction(tr, true);
                    unsentDb.removeTransaction(tr);
                } catch (EUnsentException ex) {
                    tr.incTxErrorCounter();
                    unsentDb.saveTransaction(tr);
                }
            }
        } catch (EUnsentException ex) {
            // A failed save ends up here and stops the whole pass, so the remaining transactions
            // wait for the next timer run.
            logNMV.logEvent(Level.WARNING, ex.getMessage(), ex);
        }
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() {
        return new TNmvXCustomerSession(this, "");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean requireAuthentication) {
        // A null card code becomes an empty one, the same as in the default session.
        return new TNmvXCustomerSession(this, cardCode == null ? "" : cardCode);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
        try {
            // A customer without cards gets an empty code. A customer error is rethrown as
            // ELoyaltyException carrying only its message.
            return createCustomerSession(customer.getCardCount() > 0 ? customer.getCard(0).getCardCode() : "", false);
        } catch (ECustomerException ex) {
            throw new ELoyaltyException(ex.getMessage());
        }
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication) {
        // The card PAN from the pinpad is used as the card code.
        return createCustomerSession(pinpadVerifyInfo.getCardPAN(), requireAuthentication);
    }

    @Override
    public String getNameUnique() {
        return NAME;
    }

    @Override
    public String getNameTitle() {
        return "System lojalno\u015bciowy NMV";
    }

    @Override
    public void dispose() {
        // The timer is cancelled first so that no new resend pass starts after disposal; cancel
        // does not stop a pass that is already running.
        resendTimer.cancel();
        super.dispose();
    }
}
