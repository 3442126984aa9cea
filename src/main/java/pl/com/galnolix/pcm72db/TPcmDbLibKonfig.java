/*
 * Reads one configuration value from the Konfig table by group and name, binding both as string
 * parameters.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Parametry konfiguracji PCM (tabela Konfig).
 */
public class TPcmDbLibKonfig {

    /** Wartość parametru grupa/nazwa albo null, gdy go nie ma. */
    public static String readParam(String grupa, String nazwa, ISqlDbResource res, boolean release) throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createOneStringParamList("dParGrupa", grupa);
        params.add(TSqlDbNamedFactory.createParam("dParNazwa", nazwa));
        // When no row matches, the struct is null and so is the result; the resource is released
        // here when release is set.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                "select ParWartosc from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", params, null, release);
        return s == null ? null : s.getFieldStringValue("ParWartosc");
    }
}
