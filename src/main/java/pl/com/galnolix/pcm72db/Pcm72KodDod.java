/*
 * Records in a static flag whether the KodDod table exists, so code can ask isExistsTable after
 * checkOptionalFields.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela KodDod bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72KodDod {

    /**
     * Starts false; a table reads as absent until checkOptionalFields has run.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela KodDod istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("KodDod", resource, release);
    }
}
