/*
 * Holds one ParPunkty row, which records the amount (Kwota) and time (Kiedy) for one points type
 * on one receipt. It writes the row through storeRow with ParId plus Typ as the key.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rozbicie punktów lojalnościowych paragonu według typu (tabela ParPunkty, klucz ParId + Typ).
 */
public class Pcm72ParPunkty extends APcm72Row {

    /**
     * Every column starts as null, and the setters below are the only way to fill them.
     */
    public Pcm72ParPunkty() {
        elements = new HashMap<String, Object>();
        setInteger("ParId", null);
        setInteger("Typ", null);
        setDecimal("Kwota", null);
        setDateTime("Kiedy", null);
    }

    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        storeRow(check, resource, release, "ParPunkty", new String[] {"ParId", "Typ"}, new String[0], false);
    }

    public void setParId(Integer v) { setInteger("ParId", v); }
    /**
     * Unboxes Typ, so calling this before setTyp throws NullPointerException.
     */
    public int getTyp() { return getInteger("Typ"); }
    public void setTyp(int v) { setInteger("Typ", v); }
    public INumber getKwota() { return getDecimal("Kwota"); }
    public void setKwota(INumber v) { setDecimal("Kwota", v); }
    public void setKiedy(IDateTime v) { setDateTime("Kiedy", v); }
}
