/*
 * Integration tests that write a receipt through Pcm72ParagonWrite into the back-office PostgreSQL
 * database and check the resulting rows with plain SQL. The receipt carries two items, currency
 * entries and loyalty points. One shared ISqlDatabase is opened in open() and closed in close().
 * Each test takes a single resource from it and releases it in finally. Helper one() runs a
 * statement and returns the first column of the first row, while receipt() and points() build the
 * inputs the tests pass to Pcm72ParagonWrite. Till numbers are taken from System.nanoTime, so they
 * vary between runs.
 */
package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * D7: a receipt with items, currencies and loyalty points written into the back office.
 */
class Pcm72ParagonWriteTest {

    /**
     * Shared by both tests; stays null when the connection attempt in open() fails, which is why
     * close() checks it.
     */
    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            // Reads the "Database" section of conf/database.conf.
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            // Aborting marks every test in the class as skipped rather than failed when the server
            // cannot be reached.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    /**
     * Binds args to placeholders 1..n in order. It returns null when execute() reports no result
     * set, and also when the result set is empty. With "insert ... returning" it yields the
     * generated key. Closing the statement through try-with-resources also closes its ResultSet
     * under JDBC rules.
     */
    private static Object one(ISqlDbResource res, String sql, Object... args) throws Exception {
        try (PreparedStatement st = res.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            if (!st.execute()) return null;
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /**
     * Builds a type-1 receipt with two items, 11 and 12, each of quantity 1 and with its receipt
     * item id equal to its product id. They are added in that order, so item 12 becomes receipt
     * position 2, which the second test relies on.
     */
    private static Pcm72ParagonWrite receipt(int kasa, String cecha, IDateTime when) {
        Pcm72ParagonWrite p = new Pcm72ParagonWrite();
        p.setKasaId(kasa);
        p.setTypPar(1);
        p.setDataCzas(when);
        p.setCechyPar(cecha);
        p.setKasjer("N:1 I:Jan");
        for (int item : new int[] {11, 12}) {
            Pcm72PozPar poz = new Pcm72PozPar();
            poz.setReceiptItemId(item);
            poz.setTowId(item);
            poz.setIlosc(TNumbersFactory.createNumber(1));
            p.addItem(poz);
        }
        return p;
    }

    /**
     * A points entry: "Type" and the amount under "points", parsed exactly from the string so
     * "2.5" stays 2.5.
     */
    private static TBasicUdrStruct points(int type, String pts) {
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIntegerValue("Type", type);
        s.addBigDecimalValue("points", new BigDecimal(pts));
        return s;
    }

    @Test
    void receiptWithCurrenciesAndPointsOfCustomer() throws Exception {
        // Gives a till number from 1 upward; the +1 keeps it away from 0, which the end of this
        // test shows is refused.
        int kasa = (int) (System.nanoTime() % 1000000) + 1;
        IDateTime when = TDateTimeFactory.createDateTime(2024, 3, 5, 14, 30);
        ISqlDbResource res = pcm.getSingleResource();
        try {
            // Creates a customer starting at 1 point, so after the receipt adds 7.5 the balance
            // checked below is 8.5.
            int kontr = ((Number) one(res, "insert into Kontrahent (Nazwa, Punkty) values ('Klient', 1) returning KontrId")).intValue();
            Pcm72ParagonWrite p = receipt(kasa, "T:1 Z:2 P:3", when);
            // Two entries for currency 2 with rates 4.5 and 9.9 and 45 each as the last argument;
            // the checks below expect one ParWaluta row with rate 4.5 and ParKwota 45 + 45 = 90.
            p.addCurrency(2, TNumbersFactory.createNumber("4.5"), TNumbersFactory.createNumber(10), TNumbersFactory.createNumber(45));
            p.addCurrency(2, TNumbersFactory.createNumber("9.9"), TNumbersFactory.createNumber(10), TNumbersFactory.createNumber(45));
            // Two point entries of type 3 (5 and 2.5) that are expected to be merged into one
            // ParPunkty row of 7.5.
            p.przygotujRozbiciePunktow(3, points(0, "5"));
            p.przygotujRozbiciePunktow(3, points(0, "2.5"));
            p.setKontrId(kontr);
            // Everything prepared above is written by this single call, which also assigns the
            // ParId read next.
            p.insert(res, false);

            int parId = p.getParId();
            // IloscPoz counts the two items added by receipt().
            assertEquals(2, one(res, "select IloscPoz from Paragon where ParId = ?", parId));
            assertEquals("P2", ((UdrStruct) p.getItemUdrTable().getValue(1)).getFieldStringValue("ExtId"));
            assertEquals(2L, one(res, "select count(*) from PozPar where ParId = ? and Kolejnosc in (1, 2)", parId));
            // One row per currency: the first rate stays, the amounts add up.
            assertEquals(0, new BigDecimal("4.5").compareTo((BigDecimal) one(res, "select Kurs from ParWaluta where ParId = ?", parId)));
            assertEquals(0, new BigDecimal("90").compareTo((BigDecimal) one(res, "select ParKwota from ParWaluta where ParId = ?", parId)));
            // Points of one type add up, are dated with the receipt day and go to the customer.
            assertEquals(0, new BigDecimal("7.5").compareTo((BigDecimal) one(res, "select Kwota from ParPunkty where ParId = ? and Typ = 3", parId)));
            // The receipt time was 14:30, but Kiedy is stored as midnight of that day.
            assertEquals("2024-03-05 00:00:00.0", one(res, "select Kiedy from ParPunkty where ParId = ?", parId).toString());
            assertEquals(0, new BigDecimal("8.5").compareTo((BigDecimal) one(res, "select Punkty from Kontrahent where KontrId = ?", kontr)));

            // Searching at 23:59 of the same day finds the receipt, while 00:00 of the next day
            // finds nothing, so the date narrows the match to one day.
            Pcm72ParagonWrite found = Pcm72ParagonWrite.szukajWgCechyParKasaIdData(res, kasa, "T:1 Z:2 P:3",
                    TDateTimeFactory.createDateTime(2024, 3, 5, 23, 59), false);
            assertEquals(parId, found.getParId());
            assertNull(Pcm72ParagonWrite.szukajWgCechyParKasaIdData(res, kasa, "T:1 Z:2 P:3",
                    TDateTimeFactory.createDateTime(2024, 3, 6, 0, 0), false), "another day");

            // A receipt without a till is refused before anything is written.
            Pcm72ParagonWrite bad = receipt(0, "T:9", when);
            // Till 0 makes insert throw, and the null ParId afterwards shows that no key was
            // assigned.
            assertThrows(ESqlDbException.class, () -> bad.insert(res, false));
            assertNull(bad.getParId());
        } finally {
            res.release();
        }
    }

    @Test
    void pointsBookedToLoyaltyAccountPerRule() throws Exception {
        int kasa = (int) (System.nanoTime() % 1000000) + 1;
        ISqlDbResource res = pcm.getSingleResource();
        try {
            // A loyalty account starting at 100 points; crediting 10 gives the 110 checked below.
            int konto = ((Number) one(res, "insert into KontoLoj (Punkty) values (100) returning KontoLojId")).intValue();
            Pcm72ParagonWrite p = receipt(kasa, "T:2", TDateTimeFactory.createDateTime());
            TBasicUdrStruct entry = points(0, "10");
            // The account is named by its key written as text under the field name
            // "AcccountExternalId".
            entry.addStringValue("AcccountExternalId", String.valueOf(konto));
            // Rule details per receipt item: item 12 with Number1 = 10.
            TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            TBasicUdrStruct item = new TBasicUdrStruct();
            item.addIntegerValue("ReceiptItemId", 12);
            item.addBigDecimalValue("Number1", new BigDecimal("10"));
            items.addElement(item);
            entry.addTableValue("ReceiptItemRules", items);
            // Rule 77 is expected to land in RegulaPar with KolejnoscRegulaPar 1, matching the
            // last argument.
            p.przygotujRozbiciePunktowDlaKont(77, entry, 1);
            p.insert(res, false);

            int parId = p.getParId();
            assertEquals(77, one(res, "select RegulaId from RegulaPar where ParId = ? and KolejnoscRegulaPar = 1", parId));
            // The detail of receipt item 12 points at its receipt position number 2.
            assertEquals(2, one(res, "select Kolejnosc from RegulaPozParSzczeg where ParId = ? and RegulaId = 77", parId));
            assertEquals(0, new BigDecimal("110").compareTo((BigDecimal) one(res, "select Punkty from KontoLoj where KontoLojId = ?", konto)));
            // ZmianaPkt is set to 1 on the receipt once points were booked to an account.
            assertEquals(1, one(res, "select ZmianaPkt from Paragon where ParId = ?", parId));
        } finally {
            res.release();
        }
    }
}
