/*
 * Maps one RegulaParam row, a typed parameter of a rule holding a number and a text, onto
 * APcm72Row's elements map. A row comes either from a UdrStruct that was read or from explicit
 * values. store saves it under the key RegulaId plus Typ, and usunParam clears all parameters of a
 * rule so they can be written again.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Parametr reguły (tabela RegulaParam, klucz RegulaId + Typ): liczba Param1 i tekst Param2
 * (np. 51 - tekst reklamy, 52 - opis pozycji, 90 - sposób naliczania, od 1000 - sety PromoMix).
 */
public class Pcm72RegulaParam extends APcm72Row {

    /** Usuwa wszystkie parametry reguły. */
    public static void usunParam(ISqlDbResource res, Integer regulaId, boolean release) throws ESqlDbException {
        // Removes rows by RegulaId alone, whatever their Typ.
        TSqlDbNamedFactory.write(res, "delete from RegulaParam where RegulaId = :dRegulaId",
                TSqlDbNamedFactory.createOneIntParamList("dRegulaId", regulaId), "", release);
    }

    public Pcm72RegulaParam(UdrStruct st) {
        elements = new HashMap<String, Object>();
        // RegulaId, Typ and Param1 are read as integers and Param2 as text; the value constructor
        // writes the same names with the same types.
        putInteger("RegulaId", st);
        putInteger("Typ", st);
        putInteger("Param1", st);
        putString("Param2", st);
    }

    public Pcm72RegulaParam(Integer regulaId, int typ, Integer param1, String param2) {
        // Starts from the null-struct constructor so all four keys exist, then overwrites each
        // one.
        this(null);
        setRegulaId(regulaId);
        // typ is a primitive int, so a row built this way never has a null Typ, which is part of
        // the key.
        setInteger("Typ", typ);
        setInteger("Param1", param1);
        setString("Param2", param2);
    }

    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        // The key is RegulaId plus Typ, so one rule holds at most one row per type, for example a
        // single Typ 90 row.
        storeRow(check, res, release, "RegulaParam", new String[] {"RegulaId", "Typ"}, new String[0], false);
    }

    public void setRegulaId(Integer v) { setInteger("RegulaId", v); }
}
