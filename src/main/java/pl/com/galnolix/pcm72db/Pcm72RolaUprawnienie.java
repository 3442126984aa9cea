/*
 * Maps one row of the RolaUprawnienie table onto a field map filled from a UdrStruct, and writes
 * it back through TSqlDbNamedFactory. A row is identified by the pair RolaId and Rodzaj. A static
 * flag, set by checkOptionalFields, records whether the table exists in the connected database.
 * store either updates the matching row or inserts a new one, and clears the change flag only once
 * the write returns.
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

public class Pcm72RolaUprawnienie extends SqlDbTable implements Cloneable{
    /**
     * Stays false until checkOptionalFields runs; if the existence check throws, it keeps its
     * previous value.
     */
    private static boolean locIsExistsTable = false;
    
    public static boolean isExistsTable(){
        return locIsExistsTable;
    }
    
    /**
     * Exceptions of any kind are printed and swallowed, so a caller cannot tell a failed check
     * from a missing table. When freeResource is true, the flag is passed on to the existence
     * check and the resource is also released in the finally block.
     */
    public static void checkOptionalFields(ISqlDbResource resource, boolean freeResource){
         try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, freeResource);
        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            if (freeResource){
                resource.release();
            }
        }
    }


    /**
     * Composite key: both columns together identify a row, and store uses them in this order in
     * its existence query and as the update key.
     */
    private String idFlds[] = new String[]{ "RolaId", "Rodzaj" };
    private String getDateFlds[] = new String[]{ };

    private static String tblName = "RolaUprawnienie";


    public Pcm72RolaUprawnienie() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72RolaUprawnienie(UdrStruct struct) {
        updateStructure(struct);
    }
		
    /**
    * Numer roli (RolaId) 
    */
    public void setRolaId(Integer v) {
        setInteger("RolaId", v);
    }
	
    /**
    * Numer roli (RolaId) 
    */
    public Integer getRolaId() {
        return getInteger("RolaId");
    }

    /**
    * Rodzaj uprawnienia (Rodzaj) 
    */
    public void setRodzaj(Integer v) {
        setInteger("Rodzaj", v);
    }
	
    /**
    * Rodzaj uprawnienia (Rodzaj) 
    */
    public Integer getRodzaj() {
        return getInteger("Rodzaj");
    }

    /**
    * 1: tak, 0: nie (Jest) 
    */
    public void setJest(Integer v) {
        setInteger("Jest", v);
    }
	
    /**
    * 1: tak, 0: nie (Jest) 
    */
    public Integer getJest() {
        return getInteger("Jest");
    }



    /**
     * Replaces the field map with one holding the three integer columns taken from struct, then
     * marks the object as changed, so a new object always starts out modified.
     */
    private void updateStructure(UdrStruct struct) {
	elements = new HashMap<>();

	putInteger("RolaId", struct);

	putInteger("Rodzaj", struct);

	putInteger("Jest", struct);

        super.setChangeFlag();
    }

    

    public void store(boolean checkExists, ISqlDbResource res, boolean freeResource) throws ESqlDbException {
        try {
            if (checkExists) {
                ArrayList prms;
                prms = prepareParams(true);

		// For RolaId 4 and Rodzaj 2 the query asks whether row (4, 2) exists, through the
		// placeholders :dRolaId and :dRodzaj bound from prms.
		String qry = "select " + idFlds[0]+ " from " + tblName + " where " + idFlds[0] + " = :d" + idFlds[0] + " and " + idFlds[1] + " = :d" + idFlds[1] ;
                boolean isUpdate =false ;
		// With a null RolaId the lookup is skipped and the record is always inserted.
		if (getRolaId() != null) {
			isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(res,qry,prms, null, false) != null);
		}

                if (isUpdate) {
                    TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, getDateFlds), prms, "", false);
                } else {
                    TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
            }

            // Reached only when the write did not throw, so a failed store leaves the object
            // marked as changed.
            super.clearChangeFlag();
        }finally {
            if (freeResource){
                res.release();
            }
        }
    }


    @Override
    public Object clone() {
        Pcm72RolaUprawnienie dup = new Pcm72RolaUprawnienie();
        // Copies the current field values into the new object's map, so the clone starts with the
        // same data as this row.
        super.copyTo(dup.elements);
        return dup;
    }
}
