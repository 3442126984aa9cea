/*
 * Records which rule, such as a promotion or a points award, applied to a document. Rows live in
 * RegulaDok keyed by DokId and KolejnoscRegulaDok and hold the rule's type, value, loyalty account
 * and date. A static flag tells whether the table exists, a static reader lists a document's rules
 * joined with their Regula data, and an instance writes one row through store.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reguła (promocja, naliczenie punktów) użyta w dokumencie (tabela RegulaDok, klucz DokId +
 * KolejnoscRegulaDok): typ, wartość (np. punkty) i konto lojalnościowe.
 */
public class Pcm72RegulaDok extends APcm72Row {

    /**
     * Shared across instances, and false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaDok istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaDok", resource, release);
    }

    /** Reguły dokumentu dokId z polem Str2 reguły, w kolejności użycia. */
    public static UdrClosableIterator wczytajDlaDokMPlatform(int dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // The left join keeps RegulaDok rows whose RegulaId has no Regula row, with Str2 and
        // typreguly then null. Regula.Typ is renamed typreguly so it does not clash with
        // RegulaDok.Typ. The iterator is returned open for the caller to close, while release is
        // passed on to the reader.
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                "select RegulaDok.*, Regula.Str2, Regula.Typ as typreguly from RegulaDok left join Regula on Regula.RegulaId = RegulaDok.RegulaId"
                        + " where RegulaDok.DokId = :dDokId order by RegulaDok.KolejnoscRegulaDok",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, release);
    }

    public Pcm72RegulaDok() {
        elements = new HashMap<String, Object>();
        // Every column starts as null, and the setters fill them before store.
        for (String f : new String[] {"DokId", "KolejnoscRegulaDok", "RegulaId", "Typ", "KontoLojId"}) setInteger(f, null);
        setDecimal("Wartosc", null);
        setDateTime("Data", null);
    }

    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // check and release pass straight through to storeRow, and the two-column key array is
        // built fresh on each call.
        storeRow(check, resource, release, "RegulaDok", new String[] {"DokId", "KolejnoscRegulaDok"}, new String[0], false);
    }

    public Integer getDokId() { return getInteger("DokId"); }
    public void setDokId(Integer v) { setInteger("DokId", v); }
    public Integer getKolejnoscRegulaDok() { return getInteger("KolejnoscRegulaDok"); }
    public void setKolejnoscRegulaDok(Integer v) { setInteger("KolejnoscRegulaDok", v); }
    public Integer getRegulaId() { return getInteger("RegulaId"); }
    public void setRegulaId(Integer v) { setInteger("RegulaId", v); }
    public Integer getTyp() { return getInteger("Typ"); }
    public void setTyp(Integer v) { setInteger("Typ", v); }
    public INumber getWartosc() { return getDecimal("Wartosc"); }
    public void setWartosc(INumber v) { setDecimal("Wartosc", v); }
    public Integer getKontoLojId() { return getInteger("KontoLojId"); }
    public void setKontoLojId(Integer v) { setInteger("KontoLojId", v); }
    public IDateTime getData() { return getDateTime("Data"); }
    public void setData(IDateTime v) { setDateTime("Data", v); }
}
