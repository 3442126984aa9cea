/*
 * Changes the loyalty points of one KontoLoj row with a single UPDATE statement.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Konto lojalnościowe klienta (tabela KontoLoj): stan punktów.
 */
public class Pcm72KontoLoj {

    /** Dodaje punkty (ujemne - odejmuje) do konta kontoId. */
    public static void dodajPunkty(ISqlDbResource resource, int kontoId, INumber punkty, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dPunkty", punkty));
        params.add(TSqlDbNamedFactory.createParam("dKontoLojId", kontoId));
        // coalesce treats a null balance as 0, so the first addition sets a number instead of
        // leaving null. Adding inside SQL keeps the read and the write in one statement.
        TSqlDbNamedFactory.write(resource, "update KontoLoj set Punkty = coalesce(Punkty, 0) + :dPunkty where KontoLojId = :dKontoLojId",
                params, "", release);
    }
}
