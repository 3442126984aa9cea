/*
 * Exercises TMPlatformServiceClient against a TMPlatformStandIn server on a free local port. Each
 * test registers a shop, wraps the returned key and token in a TCryptoMPlatform, confirms it and
 * then calls the service with it. One test seeds a promotion and follows it from event to read to
 * confirmation. The other lets a short-lived token expire, checks that the error code asks for
 * renewal, and renews by registering with the expired credentials.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import stubs.loyalty.TMPlatformStandIn;

/** Y6: rejestracja sklepu i odczyt promocji z serwisu M/platform (stand-in na 127.0.0.1). */
class TMPlatformServiceClientTest {

    private TMPlatformStandIn standIn;
    private TMPlatformServiceClient client;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reports once the server has
        // started.
        standIn = new TMPlatformStandIn(0);
        standIn.start();
        client = new TMPlatformServiceClient("http://127.0.0.1:" + standIn.getPort(), 2000, 5000,
                EventJournalFactory.createEventJournalConsole(), null);
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    /**
     * Registers the fixed entry, passing the previous credentials or null, and wraps the response
     * key and token in a new TCryptoMPlatform. It confirms that object before returning, so
     * callers always get confirmed credentials.
     */
    private TCryptoMPlatform register(TCryptoMPlatform old) throws Exception {
        TMPLRegistrationEntry entry = new TMPLRegistrationEntry("SN-1", "00001234");
        TMPLRegistrationResponse reg = new TMPLRegistrationResponse(client.v2_registration(entry, old).body);
        TCryptoMPlatform crypto = new TCryptoMPlatform(reg.getCrypto_key(), reg.getToken());
        client.v2_confirm(entry, crypto);
        return crypto;
    }

    private static JSONObject ean(String ean, String discount) {
        return new JSONObject().put("isDiscounted", true).put("ean", ean).put("amountForDiscount", "1").put("discount", discount);
    }

    @Test
    void registerThenReadAndConfirmPromotions() throws Exception {
        // Both entries share one EAN, with discounts 10 and 15, and the merge assertion below
        // relies on that.
        JSONObject rule = new JSONObject().put("promotionId", "P1").put("rowId", 1).put("type", "PR").put("status", "A")
                .put("positionDescription", "Promocja").put("advertisement", "").put("dateFrom", "1700000000")
                .put("dateTo", "1800000000").put("limit", 0)
                .put("eans", new JSONArray().put(ean("5900000000017", "10")).put(ean("5900000000017", "15")));
        standIn.addPromotion("00001234", rule);

        TCryptoMPlatform crypto = register(null);
        // The promotion is seeded before registration, and that is what leaves a gzGetPromotions
        // event waiting first.
        List<TMPLEventResponse> events = new TMPLEventsResponse(client.getEvents("MCUID", crypto).body).getMplEvents();
        assertEquals("gzGetPromotions", events.get(0).getName());

        TMPLPromosResponse standard = new TMPLPromosResponse(client.getPromos(new TMPLPromosEntry("MCUID", true), crypto).body);
        // The same rule read with the flag false gives an empty list, so only the request with
        // true returns the promotion.
        assertTrue(new TMPLPromosResponse(client.getPromos(new TMPLPromosEntry("MCUID", false), crypto).body).getMplatformRuleList().isEmpty());
        TMPLatformRule read = standard.getMplatformRuleList().get(0);
        // ta sama pozycja dwa razy: dla reguly procentowej zostaje wyzszy rabat
        assertEquals(1, read.getEansList().size());
        // The kept discount of 15, printed with two decimals and no trailing zeros, reads "15".
        assertEquals("15", read.getEansList().get(0).getDiscount().toStringFormattedNoTrailingZeros(2));
        assertTrue(standard.getPromotionTableStr().startsWith("P1"));

        TMPLPromosConfirmEntry confirm = new TMPLPromosConfirmEntry("MCUID");
        confirm.addPromos(new TMPLPromosConfirmPromotionEntry("P1", 1));
        // Confirming promotion P1 row 1 clears the pending event, and the next getEvents shows
        // that as an empty list.
        client.promosResponse(confirm, crypto);
        assertTrue(new TMPLEventsResponse(client.getEvents("MCUID", crypto).body).getMplEvents().isEmpty());
    }

    @Test
    void expiredTokenAsksForRenewal() throws Exception {
        standIn.setTokenValidityMs(3000); // JWT "exp" ma rozdzielczosc sekundy
        TCryptoMPlatform expired = register(null);
        // 4.1 s waits past the 3 s validity plus up to a second of rounding in exp, so isExpired
        // is already true before the call.
        Thread.sleep(4100);
        assertTrue(expired.isExpired());
        EJsonCommException ex = assertThrows(EJsonCommException.class, () -> client.getEvents("MCUID", expired));
        assertTrue(TMPlatformServiceClient.ErrorMplClientApiV2.isTokenToRenewal(ex.getCode()));

        // odnowienie: PATCH starym tokenem daje nowy klucz i token
        standIn.setTokenValidityMs(60_000);
        // Passing the expired credentials makes register renew instead of registering anew.
        // Validity was raised first, so the renewed token stays valid for the rest of the test.
        TCryptoMPlatform renewed = register(expired);
        assertNotEquals(expired.getToken(), renewed.getToken());
        assertEquals(0, new TMPLEventsResponse(client.getEvents("MCUID", renewed).body).getMplEvents().size());
    }
}
