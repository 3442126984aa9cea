/*
 * Wraps one row of the Dok header table as a field map inherited from APcm72Row. The constructor
 * fills it from a UdrStruct read by selectDok, and update writes changed fields back by DokId,
 * clearing change flags only on success. Static queries serve the M/platform export:
 * readDokIdDlaMPlatform pages through unsent receipts and invoices by DokId, and
 * readDokumentDlaMPlatform returns one document joined with till, customer and dependency data.
 * Amount getters give zero instead of null, and the BigDecimal setters and adders convert to
 * INumber before storing.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.sqldb.TSqlDbTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Nagłówek dokumentu PCM (tabela Dok, klucz DokId).
 */
public class Pcm72Dok extends APcm72Row implements Cloneable {

    /**
     * Static and shared by all instances; stays false until checkOptionalFields runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Dok istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Dok", resource, release);
    }

    /** Dokument dokId; brak dokumentu daje ESqlDbException. */
    public static Pcm72Dok selectDok(int dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // The row goes straight to the constructor, which keeps only the listed columns, so other
        // Dok columns are dropped.
        return new Pcm72Dok(TSqlDbNamedFactory.readStructWithRowConv(resource, "select * from Dok where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak dokumentu " + dokId, release));
    }

    /** Największy DokId w bazie (0 - brak dokumentów). */
    public static int wczytajMaxDokid(ISqlDbResource resource) throws ESqlDbException, UdrException {
        // An aggregate without group by returns one row even on an empty table; release is fixed
        // at false, so the caller frees the resource.
        UdrStruct s = TSqlDbNamedFactory.readStructWithRowConv(resource, "select coalesce(max(DokId), 0) as MaxDokId from Dok",
                TSqlDbNamedFactory.createEmptyParamList(), null, "Brak tabeli Dok", false);
        return s.getFieldIntegerValue("MaxDokId");
    }

    /**
     * Do 100 kolejnych paragonów (21) i faktur (33) o DokId większym niż firstDokId, jeszcze nie
     * wysłanych w całości do M/platform (TekstDok 80 nie zaczyna się od "0"; "1" i "2" czekają jeszcze na wysłanie
     * użycia promocji); magIds - tylko te magazyny (pusta - wszystkie).
     */
    public static List<Integer> readDokIdDlaMPlatform(int firstDokId, List<String> magIds, ISqlDbResource resource, boolean release)
            throws ESqlDbException, UdrException {
        try {
            // The list starts with dDokId; the store parameters are appended in the loop that
            // writes their placeholders, so names and values stay aligned.
            ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dDokId", firstDokId);
            StringBuilder mag = new StringBuilder();
            for (int i = 0; i < magIds.size(); i++) {
                // Example: magIds ["3", "7"] gives " and Dok.MagId in (:dMag0, :dMag1", closed
                // below; an empty list adds no store filter at all.
                mag.append(i == 0 ? " and Dok.MagId in (" : ", ").append(":dMag").append(i);
                // Integer.valueOf throws NumberFormatException for a non-numeric store id before
                // any query runs; the finally block still releases when release is true.
                params.add(TSqlDbNamedFactory.createParam("dMag" + i, Integer.valueOf(magIds.get(i))));
            }
            // The bracket is closed only when the loop added at least one placeholder.
            if (mag.length() > 0) mag.append(")");
            // A document is excluded only if it has a TekstDok row with Znaczenie 80 whose text
            // starts with '0', so documents with no such row are returned. addLimit gets the
            // select body, the cap of 100 and the engine type. Ordering by DokId means a caller
            // that passes the last returned DokId as firstDokId gets the next batch.
            String sql = "select " + TSqlDbTools.addLimit("Dok.DokId from Dok where Dok.DokId > :dDokId and Dok.TypDok in (21, 33)" + mag
                    + " and not exists (select 1 from TekstDok where TekstDok.DokId = Dok.DokId and TekstDok.Znaczenie = 80"
                    + " and TekstDok.Tekst like '0%') order by Dok.DokId", 100, resource.getEngineType());
            List<Integer> result = new ArrayList<Integer>();
            // Each returned row contributes only its DokId, in query order.
            for (UdrStruct s : Pcm72Regula.readList(resource, sql, params)) result.add(s.getFieldIntegerValue("DokId"));
            return result;
        } finally {
            // Runs in finally so the resource is freed even when building the SQL or the query
            // fails.
            if (release) resource.release();
        }
    }

    /**
     * Dokument dla M/platform: pola Dok oraz NumerKasy, nrRaportuDobowego i dataCzasTransakcji (yyyyMMddHHmmss,
     * brak - czas z Data i Param3) z DokKasa, mplatformStatusWysylki (TekstDok 80), Nazwisko,
     * nipKlienta / nipKlientaNaFakturze (kontrahent), dokIdWz (dokument poprzedni faktury), ileWalut, ileRegul.
     */
    public static UdrStruct readDokumentDlaMPlatform(Integer dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // Left joins keep the document when it has no DokKasa, Kasa, DokKontr or Kontrahent row,
        // and those columns then come back null. The same Kontrahent.Nip feeds both nipKlienta and
        // nipKlientaNaFakturze. The scalar TekstDok subquery must find at most one Znaczenie 80
        // row per document, or the SQL fails.
        return TSqlDbNamedFactory.readStructWithRowConv(resource,
                "select Dok.*, Kasa.Numer as NumerKasy, DokKasa.NrRaportuDobowego as nrRaportuDobowego,"
                        + " DokKasa.DataCzasTransakcji as dataCzasTransakcji, (select Tekst from TekstDok where DokId = Dok.DokId and Znaczenie = 80) as mplatformStatusWysylki,"
                        + " Kontrahent.Nazwa as Nazwisko, Kontrahent.Nip as nipKlienta, Kontrahent.Nip as nipKlientaNaFakturze,"
                        + " (select max(PoprzedniDokId) from Zaleznosc where DokId = Dok.DokId) as dokIdWz,"
                        + " (select count(*) from DokWaluta where DokId = Dok.DokId) as ileWalut,"
                        + " (select count(*) from RegulaDok where DokId = Dok.DokId) as ileRegul"
                        + " from Dok left join DokKasa on DokKasa.DokId = Dok.DokId left join Kasa on Kasa.KasaId = DokKasa.KasaId"
                        + " left join DokKontr on DokKontr.DokId = Dok.DokId left join Kontrahent on Kontrahent.KontrId = DokKontr.KontrId"
                        + " where Dok.DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak dokumentu " + dokId, release);
    }

    /**
     * Amount columns that the constructor reads as decimals.
     */
    private static final String[] KWOTY = {"Netto", "Podatek", "Razem", "NettoDet", "PodatekDet", "NettoMag", "PodatekMag",
        "Kwota1", "Kwota2", "Kwota11"};

    /** Dokument dokId (jak selectDok). */
    public static Pcm72Dok read(Integer dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // dokId is unboxed for selectDok, so a null dokId throws NullPointerException before any
        // query.
        return selectDok(dokId, resource, release);
    }

    public Pcm72Dok() {
        // A null struct registers the same field names without source data; clone relies on this
        // to get an instance with its own map.
        this(null);
    }

    public Pcm72Dok(UdrStruct st) {
        // Each instance gets its own map; clone later clears it and refills it from the source.
        elements = new HashMap<String, Object>();
        // Only these integer columns, the KWOTY amounts, NrDok and the three dates are kept from
        // the source row.
        for (String f : new String[] {"DokId", "TypDok", "Aktywny", "UzId", "MagId", "Opcja1", "Opcja2", "Opcja3", "Opcja4",
                "PoziomCen", "CenyZakBrutto", "CenySpBrutto", "Param1", "Param3"}) {
            putInteger(f, st);
        }
        for (String f : KWOTY) {
            putDecimal(f, st);
        }
        putString("NrDok", st);
        putDateTime("Data", st);
        putDateTime("DataDod", st);
        putDateTime("Zmiana", st);
    }

    public Integer getDokid() { return getInteger("DokId"); }
    /**
     * Unboxes directly, so a missing TypDok throws NullPointerException, unlike getOpcja2 and the
     * other int getters that fall back to 0.
     */
    public int getTypDok() { return getInteger("TypDok"); }
    public String getNrDok() { return getString("NrDok"); }
    public IDateTime getData() { return getDateTime("Data"); }
    public IDateTime getDataDod() { return getDateTime("DataDod"); }
    public Integer getAktywny() { return getInteger("Aktywny"); }
    public void setAktywny(int v) { setInteger("Aktywny", v); }
    public Integer getMagId() { return getInteger("MagId"); }
    public Integer getOpcja1() { return getInteger("Opcja1"); }
    public int getOpcja2() { return getInteger("Opcja2") == null ? 0 : getInteger("Opcja2"); }
    public int getParam1() { return getInteger("Param1") == null ? 0 : getInteger("Param1"); }
    /** Sekundy od Data do chwili transakcji paragonu. */
    public int getParam3() { return getInteger("Param3") == null ? 0 : getInteger("Param3"); }
    public Integer getOpcja4() { return getInteger("Opcja4"); }
    /** 1 - ceny zakupu brutto; brak wartości - 0. */
    public int getCenyZakBrutto() { return getInteger("CenyZakBrutto") == null ? 0 : getInteger("CenyZakBrutto"); }
    /** 1 - ceny sprzedaży brutto; brak wartości - 0. */
    public int getCenySpBrutto() { return getInteger("CenySpBrutto") == null ? 0 : getInteger("CenySpBrutto"); }

    public void setTypDok(int v) { setInteger("TypDok", v); }
    public void setOpcja2(int v) { setInteger("Opcja2", v); }
    public void setUzid(Integer v) { setInteger("UzId", v); }
    public void setMagid(Integer v) { setInteger("MagId", v); }
    public void setNrDok(String v) { setString("NrDok", v); }
    public void setNetto(BigDecimal v) { setKwota("Netto", v); }
    public void setPodatek(BigDecimal v) { setKwota("Podatek", v); }
    public void setRazem(BigDecimal v) { setKwota("Razem", v); }
    public void setNettoDet(BigDecimal v) { setKwota("NettoDet", v); }
    public void setPodatekDet(BigDecimal v) { setKwota("PodatekDet", v); }
    public void setNettoMag(BigDecimal v) { setKwota("NettoMag", v); }
    public void setPodatekMag(BigDecimal v) { setKwota("PodatekMag", v); }
    /**
     * A missing amount reads as TNumbersFactory.ZERO, so callers can sum without null checks; the
     * stored field itself stays null.
     */
    public INumber getKwota(String pole) { return getDecimal(pole) == null ? TNumbersFactory.ZERO : getDecimal(pole); }
    public void setParam3(int v) { setInteger("Param3", v); }
    public INumber getNetto() { return getKwota("Netto"); }
    public INumber getPodatek() { return getKwota("Podatek"); }
    /**
     * Stores the INumber as given, while setRazem(BigDecimal) converts it first.
     */
    public void setRazem(INumber v) { setDecimal("Razem", v); }
    public int getPoziomCen() { return getInteger("PoziomCen") == null ? 0 : getInteger("PoziomCen"); }
    public void setOpcja1(Integer v) { setInteger("Opcja1", v); }
    public void setOpcja4(int v) { setInteger("Opcja4", v); }
    public INumber getNettoMag() { return getKwota("NettoMag"); }
    public INumber getPodatekMag() { return getKwota("PodatekMag"); }
    public INumber getKwota1() { return getKwota("Kwota1"); }
    public void setKwota1(INumber v) { setDecimal("Kwota1", v); }
    public INumber getKwota2() { return getKwota("Kwota2"); }
    public void setKwota2(INumber v) { setDecimal("Kwota2", v); }
    /**
     * The BigDecimal adders go through num, so a null argument reaches addDecimal as null, not as
     * zero.
     */
    public void addNetto(BigDecimal v) { addDecimal("Netto", num(v)); }
    public void addPodatek(BigDecimal v) { addDecimal("Podatek", num(v)); }
    public void addRazem(BigDecimal v) { addDecimal("Razem", num(v)); }
    public void addKwota11(BigDecimal v) { addDecimal("Kwota11", num(v)); }
    public void addNettoMag(INumber v) { addDecimal("NettoMag", v); }
    public void addPodatekMag(INumber v) { addDecimal("PodatekMag", v); }
    public void addNettoDet(INumber v) { addDecimal("NettoDet", v); }
    public void addPodatekDet(INumber v) { addDecimal("PodatekDet", v); }

    /** Zapisuje zmienione pola nagłówka (UPDATE po DokId); log dostaje opis błędu zapisu. */
    public void update(ISqlDbResource res, boolean release, IEventJournal log) throws ESqlDbException {
        try {
            // DokId is passed as the key column. The write itself never releases (false), because
            // the finally block below does that.
            TSqlDbNamedFactory.write(res, prepareUpdateSql(true, "Dok", new String[] {"DokId"}, new String[0]), prepareParams(true), "", false);
            // Runs only after a successful write, so a failed update keeps the change flags for
            // the next attempt.
            clearChangeFlag();
        } catch (ESqlDbException e) {
            // The document id goes into the log entry, and the same exception is rethrown, so
            // callers still see the original error.
            if (log != null) log.logEvent(Level.SEVERE, "Zapis dokumentu " + getDokid() + ": " + e.getMessage(), e);
            throw e;
        } finally {
            if (release) res.release();
        }
    }

    public Object clone() {
        Pcm72Dok result = new Pcm72Dok();
        // Drops the entries made by the no-arg constructor, so the copy holds exactly the source's
        // entries.
        result.elements.clear();
        copyTo(result.elements);
        return result;
    }

    private static INumber num(BigDecimal v) {
        // Conversion that keeps null, used by the add methods.
        return v == null ? null : TNumbersFactory.createNumber(v);
    }

    private void setKwota(String pole, BigDecimal v) {
        // A null amount is stored as null, which getKwota later reads back as zero.
        setDecimal(pole, v == null ? null : TNumbersFactory.createNumber(v));
    }
}
