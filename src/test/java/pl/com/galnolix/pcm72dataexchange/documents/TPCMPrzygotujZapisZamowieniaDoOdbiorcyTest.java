/*
 * Prepares MiniMarket web orders for writing into the back office. The first test seeds an order
 * with a stock reservation in Dok, PozDok and Istw. It builds the incoming order, the stored
 * header and the product map as UDR structures, then checks the header, prices, stock, texts and
 * contractor that przygotuj produced. The second test runs the plain document preparer with no
 * resource and a customer id that is not a number.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.pcm72dataexchange.KeyMappingDirect;
import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * D3: a MiniMarket web order with a stock reservation, closed (status 1) and prepared for the back office:
 * net prices from gross retail prices, status into the header, stock moved by the quantity, acceptance text.
 */
class TPCMPrzygotujZapisZamowieniaDoOdbiorcyTest {

    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    /**
     * Runs one SQL string, which may hold several statements. It returns the first column of the
     * first row, or null when the first result is an update count or no row comes back.
     */
    private static Object one(ISqlDbResource res, String sql) throws Exception {
        try (PreparedStatement st = res.prepareStatement(sql)) {
            if (!st.execute()) return null;
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    void cancelledWebOrderWithReservation() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            // Seeds document 5 of type 49 with Opcja4 = 1, one item for product 7, and 10 units of
            // product 7 in warehouse 4; because the string starts with deletes, the call returns
            // null.
            one(res, "delete from Dok; delete from PozDok; delete from Istw;"
                    + "insert into Dok (DokId, TypDok, Aktywny, Opcja4, PoziomCen) values (5, 49, 1, 1, 2);"
                    + "insert into PozDok (DokId, Kolejnosc, TowId, TypPoz) values (5, 1, 7, 4);"
                    + "insert into Istw (TowId, MagId, StanMag) values (7, 4, 10)");
            TBasicUdrStruct item = new TBasicUdrStruct();
            item.addStringValue("ExternalId", "7"); item.addBigDecimalValue("CorrectedDeliveryQuantity", new BigDecimal("3"));
            // The item has 3 units at 123.00 gross with a 23% rate; CenaDet on the product is 150,
            // so the asserted net values show which price was used.
            item.addBigDecimalValue("RetailPriceBrutto", new BigDecimal("123.00")); item.addBigDecimalValue("VatRateValue", new BigDecimal("23"));
            TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            items.addElement(item);
            TBasicUdrStruct mm = new TBasicUdrStruct();
            // Status 1, IsPending 0 and the reservation flag drive the header status, the
            // acceptance text and the stock change checked below.
            mm.addTableValue("DocItems", items); mm.addIntegerValue("Status", 1); mm.addIntegerValue("IsPending", 0);
            mm.addStringValue("StockReservationWebOrderFromCustomer", "1");
            mm.addIntegerValue("ExtType", 1); mm.addStringValue("CustomerExternalId", "12");
            TBasicUdrStruct dok = new TBasicUdrStruct();
            dok.addIntegerValue("DokId", 5); dok.addIntegerValue("TypDok", 49); dok.addIntegerValue("Opcja4", 1); dok.addIntegerValue("PoziomCen", 2);
            TBasicUdrStruct towar = new TBasicUdrStruct();
            // cenaew 80 is the value that later appears as the item's CenaMag.
            towar.addIntegerValue("TowId", 7); towar.addBigDecimalValue("CenaDet", new BigDecimal("150")); towar.addBigDecimalValue("cenaew", new BigDecimal("80"));
            HashMap<Integer, UdrStruct> towary = new HashMap<>();
            towary.put(7, towar);
            PcmMmDocAspects asp = aspects();

            // The last argument, 33, is the same number later passed to getDanePoZapisaniu.
            TPCMPrzygotujZapisZamowieniaDoOdbiorcy z = new TPCMPrzygotujZapisZamowieniaDoOdbiorcy(49, mm, dok, new HashMap<>(), towary, asp, null, 33);
            z.przygotuj(res);

            assertEquals(1, z.getDok().getOpcja1(), "status into Opcja1");
            assertEquals(0, z.getDok().getOpcja4(), "reservation cleared");
            assertTrue(z.isUpdatedStockOrderCancellation());
            // Warehouse 4 comes from aspects(); the stock of product 7 drops from 10 to 7, by the
            // 3 ordered units.
            assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) one(res, "select StanMag from Istw where TowId = 7 and MagId = 4")));
            // 123.00 gross at 23% = 100.0000 net, x 3 = 300; Razem = Netto + Podatek
            assertEquals("300.0000", z.getPozycje().get(0).pozDok.getWartosc().toStringFormatted("0.0000"));
            // 123.00 / 1.23 = 100.0000 net, x 3 = 300.0000; adding 23% tax of 69.00 gives 369.00.
            assertEquals("369.00", z.getDok().getKwota("Razem").toStringFormatted("0.00"));
            // The seeded PozDok row had TypPoz 4; with status 1 the prepared item carries 0.
            assertEquals(0, z.getPozycje().get(0).pozDok.getTypPoz(), "type of the stored item reset for status 1");
            assertEquals("80.0000", z.getPozycje().get(0).pozDok.getCenaMag().toStringFormatted("0.0000"));
            assertEquals(119, z.getTekstyDok().get(0).getZnaczenie());
            // Text kind 119 holds "1" because IsPending is 0.
            assertEquals("1", z.getTekstyDok().get(0).getTekst(), "not pending: accepted");
            // With KeyMappingDirect, CustomerExternalId "12" becomes KontrId 12.
            assertEquals(12, z.getDokKontr().getKontrId());
            assertEquals("5", z.getDanePoZapisaniu(33).getFieldStringValue("ExtDokId"));
        } finally {
            res.release();
        }
    }

    @Test
    void customerIdThatIsNoNumberLeavesOutOnlyTheContractor() throws Exception {
        TBasicUdrStruct item = new TBasicUdrStruct();
        item.addStringValue("ExternalId", "7"); item.addBigDecimalValue("CorrectedDeliveryQuantity", new BigDecimal("2"));
        item.addBigDecimalValue("VatRateValue", new BigDecimal("23"));
        TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        items.addElement(item);
        TBasicUdrStruct mm = new TBasicUdrStruct();
        // The customer id "K-12" cannot be read as a number.
        mm.addTableValue("DocItems", items); mm.addStringValue("CustomerExternalId", "K-12");
        TBasicUdrStruct towar = new TBasicUdrStruct();
        towar.addIntegerValue("TowId", 7); towar.addBigDecimalValue("CenaDet", new BigDecimal("10"));
        HashMap<Integer, UdrStruct> towary = new HashMap<>();
        towary.put(7, towar);
        PcmMmDocAspects asp = aspects();

        // No stored header and no resource are given, so przygotuj(null) must work for this order
        // without the database.
        TPCMPrzygotujZapisDokumentu z = new TPCMPrzygotujZapisDokumentu(49, mm, null, new HashMap<>(), towary, asp, false);
        z.przygotuj(null);
        assertEquals(1, z.getPozycje().size());
        assertNull(z.getDokKontr());
    }

    /**
     * Supplies a direct key mapping, no stock logger, and warehouse 4, which is the MagId of the
     * seeded Istw row.
     */
    private static PcmMmDocAspects aspects() {
        return new PcmMmDocAspects() {
            public KeyMapping getKeyMapping() { return new KeyMappingDirect(); }
            public IEventJournal getStockLogger() { return null; }
            public int getMmRelatedMagId() { return 4; }
        };
    }
}
