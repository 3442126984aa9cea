/*
 * Reads one Uzytkownik row, with all its columns, by UzId.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Użytkownicy PCM (tabela Uzytkownik); operator kasy ma UzId równe swojemu identyfikatorowi na kasie.
 */
public class TPcmUzytkownik {

    /** Użytkownik uzId (z NrKasjera) albo null. */
    public static UdrStruct readOperator(int uzId, ISqlDbResource res, boolean release) throws ESqlDbException {
        // Gives null when no user has this UzId; release goes to the read, freeing res after the
        // single query.
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Uzytkownik where UzId = :dUzId",
                TSqlDbNamedFactory.createOneIntParamList("dUzId", uzId), null, release);
    }
}
