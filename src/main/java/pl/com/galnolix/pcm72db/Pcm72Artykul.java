/*
 * Caches in a static flag whether the Artykul table exists; isExistsTable only reports the result
 * of the last checkOptionalFields call.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela Artykul bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72Artykul {

    /**
     * Shared by every caller and false until a check runs; each check overwrites it, so a later
     * check can also reset it.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Artykul istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Artykul", resource, release);
    }
}
