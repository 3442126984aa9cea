/*
 * Records whether the RegulaPozDok table exists in the database. sprawdzWersjeBazy asks
 * TSqlDbNamedFactory and stores the answer in a static flag, which isExistsTable returns.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela RegulaPozDok bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72RegulaPozDok {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaPozDok istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozDok", resource, release);
    }
}
