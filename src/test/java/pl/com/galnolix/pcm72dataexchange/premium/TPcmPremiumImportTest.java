/*
 * Feeds hand-built Premium POS receipts and a daily fiscal report into a collector from
 * TPcmSalesAndDataFiscalImportFactory, then checks the back-office rows that result. Each test
 * wipes the tables it reads and seeds tills in Kasa and stock in Istw. It sends receipts with
 * receiptSend and inspects the tables through plain SQL only after exportCompleted. The second
 * test reads the imported sales documents back with TPCMOdczytajDokument to confirm that prices
 * and rates survive the round trip.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource.Pcm72DataSourceDokWriteType;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMOdczytajDokument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * D6: Premium POS sales imported into the back office through the factory's collector: the day's
 * sales document with items and stock, receipts, the fiscal day and its daily report.
 */
class TPcmPremiumImportTest {

    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 4, null);
        } catch (ESqlDbException e) {
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    /**
     * Runs SQL on a resource of its own, released in every case. It returns the first value of the
     * first row, or null when the first result is not a query.
     */
    private static Object one(String sql) throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try (PreparedStatement st = res.prepareStatement(sql)) {
            if (!st.execute()) return null;
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            res.release();
        }
    }

    /**
     * Wraps UDR structures into a STRUCT table; called with no rows, it gives the empty tables a
     * receipt needs.
     */
    private static TBaseUdrTable table(TBasicUdrStruct... rows) throws Exception {
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TBasicUdrStruct r : rows) t.addElement(r);
        return t;
    }

    /**
     * A shortcut for product 7 at 12.30 gross with a 23% rate.
     */
    private static TBasicUdrStruct item(int itemId, String qty, String total, boolean isReturn) {
        return item(itemId, "7", "12.30", "23", qty, total, isReturn);
    }

    private static TBasicUdrStruct item(int itemId, String product, String price, String rate, String qty, String total, boolean isReturn) {
        TBasicUdrStruct i = new TBasicUdrStruct();
        i.addIntegerValue("ItemId", itemId); i.addStringValue("ProductExtId", product); i.addIntegerValue("ProductType", 0);
        i.addBooleanValue("IsReturn", isReturn); i.addBigDecimalValue("Quantity", new BigDecimal(qty));
        i.addBigDecimalValue("TotalBrutto", new BigDecimal(total)); i.addBigDecimalValue("BasePrice", new BigDecimal(price));
        i.addBigDecimalValue("VatRateValue", new BigDecimal(rate)); i.addBooleanValue("VatRateTaxFree", false);
        return i;
    }

    /**
     * Builds one payment line with PaymentFormType 0 and the given value.
     */
    private static TBasicUdrStruct cash(String value) {
        TBasicUdrStruct c = new TBasicUdrStruct();
        c.addIntegerValue("PaymentFormType", 0); c.addBigDecimalValue("Value", new BigDecimal(value));
        return c;
    }

    /**
     * Builds a type 1 receipt for till 3 with fixed totals of 24.60 gross, 20.00 net and 4.60 tax,
     * whatever items are passed; the amount to pay is 24.60 less the discount.
     */
    private static TBasicUdrStruct receipt(int sysNo, String discount, TBasicUdrStruct... items) throws Exception {
        TBasicUdrStruct r = new TBasicUdrStruct();
        r.addIntegerValue("Type", 1); r.addIntegerValue("Posid", 3); r.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
        r.addTableValue("DocItems", table(items)); r.addTableValue("DeletedDocItems", table()); r.addTableValue("BillInfo", table());
        r.addBigDecimalValue("ValueDiscount", new BigDecimal(discount));
        BigDecimal toPay = new BigDecimal("24.60").subtract(new BigDecimal(discount));
        r.addBigDecimalValue("TotalToPay", toPay); r.addBigDecimalValue("TotalBill", BigDecimal.ZERO);
        r.addBigDecimalValue("TotalNetto", new BigDecimal("20.00")); r.addBigDecimalValue("TotalVat", new BigDecimal("4.60"));
        r.addBigDecimalValue("totalDiscount", new BigDecimal(discount));
        r.addBigDecimalValue("DepositSold", BigDecimal.ZERO); r.addBigDecimalValue("DepositReturned", BigDecimal.ZERO);
        // The single cash line covers exactly the amount to pay, for example 24.60 - 0.60 = 24.00
        // for receipt 123.
        r.addTableValue("CurrencyInfo", table(cash(toPay.toPlainString())));
        r.addStringValue("OperatorExtId", "5");
        // The shift id is built from 3 and 45; the 45 appears as the Z part of CechyPar below.
        r.addIdentifierValue("shiftid", TUdrIdFactory.createIdFactory().createFromIntTab(new int[] {3, 45}));
        r.addIntegerValue("SystemNumber", sysNo); r.addIntegerValue("fiscalNumber", 6789); r.addIntegerValue("LocalPosId", 3);
        TBasicUdrStruct desc = new TBasicUdrStruct();
        desc.addStringValue("CustomerNip", "");
        r.addStructValue("DocumentDescription", desc);
        return r;
    }

    @Test
    void salesOfADayWithStockReceiptsAndFiscalReport() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        // Till 3 (KasaId 30) uses warehouse 2, where product 7 has 10 units at cost 5, and user 5
        // has cashier number 7.
        try (PreparedStatement st = res.prepareStatement("delete from Dok; delete from DokKasa; delete from PozDok; delete from Paragon;"
                + "delete from PozPar; delete from TekstDok; delete from Kasa; delete from Istw; delete from Uzytkownik; delete from Konfig;"
                + "insert into Kasa (KasaId, Numer, MagId) values (30, 3, 2); insert into Istw (TowId, MagId, StanMag, CenaMag) values (7, 2, 10, 5);"
                + "insert into Uzytkownik (UzId, NrKasjera) values (5, 7)")) {
            st.execute();
        } finally {
            res.release();
        }
        // One collector receives both receipts; the resulting rows are checked only after
        // exportCompleted.
        ICollectorPcmPremiumDataExchange c = TPcmSalesAndDataFiscalImportFactory.createCollector(
                Pcm72DataSourceDokWriteType.Premium_Write_Receipt, 3, new TPcm72Db(pcm, false), null);

        // 2 x 12.30 with a receipt value discount of 0.60 split over its two sale items, then one returned
        c.receiptSend(receipt(123, "0.60", item(1, "1", "12.30", false), item(2, "1", "12.30", false)));
        // Receipt 124 returns one unit of the same product; it still has the helper's fixed
        // totals, so its amount to pay is 24.60.
        c.receiptSend(receipt(124, "0", item(1, "1", "12.30", true)));
        UdrStruct out = c.exportCompleted(false);
        assertEquals(2, out.getFieldTableValue("idToExtIdParagon").getCount(), "both receipts reported with their ParId");

        assertEquals(1, ((Number) one("select count(*) from Dok where TypDok = 21")).intValue(), "one sales document per till and day");
        assertEquals(0, new BigDecimal("1").compareTo((BigDecimal) one("select IloscPlus from PozDok")), "2 sold, 1 returned");
        // value: (24.00 - 12.30) gross at 23% = 9.5122 net
        assertEquals(0, new BigDecimal("9.5122").compareTo((BigDecimal) one("select Wartosc from PozDok")));
        // The stock of product 7 in warehouse 2 falls from 10 to 9, by the net quantity of 1.
        assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) one("select StanMag from Istw where TowId = 7 and MagId = 2")));
        // The warehouse value of the sales document is 1 net unit x CenaMag 5 = 5.00.
        assertEquals(0, new BigDecimal("5.00").compareTo((BigDecimal) one("select NettoMag from Dok where TypDok = 21")));
        // CechyPar joins SystemNumber 123, shift part 45 and fiscalNumber 6789, each padded to
        // nine digits; only receipt 123 has a discount, so Rabat > 0 selects it.
        assertEquals("T:000000123 Z:000000045 P:000006789", one("select CechyPar from Paragon where Rabat > 0"));
        // Kasjer holds NrKasjera 7 padded to three digits and user id 5, taken from OperatorExtId
        // "5", padded to nine.
        assertEquals("N:007 I:000000005", one("select Kasjer from Paragon where Rabat > 0"));
        // The returned unit is stored with a negative quantity and a value of -12.30.
        assertEquals(0, new BigDecimal("-12.30").compareTo((BigDecimal) one("select Wartosc from PozPar where Ilosc < 0")));
        assertEquals(0, new BigDecimal("12.00").compareTo((BigDecimal) one("select min(Wartosc) from PozPar where Ilosc > 0")),
                "0.60 split 0.30 / 0.30 over the sale items");

        // the fiscal day got the receipts and the warehouse totals of the sales document
        assertEquals(0, new BigDecimal("48.60").compareTo((BigDecimal) one("select Razem from Dok where TypDok = 22")));
        // The fiscal day total of 48.60 checked above is the sum of the two amounts to pay, 24.00
        // + 24.60; its NettoMag copies the 5.00 of the sales document.
        assertEquals(0, new BigDecimal("5.00").compareTo((BigDecimal) one("select NettoMag from Dok where TypDok = 22")));

        TBasicUdrStruct report = new TBasicUdrStruct();
        // FRSystemNumber 41 reaches the back office as a document text with Znaczenie 28, on the
        // document whose id comes back as ExtDokId.
        report.addIntegerValue("Posid", 3); report.addIntegerValue("FRSystemNumber", 41);
        report.addDateValue("reportTime", TDateTimeFactory.createDateTime().getTime());
        UdrStruct done = c.fiscalReportDailySend(report);
        assertTrue(done.getFieldBooleanValue("FiscalReportComplete"));
        assertEquals("41", one("select Tekst from TekstDok where Znaczenie = 28 and DokId = " + done.getFieldStringValue("ExtDokId")));

        // a till the back office does not know fails the send instead of writing anything
        TBasicUdrStruct unknown = receipt(125, "0", item(1, "1", "12.30", false));
        // Posid 99 matches no Kasa row.
        unknown.addIntegerValue("Posid", 99);
        // A second collector of another write type is used, and the send must throw
        // ESqlDbException for the unknown till.
        ICollectorPcmPremiumDataExchange other = TPcmSalesAndDataFiscalImportFactory.createCollector(
                Pcm72DataSourceDokWriteType.Premium_OneToOne_Write_Receipt, 0, new TPcm72Db(pcm, false), null);
        assertThrows(ESqlDbException.class, () -> other.receiptSend(unknown));
    }

    /** D2 on imported data: the sales documents of two tills read back for the POS with gross prices and percent rates. */
    @Test
    void importedSalesDocumentsReadBackWithGrossPricesAndRates() throws Exception {
        // Two tills, 3 and 4 (KasaId 30 and 40), share warehouse 2, which holds stock of products
        // 7 and 8.
        one("delete from Dok; delete from DokKasa; delete from DokKontr; delete from PozDok; delete from TekstDok; delete from TekstPoz;"
                + "delete from Kasa; delete from Istw; delete from Konfig;"
                + "insert into Kasa (KasaId, Numer, MagId) values (30, 3, 2), (40, 4, 2);"
                + "insert into Istw (TowId, MagId, StanMag, CenaMag) values (7, 2, 10, 5), (8, 2, 10, 3)");
        ICollectorPcmPremiumDataExchange c = TPcmSalesAndDataFiscalImportFactory.createCollector(
                Pcm72DataSourceDokWriteType.Premium_OneToOne_No_Write_Receipt, 0, new TPcm72Db(pcm, false), null);
        // Till 3 sells 2 x 12.30 of product 7 at 23% and 1 x 8.00 of product 8 at 8%.
        c.receiptSend(receipt(201, "0", item(1, "7", "12.30", "23", "2", "24.60", false), item(2, "8", "8.00", "8", "1", "8.00", false)));
        TBasicUdrStruct other = receipt(202, "0", item(1, "8", "8.00", "8", "3", "24.00", false));
        // The same helper receipt is moved to till 4, with 3 x 8.00 of product 8.
        other.addIntegerValue("Posid", 4);
        c.receiptSend(other);
        c.exportCompleted(false);
        // the back office keeps the rate in hundredths of a percent
        assertEquals("2300 800 800", one("select string_agg(Stawka::text, ' ' order by Stawka desc) from PozDok"));
        // Before reading back, each sales document gets a contractor row with KontrId 1 and a
        // DataDod equal to its Data.
        one("insert into DokKontr (DokId, KontrId) select DokId, 1 from Dok where TypDok = 21; update Dok set DataDod = Data");

        for (int kasa : new int[] {30, 40}) {
            // Finds the type 21 sales document of the till through DokKasa; the three stored rates
            // above match one document per till with two items and one item.
            int dokId = ((Number) one("select d.DokId from Dok d join DokKasa k on k.DokId = d.DokId where d.TypDok = 21 and k.KasaId = " + kasa))
                    .intValue();
            UdrTable items = TPCMOdczytajDokument.odczytajDokument(pcm.getSingleResource(), dokId, true).getFieldTableValue("DocItems");
            assertEquals(kasa == 30 ? 2 : 1, items.getCount());
            for (int i = 0; i < items.getCount(); i++) {
                UdrStruct it = (UdrStruct) items.getValue(i);
                boolean p7 = "7".equals(it.getFieldStringValue("ProductExtId"));
                // The rate comes back in percent again: 2300 becomes 23 and 800 becomes 8.
                assertEquals(0, new BigDecimal(p7 ? "23" : "8").compareTo(it.getFieldBigDecimalValue("VatRateValue")));
                assertEquals(p7 ? "12.30" : "8.00", it.getFieldBigDecimalValue("BasePrice").toPlainString());
                // Both BasePrice and Price read back as the gross unit price given on the receipt.
                assertEquals(p7 ? "12.30" : "8.00", it.getFieldBigDecimalValue("Price").toPlainString());
                // TotalBrutto is rounded to two places half up before comparing, so extra decimals
                // in the read-back value do not matter; the expected total is quantity x gross
                // price, for example 3 x 8.00 = 24.00 on till 4.
                assertEquals(0, new BigDecimal(p7 ? "24.60" : kasa == 30 ? "8.00" : "24.00")
                        .compareTo(it.getFieldBigDecimalValue("TotalBrutto").setScale(2, java.math.RoundingMode.HALF_UP)));
            }
        }
    }
}
