/*
 * Tests TMPLatformDb against a live database. TMPLatformDb connects with settings from
 * conf/mplatform.conf, while the sql helper writes fixtures over its own JDBC connection. Each
 * test starts from cleared shop, setting and till rows plus two tills of warehouse 901, and is
 * skipped when the database cannot be reached. The first test covers a single shop whose number
 * and till are kept as settings; the second covers shops stored as rows, where only edited rows
 * are written back.
 */
package pl.com.galnolix.mplatform;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** Ustawienia sklepów M/platform w bazie PC-Market (PostgreSQL z conf/mplatform.conf). */
class TMPLatformDbTest {

    private TMPLatformDb db;

    /**
     * Each call opens its own connection, which by JDBC default commits each statement as it runs,
     * so the fixtures are visible to TMPLatformDb at once.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pcm72", "galnolix", "galnolix");
                Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    @BeforeEach
    void open() throws Exception {
        db = new TMPLatformDb(new TMPlatformParamController(
                AppConfigFactory.createConfigParamController("conf/mplatform.conf", "LocalResources", "UserConfigPath")),
                EventJournalFactory.createEventJournalConsole());
        db.connect();
        // A failed connect skips the test instead of failing it.
        Assumptions.assumeTrue(db.getConnectionStatus(), "PostgreSQL niedostępny");
        // Clearing first removes rows left by an earlier run that stopped before its @AfterEach.
        clean();
        sql("insert into Kasa (Numer, MagId) values (9001, 901), (9003, 901)");
    }

    @AfterEach
    void clean() throws Exception {
        // Cleanup is skipped when there is no database, since the sql helper would then fail.
        if (db.getConnectionStatus()) {
            sql("delete from Konfig where ParGrupa = 'MPlatform'", "delete from MPlatformSklep", "delete from Kasa where MagId = 901");
        }
    }

    @Test
    void singleShopIdsKeysAndLicence() throws Exception {
        assertFalse(db.isAvailableShop());
        // No shop number has been written yet, so reading the identifiers fails.
        assertThrows(EMcuIdException.class, () -> db.readMcuIds(true));
        // 9004 is one past the highest till number inserted, which is 9003.
        assertEquals(9004, db.przygotujDomyslnyNumerKasy(-1));

        db.writeMcuid(1234, 5);
        UdrIdentifier nul = TUdrIdFactory.createIdFactory().createNullIdentifier();
        // The null identifier addresses the single-shop key, the same key that readMcuIds reads
        // back and removeKeysAndToken clears below.
        assertTrue(db.writeCryptoKey(nul, new TCryptoMPlatform("00ff", "tok-1")));
        List<TMPLatformMCUID> ids = db.readMcuIds(true);
        assertEquals(1, ids.size());
        // Shop 1234 is read back padded to eight digits.
        assertEquals("00001234", ids.get(0).getNrSklepu());
        // MCUID: prefiks, numer sklepu na 8 i numer kasy na 4 cyfrach, wyrownane do prawej zerami
        assertEquals("737883797084000012340005", ids.get(0).getMcuidWithFirstPos());
        assertNotEquals(new TMPLatformMCUID("1", 1).getMcuidWithFirstPos(), new TMPLatformMCUID("10", 10).getMcuidWithFirstPos());
        assertEquals("tok-1", ids.get(0).getCrypto().getToken());
        // The till list comes from the Kasa rows and includes till 9003, inserted in open.
        assertTrue(ids.get(0).getKasyList().stream().anyMatch(k -> k.getNumer() == 9003));

        db.removeKeysAndToken();
        assertNull(db.readCrypto(nul));
        // licencja M/platform nie jest rozpoznawana: wymiana nie startuje
        assertFalse(db.isAvailableMPlatform());
    }

    @Test
    void manyShopsOnlyChangedRowsAreSaved() throws Exception {
        sql("insert into MPlatformSklep (KontrId, MagId, NrSklepu, Nazwa, Centralny, McuId, DomyslnyNumerKasy) values "
                + "(71, 901, 3, 'Sklep 3', 0, '', ''), (72, 902, 1, 'Centrala', 1, '', '')");
        assertTrue(db.isAvailableShop());
        // The flag decides which shop rows are read: with true both inserted rows come back, with
        // false only one.
        assertEquals(2, db.readMcuIdsForShop(true).size());
        List<TMPlatformMCUIDEditor> shops = db.readMcuIdsForShop(false);
        assertEquals(1, shops.size());
        // sklep bez identyfikatora jest pomijany
        assertThrows(EMcuIdException.class, () -> db.readMcuIds(false));

        // The remaining shop is the one in warehouse 901, as its two tills read back later show.
        TMPlatformMCUIDEditor shop = shops.get(0);
        shop.setMcuId("00000777");
        shop.setDomyslnyNumerKasy(String.valueOf(db.przygotujDomyslnyNumerKasy(shop.getMagId())));
        // The setters mark each field as changed; writeMcuIdsForShop saves the changed rows and
        // clears the flags.
        assertTrue(shop.isChangedMCUid() && shop.isChangedDomyslnyNumerKasy());
        db.writeMcuIdsForShop(new java.util.ArrayList<>(shops));
        assertFalse(shop.isChangedMCUid());

        TMPLatformMCUID read = db.readMcuIds(true).get(0);
        assertEquals("00000777", read.getNrSklepu());
        assertEquals(2, read.getKasyList().size());
        assertNull(read.getCrypto());
        // The key is written under the shop's KontrIdPcMarket and read back under the editor's
        // KontrId; both refer to the row with KontrId 71.
        assertTrue(db.writeCryptoKey(read.getKontrIdPcMarket(), new TCryptoMPlatform("0a0b", "tok-2")));
        assertEquals("tok-2", db.readCrypto(shop.getKontrId()).getToken());
    }
}
