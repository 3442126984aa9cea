/*
 * Tests the order generator against a PostgreSQL database configured in conf/database.conf, and
 * against stub data sources. setUp inserts three products and four documents in one far-future
 * week, with an assortment group number drawn per run. tearDown removes those rows by product id
 * and by date range. param builds rotation-based analysis settings for that week with a 7-day
 * reserve and optional Sunday and group filters. rows renders a result as
 * "letter=quantity/retail/purchase". The last test feeds lambda data sources that throw, to check
 * which exception reaches the caller.
 */
package pl.com.galnolix.retail.zamowienia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Iterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.progress.AbstractBlockingListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/** G10: an order generated from the sales in the PCM database (conf/database.conf). */
class TGeneratorZamowienTest {

    /**
     * Stays null when the database cannot be reached; tearDown checks for that.
     */
    private static ISqlDatabase db;
    /** A week of its own (Mon 2091-01-01 ...) and an assortment group of its own. */
    private static final int GROUP = 900000 + (int) (System.nanoTime() % 90000);
    /**
     * Keys returned by the inserts. rows uses them to map result ids back to letters, and tearDown
     * uses them to delete the products and their items.
     */
    private static int towA, towB, towC;

    /**
     * Aborting through Assumptions skips the whole class, instead of failing it, when the
     * connection cannot be made.
     */
    @BeforeAll
    static void setUp() throws Exception {
        try {
            db = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        // other tests insert explicit keys, so the serial keys are moved past them first
        insert("SELECT setval(pg_get_serial_sequence('Towar', 'towid'), (SELECT coalesce(max(TowId), 0) + 1 FROM Towar), false)");
        // The next document key must be past every DokId in both Dok and PozDok, so a new document
        // never shares a key with existing item rows. With false as the third argument, the next
        // generated value is the one set here.
        insert("SELECT setval(pg_get_serial_sequence('Dok', 'dokid'), (SELECT coalesce(max(k), 0) + 1 FROM"
                + " (SELECT DokId k FROM Dok UNION ALL SELECT DokId FROM PozDok) x), false)");
        // A and B belong to GROUP and C to GROUP + 1, so a filter on GROUP drops C.
        towA = towar("A", "4.50", "3.00", GROUP);
        towB = towar("B", "10.00", "7.00", GROUP);
        towC = towar("C", "1.00", "0.50", GROUP + 1);
        // Monday: A 3 sold; B 2 sold, 1 returned
        dok(21, "2091-01-01T10:00", new int[] { towA, towB, towB }, new String[] { "3", "2", "-1" });
        // Tuesday invoice: A 1.5; C 4 (other group)
        dok(33, "2091-01-02T12:00", new int[] { towA, towC }, new String[] { "1.5", "4" });
        // Sunday: B 5; another document type (not a sale) is ignored
        dok(21, "2091-01-07T09:00", new int[] { towB }, new String[] { "5" });
        // This type 1 document on the same Tuesday holds 100 of A. The expected A total of 4.5
        // shows it is not counted.
        dok(1, "2091-01-02T12:00", new int[] { towA }, new String[] { "100" });
    }

    /**
     * Inserts an active product and returns its generated TowId.
     */
    private static int towar(String name, String cenaDet, String cenaEw, int asId) throws Exception {
        return insert("INSERT INTO Towar (Nazwa, CenaDet, CenaEw, AsId, Aktywny) VALUES (?, ?, ?, ?, 1) RETURNING TowId",
                name, new java.math.BigDecimal(cenaDet), new java.math.BigDecimal(cenaEw), asId);
    }

    /**
     * Each quantity is split by sign. A positive value goes to IloscMinus and a negative one goes
     * to IloscPlus as its magnitude, so "-1" is stored as 0 minus and 1 plus. Kolejnosc numbers
     * the items from 1.
     */
    private static void dok(int typ, String data, int[] tow, String[] ilosc) throws Exception {
        int dokId = insert("INSERT INTO Dok (TypDok, Data, Aktywny) VALUES (?, ?, 1) RETURNING DokId", typ,
                Timestamp.valueOf(LocalDateTime.parse(data)));
        for (int i = 0; i < tow.length; i++) {
            java.math.BigDecimal q = new java.math.BigDecimal(ilosc[i]);
            // RETURNING gives the statement a row, which insert needs because it always reads one.
            insert("INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscMinus, IloscPlus) VALUES (?, ?, ?, ?, ?) RETURNING DokId",
                    dokId, i + 1, tow[i], q.max(java.math.BigDecimal.ZERO), q.negate().max(java.math.BigDecimal.ZERO));
        }
    }

    /**
     * Binds the parameters 1-based, runs the statement as a query and returns the first column of
     * the first row as an int. The resource goes back to the pool in finally, even when the
     * statement fails.
     */
    private static int insert(String sql, Object... params) throws Exception {
        ISqlDbResource res = db.getSingleResource();
        try (PreparedStatement st = res.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } finally {
            res.release();
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (db == null)
            return;
        ISqlDbResource res = db.getSingleResource();
        // The deletes are built from ints with no parameters, so a plain Statement is taken from
        // the connection behind a prepared statement. Items go first, since they refer to
        // documents by DokId and to products by TowId.
        try (Statement st = res.prepareStatement("SELECT 1").getConnection().createStatement()) {
            st.execute("DELETE FROM PozDok WHERE TowId IN (" + towA + "," + towB + "," + towC + ")");
            // Deleting by the test week's date range also removes the ignored type 1 document.
            st.execute("DELETE FROM Dok WHERE Data >= '2091-01-01' AND Data < '2091-01-08'");
            st.execute("DELETE FROM Towar WHERE TowId IN (" + towA + "," + towB + "," + towC + ")");
        } finally {
            res.release();
            db.close();
        }
    }

    /**
     * sunday decides whether Sunday sales count. A null group means no group filter.
     */
    private static IGeneratorZamowien.IParametryGeneratora param(boolean sunday, Integer group) {
        return new IGeneratorZamowien.IParametryGeneratora() {
            public boolean czyPomijacTowaryGdyNieByloSprzedazy() { return true; }
            public IGeneratorZamowien.SposobAnalizyDoZamowienia getSposobAnalizy() { return IGeneratorZamowien.SposobAnalizyDoZamowienia.wgRotacjiTowarow; }
            public int getNaIleDniWymaganyZapas() { return 7; }
            public pl.com.galnolix.utilities.datetime.IDateTime getPoczatekOkresuAnalizy() { return TDateTimeFactory.createDateTime(2091, 1, 1, 0, 0); }
            // The end is midnight on 2091-01-08, so the 2091-01-07 09:00 document falls inside the
            // period.
            public pl.com.galnolix.utilities.datetime.IDateTime getKoniecOkresuAnalizy() { return TDateTimeFactory.createDateTime(2091, 1, 8, 0, 0); }
            public pl.com.galnolix.udr.UdrIdentifier[] getGroupIds() {
                return group == null ? null : new pl.com.galnolix.udr.UdrIdentifier[] { TUdrIdFactory.createIdFactory().createFromInt(group) };
            }
            public IGeneratorZamowien.IncludeDays getIncludeDays() {
                return new IGeneratorZamowien.IncludeDays() {
                    public boolean isIncludeMonday() { return true; }
                    public boolean isIncludeTuesday() { return true; }
                    public boolean isIncludeWednesday() { return true; }
                    public boolean isIncludeThursday() { return true; }
                    public boolean isIncludeFriday() { return true; }
                    public boolean isIncludeSaturday() { return true; }
                    public boolean isIncludeSunday() { return sunday; }
                };
            }
        };
    }

    /**
     * Quantity is shown with up to three decimals, prices with up to two, and an id that is none
     * of the three products as "?". The trailing space is trimmed.
     */
    private static String rows(IGeneratorZamowien.IDaneDoZamowienia d) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < d.getIloscWierszy(); i++) {
            int tow = TUdrIdFactory.createIdFactory().getIntFromId(d.getTowarId(i));
            s.append(tow == towA ? "A" : tow == towB ? "B" : tow == towC ? "C" : "?").append('=')
                    .append(d.getIloscDoZamowienia(i).toStringFormattedNoTrailingZeros(3)).append('/')
                    .append(d.getCenaDetBrt(i).toStringFormattedNoTrailingZeros(2)).append('/')
                    .append(d.getPurchasePriceNetto(i).toStringFormattedNoTrailingZeros(2)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    void orderFromSalesOnAWorkerThread() throws Exception {
        IGeneratorZamowien gen = TGeneratorZamowienFactory.createGeneratorZamowien(db);
        // Net sales per product: A 3 + 1.5 = 4.5, B 2 − 1 + 5 = 6, C 4. Prices are the CenaDet and
        // CenaEw values inserted for each product.
        IGeneratorZamowien.IDaneDoZamowienia d = gen.przygotujZamowienie(param(true, null), blocking());
        // sales and returns net out per product; only receipts and invoices of the period count
        assertEquals("A=4.5/4.5/3 B=6/10/7 C=4/1/0.5", rows(d));
        // There are only three rows, so index 3 fails.
        assertThrows(Exception.class, () -> d.getTowarId(3));
    }

    @Test
    void weekdaysAndGroupsNarrowTheSales() throws Exception {
        IGeneratorZamowien gen = TGeneratorZamowienFactory.createGeneratorZamowien(db);
        // Without Sunday, B keeps only 2 − 1 = 1. The group filter drops C. A null listener is
        // accepted here.
        assertEquals("A=4.5/4.5/3 B=1/10/7", rows(gen.przygotujZamowienie(param(false, GROUP), null)));
    }

    @Test
    void workerFailureReachesTheCaller() {
        IllegalStateException bad = new IllegalStateException("zły wiersz");
        // The data source receives the period, days and groups. Its iterator claims another row
        // and then throws on the first next.
        IGeneratorZamowien gen = TGeneratorZamowienFactory.createGeneratorZamowien((from, to, days, groups) -> new Iterator<>() {
            public boolean hasNext() { return true; }
            public IGeneratorZamowien.IGeneratorZamowienDS.IDaneTowaru next() { throw bad; }
        });
        // The caller gets the very same instance, not a wrapper.
        assertSame(bad, assertThrows(RuntimeException.class, () -> gen.przygotujZamowienie(param(true, null), blocking())));
        // an SQL error keeps its own type
        IGeneratorZamowien sql = TGeneratorZamowienFactory.createGeneratorZamowien((from, to, days, groups) -> {
            // The failure happens when the data source is asked for rows, before any iteration.
            throw new ESqlDbException("brak tabeli");
        });
        assertEquals("brak tabeli", assertThrows(ESqlDbException.class, () -> sql.przygotujZamowienie(param(true, null), blocking())).getMessage());
    }

    /**
     * A listener with no-op callbacks, passed to przygotujZamowienie in the tests that supply one.
     */
    private static AbstractBlockingListener blocking() {
        return new AbstractBlockingListener(true, 0) {
            public void startOperation() { }
            public void stopOperation() { }
            public void setOperationProgress(ProgressValueType t, int v) { }
            public void setOperationMainDescription(String t) { }
            public void setOperationStageDescription(String t) { }
            public void addMessage(ProgressMessageLevel l, String t) { }
        };
    }
}
