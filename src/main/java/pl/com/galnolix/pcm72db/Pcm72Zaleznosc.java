/*
 * Reads document dependencies from the Zaleznosc table: the static loader queries all rows that
 * point at one earlier document and wraps each as an immutable pair of ids.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zależność dokumentów (tabela Zaleznosc): dokument DokId powstał z dokumentu PoprzedniDokId.
 */
public class Pcm72Zaleznosc {

    private final int dokId;
    private final int poprzedniDokId;

    /** Dokumenty zależne od dokumentu poprzedniDokId, od najstarszego. */
    public static ArrayList<Pcm72Zaleznosc> wczytajDlaPoprzedniDokId(int poprzedniDokId, ISqlDbResource res, boolean release)
            throws ESqlDbException, UdrException {
        // The resource is released in finally only when release is set, so it is freed even when
        // the query or a field read throws.
        try {
            // Stays empty when no document derives from poprzedniDokId.
            ArrayList<Pcm72Zaleznosc> result = new ArrayList<Pcm72Zaleznosc>();
            for (UdrStruct s : Pcm72Regula.readList(res, "select * from Zaleznosc where PoprzedniDokId = :dDokId order by DokId",
                    TSqlDbNamedFactory.createOneIntParamList("dDokId", poprzedniDokId))) {
                result.add(new Pcm72Zaleznosc(s.getFieldIntegerValue("DokId"), s.getFieldIntegerValue("PoprzedniDokId")));
            }
            return result;
        } finally {
            if (release) res.release();
        }
    }

    /**
     * Package-private, so instances come only from wczytajDlaPoprzedniDokId within this package.
     */
    Pcm72Zaleznosc(int dokId, int poprzedniDokId) {
        this.dokId = dokId;
        this.poprzedniDokId = poprzedniDokId;
    }

    public int getDokId() { return dokId; }
    public int getPoprzedniDokId() { return poprzedniDokId; }
}
