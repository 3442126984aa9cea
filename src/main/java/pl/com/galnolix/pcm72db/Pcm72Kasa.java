/*
 * Represents one till row, loaded by id or by number through a private helper that picks the WHERE
 * column and binds the value as a parameter. Only KasaId, Numer and MagId are kept. A separate
 * static flag caches whether the Kasa table exists.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Kasa PCM (tabela Kasa: KasaId, Numer, MagId, Stanowisko, Nazwa).
 */
public class Pcm72Kasa {

    /**
     * Independent of the instances; false until checkOptionalFields runs.
     */
    private static boolean locIsExistsTable = false;

    private final int kasaId;
    private final int numer;
    private final int magId;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Kasa istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Kasa", resource, release);
    }

    /** Kasa o identyfikatorze kasaId albo null. */
    public static Pcm72Kasa wczytajWgId(ISqlDbResource res, Integer kasaId, boolean release) throws ESqlDbException, UdrException {
        // A null kasaId is bound as a null parameter rather than rejected here.
        return wczytaj(res, "KasaId", kasaId, release);
    }

    /** Kasa o numerze numer albo null. */
    public static Pcm72Kasa wczytajWgNumeru(ISqlDbResource res, int numer, boolean release) throws ESqlDbException, UdrException {
        return wczytaj(res, "Numer", numer, release);
    }

    private static Pcm72Kasa wczytaj(ISqlDbResource res, String pole, Integer wartosc, boolean release) throws ESqlDbException, UdrException {
        // pole is concatenated into the SQL, so it must stay one of the fixed column names passed
        // by the two callers; only the value is bound.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Kasa where " + pole + " = :dWartosc",
                TSqlDbNamedFactory.createOneIntParamList("dWartosc", wartosc), null, release);
        // No matching row gives null instead of an exception, so callers must check before use.
        return s == null ? null : new Pcm72Kasa(s);
    }

    Pcm72Kasa(UdrStruct s) throws UdrException {
        kasaId = s.getFieldIntegerValue("KasaId");
        // A null Numer or MagId becomes 0, while KasaId is unboxed directly, so a null there
        // throws NullPointerException.
        numer = s.getFieldIntegerValue("Numer") == null ? 0 : s.getFieldIntegerValue("Numer");
        magId = s.getFieldIntegerValue("MagId") == null ? 0 : s.getFieldIntegerValue("MagId");
    }

    public int getId() { return kasaId; }
    public int getNumer() { return numer; }
    public int getMagId() { return magId; }
    /**
     * Returns the same value as getMagId under a second spelling.
     */
    public int getMagid() { return magId; }
}
