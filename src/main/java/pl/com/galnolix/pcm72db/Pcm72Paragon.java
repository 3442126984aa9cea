/*
 * Represents the header row of a receipt: register, type, time, cashier, card code and the amount
 * for each payment form. The row is written to a table chosen at construction. Static methods
 * report whether the Paragon table exists and read one header by ParId. Instance methods store the
 * header and mark it as changing loyalty points. Amounts arrive either as INumber or as
 * BigDecimal, and num converts the BigDecimal ones before they are added.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Nagłówek paragonu PCM (tabela Paragon, klucz ParId nadawany przez bazę). Kwoty form płatności
 * i sumy można składać metodami add*.
 */
public class Pcm72Paragon extends APcm72Row {

    /**
     * Shared by every instance and set only by checkOptionalFields, so it reads false until that
     * method runs.
     */
    private static boolean locIsExistsTable = false;
    private static final String[] idFlds = {"ParId"};
    /**
     * The target table for both store and updateZmianaPkt, fixed for the life of the object.
     */
    private final String tblName;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Paragon istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Paragon", resource, release);
    }

    /** Paragon o identyfikatorze parId albo null. */
    public static Pcm72Paragon wczytaj(ISqlDbResource resource, int parId, boolean release) throws ESqlDbException {
        // Always reads from Paragon, whatever table other instances write to. It builds the object
        // with an empty name, so its tblName is Paragon as well.
        UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, "select * from Paragon where ParId = :dParId",
                TSqlDbNamedFactory.createOneIntParamList("dParId", parId), null, release);
        return st == null ? null : new Pcm72Paragon("", st);
    }

    public Pcm72Paragon() {
        // Behaves like passing an empty name: the row targets Paragon and starts with the change
        // flag set.
        this("");
    }

    /** @param tabName tabela paragonów; pusta - Paragon */
    public Pcm72Paragon(String tabName) {
        this(tabName, new TBasicUdrStruct());
        setChangeFlag();
    }

    public Pcm72Paragon(String tabName, UdrStruct source) {
        // Both null and empty names fall back to Paragon. For example, new Pcm72Paragon("ParArch",
        // st) writes to ParArch, while new Pcm72Paragon(null, st) writes to Paragon.
        tblName = tabName == null || tabName.isEmpty() ? "Paragon" : tabName;
        elements = new HashMap<String, Object>();
        putInteger("ParId", source);
        putInteger("KasaId", source);
        putInteger("TypPar", source);
        putDateTime("DataCzas", source);
        putString("CechyPar", source);
        putInteger("IloscPoz", source);
        putString("Kasjer", source);
        putString("KodKarty", source);
        // All eleven money columns are read the same way, so a new amount column only needs an
        // entry in this array plus its accessors.
        for (String f : new String[] {"Bony", "Czek", "DodFPlat", "Gotowka", "InneFPlat", "Przelew", "Waluty", "Rabat",
                "Brutto", "OpakWyd", "OpakZwr"}) {
            putDecimal(f, source);
        }
        putString("Nip", source);
        putInteger("PodmiotPowiazany", source);
    }

    /** Zapisuje nagłówek: aktualizacja istniejącego (check) albo wstawienie z odczytem nowego ParId. */
    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // Passes the table chosen in the constructor with ParId as the only key. The trailing true
        // is also passed by Pcm72Regula.store, whereas the multi-key row classes pass false.
        storeRow(check, resource, release, tblName, idFlds, new String[0], true);
    }

    /** Oznacza paragon jako zmieniający punkty konta lojalnościowego. */
    protected void updateZmianaPkt(ISqlDbResource resource, int parId, boolean release) throws ESqlDbException {
        // The table name is joined into the SQL text, while the id goes in as a bound parameter.
        // That id comes from the parId argument, not from this object's ParId field.
        TSqlDbNamedFactory.write(resource, "update " + tblName + " set ZmianaPkt = 1 where ParId = :dParId",
                TSqlDbNamedFactory.createOneIntParamList("dParId", parId), "", release);
    }

    private static INumber num(BigDecimal v) {
        // Null stays null rather than becoming zero, so the BigDecimal add methods pass null on to
        // addDecimal for a missing value.
        return v == null ? null : TNumbersFactory.createNumber(v);
    }

    public Integer getParId() { return getInteger("ParId"); }
    public void setParId(Integer v) { setInteger("ParId", v); }
    /** 0, gdy kasa nie jest ustawiona. */
    public int getKasaId() { return getInteger("KasaId") == null ? 0 : getInteger("KasaId"); }
    public void setKasaId(int v) { setInteger("KasaId", v); }
    /** -1, gdy typ nie jest ustawiony. */
    public int getTypPar() { return getInteger("TypPar") == null ? -1 : getInteger("TypPar"); }
    public void setTypPar(int v) { setInteger("TypPar", v); }
    public IDateTime getDataCzas() { return getDateTime("DataCzas"); }
    public void setDataCzas(IDateTime v) { setDateTime("DataCzas", v); }
    public String getCechyPar() { return getString("CechyPar"); }
    public void setCechyPar(String v) { setString("CechyPar", v); }
    /**
     * Returns the boxed value, so unlike getKasaId it gives null when IloscPoz is unset.
     */
    public Integer getIloscPoz() { return getInteger("IloscPoz"); }
    public void setIloscPoz(int v) { setInteger("IloscPoz", v); }
    public String getKasjer() { return getString("Kasjer"); }
    public void setKasjer(String v) { setString("Kasjer", v); }
    public String getKodKarty() { return getString("KodKarty"); }
    public void setKodKarty(String v) { setString("KodKarty", v); }
    public String getNip() { return getString("Nip"); }
    public void setNip(String v) { setString("Nip", v); }
    public Integer getPodmiotPowiazany() { return getInteger("PodmiotPowiazany"); }
    public void setPodmiotPowiazany(Integer v) { setInteger("PodmiotPowiazany", v); }

    /**
     * These payment-form setters replace the stored amount. Only Gotowka and the totals below have
     * add variants.
     */
    public void setBony(INumber v) { setDecimal("Bony", v); }
    public void setCzek(INumber v) { setDecimal("Czek", v); }
    public void setDodFPlat(INumber v) { setDecimal("DodFPlat", v); }
    public INumber getGotowka() { return getDecimal("Gotowka"); }
    public void setGotowka(INumber v) { setDecimal("Gotowka", v); }
    public void setInneFPlat(INumber v) { setDecimal("InneFPlat", v); }
    public void setPrzelew(INumber v) { setDecimal("Przelew", v); }
    public void setWaluty(INumber v) { setDecimal("Waluty", v); }
    public INumber getRabat() { return getDecimal("Rabat"); }
    public INumber getBrutto() { return getDecimal("Brutto"); }

    /**
     * The add methods build totals across several calls. The BigDecimal overloads go through num
     * first, so addRabat(null), for example, hands null to addDecimal.
     */
    public void addGotowka(INumber v) { addDecimal("Gotowka", v); }
    public void addBrutto(INumber v) { addDecimal("Brutto", v); }
    public void addBrutto(BigDecimal v) { addDecimal("Brutto", num(v)); }
    public void addRabat(BigDecimal v) { addDecimal("Rabat", num(v)); }
    public void addOpakWyd(BigDecimal v) { addDecimal("OpakWyd", num(v)); }
    public void addOpakZwr(BigDecimal v) { addDecimal("OpakZwr", num(v)); }
}
