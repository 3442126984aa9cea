/*
 * Records whether the RegulaDokSzczeg table exists in the database. sprawdzWersjeBazy asks
 * TSqlDbNamedFactory once and stores the answer in a static flag, which isExistsTable then reads.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela RegulaDokSzczeg bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72RegulaDokSzczeg {

    /**
     * Stays false until sprawdzWersjeBazy runs, so isExistsTable called earlier reports the table
     * as absent.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaDokSzczeg istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaDokSzczeg", resource, release);
    }
}
