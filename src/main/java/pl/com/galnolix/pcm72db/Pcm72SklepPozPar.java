/*
 * Records whether the SklepPozPar table exists in the database. checkOptionalFields asks
 * TSqlDbNamedFactory and keeps the answer in a static flag, which isExistsTable returns.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela SklepPozPar bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72SklepPozPar {

    /**
     * Stays false until checkOptionalFields runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela SklepPozPar istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepPozPar", resource, release);
    }
}
