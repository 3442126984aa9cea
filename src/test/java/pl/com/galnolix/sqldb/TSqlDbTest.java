/*
 * Integration tests of the sqldb layer against the two PostgreSQL databases in conf/database.conf.
 * They cover entity store and read, insert errors, generated keys, the resource pool,
 * transactions, multi-part text rows, and named versus positional parameters. Both pools are
 * opened once and the class is skipped if either fails to open. Each test borrows a resource and
 * releases it in finally, and System.nanoTime supplies values that are unlikely to clash with
 * existing rows.
 */
package pl.com.galnolix.sqldb;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72Sesja;
import pl.com.galnolix.pos72db.Pos72Operator;
import pl.com.galnolix.pos72db.Pos72Pos;
import pl.com.galnolix.pos72db.Pos72ReceiptDescription;
import pl.com.galnolix.pos72db.Pos72ReceiptItemRule;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * sqldb against the PostgreSQL databases of conf/database.conf (.ci/postgres.sh); skipped when they
 * cannot be reached.
 */
class TSqlDbTest {

    private static ISqlDatabase pcm;
    /**
     * As transactionsAndPool shows, this pool hands out at most three resources at a time.
     */
    private static ISqlDatabase pos;

    @BeforeAll
    static void open() {
        IConfigParamController cfg = AppConfigFactory.createConfigParamController("conf/database.conf");
        try {
            pcm = TSqlDbFactory.createDb(cfg, "Database", 3, null);
            pos = TSqlDbFactory.createDb(cfg, "DatabasePos", 3, null);
        } catch (ESqlDbException e) {
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        // Either pool may be null when opening was aborted.
        if (pcm != null) pcm.close();
        if (pos != null) pos.close();
    }

    @Test
    void bankIsStoredReadBackAndUpdated() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            assertEquals(ISqlDatabase.SqlEngineType.POSTGRESQL, res.getEngineType());
            // Probes the optional columns before the static existence flags are read below.
            Pcm72Bank.checkOptionalFields(res, false);
            assertTrue(Pcm72Bank.isExistsTable() && Pcm72Bank.isExistsFieldCentrBankId());
            String name = "Bank " + System.nanoTime();
            int centr = (int) (System.nanoTime() % 1000000);
            Pcm72Bank bank = new Pcm72Bank();
            bank.setNazwa(name);
            bank.setAdres("Adres 1");
            bank.setAktywny(1);
            bank.setCentrBankId(centr);
            // This store inserts and fills in the generated BankId. The same call on a row that
            // was read back later performs an update.
            bank.store(true, res, false);
            Integer id = bank.getBankId();
            assertNotNull(id, "generated BankId read back after insert");

            Pcm72Bank read = Pcm72Bank.readByBankId(res, id, false);
            assertEquals(name, read.getNazwa());
            assertEquals(centr, read.getCentrBankId());
            assertNotNull(read.getZmiana(), "Zmiana = getdate() on insert");
            // A lookup by the central id finds the same key.
            assertEquals(id, Pcm72Bank.checkByCentrId(res, centr, false));

            read.setAdres("Adres 2");
            read.store(true, res, false);
            assertEquals(id, read.getBankId(), "update keeps the key");
            assertEquals("Adres 2", Pcm72Bank.readByBankId(res, id, false).getAdres());
            assertEquals(id, Pcm72Bank.checkByNazwaAdres(res, name, "Adres 2", false));
        } finally {
            res.release();
        }
    }

    @Test
    void roleInsertErrorReachesCaller() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            Pcm72Rola rola = new Pcm72Rola();
            rola.setTyp(0);
            rola.setNazwa("Rola " + System.nanoTime());
            // The clone carries the stored RolaId, so storing it inserts a duplicate key.
            rola.store(false, res, false);
            Pcm72Rola twin = (Pcm72Rola) rola.clone();
            // the same RolaId again: the insert fails, and the caller is told
            assertThrows(ESqlDbException.class, () -> twin.store(false, res, false));
        } finally {
            res.release();
        }
    }

    @Test
    void lastInsertIdIsTheNewRowsKey() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            int typ = 1000 + (int) (System.nanoTime() % 100000);
            Pcm72Sesja s1 = new Pcm72Sesja();
            s1.setTypAplikacji(typ);
            s1.setWersja("7.2");
            s1.store(false, res, false);
            Pcm72Sesja s2 = (Pcm72Sesja) s1.clone();
            // Clearing the key makes the second store generate a new one.
            s2.setSesjaId(null);
            s2.store(false, res, false);
            assertTrue(s2.getSesjaId() > s1.getSesjaId());
            // TOP 1 becomes LIMIT 1 (TSqlDbTools.addLimit): the newest session of the type
            assertEquals(s2.getSesjaId(), Pcm72Sesja.szukajWgTypu(res, typ).getSesjaId());

            // no auto-numbered column: no id
            ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
            prm.add(TSqlDbNamedFactory.createParam("dRolaId", typ));
            // RolaUprawnienie has no auto-numbered column, so write returns -1 instead of a key.
            assertEquals(-1, TSqlDbNamedFactory.write(res, "insert into RolaUprawnienie (RolaId, Rodzaj, Jest) values (:dRolaId, 1, 1)",
                    prm, res.getLastAddedIdSql(), false));
        } finally {
            res.release();
        }
    }

    @Test
    void transactionsAndPool() throws Exception {
        ISqlDbResource res = pos.getSingleResource();
        ISqlDbResource other = pos.getSingleResource();
        ISqlDbResource third = pos.getSingleResource();
        // Three resources are out, so a fourth request fails.
        assertThrows(SqlDbOutOfResourcesException.class, pos::getSingleResource);
        third.release();
        // A second release of the same resource does not free a second slot: one new request
        // succeeds and the next fails again.
        third.release();
        ISqlDbResource again = pos.getSingleResource();
        assertThrows(SqlDbOutOfResourcesException.class, pos::getSingleResource);
        again.release();
        try {
            int number = (int) (System.nanoTime() % 1000000);
            res.startTransaction();
            // Transactions do not nest; starting one inside another throws.
            assertThrows(SqlDbNoneTransactionException.class, res::startTransaction);
            Pos72Pos p = newPos(number);
            p.store(false, res, false);
            assertNotNull(Pos72Pos.wczytajWgId(res, p.getPosId(), false));
            // other is a separate pooled connection, so it cannot see the uncommitted row.
            assertNull(Pos72Pos.wczytajWgId(other, p.getPosId(), false), "not visible outside the transaction");
            res.rollbackTransaction();
            assertFalse(res.isInTransaction());
            // The rollback removed the row for the transaction's own connection as well.
            assertNull(Pos72Pos.wczytajWgId(res, p.getPosId(), false));

            res.startTransaction();
            p = newPos(number);
            p.store(false, res, false);
            res.commitTransaction();
            // After the commit, the other connection finds the row by its number.
            Pos72Pos read = Pos72Pos.wczytajWgNumeru(other, number, false);
            assertEquals(p.getPosId(), read.getPosId());
            assertNotNull(read.getCreation());

            // a resource released inside a transaction rolls it back
            other.startTransaction();
            read.setName("Zmieniona");
            read.store(true, other, false);
            // Releasing inside the open transaction rolls back the rename, so the stored name
            // stays "Kasa " plus the number.
            other.release();
            other = pos.getSingleResource(); // the same pooled connection again
            assertEquals("Kasa " + number, Pos72Pos.wczytajWgId(other, read.getPosId(), false).getName());
        } finally {
            res.release();
            // other was reassigned above, so this releases the resource taken last.
            other.release();
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    void entityRowsByKey() throws Exception {
        ISqlDbResource res = pos.getSingleResource();
        try {
            int receiptId = (int) (System.nanoTime() % 1000000);
            // 600 characters, which the assertion below shows are stored as three rows for this
            // receipt.
            String text = "x".repeat(300) + "y".repeat(300);
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setPosId(1);
            rd.setReceiptId(receiptId);
            rd.setDescType(5);
            rd.setOrdinal(0);
            rd.setDescription(text);
            rd.write(res, "", false);
            rd.write(res, "", false); // dbxDelete first, so no duplicate parts
            assertEquals(text, Pos72ReceiptDescription.wczytaj(res, 1, receiptId, 5, false).getDescription());
            // The second write deleted before inserting, so the 600 characters still occupy
            // exactly three rows.
            assertEquals(3, Pos72ReceiptDescription.wczytajWgTypu(res, 5).stream()
                    .filter(d -> d.getReceiptId() == receiptId).count());
            // No description of type 6 exists for this receipt, so the read returns null.
            assertNull(Pos72ReceiptDescription.wczytaj(res, 1, receiptId, 6, false));
        } finally {
            res.release();
        }
    }

    @Test
    void receiptItemRulesAreListedByType() throws Exception {
        ISqlDbResource res = pos.getSingleResource();
        try {
            int receiptId = (int) (System.nanoTime() % 1000000);
            // The two rules differ only in type, so listing by znTrigger returns just one.
            for (int type : new int[] { Pos72ReceiptItemRule.znDiscount, Pos72ReceiptItemRule.znTrigger }) {
                Pos72ReceiptItemRule rule = new Pos72ReceiptItemRule();
                rule.setRuleId(7);
                rule.setPosId(1);
                rule.setReceiptId(receiptId);
                rule.setReceiptItemId(1);
                rule.setType(type);
                rule.setReceiptPointsOrdinal(0);
                rule.store(false, res, false);
            }
            UdrTable rules = Pos72ReceiptItemRule.wczytajListe(res, 1, receiptId, Pos72ReceiptItemRule.znTrigger, 0);
            assertEquals(1, rules.getCount());
            assertEquals(Pos72ReceiptItemRule.znTrigger, ((UdrStruct) rules.getValue(0)).getFieldIntegerValue("Type"));
        } finally {
            res.release();
        }
    }

    @Test
    void operatorKeepsItsNewPrepaidLogin() throws Exception {
        ISqlDbResource res = pos.getSingleResource();
        try {
            Pos72Operator op = new Pos72Operator();
            // Only the new prepaid login fields are set; they must survive a round trip through
            // the generated OperatorId.
            op.setPrepaidUserNew("kasjer2");
            op.setPrepaidPasswordNew("haslo2");
            op.store(false, res, false);
            Pos72Operator read = Pos72Operator.wczytajWgId(res, op.getOperatorId(), false);
            assertEquals("kasjer2", read.getPrepaidUserNew());
            assertEquals("haslo2", read.getPrepaidPasswordNew());
        } finally {
            res.release();
        }
    }

    /**
     * The name "Kasa " plus the number is what the rollback check in transactionsAndPool expects
     * to find.
     */
    private static Pos72Pos newPos(int number) {
        Pos72Pos p = new Pos72Pos();
        p.setName("Kasa " + number);
        p.setNumber(number);
        p.setIsActive(1);
        return p;
    }

    @Test
    void namedAndPositionalParameters() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        try {
            ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
            prm.add(TSqlDbNamedFactory.createParam("dA", 5));
            prm.add(TSqlDbNamedFactory.createParam("dUnused", "x"));
            prm.add(TSqlDbNamedFactory.createParam("dTekst", "ab"));
            // Both :dA and :da bind 5, giving 10, and :DTEKST binds "ab", so names match
            // regardless of case. ':dA' inside quotes stays literal text, and the unused dUnused
            // parameter is accepted.
            UdrStruct st = TSqlDbNamedFactory.readStructWithRowConv(res,
                    "select :dA + :da as Suma, ':dA' as Lit, :DTEKST || 'c' as Txt, getdate() as Teraz,"
                    + " cast(2.5 as decimal(19,4)) as Kwota, count(*) as Ile", prm, null, "", false);
            // Field lookups ignore case, so "suma" and "LIT" find Suma and Lit.
            assertEquals(10, st.getFieldIntegerValue("suma"));
            assertEquals(":dA", st.getFieldStringValue("LIT"));
            assertEquals("abc", st.getFieldStringValue("Txt"));
            assertTrue(st.getFieldObjectValue("Teraz") instanceof java.sql.Date);
            assertEquals(new BigDecimal("2.5000"), st.getFieldBigDecimalValue("Kwota"));
            // With no FROM, count(*) counts one row and comes back as an Integer.
            assertEquals(Integer.valueOf(1), st.getFieldObjectValue("Ile"));

            // A parameter name missing from the list throws.
            assertThrows(ESqlDbException.class, () -> TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select :dNone", prm, null, false));
            // The plain read throws when no row matches, while the OrNull variant returns null for
            // the same query.
            assertThrows(ESqlDbException.class, () -> TSqlDbNamedFactory.readStructWithRowConv(res, "select 1 where 1 = :dA", prm, null, "", false));
            assertNull(TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select 1 where 1 = :dA", prm, null, false));

            // Positional parameters bind by their index, not by list order: "b" is added first at
            // index 2, yet the result is "ab".
            ArrayList<ISqlDbStatementParam> pp = TSqlDbFactory.createEmptyParamList();
            pp.add(TSqlDbFactory.createParam(2, "b"));
            pp.add(TSqlDbFactory.createParam(1, "a"));
            assertEquals("ab", TSqlDbFactory.readStructWithRowConv(res, "select ? || ? as T", pp,
                    TSqlDbFactory.createEmptyUdrRowConverter(), "", false).getFieldStringValue("t"));
        } finally {
            res.release();
        }
    }
}
