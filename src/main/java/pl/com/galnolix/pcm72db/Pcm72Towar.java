/*
 * Maps a row of the Towar product table, holding TowId, Nazwa and Kod in APcm72Row's elements map.
 * checkByKod reports which codes in a set are unknown both as a main product code and as an extra
 * code in KodDod. It queries in batches of 100 and removes each found code from a copy of the
 * input, so what remains is the missing set. sprawdzWersjeBazy is not used here;
 * checkOptionalFields sets the table flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Towar PCM (tabela Towar, klucz TowId; kod główny Kod, kody dodatkowe w KodDod).
 */
public class Pcm72Towar extends APcm72Row {

    /**
     * Stays false until checkOptionalFields runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Towar istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Towar", resource, release);
    }

    /** Kody z zbioru kody, których nie ma w bazie ani jako kod główny towaru, ani jako kod dodatkowy. */
    public static Set<String> checkByKod(ISqlDbResource resource, HashSet<String> kody, boolean release) throws ESqlDbException, UdrException {
        try {
            // brak starts as a copy of every input code and only shrinks; the set passed in is
            // left unchanged.
            Set<String> brak = new HashSet<String>(kody);
            // Copied to a list so that codes can be addressed by index when the input is split
            // into batches.
            ArrayList<String> lista = new ArrayList<String>(kody);
            // Batches of 100 keep each IN list bounded; for example, 250 codes give three queries
            // covering indexes 0-99, 100-199 and 200-249.
            for (int od = 0; od < lista.size(); od += 100) {
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                StringBuilder in = new StringBuilder();
                for (int i = od; i < Math.min(od + 100, lista.size()); i++) {
                    // Parameter names use the overall index i, such as :dKod100 in the second
                    // batch, and a comma is added only after the first name.
                    in.append(in.length() == 0 ? "" : ", ").append(":dKod").append(i);
                    params.add(TSqlDbNamedFactory.createParam("dKod" + i, lista.get(i)));
                }
                // The same IN list is used twice, once against Towar.Kod and once against
                // KodDod.Kod; union merges the two results, so a code found in both tables comes
                // back once.
                for (UdrStruct s : Pcm72Regula.readList(resource, "select Kod from Towar where Kod in (" + in
                        + ") union select Kod from KodDod where Kod in (" + in + ")", params)) {
                    // Removing a code that is already gone does nothing, so a code matched in an
                    // earlier batch or twice causes no error.
                    brak.remove(s.getFieldStringValue("Kod"));
                }
            }
            // Empty input skips the loop and returns an empty set without any query.
            return brak;
        } finally {
            // The finally block releases the resource on both normal return and exception, but
            // only when release is true.
            if (release) resource.release();
        }
    }

    /** zmieniony - czy pola rekordu są oznaczone jako zmienione (do zapisu). */
    public Pcm72Towar(UdrStruct st, boolean zmieniony) {
        elements = new HashMap<String, Object>();
        // zmieniony goes to every put, so all three fields share the same changed state for a
        // later write.
        putInteger("TowId", st, zmieniony);
        putString("Nazwa", st, zmieniony);
        putString("Kod", st, zmieniony);
    }

    public Integer getTowId() { return getInteger("TowId"); }
    public String getNazwa() { return getString("Nazwa"); }
    public String getKod() { return getString("Kod"); }
}
