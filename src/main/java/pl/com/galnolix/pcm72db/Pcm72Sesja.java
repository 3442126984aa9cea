/*
 * Represents one row of the Sesja table, keyed by SesjaId. Two lookups return the newest session
 * for an application type, one of them also matching a version string. Both build engine-specific
 * SQL so that only the row with the highest SesjaId is read, and turn it into a Pcm72Sesja or
 * null. store updates an existing row or inserts a new one, wrapping the insert on SQL Server in
 * statements from prepareIdentityInsert. It copies a generated identifier back into SesjaId when
 * none was set. Every failure during a lookup is rethrown as a plain Exception that carries the
 * original cause.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.sqldb.TSqlDbTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Sesja extends SqlDbTable implements  Cloneable{


    /**
     * Single-column key used both in the existence query and as the update key in store.
     */
    private String idFlds[] = new String[]{ "SesjaId" };
    private String tblName = "Sesja";

    /**
     * Numeric codes stored in the TypAplikacji column; getValue gives the number to pass as typ to
     * the lookup methods, for example 3 for PCMarket.
     */
    public enum SesjaTypAplikacji {
       PCMarket(3),
       JPcmRepl(31);

        private int v = 0;
        private SesjaTypAplikacji(int i){
            v = i;
        }

        public int getValue() { return v; }
    }

    public Pcm72Sesja() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Sesja(UdrStruct struct) {
        updateStructure(struct);
    }

    /**
     * zwraca sesję o podanym Typie i wersji
     * @param res
     * @param typ
     * @param wersja
     * @param freeResource
     * @throws Exception
     */
    public static Pcm72Sesja szukajWgTypuIWersji(ISqlDbResource res, int typ, String wersja, boolean freeResource) throws Exception {
        Pcm72Sesja ses = null;
        try {
            // The default form uses TOP 1; for PostgreSQL and MySQL it is replaced below by the
            // same query ending in LIMIT 1. Ordering by SesjaId descending makes the single row
            // the most recent session, for example SesjaId 120 rather than 97.
            String select = "select top 1 * from Sesja where TypAplikacji=:dTypAplikacji and Wersja = :dWersja order by SesjaId desc";
            if  (res.getEngineType() ==  ISqlDatabase.SqlEngineType.POSTGRESQL ||  res.getEngineType() ==  ISqlDatabase.SqlEngineType.MYSQL )
                select = "select * from Sesja where TypAplikacji=:dTypAplikacji and Wersja = :dWersja order by SesjaId desc limit 1";
            ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
            prms.add(TSqlDbNamedFactory.createParam("dTypAplikacji", typ));
            prms.add(TSqlDbNamedFactory.createParam("dWersja", wersja));
            // Null when no row matches, in which case ses stays null and the method returns null.
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,select,prms, null, false);
            if (struct != null)
                ses = new Pcm72Sesja(struct);

        }catch (Throwable e){
            // Any Throwable, including errors and runtime exceptions, is rewrapped with the same
            // message; the finally block still releases the resource when freeResource is true.
            throw new Exception(e.getMessage(), e);
        }finally{
            if (freeResource){
                res.release();
            }
        }
        return ses;
    }

    /**
     * zwraca ostatnią sesję o podanym Typie
     * @param res
     * @param typ
     * @throws Exception
     */
    public static Pcm72Sesja szukajWgTypu(ISqlDbResource res, int typ) throws Exception {
        // This lookup never releases res, so the caller keeps ownership of the resource and must
        // free it.
        Pcm72Sesja ses = null;
        try {
            // The query text omits its leading SELECT while TSqlDbTools.addLimit adapts it to the
            // engine; the keyword is prepended only when the statement is executed.
            String select = "* from Sesja where TypAplikacji=:dTypAplikacji order by SesjaId desc";
            select = TSqlDbTools.addLimit(select,1, res.getEngineType());
            ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
            prms.add(TSqlDbNamedFactory.createParam("dTypAplikacji", typ));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,"SELECT "+select,prms, null, false);
            if (struct != null)
                ses = new Pcm72Sesja(struct);

        }catch (Throwable e){
            throw new Exception(e.getMessage(), e);
        }
        return ses;
    }

    /**
    * Numer sesji. Unikalny w skali serwera (SesjaId) 
    */
    public void setSesjaId(Integer v) {
        setInteger("SesjaId", v);
    }
	
    /**
    * Numer sesji. Unikalny w skali serwera (SesjaId) 
    */
    public Integer getSesjaId() {
        return getInteger("SesjaId");
    }

    /**
    * do tabeli UZY (UzId) 
    */
    public void setUzId(Integer v) {
        setInteger("UzId", v);
    }
	
    /**
    * do tabeli UZY (UzId) 
    */
    public Integer getUzId() {
        return getInteger("UzId");
    }

    /**
    * Stanowisko (Stanowisko) 
    */
    public void setStanowisko(String v) {
        setString("Stanowisko", v);
    }
	
    /**
    * Stanowisko (Stanowisko) 
    */
    public String getStanowisko() {
        return getString("Stanowisko");
    }

    /**
    * Wersja (Wersja) 
    */
    public void setWersja(String v) {
        setString("Wersja", v);
    }
	
    /**
    * Wersja (Wersja) 
    */
    public String getWersja() {
        return getString("Wersja");
    }

    /**
    * SesjaTypAplikacji. Jeden z wariantów: SesjaTypAplikacji.PCMarket, SesjaTypAplikacji.JPcmRepl, ... (TypAplikacji) 
    */
    public void setTypAplikacji(Integer v) {
        setInteger("TypAplikacji", v);
    }
	
    /**
    * SesjaTypAplikacji. Jeden z wariantów: SesjaTypAplikacji.PCMarket, SesjaTypAplikacji.JPcmRepl, ... (TypAplikacji) 
    */
    public Integer getTypAplikacji() {
        return getInteger("TypAplikacji");
    }



    /**
     * Replaces the field map with the five columns read from struct and marks the object as
     * changed, so both constructors start from a modified state.
     */
    private void updateStructure(UdrStruct struct) {
	elements = new HashMap<>();

	putInteger("SesjaId", struct);
	putInteger("UzId", struct);
	putString("Stanowisko", struct);
	putInteger("TypAplikacji", struct);
	putString("Wersja", struct);

        super.setChangeFlag();
    }


    

    public void store(boolean checkExists, ISqlDbResource res, boolean freeResource) throws ESqlDbException {
        try {
            if (checkExists) {
                ArrayList prms;
                prms = prepareParams(true);

                String qry = "select " + idFlds[0]+ " from " + tblName + " where " + idFlds[0] + " = :d" + idFlds[0];
                boolean isUpdate = false;
                // A null SesjaId skips the lookup, so in that case the record is always inserted.
                if (getSesjaId() != null) {
                    isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(res,qry,prms, null, false) != null);
                }

                if (isUpdate) {
                		// The update uses SesjaId as its key and passes no date fields.
                		TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, new String[0]), prms, "", false);
                }else {
                    String sesId = "";
                	// On SQL Server the insert is preceded by prepareIdentityInsert with true and
                	// followed by "; " plus prepareIdentityInsert with false; on other engines
                	// sesId stays empty and the insert runs alone.
                	if  (res.getEngineType() ==  ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sesId = prepareIdentityInsert(tblName, idFlds, true);
                    // write also receives res.getLastAddedIdSql() and returns an int that is taken
                    // as the new identifier, with -1 meaning none was obtained.
                    int newId = TSqlDbNamedFactory.write(res, sesId + prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds) + (sesId.isEmpty() ? "" : "; " + prepareIdentityInsert(tblName, idFlds, false)), prepareParams(false), res.getLastAddedIdSql(), false);
                    if (newId != -1) {
                        // A SesjaId set before storing is kept, so a generated value only fills an
                        // empty key; an object with SesjaId 55 keeps 55 even if write returns 56.
                        if (getSesjaId() == null) {
                            setSesjaId(newId);
                        }
                    }
                }
            } else {
                // Same insert path as the not-found branch, taken without any existence check.
                String sesId = "";
                if  (res.getEngineType() ==  ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                    sesId = prepareIdentityInsert(tblName, idFlds, true);
                int newId = TSqlDbNamedFactory.write(res, sesId + prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds) + (sesId.isEmpty() ? "" : "; " + prepareIdentityInsert(tblName, idFlds, false)), prepareParams(false), res.getLastAddedIdSql(), false);
                if (newId != -1) {
                    if (getSesjaId() == null) {
                        setSesjaId(newId);
                    }
                }
            }

            // Reached only after a successful write; an exception leaves the change flag set and
            // still passes through the finally block.
            super.clearChangeFlag();
        }finally {
            if (freeResource){
                res.release();
            }
        }
    }


    @Override
    public Object clone() {
        Pcm72Sesja dup = new Pcm72Sesja();
        // Copies the current field values into the fresh object's map, so the clone holds the same
        // session data.
        super.copyTo(dup.elements);
        return dup;
    }
}
