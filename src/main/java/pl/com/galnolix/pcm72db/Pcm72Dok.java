package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela Dok bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72Dok {

    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Dok istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Dok", resource, release);
    }
}
