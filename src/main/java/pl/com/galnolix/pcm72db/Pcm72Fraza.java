/*
 * Maps one row of the Fraza table onto a SqlDbTable element map. Static helpers read a phrase by
 * FrazaId or CentrFrazaId and compare two phrases, and instances can store themselves.
 * sprawdzWersjeBazy sets a shared static flag saying whether the table exists, and odczytaj issues
 * no query while that flag is false. Every column, including CentrFrazaId, is always registered.
 * Readers and store release the ISqlDbResource in a finally block only when doCommit is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Fraza extends SqlDbTable implements Cloneable {
    
    /**
     * Written only by sprawdzWersjeBazy and false until that call sets it; shared by all
     * instances.
     */
    private static boolean locIsExistsTable = false;
    
    private String[] idFlds = {"FrazaId"};
    private String[] getdateFlds = {"Zmiana"};
    private String tblName = "Fraza";
    
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
    
    /**
     * Sets the flag from checkIfTableExists. A failure is only printed and leaves the flag at its
     * previous value.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean doCommit) {
        try {
            // sprawdz czy istnieje tabela
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Fraza", resource, doCommit);
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (doCommit) {
                resource.release();
            }
        }
    }
    
    /**
     * Returns the phrase whose CentrFrazaId matches, or null. Unlike odczytaj it does not check
     * the table flag, and any Throwable is rewrapped as an Exception with the same message.
     */
    public static Pcm72Fraza readByCentrId(ISqlDbResource resource, Integer centrFrazaId, boolean doCommit) throws Exception {
        Pcm72Fraza result = null;
        
        try {
            //	Czytaj z tabeli Fraza
            String sql = "select * from Fraza where CentrFrazaId = :dCentrFrazaId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrFrazaId", centrFrazaId));
            UdrStruct fraza = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
            if (fraza != null) {
                result = new Pcm72Fraza(fraza);
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (doCommit) {
                resource.release();
            }
        }
        
        return result;
    }
    
    public Pcm72Fraza() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72Fraza(UdrStruct struct) {
        updateStructure(struct);
    }
    
    public void setFrazaId(Integer value) {
        setInteger("FrazaId", value);
    }
    
    public Integer getFrazaId() {
        return getInteger("FrazaId");
    }
    
    public void setTekst(String value) {
        setString("Tekst", value);
    }
    
    public String getTekst() {
        return getString("Tekst");
    }
    
    public void setTyp(int value) {
        setInteger("Typ", value);
    }
    
    /**
     * Unboxes the stored Integer, so a phrase with a null Typ throws NullPointerException here.
     */
    public int getTyp() {
        return getInteger("Typ");
    }
    
    public void setPoziomCen(Integer value) {
        setInteger("PoziomCen", value);
    }
    
    public Integer getPoziomCen() {
        return getInteger("PoziomCen");
    }
    
    public void setAktywny(Integer value) {
        setInteger("Aktywny", value);
    }
    
    public Integer getAktywny() {
        return getInteger("Aktywny");
    }
    
    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }
    
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }
    
    public void setCentrFrazaId(Integer value) {
        setInteger("CentrFrazaId", value);
    }
    
    public Integer getCentrFrazaId() {
        return getInteger("CentrFrazaId");
    }
    
    /**
     * Rebuilds the element map from struct with all seven columns, without any condition, then
     * marks the record as changed for store to clear.
     */
    private void updateStructure(UdrStruct struct) {
        // przygotuj mapę elementów bazowych
        this.elements = new HashMap<>();
        
        // dodaj kontrolki
        this.putInteger("FrazaId", struct);
        this.putString("Tekst", struct);
        this.putInteger("Typ", struct);
        this.putInteger("PoziomCen", struct);
        this.putInteger("Aktywny", struct);
        this.putDateTime("Zmiana", struct);
        this.putInteger("CentrFrazaId", struct);
        super.setChangeFlag();
    }
    
    /**
     * Metoda odczytuje frazę na podstawie FrazaId.
     *
     * @param frazaId - identyfikator frazy
     * @param doCommit - czy zwolnić zasoby
     */
    public static Pcm72Fraza odczytaj(ISqlDbResource resource, int frazaId, boolean doCommit) throws Exception {
        Pcm72Fraza result = null;
        
        try {
            // When the table is not known to exist, returns null without querying, which is the
            // same result as a missing row.
            if (isExistsTable()) {
                // przygotuj sql
                String sql = "select * from Fraza where FrazaId = :dId";
                
                // parametry
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dId", frazaId));
                
                // odczytaj frazę
                UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
                if (struct != null) {
                    result = new Pcm72Fraza(struct);
                }
            }
        } catch (ESqlDbException ex) {
            // Only ESqlDbException is wrapped, with the method name prefixed to its message; other
            // exceptions propagate as they are.
            throw new Exception("[Pcm72Fraza.odczytaj] " + ex.getMessage(), ex);
        } finally {
            if (doCommit) {
                resource.release();
            }
        }
        
        return result;
    }
    
    /**
     * With doChcekIfExists true it looks up FrazaId using the full prepareParams(false) list,
     * which is also reused as the update's parameters; a found row is updated and a missing one is
     * inserted. The lookup runs even when FrazaId is null. With false it always inserts.
     */
    public void store(boolean doChcekIfExists, ISqlDbResource resource, boolean doCommit) throws ESqlDbException {
        try {
            if (doChcekIfExists) {
                // przygotuj parametry w tym wypadku
                ArrayList params = this.prepareParams(false);
                
                // przygotuj zapytanie sql
                String sql = "select FrazaId from " + this.tblName + " where FrazaId = :dFrazaId";
                
                // czy istnieje
                boolean isExists = false;
                UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
                if (struct != null) {
                    isExists = true;
                }
                
                // zapisz
                if (isExists) {
                    // update
                    // przygotuj sql
                    sql = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds);
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        sql = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds);
                    }
                    
                    // modyfikuj
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                } else {
                    // insert
                    // przygotuj sql
                    sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
                    }
                    
                    String identityPrefix = "";
                    // On SQL Server the insert is enclosed in the statements built by
                    // prepareIdentityInsert, with the suffix joined by a semicolon. Other engines
                    // get the bare insert.
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        identityPrefix = this.prepareIdentityInsert(this.tblName, this.idFlds, true);
                    }
                    
                    // zapisz
                    int Id = TSqlDbNamedFactory.write(resource, identityPrefix + sql + (identityPrefix.isEmpty() ? "" : "; " + this.prepareIdentityInsert(this.tblName, this.idFlds, false)), this.prepareParams(false), resource.getLastAddedIdSql(), false);
                    
                    // pobierz Id frazy
                    if (Id != -1 && this.getFrazaId() == null) {
                        // FrazaId is filled from the returned id only if it was null and write did
                        // not return -1, so a preset FrazaId stays.
                        this.setFrazaId(Id);
                    }
                    
                }
            } else {
                // insert
                // przygotuj sql
                String sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);

                if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                    sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
                }
                
                String identityPrefix = "";
                // Uses the same SQL Server identity wrapping as the checked insert path above.
                if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    identityPrefix = this.prepareIdentityInsert(this.tblName, this.idFlds, true);
                }
                
                // zapisz
                int Id = TSqlDbNamedFactory.write(resource, identityPrefix + sql + (identityPrefix.isEmpty() ? "" : "; " + this.prepareIdentityInsert(this.tblName, this.idFlds, false)), this.prepareParams(false), resource.getLastAddedIdSql(), false);
                
                // pobierz Id frazy
                if (Id != -1 && this.getFrazaId() == null) {
                    this.setFrazaId(Id);
                }
                
            }
            
            // wyłącz flagę zmiany
            this.clearChangeFlag();
            
        } finally {
            // czy zwolnic zasoby
            if (doCommit) {
                // zwolnij zasoby
                resource.release();
            }
        }
    }
    
    /**
     * Metoda zwraca kopię struktury.
     */
    @Override
    public Object clone() {
        Pcm72Fraza result = new Pcm72Fraza();
        // Copies this instance's elements into the map of a freshly built empty Pcm72Fraza.
        super.copyTo(result.elements);
        return result;
    }
    
    /**
     * Compares FrazaId, Tekst, Typ, PoziomCen and Aktywny with SqlDbTable.intEqual and strEqual,
     * and ignores Zmiana and CentrFrazaId. Two copies that differ only in change time therefore
     * compare equal. A null argument throws NullPointerException, and so does a null Typ through
     * getTyp.
     */
    public static boolean equalsFraza(Pcm72Fraza f1, Pcm72Fraza f2) {
        if (!SqlDbTable.intEqual(f1.getFrazaId(), f2.getFrazaId())) {
            return false;
        }
        if (!SqlDbTable.strEqual(f1.getTekst(), f2.getTekst())) {
            return false;
        }
        if (!SqlDbTable.intEqual(f1.getTyp(), f2.getTyp())) {
            return false;
        }
        if (!SqlDbTable.intEqual(f1.getPoziomCen(), f2.getPoziomCen())) {
            return false;
        }
        if (!SqlDbTable.intEqual(f1.getAktywny(), f2.getAktywny())) {
            return false;
        }
        return true;
    }
}
