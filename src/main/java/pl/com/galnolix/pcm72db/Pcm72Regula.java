/*
 * Reads and writes Regula rows, with static queries for the rules tied to platform promotions
 * through a non-empty Str2. readRegulyMPlatform returns each active rule with its RegulaParam and
 * RegulaKod rows attached as nested tables. readRegulaMPlatform looks up one rule by promotion id.
 * readRegulaMPlatformDoUsuniecia finds active rules whose promotion is no longer current. All
 * three share mplWhere for the filter and readList to pull a query fully into memory, while an
 * instance holds one rule for store or update.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Reguła (promocja) PCM (tabela Regula, klucz RegulaId - identity). Reguły M/platform mają w Str2
 * identyfikator promocji M/platform.
 */
public class Pcm72Regula extends APcm72Row {

    /**
     * The key column list used by storeRow and prepareUpdateSql.
     */
    private static final String[] ID = {"RegulaId"};

    /** Warunek reguł M/platform; od PC-Market 12.1 pomija reguły oznaczone jako usunięte. */
    private static String mplWhere(boolean version121) {
        // The clause starts with where, so callers append their extra conditions with and. The
        // Usunieto test is added only when version121 is true.
        return " where Str2 is not null and Str2 <> ''" + (version121 ? " and Usunieto is null" : "");
    }

    /**
     * Aktywne reguły M/platform; każdy rekord ma tabele "regulaparam" i "regulaKod" z wierszami
     * RegulaParam i RegulaKod reguły.
     */
    public static UdrClosableIterator readRegulyMPlatform(ISqlDbResource res, boolean version121, boolean release) throws ESqlDbException, UdrException {
        try {
            // Rules are read in full first, so the child queries below run with no cursor left
            // open.
            List<TBasicUdrStruct> rows = new ArrayList<TBasicUdrStruct>();
            for (UdrStruct s : readList(res, "select * from Regula" + mplWhere(version121) + " and Aktywny = 1 order by RegulaId", null)) {
                TBasicUdrStruct r = UdrFactory.asBasicUdrStruct(s);
                // One parameter list serves both child queries, since both bind only dRegulaId.
                ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dRegulaId", r.getFieldIntegerValue("RegulaId"));
                r.addTableValue("regulaparam", table(readList(res, "select * from RegulaParam where RegulaId = :dRegulaId order by Typ", params)));
                r.addTableValue("regulaKod", table(readList(res, "select * from RegulaKod where RegulaId = :dRegulaId order by Kod", params)));
                rows.add(r);
            }
            // Wraps the in-memory list, so the rows do not depend on an open database cursor.
            return UdrFactory.udrStructArrayList2ClosableIterator(rows);
        } finally {
            // Runs even when a query throws. It is the only release in this method, because
            // readList always passes false.
            if (release) res.release();
        }
    }

    /** Reguła M/platform o identyfikatorze promocji prom albo null. */
    public static Pcm72Regula readRegulaMPlatform(ISqlDbResource res, String prom, boolean version121, boolean release) throws ESqlDbException {
        // Matches Str2 exactly on top of the non-empty filter. Unlike the list readers, it does
        // not require Aktywny = 1.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Regula" + mplWhere(version121) + " and Str2 = :dStr2",
                TSqlDbNamedFactory.createOneStringParamList("dStr2", prom), null, release);
        return s == null ? null : new Pcm72Regula(s);
    }

    /** Aktywne reguły M/platform, których promocji nie ma w zbiorze aktualnych (do deaktywacji). */
    public static List<Pcm72Regula> readRegulaMPlatformDoUsuniecia(ISqlDbResource res, Set<String> aktualne) throws ESqlDbException, UdrException {
        List<Pcm72Regula> result = new ArrayList<Pcm72Regula>();
        // Always uses the filter without the Usunieto test. For example, aktualne {A, B} with
        // active rules having Str2 A and C returns only the rule with C. Nothing here releases
        // res.
        for (UdrStruct s : readList(res, "select * from Regula" + mplWhere(false) + " and Aktywny = 1 order by RegulaId", null)) {
            if (!aktualne.contains(s.getFieldStringValue("Str2"))) result.add(new Pcm72Regula(s));
        }
        return result;
    }

    static List<UdrStruct> readList(ISqlDbResource res, String sql, ArrayList params) throws ESqlDbException, UdrException {
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql,
                params == null ? TSqlDbNamedFactory.createEmptyParamList() : params, null, false);
        List<UdrStruct> result = new ArrayList<UdrStruct>();
        try {
            while (it.next()) result.add(it.getCurrentValue());
        } finally {
            it.close();
        }
        return result;
    }

    private static TBaseUdrTable table(List<UdrStruct> rows) throws UdrException {
        // Wraps the rows as a table of STRUCT elements for addTableValue, and an empty list gives
        // an empty table.
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (UdrStruct r : rows) t.addElement(r);
        return t;
    }

    public Pcm72Regula() {
        // A new rule passes a null struct to the column constructor.
        this(null);
    }

    public Pcm72Regula(UdrStruct st) {
        elements = new HashMap<String, Object>();
        for (String f : new String[] {"RegulaId", "Typ", "Aktywny", "Priorytet", "Int1"}) putInteger(f, st);
        putString("Nazwa", st);
        putString("Str2", st);
        for (String f : new String[] {"DataCzasOd", "DataCzasDo", "Zmiana", "Usunieto"}) putDateTime(f, st);
    }

    /** Wstawia regułę (z nowym RegulaId) albo, gdy check i reguła istnieje, aktualizuje ją. */
    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        storeRow(check, res, release, "Regula", ID, new String[0], true);
    }

    /** Zapisuje zmienione pola reguły RegulaId. */
    public void update(ISqlDbResource res, boolean release) throws ESqlDbException {
        try {
            TSqlDbNamedFactory.write(res, prepareUpdateSql(true, "Regula", ID, new String[0]), prepareParams(true), "", false);
            // Runs only after the write succeeds, so a failing update leaves the change flags set.
            clearChangeFlag();
        } finally {
            // write is called with release false, so the resource is freed only here, once,
            // whether or not the update succeeded.
            if (release) res.release();
        }
    }

    public Integer getRegulaId() { return getInteger("RegulaId"); }
    public String getNazwa() { return getString("Nazwa"); }
    public void setNazwa(String v) { setString("Nazwa", v); }
    public Integer getTyp() { return getInteger("Typ"); }
    public void setTyp(int v) { setInteger("Typ", v); }
    public void setDataCzasOd(IDateTime v) { setDateTime("DataCzasOd", v); }
    public void setDataCzasDo(IDateTime v) { setDateTime("DataCzasDo", v); }
    public String getStr2() { return getString("Str2"); }
    public void setStr2(String v) { setString("Str2", v); }
    public void setPriorytet(int v) { setInteger("Priorytet", v); }
    public void setAktywny(int v) { setInteger("Aktywny", v); }
    public void setInt1(int v) { setInteger("Int1", v); }
    public void setZmiana(IDateTime v) { setDateTime("Zmiana", v); }
    public void setUsunieto(IDateTime v) { setDateTime("Usunieto", v); }
}
