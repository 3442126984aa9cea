/*
 * Holds one rule applied to a receipt as a RegulaPar row in APcm72Row's elements map, together
 * with an in-memory list of its per-item details. copyFromRegulaDok fills the rule columns from a
 * document rule. The caller then sets ParId and calls store, which keys the row on ParId plus
 * KolejnoscRegulaPar. The details list is a plain field kept beside the map and is reached only
 * through its getter and setter.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reguła użyta na paragonie (tabela RegulaPar, klucz ParId + KolejnoscRegulaPar) z listą
 * szczegółów pozycji (RegulaPozParSzczeg).
 */
public class Pcm72RegulaPar extends APcm72Row {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Starts as an empty list; the getter hands out this same object, so additions made through it
     * are visible here.
     */
    private List<Pcm72RegulaPozParSzczeg> pozParSzczegList = new ArrayList<Pcm72RegulaPozParSzczeg>();

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaPar istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPar", resource, release);
    }

    /** Reguła paragonu z reguły dokumentu (regulaPar null - nowa). */
    public static Pcm72RegulaPar copyFromRegulaDok(Pcm72RegulaPar regulaPar, Pcm72RegulaDok regulaDok) {
        // With a non-null regulaPar that object is changed and returned, so its ParId and details
        // list are kept; with null a new row with all columns null is made.
        Pcm72RegulaPar r = regulaPar != null ? regulaPar : new Pcm72RegulaPar();
        // Takes the document rule's order number, so the rule keeps its position; for example,
        // document rule 2 becomes receipt rule 2.
        r.setInteger("KolejnoscRegulaPar", regulaDok.getKolejnoscRegulaDok());
        r.setInteger("RegulaId", regulaDok.getRegulaId());
        r.setInteger("Typ", regulaDok.getTyp());
        r.setDecimal("Wartosc", regulaDok.getWartosc());
        r.setInteger("KontoLojId", regulaDok.getKontoLojId());
        return r;
    }

    public Pcm72RegulaPar() {
        elements = new HashMap<String, Object>();
        // Every column is put as null up front, so the map holds all keys before copyFromRegulaDok
        // or the setters fill them.
        for (String f : new String[] {"ParId", "KolejnoscRegulaPar", "RegulaId", "Typ", "KontoLojId"}) setInteger(f, null);
        setDecimal("Wartosc", null);
    }

    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // The key is ParId plus KolejnoscRegulaPar, and the constructor leaves ParId null, so
        // setParId is expected before store.
        storeRow(check, resource, release, "RegulaPar", new String[] {"ParId", "KolejnoscRegulaPar"}, new String[0], false);
    }

    public void setParId(Integer v) { setInteger("ParId", v); }
    public Integer getParId() { return getInteger("ParId"); }
    /** Numer reguły na paragonie (KolejnoscRegulaPar). */
    public Integer getKolejnosc() { return getInteger("KolejnoscRegulaPar"); }
    public Integer getRegulaId() { return getInteger("RegulaId"); }
    public INumber getWartosc() { return getDecimal("Wartosc"); }
    public List<Pcm72RegulaPozParSzczeg> getPozParSzczegList() { return pozParSzczegList; }
    /**
     * Replaces the reference without copying, so afterwards this row and the caller share one
     * list.
     */
    public void setPozParSzczegList(List<Pcm72RegulaPozParSzczeg> list) { pozParSzczegList = list; }
}
