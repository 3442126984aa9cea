/*
 * Maps one RegulaSklep row, which links a rule to a shop with an active flag and a change time,
 * onto APcm72Row's elements map. There are two readers, and both return only active links: one
 * lists all of them, the other looks up a single rule-and-shop pair. A new link is built empty,
 * filled through the setters and written by store under the key RegulaId plus SklepId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Przypisanie reguły do sklepu (tabela RegulaSklep, klucz RegulaId + SklepId, Aktywny 1/0).
 */
public class Pcm72RegulaSklep extends APcm72Row {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaSklep istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaSklep", resource, release);
    }

    /** Wszystkie aktywne przypisania reguł do sklepów. */
    public static List<Pcm72RegulaSklep> readRegulaSklepAktywna(ISqlDbResource res, boolean release) throws ESqlDbException, UdrException {
        // The finally block releases the resource even when reading or converting a row throws,
        // but only when release is true; Pcm72Regula.readList is given no release flag of its own.
        try {
            List<Pcm72RegulaSklep> result = new ArrayList<Pcm72RegulaSklep>();
            // Only rows with Aktywny = 1 are wrapped; each UdrStruct becomes one object in query
            // order.
            for (UdrStruct s : Pcm72Regula.readList(res, "select * from RegulaSklep where Aktywny = 1", null)) {
                result.add(new Pcm72RegulaSklep(s));
            }
            return result;
        } finally {
            if (release) res.release();
        }
    }

    /** Aktywne przypisanie reguły regulaId do sklepu sklepId albo null. */
    public static Pcm72RegulaSklep readRegulaSklepAktywna(Integer regulaId, int sklepId, ISqlDbResource res, boolean release) throws ESqlDbException {
        // The second named parameter is appended to the list from the one-parameter helper, so the
        // query binds both dRegulaId and dSklepId.
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dRegulaId", regulaId);
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        // Releasing the resource is left to this factory call through release.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                "select * from RegulaSklep where RegulaId = :dRegulaId and SklepId = :dSklepId and Aktywny = 1", params, null, release);
        // No matching active row gives null, and an inactive link for the pair also gives null, so
        // callers must check the result.
        return s == null ? null : new Pcm72RegulaSklep(s);
    }

    public Pcm72RegulaSklep() {
        // Delegates with a null struct so every column key is put before the setters run.
        this(null);
    }

    public Pcm72RegulaSklep(UdrStruct st) {
        elements = new HashMap<String, Object>();
        // RegulaId, SklepId and Aktywny are integers and Zmiana is a date-time, matching the
        // setters below.
        for (String f : new String[] {"RegulaId", "SklepId", "Aktywny"}) putInteger(f, st);
        putDateTime("Zmiana", st);
    }

    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        // The key is RegulaId plus SklepId, so a rule has at most one link row per shop.
        storeRow(check, res, release, "RegulaSklep", new String[] {"RegulaId", "SklepId"}, new String[0], false);
    }

    public Integer getRegulaId() { return getInteger("RegulaId"); }
    public void setRegulaId(Integer v) { setInteger("RegulaId", v); }
    public Integer getSklepId() { return getInteger("SklepId"); }
    /**
     * Takes a primitive int, so this setter can never set SklepId to null.
     */
    public void setSklepId(int v) { setInteger("SklepId", v); }
    public void setAktywny(int v) { setInteger("Aktywny", v); }
    public void setZmiana(IDateTime v) { setDateTime("Zmiana", v); }
}
