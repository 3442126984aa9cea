/*
 * Caches whether the EKopiaRapFiskalny table exists; sprawdzWersjeBazy sets the flag and
 * isExistsTable reports it.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela EKopiaRapFiskalny bazy PCM: czy istnieje w bazie (sprawdzane przy sprawdzaniu wersji bazy).
 */
public class Pcm72EKopiaRapFiskalny {

    /**
     * False until sprawdzWersjeBazy runs, then holds the latest result for all callers.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela EKopiaRapFiskalny istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("EKopiaRapFiskalny", resource, release);
    }
}
