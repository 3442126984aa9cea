/*
 * Sends one transaction to the server and records the identifier the server returns. The JSON
 * client is created once in the constructor and reused for every send. Any failure is reported as
 * EUnsentException so that the caller can store the transaction for retry.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.unsent.EUnsentException;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;

/**
 * Klient serwera NMV: JSON transakcji (TNmvTransaction.toJson) wysyłany metodą POST na
 * COM_Host + "api/transactions"; serwer potwierdza przyjęcie kodem 201 (200 dla transakcji już
 * przyjętej) i zwraca {"transaction_id": identyfikator NMV}.
 */
class TNmvCommClient {

    static final String PATH = "api/transactions";

    private final TJsonCommClient client;
    private final IEventJournal log;

    TNmvCommClient(String host, int timeoutMs, IEventJournal log) {
        this.log = log;
        try {
            // The same timeout value is passed for both timeout parameters. A client creation
            // error becomes an unchecked IllegalStateException, which makes construction of
            // TNmvXLoyaltyService fail.
            client = new TJsonCommClient(host, timeoutMs, timeoutMs, log, null);
        } catch (EJsonCommException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Wysyła transakcję.
     *
     * @param resend true przy ponownej wysyłce transakcji odtworzonej z magazynu niewysłanych;
     *               nowa transakcja pusta (bez dodatniej wartości brutto) nie jest wysyłana
     * @throws EUnsentException gdy serwer jej nie przyjął (do zapisania i ponowienia)
     */
    void sendTransaction(TNmvTransaction tr, boolean resend) throws EUnsentException {
        if (!resend && tr.isEmpty()) {
            log.logEvent(Level.FINER, "NMV: transakcja " + tr.getTransactionId() + " bez wartości - nie jest wysyłana");
            return;
        }
        try {
            // Only 201 is listed as an expected code. A JSONException from parsing the transaction
            // JSON or the response body, or from a missing transaction_id, is handled like a
            // transport error. The server identifier is set only after a successful parse.
            TJsonCommClient.THTTPResponse resp = client.sendAndReceive(PATH, new JSONObject(tr.toJson()), new TJsonCommProperty[0],
                    new int[]{201}, "POST", true);
            tr.setNmvTransactionId(new JSONObject(resp.body).getString("transaction_id"));
        } catch (EJsonCommException | JSONException ex) {
            throw new EUnsentException("NMV: transakcja " + tr.getTransactionId() + " nie została wysłana: " + ex.getMessage(), ex);
        }
    }
}
