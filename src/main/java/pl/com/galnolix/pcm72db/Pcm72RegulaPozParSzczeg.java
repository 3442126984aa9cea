/*
 * Holds one per-item detail of a receipt rule as a RegulaPozParSzczeg row in APcm72Row's elements
 * map, plus a register item id kept outside that map. copyFromRegulaDok turns document rule
 * details into receipt details that carry only values, text, options and the item id. The caller
 * then sets ParId, Kolejnosc, KolejnoscRegulaPar and RegulaId before store, which keys the row on
 * the first three.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Szczegół reguły dla pozycji paragonu (tabela RegulaPozParSzczeg, klucz ParId + Kolejnosc +
 * KolejnoscRegulaPar). ReceiptItemId - pozycja na kasie, wiąże szczegół z numerem pozycji PozPar.
 */
public class Pcm72RegulaPozParSzczeg extends APcm72Row {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Kept as a plain field rather than in elements. It is assigned only in copyFromRegulaDok and
     * read through getReceiptItemId, so rows built by the constructor leave it null.
     */
    private Integer receiptItemId = null;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaPozParSzczeg istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozParSzczeg", resource, release);
    }

    /** Szczegóły paragonu ze szczegółów reguły dokumentu (wartości, tekst, opcje, pozycja kasy). */
    public static ArrayList<Pcm72RegulaPozParSzczeg> copyFromRegulaDok(List<Pcm72RegulaPozDokSzczeg> list) {
        // Gives one output row per input row in the same order, so an empty list gives an empty
        // result; a null list throws NullPointerException in the for-each.
        ArrayList<Pcm72RegulaPozParSzczeg> result = new ArrayList<Pcm72RegulaPozParSzczeg>();
        for (Pcm72RegulaPozDokSzczeg d : list) {
            // Each copy starts with all columns null, so ParId, Kolejnosc, KolejnoscRegulaPar and
            // RegulaId stay null until the caller sets them.
            Pcm72RegulaPozParSzczeg p = new Pcm72RegulaPozParSzczeg();
            p.setDecimal("Wartosc1", d.getWartosc1());
            p.setDecimal("Wartosc2", d.getWartosc2());
            p.setDecimal("Wartosc3", d.getWartosc3());
            p.setDecimal("Wartosc4", d.getWartosc4());
            p.setString("Tekst", d.getTekst());
            p.setInteger("Opcja1", d.getOpcja1());
            p.setInteger("Opcja2", d.getOpcja2());
            // Set directly on the private field, since this static method is in the same class;
            // this is what links the detail to the receipt item.
            p.receiptItemId = d.getReceiptItemId();
            result.add(p);
        }
        return result;
    }

    public Pcm72RegulaPozParSzczeg() {
        elements = new HashMap<String, Object>();
        // All columns are put as null first, so the map holds every key even if neither
        // copyFromRegulaDok nor a setter touches it.
        for (String f : new String[] {"ParId", "Kolejnosc", "KolejnoscRegulaPar", "RegulaId", "Opcja1", "Opcja2"}) setInteger(f, null);
        for (String f : new String[] {"Wartosc1", "Wartosc2", "Wartosc3", "Wartosc4"}) setDecimal(f, null);
        setString("Tekst", null);
    }

    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // The key is ParId, Kolejnosc and KolejnoscRegulaPar. For example, receipt 5, item 3 under
        // rule 2 is one row, and the same item under rule 1 is another.
        storeRow(check, resource, release, "RegulaPozParSzczeg", new String[] {"ParId", "Kolejnosc", "KolejnoscRegulaPar"},
                new String[0], false);
    }

    public void setParId(Integer v) { setInteger("ParId", v); }
    public void setKolejnosc(Integer v) { setInteger("Kolejnosc", v); }
    public void setKolejnoscRegulaPar(Integer v) { setInteger("KolejnoscRegulaPar", v); }
    public void setRegulaId(Integer v) { setInteger("RegulaId", v); }
    public Integer getReceiptItemId() { return receiptItemId; }
}
