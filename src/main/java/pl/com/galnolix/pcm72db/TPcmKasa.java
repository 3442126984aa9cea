/*
 * Looks up a register row in the Kasa table by its number and returns the whole row.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Odczyty kas PCM (tabela Kasa).
 */
public class TPcmKasa {

    /** Kasa Premium o numerze numer (KasaId, Numer, MagId, Stanowisko, Nazwa) albo null. */
    public static UdrStruct readPosPremiumByNumber(int numer, ISqlDbResource res, boolean release) throws ESqlDbException {
        // Null when no register has this number; the resource is released here when release is
        // set.
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Kasa where Numer = :dNumer",
                TSqlDbNamedFactory.createOneIntParamList("dNumer", numer), null, release);
    }
}
