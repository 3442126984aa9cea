package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Odczyty nagłówków dokumentów PCM (tabela Dok).
 */
public class TPcmDok {

    /** Rekord Dok o identyfikatorze dokId albo null, gdy dokumentu nie ma. */
    public static UdrStruct readDokRecordByDokId(int dokId, ISqlDbResource res, boolean release) throws ESqlDbException {
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Dok where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, release);
    }
}
