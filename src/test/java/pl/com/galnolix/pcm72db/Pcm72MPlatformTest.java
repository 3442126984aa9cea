/*
 * Exercises the Pcm72 table classes used by the M/platform exchange against a PostgreSQL database.
 * The first test stores rules with codes, parameters and shop links, then reads them back the
 * M/platform way, including which rules to switch off. The second test covers Zasob printouts, a
 * Konfig parameter, the list of documents to send and a lookup of unknown product codes. Each test
 * clears its tables first and works on one resource, released at the end.
 */
package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The back-office rows the M/platform exchange (TMPlatformMainRun) writes and reads: rules with codes
 * and parameters, shop printouts in Zasob, the first-run marker in Konfig, documents still to send.
 */
class Pcm72MPlatformTest {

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
     * Runs SQL that returns no rows, such as deletes and inserts.
     */
    private static void exec(ISqlDbResource res, String sql) throws Exception {
        try (PreparedStatement st = res.prepareStatement(sql)) {
            st.execute();
        }
    }

    @Test
    void rulesWithCodesAndParams() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            exec(res, "delete from Regula; delete from RegulaKod; delete from RegulaParam; delete from RegulaSklep");
            Pcm72Regula r = new Pcm72Regula();
            r.setNazwa("Promo"); r.setTyp(5005); r.setStr2("P-1"); r.setAktywny(1); r.setZmiana(TDateTimeFactory.createDateTime());
            // Storing a new rule fills in its RegulaId, which the code, parameter and shop rows
            // below point to.
            r.store(false, res, false);
            assertNotNull(r.getRegulaId(), "new RegulaId read back");
            new Pcm72RegulaKod(r.getRegulaId(), "590", 1, TNumbersFactory.createNumber("2"), TNumbersFactory.createNumber("1.5"), 1000).store(false, res, false);
            new Pcm72RegulaParam(r.getRegulaId(), 1000, null, "2|9.99").store(false, res, false);
            Pcm72Regula other = new Pcm72Regula();
            other.setStr2("P-2"); other.setAktywny(1);
            other.store(false, res, false);

            UdrClosableIterator it = Pcm72Regula.readRegulyMPlatform(res, true, false);
            assertTrue(it.next());
            UdrStruct s = it.getCurrentValue();
            // The first rule the iterator yields is P-1, with its codes and parameters nested as
            // tables.
            assertEquals("P-1", new Pcm72Regula(s).getStr2());
            // Codes sit in the table field "regulaKod" and parameters in "regulaparam", spelled
            // exactly as here.
            Pcm72RegulaKod kod = new Pcm72RegulaKod((UdrStruct) s.getFieldTableValue("regulaKod").getValue(0));
            assertEquals("590", kod.getKod());
            assertEquals(0, kod.getParam3().compareTo(TNumbersFactory.createNumber("1.5")));
            assertEquals(1, s.getFieldTableValue("regulaparam").getCount());

            // rules no longer sent by M/platform are the ones to switch off
            List<Pcm72Regula> old = Pcm72Regula.readRegulaMPlatformDoUsuniecia(res, new HashSet<>(Arrays.asList("P-1")));
            assertEquals(1, old.size());
            assertEquals("P-2", old.get(0).getStr2());
            assertEquals(r.getRegulaId(), Pcm72Regula.readRegulaMPlatform(res, "P-1", true, false).getRegulaId());
            old.get(0).setUsunieto(TDateTimeFactory.createDateTime());
            // Setting Usunieto and updating marks P-2 as deleted, after which the lookup by Str2
            // returns null.
            old.get(0).update(res, false);
            assertNull(Pcm72Regula.readRegulaMPlatform(res, "P-2", true, false), "12.1 skips deleted rules");

            // Removing the codes of rule P-1 leaves its nested regulaKod table empty on the next
            // read.
            Pcm72RegulaKod.usunKod(res, r.getRegulaId(), false);
            it = Pcm72Regula.readRegulyMPlatform(res, true, false);
            it.next();
            assertEquals(0, it.getCurrentValue().getFieldTableValue("regulaKod").getCount());
            Pcm72RegulaSklep rs = new Pcm72RegulaSklep();
            rs.setRegulaId(r.getRegulaId()); rs.setSklepId(7); rs.setAktywny(1);
            // The shop link is stored twice, first as active and then with Aktywny 0.
            rs.store(true, res, false);
            rs.setAktywny(0);
            rs.store(true, res, false);
            // A second row would leave an active link to find, so null shows that the single row
            // was updated to inactive.
            assertNull(Pcm72RegulaSklep.readRegulaSklepAktywna(r.getRegulaId(), 7, res, false), "update, not a second row");
        } finally {
            res.release();
        }
    }

    @Test
    void printoutsConfigAndDocumentsToSend() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            exec(res, "delete from Zasob; delete from Konfig; delete from TekstDok; delete from Dok; delete from Towar; delete from KodDod");
            // Three printouts for table 1120, id 3, whose types also serve as their paths.
            for (String typ : new String[] {"Opis_000", "Opis_100", "Zmiana"}) {
                Pcm72Zasob z = new Pcm72Zasob();
                z.setTabela(1120); z.setId(3); z.setTyp(typ); z.setSciezka(typ);
                z.insert(res);
            }
            // Deletes by type prefix, which removes Opis_000 and Opis_100 and keeps Zmiana.
            Pcm72Zasob.deleteWithLike(res, 1120, 3, "Opis_", false);
            // Keys are built as table:id:type; with one key left, copying the key set gives a list
            // with a fixed order.
            assertEquals(Arrays.asList("1120:3:Zmiana"), List.copyOf(Pcm72Zasob.wczytajZasoby(res, 3, 1120, false).keySet()));

            // With Konfig empty, the parameter reads as an empty string, not null.
            assertEquals("", Pcm72Konfig.getParamWartosc(res, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformPierwszyStart));
            Pcm72Konfig k = new Pcm72Konfig();
            k.setParGrupa("MPlatform"); k.setParNazwa("PierwszyStartDokId"); k.setParWartosc("5");
            k.store(true, res, false);
            // The enum constant reads the group MPlatform and the name PierwszyStartDokId.
            assertEquals("5", Pcm72Konfig.getParamWartosc(res, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformPierwszyStart));

            // Four documents with different types and warehouses; only documents 1 and 2 get texts
            // with Znaczenie 80.
            exec(res, "insert into Dok (DokId, TypDok, MagId, Param1, Param3) values (1, 21, 1, 7, 30), (2, 21, 1, 8, 0), (3, 33, 2, 0, 0), (4, 49, 1, 0, 0)");
            exec(res, "insert into TekstDok values (1, 80, '1ok'), (2, 80, '0x')");
            assertEquals(4, Pcm72Dok.wczytajMaxDokid(res));
            // Only documents 1 and 3 come back, in DokId order; documents 2 and 4 are left out.
            assertEquals(Arrays.asList(1, 3), Pcm72Dok.readDokIdDlaMPlatform(0, Arrays.asList(), res, false), "fully sent and non-sale skipped");
            // A non-empty list narrows the result further; with "1", document 3 drops out.
            assertEquals(Arrays.asList(1), Pcm72Dok.readDokIdDlaMPlatform(0, Arrays.asList("1"), res, false));
            UdrStruct d = Pcm72Dok.readDokumentDlaMPlatform(1, res, false);
            // The Znaczenie 80 text of document 1 appears as mplatformStatusWysylki, and its
            // Param3 of 30 is kept.
            assertEquals("1ok", d.getFieldStringValue("mplatformStatusWysylki"));
            assertEquals(30, new Pcm72Dok(d).getParam3());

            exec(res, "insert into Towar (TowId, Kod) values (1, '590'); insert into KodDod values (1, '591', 1)");
            // The result holds only codes found neither as Towar.Kod nor in KodDod: 590 is a main
            // code and 591 an extra one, so only 592 remains.
            assertEquals(new HashSet<>(Arrays.asList("592")), Pcm72Towar.checkByKod(res, new HashSet<>(Arrays.asList("590", "591", "592")), false));
        } finally {
            res.release();
        }
    }
}
