/*
 * Maps rows of the SklepRola table, keyed by SklepRolaId and SklepId, onto the field map inherited
 * from SqlDbTable. checkOptionalFields fills two static flags shared by all instances: whether the
 * table exists and, only when it does, whether the UprawnieniaZRoli column exists. updateStructure
 * reads the column flag when an object is built, and the UprawnieniaZRoli accessors read it on
 * each call, so the check should run before instances are created. store writes an instance as an
 * update or an insert depending on a key lookup.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepRola extends SqlDbTable implements Cloneable {

    private static boolean locIsExistsTable = false;
    /**
     * Only ever set to true, and only after the table itself was found.
     */
    private static boolean locIsFieldUprawnieniaZRoli = false;

    /**
     * Sprawdza czy tabela jest obecna w bazie (w celu rozpoznania nowej wersji
     * bazy)
     *
     * @return True, jeśli tabela istnieje
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Sprawdza czy obecny jest opcjonalny atrybut UprawnieniaZRoli
     *
     * @return True, jeśli atrybut istnieje
     */
    public static boolean isFieldUprawnieniaZRoli() {
        return locIsFieldUprawnieniaZRoli;
    }

    /**
     * Sprawdza obecność tabeli i opcjonalnych pól
     * @param pRes Zasób połączenia do bazy danych
     * @param pFinally Czy dezaktywować zasób
     */
    public static void checkOptionalFields(ISqlDbResource pRes, boolean pFinally) {
        try {
            // Reassigned on every call, unlike the column flag, which is only ever set to true. A
            // Throwable from either query is printed and leaves the flags as they stood at that
            // point.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRola", pRes, false);
            if(locIsExistsTable == true){
                // Looks up the lower-case column name in the list read for the static tblName.
                if (TSqlDbNamedFactory.readColumnListForTable(pRes, tblName, false).contains("uprawnieniazroli")) {
                    locIsFieldUprawnieniaZRoli = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
    }
    /**
     * Key column order given to the SQL builders; the existence query in store filters on the same
     * two columns.
     */
    private String[] idFlds = {"SklepRolaId", "SklepId"}; // PK
    private String[] getDateFlds = {"Zmiana"};
    /**
     * Static so that the static checkOptionalFields can use it.
     */
    private static String tblName = "SklepRola";

    public Pcm72SklepRola() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepRola(UdrStruct pStruct) {
        updateStructure(pStruct);
    }

    public void setSklepRolaId(Integer pSklepRolaId) {
        setInteger("SklepRolaId", pSklepRolaId);
    }

    public Integer getSklepRolaId() {
        return getInteger("SklepRolaId");
    }

    public void setSklepId(Integer pSklepId) {
        setInteger("SklepId", pSklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setTyp(Integer pTyp) {
        setInteger("Typ", pTyp);
    }

    public Integer getTyp() {
        return getInteger("Typ");
    }

    public void setAktywna(Integer pAktywna) {
        setInteger("Aktywna", pAktywna);
    }

    public Integer getAktywna() {
        return getInteger("Aktywna");
    }

    public void setNazwa(String pNazwa) {
        setString("Nazwa", pNazwa);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setZmiana(IDateTime pDateTime) {
        setDateTime("Zmiana", pDateTime);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    public void setDomyslna(Integer pDomyslna) {
        setInteger("Domyslna", pDomyslna);
    }

    public Integer getDomyslna() {
        return getInteger("Domyslna");
    }

    public Integer getCentrRolaId() {
        return getInteger("CentrRolaId");
    }

    public void setCentrRolaId(Integer pCentrRolaId) {
        setInteger("CentrRolaId", pCentrRolaId);
    }

    /**
     * Returns null while the column is undetected, which is indistinguishable from a stored null.
     */
    public Integer getUprawnieniaZRoli() {
        if (locIsFieldUprawnieniaZRoli == false) {
            return null;
        }
        return getInteger("UprawnieniaZRoli");
    }

    public void setUprawnieniaZRoli(Integer pUprawnieniaZRoli) {
        // Drops the value silently while the column is undetected.
        if (locIsFieldUprawnieniaZRoli == false) {
            return;
        }
        setInteger("UprawnieniaZRoli", pUprawnieniaZRoli);
    }

    private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();

        putInteger("SklepRolaId", pStruct);
        putInteger("SklepId", pStruct);
        putInteger("Typ", pStruct);
        putInteger("Aktywna", pStruct);
        putString("Nazwa", pStruct);
        putDateTime("Zmiana", pStruct);
        // Domyslna and CentrRolaId use the three-argument put, like the optional UprawnieniaZRoli
        // below.
        putInteger("Domyslna", pStruct, true);
        putInteger("CentrRolaId", pStruct, true);
        if (locIsFieldUprawnieniaZRoli) {
            putInteger("UprawnieniaZRoli", pStruct, true);
        }

        super.setChangeFlag();
    }

    /**
     * A null SklepRolaId skips the lookup and goes straight to the insert built by
     * prepareInsertSqlSkipIdentityFields with idFlds. A set SklepRolaId that matches an existing
     * row is updated with the lookup params. The change flag is cleared only after a successful
     * write, and the resource is released in finally when pFinally is true.
     */
    public void store(boolean checkExisting, ISqlDbResource pRes, boolean pFinally) throws ESqlDbException {
        try {
            if (checkExisting) {
                ArrayList params = prepareParams(true);
                String sql = "select SklepRolaId from " + tblName + " where SklepId = :dSklepid and SklepRolaId = :dSklepRolaId";
                Integer value1 = this.getSklepRolaId();
                boolean exists = false;
                if (value1 != null) {
                    UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(pRes, sql, params, null, false);
                    exists = (s != null);
                }
                if (exists) {
                    sql = this.prepareUpdateSql(true, tblName, idFlds, getDateFlds);
                    TSqlDbNamedFactory.write(pRes, sql, params, "", false);
                } else {
                    sql = this.prepareInsertSqlSkipIdentityFields(tblName, this.getDateFlds, idFlds);
                    TSqlDbNamedFactory.write(pRes, sql, prepareParams(false), "", false);
                }
            } else {
                String sql;
                sql = this.prepareInsertSqlSkipIdentityFields(tblName, this.getDateFlds, idFlds);
                TSqlDbNamedFactory.write(pRes, sql, prepareParams(false), "", false);
            }
            super.clearChangeFlag();
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
    }

    @Override
    public Object clone() {
        // Built through the no-arg constructor, so the UprawnieniaZRoli element is present only if
        // the flag is set at clone time; copyTo then fills the map.
        Pcm72SklepRola clone = new Pcm72SklepRola();
        super.copyTo(clone.elements);
        return clone;
    }
}
