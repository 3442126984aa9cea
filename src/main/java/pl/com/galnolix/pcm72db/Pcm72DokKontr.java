/*
 * Holds the customer id linked to one document. wczytaj reads the DokKontr row for a dokId and
 * keeps only its KontrId; setKontrId changes the value in memory only and writes nothing back.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Kontrahent dokumentu (tabela DokKontr).
 */
public class Pcm72DokKontr {

    private int dokId;
    private int kontrId;

    /**
     * Leaves both ids at 0.
     */
    public Pcm72DokKontr() {
    }

    private Pcm72DokKontr(int dokId, int kontrId) {
        this.dokId = dokId;
        this.kontrId = kontrId;
    }

    /** Kontrahent dokumentu dokId; dokument bez kontrahenta daje ESqlDbException. */
    public static Pcm72DokKontr wczytaj(ISqlDbResource resource, int dokId, boolean release) throws ESqlDbException, UdrException {
        UdrStruct st = TSqlDbNamedFactory.readStructWithRowConv(resource, "select * from DokKontr where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak kontrahenta dokumentu " + dokId, release);
        // dokId comes from the argument, not from the row; a null KontrId is unboxed into int and
        // throws NullPointerException.
        return new Pcm72DokKontr(dokId, st.getFieldIntegerValue("KontrId"));
    }

    public int getDokId() { return dokId; }
    public int getKontrId() { return kontrId; }
    public void setKontrId(int v) { kontrId = v; }
}
