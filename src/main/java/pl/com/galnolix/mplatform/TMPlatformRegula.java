package pl.com.galnolix.mplatform;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.sqldb.SqlDbTable;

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

    /** Wartości pól wiersza bez RegulaId (nowa reguła nie ma jeszcze id). */
    private static String key(SqlDbTable row) {
        HashMap<String, Object> m = new HashMap<>(values(row));
        m.remove("RegulaId");
        return new java.util.TreeMap<>(m).toString();
    }

    private static boolean sameRow(SqlDbTable a, SqlDbTable b, String... skip) {
        HashMap<String, Object> ma = new HashMap<>(values(a));
        HashMap<String, Object> mb = new HashMap<>(values(b));
        for (String s : skip) {
            ma.remove(s);
            mb.remove(s);
        }
        return new java.util.TreeMap<>(ma).toString().equals(new java.util.TreeMap<>(mb).toString());
    }

    /** Pola wiersza (klasy Pcm72* nie udostępniają getterów wszystkich pól). */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> values(SqlDbTable row) {
        try {
            Field f = SqlDbTable.class.getDeclaredField("elements");
            f.setAccessible(true);
            HashMap<String, Object> m = (HashMap<String, Object>) f.get(row);
            return m != null ? m : new HashMap<>();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
