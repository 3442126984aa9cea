/*
 * Looks up a shop in the central Sklep table by its Numer and keeps only its SklepId. Code outside
 * the package obtains an instance only through wczytaj, because the constructor is
 * package-private.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Sklep sieci w bazie centralnej PCM (tabela Sklep: SklepId, Numer, Aktywny).
 */
public class Pcm72Sklep {

    /**
     * Final and set once in the constructor, so an instance always names the same shop.
     */
    private final int sklepId;

    /** Sklep o numerze numer (tylkoAktywny - tylko aktywny) albo null. */
    public static Pcm72Sklep wczytaj(ISqlDbResource res, int numer, boolean tylkoAktywny, boolean release) throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dNumer", numer);
        // With tylkoAktywny the query adds Aktywny = 1, so an inactive shop with that number gives
        // null, just like a missing one.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select SklepId from Sklep where Numer = :dNumer"
                + (tylkoAktywny ? " and Aktywny = 1" : ""), params, null, release);
        // No row gives null; otherwise only the SklepId column is read, since it is the only one
        // selected.
        return s == null ? null : new Pcm72Sklep(s.getFieldIntegerValue("SklepId"));
    }

    Pcm72Sklep(int sklepId) {
        this.sklepId = sklepId;
    }

    public int getSklepId() { return sklepId; }
}
