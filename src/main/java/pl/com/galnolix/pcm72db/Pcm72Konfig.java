/*
 * Reads and writes settings in the Konfig table, keyed by group and name. getParamWartosc looks up
 * the value of a parameter listed in the enum. An instance is filled through the setters and saved
 * by store, which hands the key columns to storeRow from APcm72Row.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Parametr konfiguracji PCM (tabela Konfig, klucz ParGrupa + ParNazwa, wartość ParWartosc).
 */
public class Pcm72Konfig extends APcm72Row {

    /** Znane parametry konfiguracji (grupa i nazwa). */
    public enum TPCMParametrKonfiguracji {
        mplatformPierwszyStart("MPlatform", "PierwszyStartDokId");

        /**
         * Package-visible so getParamWartosc can bind them as the two lookup parameters.
         */
        final String grupa, nazwa;

        TPCMParametrKonfiguracji(String grupa, String nazwa) {
            this.grupa = grupa;
            this.nazwa = nazwa;
        }
    }

    /** Wartość parametru; brak parametru - pusty tekst. */
    public static String getParamWartosc(ISqlDbResource res, TPCMParametrKonfiguracji par) throws ESqlDbException, UdrException {
        ArrayList p = TSqlDbNamedFactory.createOneStringParamList("dParGrupa", par.grupa);
        p.add(TSqlDbNamedFactory.createParam("dParNazwa", par.nazwa));
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                "select ParWartosc from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", p, null, false);
        // A missing row and a null ParWartosc both give an empty string, so callers cannot tell
        // them apart; release is false, so the resource stays with the caller.
        return s == null || s.getFieldStringValue("ParWartosc") == null ? "" : s.getFieldStringValue("ParWartosc");
    }

    public Pcm72Konfig() {
        elements = new HashMap<String, Object>();
        // Registers the three columns with no source row; the setters then fill them before store.
        for (String f : new String[] {"ParGrupa", "ParNazwa", "ParWartosc"}) putString(f, null);
    }

    /** Gdy check i parametr istnieje - zmiana wartości, inaczej wstawienie. */
    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        // ParGrupa and ParNazwa are passed as the key columns that identify the row to change.
        storeRow(check, res, release, "Konfig", new String[] {"ParGrupa", "ParNazwa"}, new String[0], false);
    }

    public void setParGrupa(String v) { setString("ParGrupa", v); }
    public void setParNazwa(String v) { setString("ParNazwa", v); }
    public void setParWartosc(String v) { setString("ParWartosc", v); }
}
