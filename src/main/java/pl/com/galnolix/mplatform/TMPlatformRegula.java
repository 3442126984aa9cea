/*
 * Wraps one rule row with its code and parameter rows and decides whether a rule built from a
 * promotion matches the one already stored. Each row is reduced to a sorted text key of its field
 * values with database-assigned ids dropped. Lists are compared as sets, so row order does not
 * matter. The lists are held by reference as given.
 */
package pl.com.galnolix.mplatform;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reguła M/platform zapisywana w bazie PC-Market: wiersz Regula z jej kodami (RegulaKod) i
 * parametrami (RegulaParam). Identyfikatorem promocji M/platform jest pole Str2 reguły.
 */
public class TMPlatformRegula {

    private final Pcm72Regula locRegula;
    private final List<Pcm72RegulaParam> locParams;
    private final List<Pcm72RegulaKod> locKody;

    public TMPlatformRegula(Pcm72Regula regula, List<Pcm72RegulaParam> params, List<Pcm72RegulaKod> kody) {
        locRegula = regula;
        locParams = params;
        locKody = kody;
    }

    public String getPromotionId() {
        return locRegula.getStr2();
    }

    public Pcm72Regula getPcm72Regula() {
        return locRegula;
    }

    public List<Pcm72RegulaKod> getRegulaKodList() {
        return locKody;
    }

    public List<Pcm72RegulaParam> getRegulaParamList() {
        return locParams;
    }

    /**
     * Czy reguła jest taka sama jak podana (ta sama nazwa, typ, okres, limit, kody i parametry) -
     * wtedy nie trzeba jej zapisywać ponownie. Identyfikatory wierszy (RegulaId, Zmiana) nie są
     * porównywane.
     */
    public boolean compareTo(TMPlatformRegula other) {
        // Besides the always-skipped RegulaId and TowId, the header row also ignores Zmiana and
        // Usunieto. A null other yields false before any field is read.
        return other != null && sameRow(locRegula, other.locRegula, "RegulaId", "Zmiana", "Usunieto")
                && compareRegulaKod(other) && compareRegulaParam(other);
    }

    /** Czy kody reguły są takie same (bez względu na kolejność). */
    public boolean compareRegulaKod(TMPlatformRegula other) {
        return sameRows(locKody, other.locKody);
    }

    /** Czy parametry reguły są takie same (bez względu na kolejność). */
    public boolean compareRegulaParam(TMPlatformRegula other) {
        return sameRows(locParams, other.locParams);
    }

    /**
     * Sizes are checked first, then every key of b must occur among the keys of a; two empty lists
     * count as equal.
     */
    private static boolean sameRows(List<? extends SqlDbTable> a, List<? extends SqlDbTable> b) {
        if (a.size() != b.size()) {
            return false;
        }
        HashSet<String> sa = new HashSet<>();
        for (SqlDbTable r : a) {
            sa.add(key(r));
        }
        for (SqlDbTable r : b) {
            if (!sa.contains(key(r))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wartości pól wiersza bez identyfikatorów nadawanych przez bazę (RegulaId, TowId) i bez pól
     * pustych; liczby bez końcowych zer (wiersz z bazy i wiersz zbudowany z promocji mają różną skalę).
     */
    private static String key(SqlDbTable row, String... skip) {
        // A TreeMap sorts fields by name, so the key does not depend on the iteration order of
        // getValues. Its toString gives text such as {Nazwa=X, Typ=1}.
        TreeMap<String, String> m = new TreeMap<>();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            // Numbers drop trailing zeros, so the same amount read at different scales yields
            // identical text; other values use toString.
            m.put(e.getKey(), e.getValue() instanceof INumber
                    ? ((INumber) e.getValue()).toStringFormattedNoTrailingZeros(6) : e.getValue().toString());
        }
        // Removed after the loop, so these ids never affect the comparison whatever the skip list
        // holds.
        m.remove("RegulaId");
        m.remove("TowId");
        for (String k : skip) {
            m.remove(k);
        }
        return m.toString();
    }

    private static boolean sameRow(SqlDbTable a, SqlDbTable b, String... skip) {
        return key(a, skip).equals(key(b, skip));
    }
}
