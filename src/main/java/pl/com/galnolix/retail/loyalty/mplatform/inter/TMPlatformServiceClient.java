/*
 * Wraps a JSON-over-HTTP service for promotions, events, receipts, firmware and diagnostics, plus
 * the V2 registration handshake. Each public call builds a JSON body and picks its route: a V2
 * path with bearer-token headers when a crypto object is given, or a legacy path with plain JSON
 * headers when it is null. The request goes through the shared comm client, and the reply is
 * parsed into THTTPResponseJson and passed to checkReceivedData, which turns an "error" field into
 * TMPlatformVerifyPacketException. The registration calls judge the HTTP status instead and map it
 * through ErrorMplClientApiV2, whose isTokenToRenewal tells callers which statuses need a new
 * token. The comm client and event journal are set once in the constructor and shared by all
 * calls.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.ECryptoException;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Klient do komunikacji z serwisem
 */
public class TMPlatformServiceClient {
    public static final int STATUS_SEND_NOTHING = -1;
    public static final int STATUS_SEND_ALL = 0;
    public static final int STATUS_SEND_RECEIPT = 1;
    public static final int STATUS_SEND_DISCOUNT_NORMAL = 2;

    /** Obiekt do komunikacji z serwisem  */
    private final TJsonCommClient client;
    public static final String PROTOCOL_VER = "1.0.0";

    /** Dziennik zdarzeń */
    private IEventJournal log;

    /**
     * Tworzy obiekt do komunikacji z serwisem pod wskazanym <code>adresem</code>
     * na wskazanym <code>porcie</code>.
     * @param adres adres serwisu
     * @param port port sieciowy
     * @param limitCzasu limit czasu połączenia
     * @param log dziennik zdarzen
     * @param xmlHandlerCreator
     * @throws EJsonCommException
     */
    public TMPlatformServiceClient(String adres, int port, int limitCzasu, IEventJournal log, IXMLHandlerCreator xmlHandlerCreator) throws EJsonCommException {
        // The comm client is built once here and reused by every request; a failure to create it
        // reaches the caller as EJsonCommException before the object exists.
        this.client = new TJsonCommClient(adres, port, limitCzasu, log, xmlHandlerCreator);
        this.log = log;
    }

    /**
     * Wysyła rozkaz pobrania reguł promocyjnych.
     * Jeśli <code>cmpl</code> jest podany, używana jest wersja V2 protokołu.
     *
     * @param msg zawartość wiadomości
     * @param cmpl obiekt kryptograficzny (V2) lub <code>null</code>
     * @return odpowiedź odebrana po wysłaniu rozkazu
     */
    public THTTPResponseJson getPromos(final TMPLPromosEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        // Path is declared outside the branches because checkReceivedData puts it into the
        // exception message whichever branch ran.
        String path= "";
        TJsonCommClient.THTTPResponse resp=null;
        // A non-null cmpl selects V2: the body goes as a serialized string through
        // sendAndReceiveNew with token headers; a null cmpl hands the JSONObject itself to
        // sendAndReceive on the legacy path with plain JSON headers.
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Odczyt promocji [V2] ");
            path = "/v2/promos/get_promos/";
            String body = msg.asJson().toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Odczyt promocji");
            path = "/promos/get_promos/";
            resp =  client.sendAndReceive(path, msg.asJson(), createHeaders(), new int[] {  }, "POST", true);
        }
        // Parsing happens before the error check, so a reply body that is not a JSON object fails
        // here with org.json's JSONException rather than with TMPlatformVerifyPacketException.
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    /**
     * Wysyła potwierdzenie zapisania reguł promocyjnych.
     * Jeśli <code>cmpl</code> jest podany, używana jest wersja V2 protokołu.
     *
     * @param msg zawartość wiadomości
     * @param cmpl obiekt kryptograficzny (V2) lub <code>null</code>
     * @return odpowiedź odebrana po wysłaniu rozkazu
     */
    public THTTPResponseJson promosResponse(final TMPLPromosConfirmEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        // Same V2/legacy split as getPromos; the confirmation entry is serialized with asJson in
        // both branches.
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Wysylanie potwierdzenia zapisania regul [V2]");
            path = "/v2/promos/promos_response/";
            String body = msg.asJson().toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Wysylanie potwierdzenia zapisania regul");
            path = "/promos/promos_response/";
            resp = client.sendAndReceive(path, msg.asJson(), createHeaders(), new int[] { }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }


    public THTTPResponseJson getEvents(String startDate, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        // The startDate argument is sent under the key radId, e.g. startDate "X" gives the body
        // {"radId":"X"}, identical for both branches.
        JSONObject json = new JSONObject();
        json.put("radId", startDate);
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Odczyt zdarzen (devices) [V2]");
            path = "/v2/devices/get_events/";
            String body = json.toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Odczyt zdarzen (devices)");
            path = "/devices/get_events/";
            resp = client.sendAndReceive(path, json, createHeaders(), new int[] {  }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    public THTTPResponseJson getEventsPcmp(final TMPLEventEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        // V2 serializes the entry with asJsonNew while the legacy path uses asJson, so the two
        // branches may send different bodies for the same entry.
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Odczyt zdarzen (PCMP) [V2]");
            path = "/v2/mp/get_events/";
            String body = msg.asJsonNew().toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Odczyt zdarzen (PCMP)");
            path = "/pcmp/get_events/";
            resp = client.sendAndReceive(path, msg.asJson(), createHeaders(), new int[] {  }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }


    public THTTPResponseJson confirmEvent( List<String> eventIds, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        // Each id becomes its own object, so ["a","b"] is sent as
        // {"events":[{"eventId":"a"},{"eventId":"b"}]}; an empty list still sends an empty events
        // array.
        JSONObject [] arr = new JSONObject[eventIds.size()];
        for (int i = 0; i < eventIds.size(); i++) {
            JSONObject eventJson = new JSONObject();
            eventJson.put("eventId", eventIds.get(i));
            arr[i] = eventJson;
        }
        JSONObject json = new JSONObject();
        json.put("events", arr);

        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu [V2]");
            path = "/v2/devices/confirm_events";
            String body = json.toString();
            resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu");
            path = "/devices/confirm_events";
            resp = client.sendAndReceive(path, json, createHeaders(), new int[] { }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    public THTTPResponseJson confirmEventsPcmp( List<String> eventIds, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        // Builds the same events body as confirmEvent; only the paths and log texts differ, with
        // V2 under /v2/mp and the legacy call under /pcmp.
        JSONObject [] arr = new JSONObject[eventIds.size()];
        for (int i = 0; i < eventIds.size(); i++) {
            JSONObject eventJson = new JSONObject();
            eventJson.put("eventId", eventIds.get(i));
            arr[i] = eventJson;
        }
        JSONObject json = new JSONObject();
        json.put("events", arr);
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu (PCMP) [V2]");
            path = "/v2/mp/confirm_events";
            String body = json.toString();
            resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu (PCMP)");
            path = "/pcmp/confirm_events";
            resp = client.sendAndReceive(path, json, createHeaders(), new int[] { }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    public THTTPResponseJson sendUsage(TMPLUsagePromoEntry usage, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        // Usage reports follow the same split; both branches serialize the entry with asJson.
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Wysylanie informacji o użyciu promocji [V2]");
            path = "/v2/promos/send_usage";
            String body = usage.asJson().toString();
            resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Wysylanie informacji o użyciu promocji");
            path = "/promos/send_usage";
            resp = client.sendAndReceive(path, usage.asJson(), createHeaders(), new int[] {  }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    /**
     * Wysyła rozkaz wysyłania dokumentu (paragon, faktura VAT)
     * @param msg zawartość wiadomości
     * @param cmpl obiekt kryptograficzny (V2) lub <code>null</code>
     * @return odpowiedź odebrana po wysłaniu rozkazu
     */
    public THTTPResponseJson sendReceipt(final TMPLReceiptEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String sLogPrefix = "";
        String sLogSufix = "";
        // A document type of 33 picks the invoice wording for the start and end log lines; any
        // other value picks the receipt wording.
        if (msg.getDocType() == 33) {
            sLogPrefix = "Rozpoczecie wysylania faktury VAT ";
            sLogSufix = "Zakonczenie wysylania faktury VAT ";
        } else {
            sLogPrefix = "Rozpoczecie wysylania paragonu ";
            sLogSufix = "Zakonczenie wysylania paragonu ";
        }
        // The V2 marker is appended to both log texts up front so the start and end lines both
        // name the branch taken below.
        if (cmpl != null) {
            sLogPrefix += "[V2]";
            sLogSufix += "[V2]";
        }
        log.logEvent(Level.FINER, sLogPrefix);
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        if(cmpl != null) {
            path = "/v2/receipts/send_receipt";
            String body = msg.asJson().toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            path = "/receipts/send_receipt";
            resp =  client.sendAndReceive(path, msg.asJson(), createHeaders(), new int[] { }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        // The generic error check runs first, so a reply carrying an error field throws with that
        // number before the acceptance test.
        checkReceivedData(path, resp, okResp);
        // Acceptance is an exact comparison of the raw body text: {"requestAccepted":true} and the
        // quoted "true" variant pass, while any other text, including the same content with extra
        // spaces or fields, falls through to the exception.
        if(resp.body.equals("{\"requestAccepted\":true}") || resp.body.equals("{\"requestAccepted\":\"true\"}")) {
            log.logEvent(Level.FINER, sLogSufix);
            return okResp;
        }
        log.logEvent(Level.SEVERE, "Odpowiedz serwisu po wyslaniu dokumentu paragonu nie zgodna z oczekiwana ");
        // Code 0 is used because this reply carried no error number of its own; the raw body
        // becomes the exception message.
        throw new TMPlatformVerifyPacketException(0, "Odpowiedz " + path + " nie zgodna z oczekiwana ", resp.body);
    }

    /**
     * Wysyła rozkaz pobrania danych firmware
     * @param pcmpuid identyfikator programu pośredniczącego
     * @param cmpl obiekt kryptograficzny (V2) lub <code>null</code>
     * @return odpowiedź odebrana po wysłaniu rozkazu
     */
    public THTTPResponseJson firmware(String pcmpuid, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        JSONObject json = new JSONObject();
        json.put("pcmpuid", pcmpuid);
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        // The legacy branch passes false as the last argument where the other legacy calls pass
        // true; the V2 branch keeps true.
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Pobranie aktualizacji oproogramowania [V2]");
            path = "/v2/mp/firmware/";
            String body = json.toString();
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Pobranie aktualizacji oproogramowania");
            path = "/pcmp/firmware/";
            resp = client.sendAndReceive(path, json, createHeaders(), new int[] {  }, "POST", false);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    /**
     * Wysyła dane diagnostyczne
     * @param diag dane diagnostyczne
     * @param cmpl obiekt kryptograficzny (V2) lub <code>null</code>
     * @return odpowiedź odebrana po wysłaniu rozkazu
     */
    public THTTPResponseJson diagnostics(TMPLDiagnostics diag, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        String path= "";
        TJsonCommClient.THTTPResponse resp = null;
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Diagnostyka PCMP [V2]");
            path = "/v2/mp/diagnostics/";
            // As in getEventsPcmp, V2 serializes with asJsonNew and the legacy path with asJson.
            String body = diag.asJsonNew().toString();
            resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, cmpl, true, createHeadersWithToken(cmpl), new int[] {0}, true);
        } else {
            log.logEvent(Level.FINER, "Diagnostyka PCMP");
            path = "/pcmp/diagnostics/";
            resp = client.sendAndReceive(path, diag.asJson(), createHeaders(), new int[] { }, "POST", true);
        }
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        checkReceivedData(path, resp, okResp);
        return okResp;
    }


    public THTTPResponseJson v2_registration(TMPLRegistrationEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        // Both branches use the same path; with cmpl the call is a PATCH carrying the bearer
        // token, without it a POST with plain JSON headers and no crypto object.
        String path= "/v2/auth/registration/";
        String body = msg.asJson().toString();
        TJsonCommClient.THTTPResponse resp;
        if(cmpl != null) {
            log.logEvent(Level.FINER, "Rejestracja PATCH");
            resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.PATCH, cmpl, false, createHeadersWithToken(cmpl), new int[] {ErrorMplClientApiV2.OK_CREATED.getCode() }, true);
        } else {
            log.logEvent(Level.FINER, "Rejestracja POST");
            resp =  client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.POST, null, false, createHeaders(), new int[] {ErrorMplClientApiV2.OK_CREATED.getCode() }, true);
        }
        // The body is parsed before the status test, so a non-JSON error reply throws
        // JSONException and never reaches the error mapping below.
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        // Only 200 and 201 count as success, and even then an error field in the body still
        // throws.
        if(resp.respCode == 200 || resp.respCode == 201 ) {
            checkReceivedData(path, resp, okResp);
            return okResp;
        }
        // Known statuses are reported with their catalogue text, e.g. 494 gives "494 -> " followed
        // by the MPUID_ALREADY_REGISTER message; a status outside the enum, such as 404, falls
        // through to the raw body.
        ErrorMplClientApiV2 err = ErrorMplClientApiV2.getError(resp.respCode);
        if(err != null) {
            throw new TMPlatformVerifyPacketException(resp.respCode, "Wywolanie rozkazu " + path  +" zwrocilo kod błedu: ", err.getCode() + " -> " + err.getMessage());
        }
        throw new TMPlatformVerifyPacketException(resp.respCode, "Wywolanie rozkazu " + path  +" zwrocilo kod błedu: ", resp.body);
    }

    public THTTPResponseJson v2_confirm(TMPLRegistrationEntry msg, TCryptoMPlatform cmpl) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        log.logEvent(Level.FINER, "Potwierdzenie");
        String path = "/v2/auth/confirm/";
        String body = msg.asJson().toString();
        // cmpl must be non-null here: createHeadersWithToken calls cmpl.getToken(), so null throws
        // NullPointerException before anything is sent.
        TJsonCommClient.THTTPResponse resp = client.sendAndReceiveNew(path, body, TJsonCommClient.RequestMethod.PATCH, cmpl, true, createHeadersWithToken(cmpl), new int[] { ErrorMplClientApiV2.TOKEN_IS_INVALID.getCode() }, true);
        THTTPResponseJson okResp = new THTTPResponseJson(resp);
        // Unlike registration, 201 is not accepted; any status other than 200 throws with the raw
        // body, and the error-field check only runs after that.
        if (resp.respCode != 200) {
            throw new TMPlatformVerifyPacketException(resp.respCode, "Wywolanie rozkazu " + path  +" zwrocilo kod błedu: ", resp.body);
        }
        checkReceivedData(path, resp, okResp);
        return okResp;
    }

    private TJsonCommProperty[] createHeaders() {
        // Legacy calls send only a JSON content type and no token.
        TJsonCommProperty[] headers = new TJsonCommProperty[1];
        headers[0] = new TJsonCommProperty("content-type", "application/json");
        return headers;
    }

    private TJsonCommProperty[] createHeadersWithToken(TCryptoMPlatform cmpl) {
        // V2 requests declare application/text and carry the token from cmpl as a Bearer
        // authorization header; the token is read on each call, so a token renewed inside cmpl is
        // used by the next request.
        TJsonCommProperty[] headers = new TJsonCommProperty[2];
        headers[0] = new TJsonCommProperty("content-type", "application/text");
        headers[1] = new TJsonCommProperty("Authorization", "Bearer "+cmpl.getToken());
        return headers;
    }

    private void checkReceivedData(String path, TJsonCommClient.THTTPResponse resp, THTTPResponseJson okResp) throws TMPlatformVerifyPacketException {
        // Any reply whose JSON has a top-level error key fails, with that key's integer as the
        // exception code; org.json's getInt throws JSONException when the value cannot be read as
        // an int. The resp parameter supplies the raw text for the message.
        if (okResp.body.has("error")) {
            int errNo = okResp.body.getInt("error");
            throw new TMPlatformVerifyPacketException(errNo, "Wywolanie rozkazu " + path  +" zwrocilo kod błedu: ", resp.body);
        }
    }

    /**
     * Pairs the parsed JSON body with the HTTP status; the constructor requires the raw body to be
     * JSON object text.
     */
    public static class THTTPResponseJson {
        public final JSONObject body;
        public  final  int respCode;

        public THTTPResponseJson(TJsonCommClient.THTTPResponse resp) {
            this.body = new JSONObject(resp.body);
            this.respCode = resp.respCode;
        }
    }

    /**
     * Catalogue of HTTP statuses the V2 endpoints may return, each with a descriptive text that
     * v2_registration puts into its exception details.
     */
    public enum ErrorMplClientApiV2 {
        OK_CREATED(201, "Dla programu pośredniczącego została prawidłowo wygenerowana i przypisana para token, klucz symetryczny"),

        FAILED_REQUEST(400, "Wystąpił błąd przetwarzania żądania. Może być spowodowany nieprawidłowym zaszyfrowaniem treści żądania."),

        TOKEN_IS_NOT_REQUIRED(403, "W nagłówku żądania rejestracji nie jest wymagane podanie tokenu autentykacyjnego"),

        REGISTER_NONE_FREE_SLOTS(493, "We wskazanej lokalizacji (location_id) brak możliwości zarejestrowana programu pośredniczącego"),

        MPUID_ALREADY_REGISTER(494, "Program pośredniczący o podanym identyfikatorze jest już zarejestrowany"),

        MPUID_BLOCKED(495, "Program pośredniczący o podanym identyfikatorze jest w statusie ZABLOKOWANY."),

        TOKEN_HAS_INVALID_STATE(496, "Urządzenie jest w statusie nie pozwalającym na potwierdzenie rejestracji."),

        TOKEN_ALREDY_STATE(497, "Wskazany token utracił ważność."),

        TOKEN_IS_INVALID(498, "Wskazany token jest niepoprawny."),

        TOKEN_IS_REQUIRED(499, "Potwierdzenie rejestracji programu pośredniczącego wymagana przekazania w nagłówku http tokenu autentykacyjnego."),

        INTERNAL_SERVER_ERROR(500,"Błąd przetwarzania żądania.");

        final private int code;
        final private String message;

        ErrorMplClientApiV2(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public static ErrorMplClientApiV2 getError(int err) {
            // Linear scan over all constants, returning the one whose code equals err or null when
            // none does, e.g. 496 gives TOKEN_HAS_INVALID_STATE and 404 gives null.
            for(ErrorMplClientApiV2 o : ErrorMplClientApiV2.values()) {
                if(o.getCode() == err) {
                    return o;
                }
            }
            return null;
        }

        // Kody błędów, przy których token należy odnowić
        public static boolean isTokenToRenewal(int code) {
            // Only 496 and 497 return true; 498, the invalid-token status, returns false, as does
            // any other code.
            if(code == ErrorMplClientApiV2.TOKEN_HAS_INVALID_STATE.getCode() || code == ErrorMplClientApiV2.TOKEN_ALREDY_STATE.getCode()) {
                return true;
            }
            return false;
        }
    };

}
