/*
 * Builds one receipt line for PozPar with product, VAT rate, quantity, price, discount and value,
 * and inserts it keyed by ParId and Kolejnosc. A static flag set by checkOptionalFields tells
 * whether the table exists at all.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Pozycja paragonu PCM (tabela PozPar, klucz ParId + Kolejnosc). ReceiptItemId - identyfikator
 * pozycji na kasie, nie jest zapisywany.
 */
public class Pcm72PozPar extends APcm72Row {

    /**
     * Shared by all instances, and stays false until checkOptionalFields runs.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Kept outside elements, so insert never writes it to the table.
     */
    private Integer receiptItemId = null;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela PozPar istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("PozPar", resource, release);
    }

    public Pcm72PozPar() {
        elements = new HashMap<String, Object>();
        // Every column starts as null and is filled only through the setters below.
        for (String f : new String[] {"ParId", "Kolejnosc", "TowId", "Stawka"}) setInteger(f, null);
        for (String f : new String[] {"Ilosc", "Cena", "Rabat", "Wartosc"}) setDecimal(f, null);
    }

    /** Wstawia pozycję. */
    public void insert(ISqlDbResource resource) throws ESqlDbException {
        // Insert only, with check false and release false, so the caller keeps the resource and
        // frees it later.
        storeRow(false, resource, false, "PozPar", new String[] {"ParId", "Kolejnosc"}, new String[0], false);
    }

    public void setParId(Integer v) { setInteger("ParId", v); }
    public Integer getParId() { return getInteger("ParId"); }
    public void setKolejnosc(Integer v) { setInteger("Kolejnosc", v); }
    public Integer getKolejnosc() { return getInteger("Kolejnosc"); }
    public void setTowId(Integer v) { setInteger("TowId", v); }
    public void setStawka(Integer v) { setInteger("Stawka", v); }
    public void setIlosc(INumber v) { setDecimal("Ilosc", v); }
    public void setCena(INumber v) { setDecimal("Cena", v); }
    public void setRabat(INumber v) { setDecimal("Rabat", v); }
    public void setWartosc(INumber v) { setDecimal("Wartosc", v); }
    /**
     * Returns null until setReceiptItemId has been called.
     */
    public Integer getReceiptItemId() { return receiptItemId; }
    public void setReceiptItemId(Integer v) { receiptItemId = v; }
}
