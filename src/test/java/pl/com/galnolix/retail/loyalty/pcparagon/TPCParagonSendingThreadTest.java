/*
 * Feeds receipts to TPCParagonSendingThread through an anonymous IPcParagonServiceDataProvider and
 * a TPCParagonServiceClient pointed at a TPcParagonStandIn server. The tests check the mark the
 * thread reports for each receipt and what the server stored. A receipt is marked sent only when
 * the server accepts it. The server refuses one whose item totals don't add up to its total, one
 * it already holds, and every receipt from a client with a different installation key. A ping is
 * checked to return the server's tenant.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcparagoninterface.IPcParagonServiceDataProvider;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import stubs.loyalty.TPcParagonStandIn;

/** Y3: wysylka paragonow w tle do PC-Paragon i ping (stand-in na 127.0.0.1). */
class TPCParagonSendingThreadTest {

    private TPcParagonStandIn standIn;
    /**
     * The sending thread writes to this list while the test thread reads it, hence a copy-on-write
     * list. Each entry has the form receiptId:isSended.
     */
    private final List<String> marks = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        standIn = new TPcParagonStandIn(0, "T1", "KLUCZ");
        standIn.start();
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    /**
     * Fills every field of the receipt structure with a blank or zero value, so only docNo,
     * receiptId, total and item totals vary. Each item gets a barcode and name derived from its
     * total, and quantity 1.
     */
    private static UdrStruct receipt(int receiptId, String docNo, String total, String... itemTotals) throws Exception {
        TBasicUdrStruct r = new TBasicUdrStruct();
        for (String f : new String[] {"posCode", "operationDateTime", "customerCode", "fiscalUniqueNo", "receiptSysNo",
                "customerNip", "cashier", "transUUID"})
            r.addStringValue(f, "");
        r.addIntegerValue("printerNumber", 1);
        r.addBigDecimalValue("totalNetto", BigDecimal.ZERO);
        r.addBigDecimalValue("totalDiscount", BigDecimal.ZERO);
        r.addIntegerValue("posId", 1);
        r.addIntegerValue("receiptId", receiptId);
        r.addStringValue("docNo", docNo);
        r.addBigDecimalValue("totalBrutto", new BigDecimal(total));
        TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (String t : itemTotals) {
            TBasicUdrStruct i = new TBasicUdrStruct();
            i.addStringValue("barcode", "590" + t);
            i.addStringValue("productName", "Towar " + t);
            i.addStringValue("vatChar", "A");
            for (String f : new String[] {"productType", "isReturn", "discountType"})
                i.addIntegerValue(f, 0);
            for (String f : new String[] {"price", "totalNetto", "vatRate", "discountValue", "totalDiscount"})
                i.addBigDecimalValue(f, BigDecimal.ZERO);
            i.addBigDecimalValue("quantity", BigDecimal.ONE);
            i.addBigDecimalValue("totalBrutto", new BigDecimal(t));
            items.addElement(i);
        }
        r.addTableValue("receiptItemList", items);
        r.addTableValue("receiptPaymentList", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        r.addTableValue("receiptVatList", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return r;
    }

    /**
     * Shop 12 and POS "3" are what the server later reports as shopNo and posNo. key is the
     * installation key, matched against the one the server was started with.
     */
    private TPCParagonServiceClient client(String key) throws Exception {
        return new TPCParagonServiceClient("http://127.0.0.1:" + standIn.getPort(), 2000, 5000, "3", 12, "T1", key,
                data -> Base64.getEncoder().encodeToString(data), null, EventJournalFactory.createEventJournalConsole());
    }

    private void sendAll(TPCParagonServiceClient client, List<UdrStruct> receipts) throws Exception {
        // marks is cleared first, so each call's assertions see only their own results.
        marks.clear();
        TPCParagonSendingThread thread = new TPCParagonSendingThread(new IPcParagonServiceDataProvider() {
            public List<UdrStruct> getNotSendedReceipts() {
                // The whole list is offered until every receipt has a mark, and after that an
                // empty list, so nothing is offered again once all are marked.
                return marks.size() < receipts.size() ? receipts : new ArrayList<>();
            }

            public void markReceiptIsSendedToPcParagonService(boolean isSended, int posId, int receiptId) {
                marks.add(receiptId + ":" + isSended);
            }

            public void closeConnection() {
            }
        }, 0, client);
        thread.start();
        // Waits at most 50 x 100 ms, about 5 s, for one mark per receipt, then disposes of the
        // thread.
        for (int i = 0; i < 50 && marks.size() < receipts.size(); i++)
            Thread.sleep(100);
        thread.dispose();
    }

    @Test
    void receiptsAreSentAndMarked() throws Exception {
        // drugi paragon: suma pozycji 7.00 nie zgadza sie z wartoscia 8.00 - serwis go odrzuca
        sendAll(client("KLUCZ"), List.of(receipt(10, "P/10", "12.50", "10.00", "2.50"), receipt(11, "P/11", "8.00", "7.00")));
        assertEquals(List.of("10:true", "11:false"), marks);
        assertEquals(12, standIn.getReceipts().get(0).getInt("shopNo"));
        assertEquals(3, standIn.getReceipts().get(0).getInt("posNo"));

        // ponowna wysylka tego samego paragonu jest odrzucana
        sendAll(client("KLUCZ"), List.of(receipt(10, "P/10", "12.50", "10.00", "2.50")));
        assertEquals(List.of("10:false"), marks);
        assertEquals("T1", client("KLUCZ").pingRequest().getServerParams().getTenant());
    }

    @Test
    void wrongInstallationKeyIsRefused() throws Exception {
        sendAll(client("INNY"), List.of(receipt(20, "P/20", "1.00", "1.00")));
        assertEquals(List.of("20:false"), marks);
        // Refused receipts are not stored, so the server holds none.
        assertEquals(0, standIn.getReceipts().size());
    }
}
