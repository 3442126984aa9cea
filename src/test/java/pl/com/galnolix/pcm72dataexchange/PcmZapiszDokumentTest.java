/*
 * Runs PcmZapiszDokument and TPcmWymianaPomocnicze against the back-office PostgreSQL database
 * from conf/database.conf, skipping all tests when it cannot be opened. Each test first deletes
 * every row of the tables it uses, so it needs a database set aside for it. It also must not run
 * alongside other tests using Dok or TekstDok. prepareFindAndLock follows one POS order through
 * searching, preparing, storing, searching again, and taking and releasing the write lock.
 */
package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.TFindDocumentFilter;
import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcm72db.TPcmDokumentDaneDoZapisu;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * D3: a POS order prepared for the back office (type mapping, link key, retail and warehouse
 * totals), found again by its link key, and the write lock in TekstDok 110.
 */
class PcmZapiszDokumentTest {

    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            // Aborting marks the tests as skipped rather than failed and leaves pcm null, hence
            // the null check in close().
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    /**
     * Binds args as positional parameters 1..n and runs the statement; try-with-resources closes
     * the statement even when execution fails.
     */
    private static void exec(ISqlDbResource res, String sql, Object... args) throws Exception {
        try (PreparedStatement st = res.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.execute();
        }
    }

    @Test
    void prepareFindAndLock() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            // The Kasa row ties till number 2 to KasaId 4 and warehouse 3. Istw gives goods 7 a
            // warehouse price of 5, used for the warehouse totals.
            exec(res, "delete from Dok; delete from TekstDok; delete from Kasa; delete from Istw;"
                    + "insert into Kasa (KasaId, Numer, MagId) values (4, 2, 3); insert into Istw (TowId, MagId, CenaMag) values (7, 1, 5)");
            IDateTime czas = TDateTimeFactory.createDateTime();
            // Till, system number, type, time and number identify the POS document; the first,
            // second and fourth make up the link key checked below.
            PcmZapiszDokument.TPcmZapiszDokumentHeaderId id = new PcmZapiszDokument.TPcmZapiszDokumentHeaderId();
            id.setNrKasy(2); id.setNrSystemowyDok(15); id.setTypDokumentu(33); id.setCzasDokumentu(czas); id.setNrDok("ZAM/1");
            TBasicUdrStruct head = new TBasicUdrStruct();
            head.addBigDecimalValue("Netto", new BigDecimal("20")); head.addBigDecimalValue("Podatek", new BigDecimal("4.6"));
            head.addBigDecimalValue("Razem", new BigDecimal("24.6")); head.addIntegerValue("UzId", 1);
            head.addIntegerValue("MagId", 1); head.addIntegerValue("KasaId", 4);
            TBasicUdrStruct data = new TBasicUdrStruct();
            data.addIntegerValue("TowId", 7); data.addBigDecimalValue("Ilosc", new BigDecimal("2"));
            data.addBigDecimalValue("Cena", new BigDecimal("10")); data.addIntegerValue("Stawka", 2300);
            data.addBigDecimalValue("CenaDet", new BigDecimal("12.30"));
            TBasicUdrStruct item = new TBasicUdrStruct();
            item.addIntegerValue("ItemId", 9); item.addStructValue("ItemData", data);
            TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            items.addElement(item);

            // Nothing is stored yet, so the search returns no DokId, and its result is handed to
            // przygotujDane as the new-document case.
            PcmZapiszDokument.TPcmZapiszDokumentSzukajInfo nowy = PcmZapiszDokument.szukajDokumentu(res, null, id);
            assertNull(nowy.getDokId());
            TPcmDokumentDaneDoZapisu d = PcmZapiszDokument.przygotujDane(res, nowy, id, head, items);
            assertEquals(49, d.dok.getTypDok(), "order 33 becomes TypDok 49");
            // The head says MagId 1, but the document gets warehouse 3 from the Kasa row of till
            // 2.
            assertEquals(3, d.dok.getMagId(), "till's warehouse");
            assertEquals(2, d.nrKasy);
            // Key parts in order: till 2, system number 15, document time in milliseconds, then 0.
            assertEquals("RT;2;15;" + czas.getTime().getTime() + ";0", d.idLink.getTekst());
            // retail totals split CenaDet x Ilosc (24.60) as gross at Stawka 2300 (23%), warehouse totals take CenaMag x Ilosc as net
            assertEquals("20.00", d.dok.getKwota("NettoDet").toStringFormatted("0.00"));
            assertEquals("4.60", d.dok.getKwota("PodatekDet").toStringFormatted("0.00"));
            assertEquals("10.00", d.dok.getKwota("NettoMag").toStringFormatted("0.00"));
            // The prepared item keeps the POS ItemId 9.
            assertEquals(9, d.pozycjeDok.get(0).receiptItemId);

            id.setTypDokumentu(5);
            // From here id keeps type 5, and the searches below still find document 11 with it.
            assertThrows(Exception.class, () -> PcmZapiszDokument.przygotujDane(res, nowy, id, head, items), "unsupported type");

            // stored with its last item markers, it is found again by key and by the POS record
            exec(res, "insert into Dok (DokId, TypDok, Aktywny) values (11, 49, 1); insert into TekstDok values (11, 16, ?)",
                    d.idLink.getTekst() + "<OstKolejnosc=3><OstItemId=9>");
            PcmZapiszDokument.TPcmZapiszDokumentSzukajInfo found = PcmZapiszDokument.szukajDokumentu(res, null, id);
            assertEquals(11, found.getDokId());
            assertEquals(3, found.getOstKolejnosc());
            assertEquals(9, found.getOstItemId());
            TBasicUdrStruct pos = new TBasicUdrStruct();
            // Same system number, till and time as the stored key, so the POS-record search
            // reports an update of document 11.
            pos.addIntegerValue("SystemNumber", 15); pos.addIntegerValue("Posid", 2); pos.addDateValue("DateTime", czas.getTime());
            UdrStruct row = TPcmWymianaPomocnicze.searchForDoc(pos, EventJournalFactory.createEventJournalConsole(), res);
            assertTrue(row.getFieldBooleanValue("IsDokUpdate"));
            assertEquals(11, row.getFieldIntegerValue("DokId"));

            // Taking the lock writes uid-1 as text 110 of document 11. Releasing deletes that
            // text, so a null read means the document is unlocked.
            TPcmWymianaPomocnicze.ustawFlageWZapisie(res, true, "uid-1", 11, null, false);
            assertEquals("uid-1", pl.com.galnolix.pcm72db.Pcm72TekstDok.wczytaj(res, 11, 110, false).getTekst());
            TPcmWymianaPomocnicze.zwolnijFlageWZapisie(res, 11, null, false);
            assertNull(pl.com.galnolix.pcm72db.Pcm72TekstDok.wczytaj(res, 11, 110, false));
        } finally {
            res.release();
        }
    }

    @Test
    void searchesTakeDocumentWithoutContractorTextAndPosRecordWithoutDocId() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            exec(res, "delete from Dok; delete from TekstDok; delete from DokKontr;"
                    + "insert into Dok (DokId, TypDok, Aktywny, NrDok, Data, Razem) values (21, 49, 1, 'ZO/5', now(), 12.5);"
                    + "insert into DokKontr values (21, 7)");
            // With every filter field null, the search returns the only document in the table, 21.
            UdrTable found = TPcmWymianaPomocnicze.szukajDokIdDokumentu(new TFindDocumentFilter(null, null, null, null, null), res);
            assertEquals(1, found.getCount());
            // Document 21 has a contractor row but no text 88, and it is still returned, with an
            // empty name rather than left out.
            assertEquals("", ((UdrStruct) found.getValue(0)).getFieldStringValue("KontrahentNazwa"), "no text 88");

            TBasicUdrStruct pos = new TBasicUdrStruct();
            pos.addIntegerValue("SystemNumber", 16); pos.addIntegerValue("Posid", 2);
            // System number 16 matches no stored document and DocId is null, so the record counts
            // as new.
            pos.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime()); pos.addStringValue("DocId", null);
            assertFalse(TPcmWymianaPomocnicze.searchForDoc(pos, EventJournalFactory.createEventJournalConsole(), res).getFieldBooleanValue("IsDokUpdate"));
        } finally {
            res.release();
        }
    }
}
