/*
 * Integration tests against the PostgreSQL back-office database of conf/database.conf; when the
 * connection fails in open every test is aborted, not failed. Each test first inserts its own
 * documents through dok and sql on a single resource, releases it, then reads them back through
 * TPcmOdczytajNaglowkiDokumentu, TPcmSprawdzIstnienieDokumentu or TPCMOdczytajDokument and checks
 * the returned structures. Inserted rows stay in the database, so the first test uses a time-based
 * till id to keep apart from rows of earlier runs.
 */
package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMOdczytajDokument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * D2: document headers of one till changed since a time, and the check which PCM document keys
 * exist, against the back-office database [Database] of conf/database.conf.
 */
class TPcmDokumentyKasyTest {

    /**
     * Shared by all tests; stays null when open aborts, which is why close checks it.
     */
    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            // Abort marks the class's tests as skipped instead of failed.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    /**
     * Binds args to 1-based parameter positions; the statement is closed by try-with-resources
     * even when execute throws.
     */
    private static void sql(ISqlDbResource res, String sql, Object... args) throws Exception {
        try (PreparedStatement st = res.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.execute();
        }
    }

    /** A document of the till with its contractor and texts (znaczenie, tekst pairs). */
    private static int dok(ISqlDbResource res, int kasaId, int typDok, Integer kontrId, Object... teksty) throws Exception {
        // Data and Zmiana are now, so the document counts as changed within the last hour;
        // TerminPlat 14 is asserted later.
        sql(res, "insert into Dok (TypDok, Data, Zmiana, TerminPlat) values (?, getdate(), getdate(), 14)", typDok);
        int id;
        // lastval() is read on the same resource directly after the insert so it gives the new
        // DokId.
        try (PreparedStatement st = res.prepareStatement("select lastval()"); java.sql.ResultSet rs = st.executeQuery()) {
            rs.next();
            id = rs.getInt(1);
        }
        sql(res, "insert into DokKasa (DokId, KasaId) values (?, ?)", id, kasaId);
        if (kontrId != null) sql(res, "insert into DokKontr (DokId, KontrId) values (?, ?)", id, kontrId);
        // teksty is read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // pair.
        for (int i = 0; i < teksty.length; i += 2) sql(res, "insert into TekstDok values (?, ?, ?)", id, teksty[i], teksty[i + 1]);
        return id;
    }

    @Test
    void headersOfOneTillAndExistingKeys() throws Exception {
        // Till id between 100000 and 1099999, so rows of an earlier run fall under another till.
        int kasa = (int) (System.nanoTime() % 1000000) + 100000;
        // Key prefix for till kasa and type 7, e.g. "RT;123456;7;".
        String key = "RT;" + kasa + ";7;";
        ISqlDbResource res = pcm.getSingleResource();
        try {
            // The order: type 33, contractor 12, text 16 with the key plus suffix, text 17
            // "Zamówienie".
            int order = dok(res, kasa, 33, 12, 16, key + "1700000000000;1", 17, "Zamówienie");
            dok(res, kasa, 5, null, 17, "no link text");            // no TekstDok 16
            dok(res, kasa, 7, null, 16, "RT;" + kasa + ";8;1;1");   // other document type
            dok(res, kasa + 1, 33, null, 16, "RT;x;9;1;1");        // other till

            // Changed since one hour before now.
            UdrTable heads = TPcmOdczytajNaglowkiDokumentu.odczytajNaglowkiDokumentu(kasa,
                    TDateTimeFactory.createDateTime(System.currentTimeMillis() - 3600_000L), res);
            // Only the order passes the filters noted beside the inserts.
            assertEquals(1, heads.getCount());
            UdrStruct h = (UdrStruct) heads.getValue(0);
            assertEquals(order, h.getFieldIntegerValue("DokId"));
            assertEquals(14, h.getFieldIntegerValue("TerminPlat"));
            assertEquals("12", h.getFieldStringValue("KontrExternalId"));
            assertEquals("12", h.getFieldStringValue("PlatnikExternalId"), "an order without DokDodKth is paid by its contractor");
            // Both of the order's texts, 16 and 17.
            assertEquals(2, h.getFieldTableValue("TekstDokTable").getCount());
        } finally {
            res.release();
        }

        TBaseUdrTable keys = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Three keys: the order's key prefix, the type-7 prefix and a type-1 prefix matching no
        // text.
        for (String k : new String[] {key, "RT;" + kasa + ";8;", "RT;" + kasa + ";1;"}) {
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addStringValue("PCMDocumentKey", k);
            keys.addElement(s);
        }
        res = pcm.getSingleResource();
        try {
            // DocsExist lists the keys found; the first matches the order's link text as a prefix.
            UdrTable found = TPcmSprawdzIstnienieDokumentu.sprawdzIstnienieDokumentow(keys, res).getFieldTableValue("DocsExist");
            // The type-7 document's key still exists as a link text; the third key is only a prefix of nothing.
            assertEquals(2, found.getCount());
        } finally {
            res.release();
        }
    }

    @Test
    void documentWithTextsAndItemsForThePos() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        int id;
        try {
            // Till 1, type 49, contractor 33; text 999 is one the reader skips.
            id = dok(res, 1, 49, 33, 17, "Opis", 28, "FV/1/2024", 88, "Kontrahent", 999, "pominięty");
            // Opcja2 = 1 is what the ExtType assertion ties to 0.
            sql(res, "update Dok set NrDok = 'ZO/7', Opcja1 = 2, Opcja2 = 1, Opcja4 = 1, DataDod = getdate(), CenySpBrutto = 1 where DokId = ?", id);
            // Item 1: Stawka 2300, net prices 10 and 8.13, value 16.26, quantity 2; item 2: Stawka
            // -1, read back as tax-free.
            sql(res, "insert into PozDok (DokId, Kolejnosc, NrPozycji, TowId, Stawka, CenaDomyslna, CenaPoRab, Wartosc, IloscPlus)"
                    + " values (?, 1, 1, 501, 2300, 10, 8.13, 16.26, 2), (?, 2, 2, 502, -1, 5, 5, 5, 1)", id, id);
            // Text 1 of item 1 becomes the barcode, text 13 of item 2 becomes Comment2.
            sql(res, "insert into TekstPoz values (?, 1, 1, '5901234123457'), (?, 2, 13, 'uwaga')", id, id);
        } finally {
            res.release();
        }
        // The call releases the resource (close flag true).
        UdrStruct d = TPCMOdczytajDokument.odczytajDokument(pcm.getSingleResource(), id, true);
        assertEquals("Opis", d.getFieldStringValue("Description"));
        assertEquals("33", d.getFieldStringValue("CustomerExtId"));
        assertEquals(0, d.getFieldIntegerValue("ExtType"), "Opcja2 = 1");
        assertEquals("FV/1/2024", ((UdrStruct) d.getFieldTableValue("DocumentTable").getValue(0)).getFieldStringValue("DocNr"));
        UdrTable desc = d.getFieldTableValue("Descriptions");
        assertEquals(2, desc.getCount(), "contractor text 88 becomes 59, type 49 adds 137");
        assertEquals(59, ((UdrStruct) desc.getValue(0)).getFieldIntegerValue("type"));
        UdrTable items = d.getFieldTableValue("DocItems");
        assertEquals(2, items.getCount());
        UdrStruct i1 = (UdrStruct) items.getValue(0), i2 = (UdrStruct) items.getValue(1);
        // Stawka 2300 is 23%: net prices turn gross at it, 10 * 1.23 = 12.30, 8.13 * 1.23 = 10.00 (2 places).
        assertEquals(0, new java.math.BigDecimal("23").compareTo(i1.getFieldBigDecimalValue("VatRateValue")));
        assertEquals("12.30", i1.getFieldBigDecimalValue("BasePrice").toPlainString());
        assertEquals("10.00", i1.getFieldBigDecimalValue("Price").toPlainString());
        // the retail net price is the default price, as the retail gross price is
        assertEquals(0, new java.math.BigDecimal("10").compareTo(i1.getFieldBigDecimalValue("RetailPriceNetto")));
        assertEquals("5901234123457", i1.getFieldStringValue("Barcode"));
        assertEquals(1, i2.getFieldIntegerValue("VatRateTaxFree"));
        // Tax-free item: TotalBrutto equals its value of 5.
        assertEquals(0, new java.math.BigDecimal("5").compareTo(i2.getFieldBigDecimalValue("TotalBrutto")));
        assertEquals("uwaga", i2.getFieldStringValue("Comment2"));
    }
}
