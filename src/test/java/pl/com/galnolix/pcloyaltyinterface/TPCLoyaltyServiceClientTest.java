/*
 * Runs TPCLoyaltyServiceClient over HTTP against TPCLoyaltyStandIn, a local loyalty server started
 * before each test and stopped after it. Card balances set in start() are therefore back to their
 * initial values in every test. The tests cover card lookups, a transaction that earns and spends
 * points, and a fiscal gift checked and then realised. They also cover the packet-level errors
 * that come back as exceptions rather than as result codes.
 */
package pl.com.galnolix.pcloyaltyinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import stubs.loyalty.TPCLoyaltyStandIn;

/** Y4: wywolania online PC-Loyalty (XML po HTTP, stand-in na 127.0.0.1). */
class TPCLoyaltyServiceClientTest {

    private TPCLoyaltyStandIn standIn;
    /**
     * One request id is reused for every call in these tests.
     */
    private final INumber requestId = TNumbersFactory.createNumber(17);

    @BeforeEach
    void start() throws Exception {
        // Shop number 12, T1 and key KLUCZ must match what client() passes; a different shop or
        // key rejects the whole packet, as packetErrorsAreThrown shows.
        standIn = new TPCLoyaltyStandIn(0, "12", "T1", "KLUCZ");
        // Card 2020001 starts with 100 points, while 2020002 has none and its last flag set, which
        // the server answers as a blocked card. The gift EAN costs 30 points per unit.
        standIn.addCard("2020001", new BigDecimal("100"), null, false);
        standIn.addCard("2020002", BigDecimal.ZERO, null, true);
        standIn.addGift("5900000000017", new BigDecimal("30"));
        standIn.start();
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    private TPCLoyaltyServiceClient client(String shopNo, String key) throws Exception {
        // The port is read from the running server, so client() only works after start(). The
        // payload encoder is supplied as a function (plain Base64 here), and events go to the
        // console journal.
        return new TPCLoyaltyServiceClient("http://127.0.0.1:" + standIn.getPort(), "", "", 2000, 5000, "3", shopNo, "T1", key,
                data -> Base64.getEncoder().encodeToString(data), new TXMLHandlerCreator(), EventJournalFactory.createEventJournalConsole());
    }

    /**
     * One item of quantity 2 whose amount equals the whole transaction amount, with a fresh random
     * identifier on each call, so repeated calls build distinct transactions.
     */
    private static TRPCLTransaction transaction(String card, String amount) {
        TRPCLTransaction tran = new TRPCLTransaction(card, UUID.randomUUID().toString(), "15", "P/15", TDateTimeFactory.createDateTime(),
                TNumbersFactory.createNumber(amount), false);
        tran.addTransactionItem(new TRPCLTransactionItem(UUID.randomUUID(), "5900000000017", "Czekolada", "Słodycze",
                TNumbersFactory.createNumber(23), TNumbersFactory.createNumber(2), TNumbersFactory.createNumber(amount), null));
        return tran;
    }

    @Test
    void cardPointsAndTransaction() throws Exception {
        TPCLoyaltyServiceClient client = client("12", "KLUCZ");
        assertTrue(client.pingRequest().getPing().getParams().isUniqueEmail());

        TRPCLCardAnswer card = client.cardInfoRequest("2020001", requestId);
        assertEquals(EPCLoyaltyWSError.EWSError.OK, card.getResult().getResultCode());
        assertEquals(0, card.getCard().getPoints().compareTo(TNumbersFactory.createNumber(100)));
        assertEquals(EPCLoyaltyWSError.EWSError.BLADKARTY_KARTAZABLOKOWANA, client.cardInfoRequest("2020002", requestId).getResult().getResultCode());
        TRPCLCardAnswer unknown = client.cardInfoRequest("999", requestId);
        assertEquals(EPCLoyaltyWSError.EWSError.BLADKARTY_KOD, unknown.getResult().getResultCode());
        assertNull(unknown.getCard());

        // 12.50 zl daje 12 pkt, platnosc punktami 5 pkt
        TRPCLTransaction tran = transaction("2020001", "12.50");
        // 100 points plus 12 earned minus 5 paid with points gives the 107 checked below.
        tran.addPayments(new TRPCLPayment(TNumbersFactory.createNumber(5), TNumbersFactory.createNumber(5), new TRPCLRegulaInfo("Punkty", "R1", 2066)));
        TRPCLTransInfoAnswer info = client.transInfoRequest(tran, requestId, true);
        assertEquals("100", info.getPointsBefore().toStringFormattedNoTrailingZeros(2));
        assertEquals("107", info.getPointsAfter().toStringFormattedNoTrailingZeros(2));
    }

    @Test
    void fiscalGiftTakesPointsOnlyWhenRealized() throws Exception {
        TPCLoyaltyServiceClient client = client("12", "KLUCZ");
        // The check only prices the gift: 2 units at 30 points take 100 down to 40. The 0.02
        // amount over quantity 2 gives 0.01 per unit, while the stored balance stays at 100.
        TRPCLFiscalPresentEntry check = client.fwpInfoCheckRequest(transaction("2020001", "0.02"), requestId).getFiscalPresentEntry();
        assertEquals("40", check.getPointsAfter().toStringFormattedNoTrailingZeros(2));
        assertEquals("0.01", check.getFiscalItem().getAmount().divideStd(check.getFiscalItem().getQuantity(), 2).toStringFormatted("0.00"));
        assertEquals(new BigDecimal("100"), standIn.getPoints("2020001"));
        // Only this call takes the points. A second call finds 40 points, fewer than the 60
        // needed, and gets a result code rather than an exception.
        client.fwpInfoRequest(transaction("2020001", "0.02"), requestId);
        assertEquals(0, standIn.getPoints("2020001").compareTo(new BigDecimal("40")));
        assertEquals(EPCLoyaltyWSError.EWSError.BLADTRANS_ZAMALOPKTBEZDOPLATY,
                client.fwpInfoRequest(transaction("2020001", "0.02"), requestId).getResult().getResultCode());
    }

    @Test
    void packetErrorsAreThrown() throws Exception {
        // An unknown shop and a wrong key fail the whole packet. They surface as
        // EPCLoyaltyInterfaceException carrying the error code instead of a result in the answer.
        EPCLoyaltyInterfaceException shop = assertThrows(EPCLoyaltyInterfaceException.class, () -> client("99", "KLUCZ").cardInfoRequest("2020001", requestId));
        assertEquals(EPCLoyaltyWSError.EWSError.BLADDANYCH_SKLEPNIEZNANY, shop.getError().getError());
        EPCLoyaltyInterfaceException auth = assertThrows(EPCLoyaltyInterfaceException.class, () -> client("12", "ZLY").cardInfoRequest("2020001", requestId));
        assertEquals(EPCLoyaltyWSError.EWSError.BLADPAKIETU_AUTH, auth.getError().getError());
    }
}
