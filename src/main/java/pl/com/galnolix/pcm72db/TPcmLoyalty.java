/*
 * Adds loyalty points to a customer's Punkty column with a single update statement.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Punkty lojalnościowe klientów bez kont lojalnościowych (kolumna Punkty tabeli Kontrahent).
 */
public class TPcmLoyalty {

    /** Dopisuje punkty klientowi kontrId. */
    public static void addLoyaltyPointsToCustomer(ISqlDbResource resource, int kontrId, INumber punkty, boolean release)
            throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dPunkty", punkty));
        params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
        // coalesce treats an empty Punkty as 0, so a first grant of 5 gives 5 instead of null.
        // Negative points subtract, and an unknown kontrId changes no row.
        TSqlDbNamedFactory.write(resource, "update Kontrahent set Punkty = coalesce(Punkty, 0) + :dPunkty where KontrId = :dKontrId",
                params, "", release);
    }
}
