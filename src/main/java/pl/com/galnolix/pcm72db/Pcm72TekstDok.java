/*
 * Holds one text attached to a document, a TekstDok row identified by DokId and a Znaczenie code.
 * wczytajTeksty returns a closable iterator over all texts of a document, sorted by Znaczenie, and
 * the caller steps through it and closes it. wczytaj fetches a single text and wraps it, or
 * returns null when there is none. The object itself is a plain holder of three fields; only
 * znaczenie and tekst can be changed after it is built.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tekst dokumentu (tabela TekstDok, klucz DokId + Znaczenie): 16 klucz powiązania, 17 opis,
 * 28 numer, 88 kontrahent, 110 blokada zapisu.
 */
public class Pcm72TekstDok {

    /**
     * Has no setter, so it comes only from a read row or stays 0.
     */
    private int dokId;
    private int znaczenie;
    private String tekst;

    /** Teksty dokumentu dokId według znaczenia. */
    public static UdrClosableIterator wczytajTeksty(ISqlDbResource resource, int dokId, boolean release) throws ESqlDbException {
        // The iterator is returned unread, so rows are fetched and converted only as the caller
        // steps through it; release is handed to the factory.
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, "select * from TekstDok where DokId = :dDokId order by Znaczenie",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, release);
    }

    /** Tekst o znaczeniu znaczenie dokumentu dokId albo null. */
    public static Pcm72TekstDok wczytaj(ISqlDbResource resource, int dokId, int znaczenie, boolean release) throws ESqlDbException, UdrException {
        // Starts from the one-parameter helper and appends dZnaczenie, so both halves of the key
        // are bound.
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId);
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
        // DokId plus Znaczenie is the key, so at most one row is expected; none gives null below.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                "select * from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie", params, null, release);
        return s == null ? null : new Pcm72TekstDok(s);
    }

    /**
     * Leaves dokId and znaczenie at 0 and tekst null; dokId has no setter, so an object built this
     * way keeps dokId 0.
     */
    public Pcm72TekstDok() {
    }

    /**
     * Copies the three columns into fields, so the object no longer depends on the struct.
     */
    public Pcm72TekstDok(UdrStruct st) throws UdrException {
        dokId = st.getFieldIntegerValue("DokId");
        znaczenie = st.getFieldIntegerValue("Znaczenie");
        tekst = st.getFieldStringValue("Tekst");
    }

    public int getDokId() { return dokId; }
    public int getZnaczenie() { return znaczenie; }
    public void setZnaczenie(int v) { znaczenie = v; }
    public String getTekst() { return tekst; }
    public void setTekst(String v) { tekst = v; }
}
