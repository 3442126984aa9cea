/*
 * Keeps a static flag saying whether the FormaPlatnPos7 table exists; sprawdzWersjeBazy must run
 * before isExistsTable means anything.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela FormaPlatnPos7 bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72FormaPlatnPos7 {

    /**
     * Initially false, so an unchecked table reads as absent; each check replaces the stored
     * value.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela FormaPlatnPos7 istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("FormaPlatnPos7", resource, release);
    }
}
