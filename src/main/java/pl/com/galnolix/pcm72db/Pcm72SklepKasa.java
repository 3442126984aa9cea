/*
 * Maps rows of the SklepKasa table, keyed by SklepId and SklepKasaId, onto the field map inherited
 * from SqlDbTable. The NrUnikatowy column is optional. checkOptionalFields sets a static flag,
 * shared by all instances, that updateStructure reads when an object is built and the NrUnikatowy
 * accessors read on every call, so the check has to run before instances are created. wczytajWgId
 * reads one row into a new instance, and store writes an instance back.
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

public class Pcm72SklepKasa extends SqlDbTable implements Cloneable {

    //
    // Pole 'nrunikatowy' jest opcjonalne.
    //
    private static boolean locIsFieldNrUnikatowy = false;

    /**
     * Sprawdza obecność opcjonalnego pola 'nrunikatowy'.
     * @param pRes Zasób połączenia do bazy danych
     * @param pFinally Czy dezaktywować zasób
     */
    public static void checkOptionalFields(ISqlDbResource pRes, boolean pFinally) {
        try {
            String tblName = "SklepKasa";
            // Searches the column list for the lower-case name, while the element key used
            // elsewhere is NrUnikatowy. An ESqlDbException is printed and leaves the flag
            // unchanged.
            if (TSqlDbNamedFactory.readColumnListForTable(pRes, tblName, false).contains("nrunikatowy")) {
                locIsFieldNrUnikatowy = true;
            }
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
    }

    //
    // Wczytuje tabelę na podstawie klucza.
    //
    public static Pcm72SklepKasa wczytajWgId(
            ISqlDbResource pRes,
            int pSklepId, int pSklepKasaId, boolean pFinally) {
        // Stays null when no row matches the key and also when the query throws ESqlDbException,
        // which is caught without being rethrown, so callers see both cases as null.
        Pcm72SklepKasa table = null;
        try {
            String sql;
            ArrayList ps;
            UdrStruct s;
            sql = "select * from SklepKasa";
            sql += " where SklepId=:dSklepId and SklepKasaId = :dSklepKasaId";
            ps = TSqlDbNamedFactory.createEmptyParamList();
            ps.add(TSqlDbNamedFactory.createParam("dSklepId", pSklepId));
            ps.add(TSqlDbNamedFactory.createParam("dSklepKasaId", pSklepKasaId));
            s = TSqlDbNamedFactory.readStructOrNullWithRowConv(pRes, sql, ps, null, false);
            if (s != null) {
                table = new Pcm72SklepKasa(s);
            }
        } catch (ESqlDbException e) {
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
        return table;
    }
    
    /**
     * Key columns for the update builder in store; the existence query filters on the same pair.
     */
    private String[] idFlds = {"SklepId", "SklepKasaId"};
    private String tblName = "SklepKasa";

    public Pcm72SklepKasa() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepKasa(UdrStruct pStruct) {
        updateStructure(pStruct);
    }

    public void setSklepId(int pSklepId) {
        setInteger("SklepId", pSklepId);
    }

    /**
     * Unboxes the stored value, so reading an unset SklepId throws NullPointerException; the other
     * int getters behave the same way.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepKasaId(int pSklepKasaId) {
        setInteger("SklepKasaId", pSklepKasaId);
    }

    public int getSklepKasaId() {
        return getInteger("SklepKasaId");
    }

    public void setSklepMagId(int pSklepMagId) {
        setInteger("SklepMagId", pSklepMagId);
    }

    public int getSklepMagId() {
        return getInteger("SklepMagId");
    }

    public void setNumer(int pNumer) {
        setInteger("Numer", pNumer);
    }

    public int getNumer() {
        return getInteger("Numer");
    }

    public void setNazwa(String pNazwa) {
        setString("Nazwa", pNazwa);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setRodzaj(int pRodzaj) {
        setInteger("Rodzaj", pRodzaj);
    }

    public int getRodzaj() {
        return getInteger("Rodzaj");
    }

    public void setTyp(String pTyp) {
        setString("Typ", pTyp);
    }

    public String getTyp() {
        return getString("Typ");
    }

    public void setAktywny(int pAktywny) {
        setInteger("Aktywny", pAktywny);
    }

    public int getAktywny() {
        return getInteger("Aktywny");
    }

    public void setStanowisko(String pStanowisko) {
        setString("Stanowisko", pStanowisko);
    }

    public String getStanowisko() {
        return getString("Stanowisko");
    }
    
    /**
     * Ustaw nr unikatowy kasy.
     * @param pValue Nr unikatowy kasy.
     */
    public void setNrUnikatowy(String pValue) {
        // Ignored while the optional column is undetected, so a value set here is lost without any
        // error.
        if(locIsFieldNrUnikatowy == false)
            return;
        setString("NrUnikatowy", pValue);
    }
    
    /**
     * Pobierz nr unikatowy kasy.
     * @return Nr unikatowy kasy.
     */
    public String getNrUnikatowy() {
        // Returns null whenever the column was not detected, which a caller cannot tell apart from
        // a stored null.
        if(locIsFieldNrUnikatowy == false)
            return null;
        return getString("NrUnikatowy");
    }

    private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();

        putInteger("SklepId", pStruct);
        putInteger("SklepKasaId", pStruct);
        putInteger("SklepMagId", pStruct);
        putInteger("Numer", pStruct);
        putString("Nazwa", pStruct);
        putInteger("Rodzaj", pStruct);
        putString("Typ", pStruct);
        putInteger("Aktywny", pStruct);
        putString("Stanowisko", pStruct);
        
        // Registered only when the column was detected before this object was built; a later
        // change to the flag does not add it.
        if(locIsFieldNrUnikatowy == true)
            putString("NrUnikatowy", pStruct, true);
        
        super.setChangeFlag();
    }

    /**
     * With checkExisting, an update is written if the key is found, otherwise an insert; without
     * checkExisting an insert is always written. The lookup and the update share params from
     * prepareParams(true), the inserts use prepareParams(false), and neither builder is given date
     * fields. The change flag is cleared only when the write returns normally.
     */
    public void store(boolean checkExisting, ISqlDbResource pRes, boolean pFinally) throws ESqlDbException {
        try {
            if (checkExisting) {
                ArrayList params = prepareParams(true);
                String sql = "select SklepKasaId from " + tblName + " where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId";
                boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(pRes, sql, params, null, false) != null;
                if (exists) {
                    sql = this.prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(pRes, sql, params, "", false);
                } else {
                    TSqlDbNamedFactory.write(pRes, this.prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(pRes, this.prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);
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
        Pcm72SklepKasa clone = new Pcm72SklepKasa();
        super.copyTo(clone.elements);
        return clone;
    }
}
