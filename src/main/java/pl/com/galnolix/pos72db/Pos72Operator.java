/*
 * Maps one row of the Operator table onto the field map kept by the SqlDbTable base, and moves it
 * to and from the database. The static readers run a named-parameter select through
 * TSqlDbNamedFactory. Each one wraps the returned row in a new instance, or returns null when
 * nothing matched, and rethrows ESqlDbException as a plain Exception. Each also releases the
 * resource in finally when withClose is true. Both constructors go through updateStructure, which
 * rebuilds the field map; the getters and setters then work on that map by column name, and store
 * writes it back as an insert or an update.
 */
package pl.com.galnolix.pos72db;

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
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Cloneable is served by the clone override at the end, which copies the field map into a fresh
 * instance.
 */
public class Pos72Operator extends SqlDbTable implements Cloneable {
    /**
     * Timestamp columns handed to the insert builder, so inserts get both LastUpdate and Creation,
     * while updates use tsFldsUpdate, which lists only LastUpdate.
     */
    private String[] tsFlds = new String[]{"LastUpdate", "Creation"};
    /**
     * Identity column, skipped when inserts are built and given as the key when updates are built.
     */
    private String[] idFlds = new String[]{"OperatorId"};
    private String[] tsFldsUpdate = new String[]{"LastUpdate"};
    private String tableName = "Operator";

    /**
     * Matches only rows with IsActive=1, so an inactive operator with the given number yields
     * null, the same as a number that does not exist.
     */
    public static Pos72Operator wczytajWgNumeru(ISqlDbResource dbResource, int number, boolean withClose) throws Exception {
        try {
            String select = "select * from Operator where Number = :dNumber and IsActive=1";
            ArrayList dbParams = TSqlDbNamedFactory.createEmptyParamList();
            dbParams.add(TSqlDbNamedFactory.createParam("dNumber", number));
            // A null struct is taken as no matching row and passed to the caller as null rather
            // than as an exception.
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, select, dbParams, null, false);
            if (s == null) return null;
            return new Pos72Operator(s);
        } catch (ESqlDbException e) {
            // Database errors reach the caller as a generic Exception, with the ESqlDbException
            // kept as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            // Runs on every exit path, including the null return and a thrown error; with
            // withClose false the caller keeps the resource and must release it.
            if (withClose) dbResource.release();
        }
    }

    /**
     * Unlike wczytajWgNumeru this select has no IsActive filter, so inactive operators are
     * returned too.
     */
    public static Pos72Operator wczytajWgId(ISqlDbResource dbResource, int id, boolean withClose) throws Exception {
        try {
            String select = "select * from Operator where OperatorId = :dOperatorId";
            ArrayList dbParams = TSqlDbNamedFactory.createEmptyParamList();
            dbParams.add(TSqlDbNamedFactory.createParam("dOperatorId", id));
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, select, dbParams, null, false);
            if (s == null) return null;
            return new Pos72Operator(s);
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (withClose) dbResource.release();
        }
    }

    /**
     * Picks one active operator that has an ExternalId. It first looks for one whose ProfileId
     * equals the ProfileId of the first OperatorProfile row with Type equal to profilType. Failing
     * that, it takes any active operator with an ExternalId, and it returns null only when both
     * selects find nothing.
     */
    public static Pos72Operator readOpearatorForAutoMW(ISqlDbResource dbResourece, int profilType, boolean withClose) throws Exception {
        try {
            // The default form uses TOP 1, which SQL Server accepts; with no ORDER BY, which row
            // comes first is left to the database.
            String sql = "SELECT TOP 1 * FROM Operator " +
                    "WHERE ExternalId IS NOT NULL AND IsActive = 1 AND ProfileId = " +
                    "(SELECT TOP 1 ProfileId FROM OperatorProfile WHERE Type = :dType)";
            
            // MySQL and PostgreSQL do not accept TOP, so for them the same query is rewritten with
            // LIMIT 1 on both the subquery and the outer select.
            if (dbResourece.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL
            ||  dbResourece.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                
                sql = "SELECT * FROM Operator " +
                        "WHERE ExternalId IS NOT NULL AND IsActive = 1 AND ProfileId = " +
                        "(SELECT ProfileId FROM OperatorProfile WHERE Type = :dType LIMIT 1) LIMIT 1";
            }
            
            ArrayList dbParams = TSqlDbNamedFactory.createEmptyParamList();
            dbParams.add(TSqlDbNamedFactory.createParam("dType", profilType));
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResourece, sql, dbParams, null, false);
            
            // Reached when no profile of that type exists or no active operator with an ExternalId
            // belongs to it.
            if (s == null) {
                //Nie udało się pobrać primarego operatora, to bierzemy pierwszego lepszego
                sql = "SELECT TOP 1 * FROM Operator WHERE ExternalId IS NOT NULL AND IsActive = 1";
                
                // Same engine switch as above, applied to the fallback query.
                if (dbResourece.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL
                ||  dbResourece.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

                    sql = "SELECT * FROM Operator WHERE ExternalId IS NOT NULL AND IsActive = 1 LIMIT 1";
                }
                
                dbParams = TSqlDbNamedFactory.createEmptyParamList();
                dbParams.add(TSqlDbNamedFactory.createParam("dType", profilType));
                s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResourece, sql, dbParams, null, false);
                
                if(s == null) return null;
            }
            
            return new Pos72Operator(s);
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (withClose) dbResourece.release();
        }
    }

    
    /**
     * Starts from an empty TBasicUdrStruct so the instance still registers every column that
     * updateStructure lists, ready for setters before store inserts it.
     */
    public Pos72Operator() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72Operator(UdrStruct ustruct) {
        updateStructure(ustruct);
    }

    public void setOperatorId(int OperatorId) {
        setInteger("OperatorId", OperatorId);
    }

    public int getOperatorId() {
        return getInteger("OperatorId");
    }

    public void setProfileId(int ProfileId) {
        setInteger("ProfileId", ProfileId);
    }

    public int getProfileId() {
        return getInteger("ProfileId");
    }

    public void setPosId(int value) {
        setInteger("PosId", value);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setIsActive(int isActive) {
        setInteger("IsActive", isActive);
    }

    public Integer getIsActive() {
        return getInteger("IsActive");
    }

    public void setIsOffline(int IsOffline) {
        setInteger("IsOffline", IsOffline);
    }

    public int getIsOffline() {
        return getInteger("IsOffline");
    }

    public void setNumber(Integer Number) {
        setInteger("Number", Number);
    }

    public Integer getNumber() {
        return getInteger("Number");
    }

    public void setFirstName(String FirstName) {
        setString("FirstName", FirstName);
    }

    public String getFirstName() {
        return getString("FirstName");
    }

    public void setFamilyName(String FamilyName) {
        setString("FamilyName", FamilyName);
    }

    public String getFamilyName() {
        return getString("FamilyName");
    }

    public void setDescription(String value) {
        setString("Description", value);
    }

    public String getDescription() {
        return getString("Description");
    }

    public void setCashLimit(INumber CashLimit) {
        setDecimal("CashLimit", CashLimit);
    }

    public INumber getCachLimit() {
        return getDecimal("CashLimit");
    }

    public void setLoginName(String LoginName) {
        setString("LoginName", LoginName);
    }

    public String getLoginName() {
        return getString("LoginName");
    }
    
    public void setPrepaidUser(String value) {
        setString("PrepaidUser", value);
    }
    
    public String getPrepaidUser() {
        return getString("PrepaidUser");
    }
    
    public void setPrepaidPassword(String value) {
        setString("PrepaidPassword", value);
    }
    
    public String getPrepaidPassword() {
        return getString("PrepaidPassword");
    }
    
    public void setPrepaidUserNew(String value) {
        setString("PrepaidUserNew", value);
    }
    
    public String getPrepaidUserNew() {
        return getString("PrepaidUserNew");
    }
    
    public void setPrepaidPasswordNew(String value) {
        setString("PrepaidPasswordNew", value);
    }
    
    public String getPrepaidPasswordNew() {
        return getString("PrepaidPasswordNew");
    }

    public void setPassword(String Password) {
        setString("Password", Password);
    }

    public String getPassword() {
        return getString("Password");
    }
    
    public void setIdCardCode(String value) {
        setString("IdCardCode", value);
    }
    
    public String getIdCardCode() {
        return getString("IdCardCode");
    }

    public void setCreation(IDateTime Creation) {
        setDateTime("Creation", Creation);
    }

    public IDateTime getCreation() {
        return getDateTime("Creation");
    }

    public void setLastUpdate(IDateTime LastUpdate) {
        setDateTime("LastUpdate", LastUpdate);
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    public void setExternalId(String ExternalId) {
        setString("ExternalId", ExternalId);
    }

    public String getExternalId() {
        return getString("ExternalId");
    }

    public void setIsCarDriver(Integer IsCarDriver) {
        setInteger("IsCarDriver", IsCarDriver);
    }

    public Integer getIsCarDriver() {
        return getInteger("IsCarDriver");
    }

    /**
     * Replaces the whole field map, so any values held before are dropped. The column list here
     * fixes which fields exist in elements for the getters, store and clone, so a new column needs
     * a put call here as well as accessors.
     */
    private void updateStructure(UdrStruct s) {
        elements = new HashMap<>();
        putInteger("OperatorId", s);
        putInteger("ProfileId", s);
        putInteger("PosId", s);
        putInteger("IsActive", s);
        putInteger("Number", s);
        putString("FirstName", s);
        putString("FamilyName", s);
        putString("LoginName", s);
        putString("Description", s);
        putDecimal("CashLimit", s);
        putInteger("IsOffline", s);
        putString("PrepaidUser", s);
        putString("PrepaidPassword", s);
        putString("PrepaidUserNew", s);
        putString("PrepaidPasswordNew", s);
        putDateTime("Creation", s);
        putDateTime("LastUpdate", s);
        putString("ExternalId", s);
        putString("Password", s);
        putString("IdCardCode", s);
        putInteger("IsCarDriver", s);

        // Called only after every column is registered, so it is applied to the complete field
        // set.
        super.setChangeFlag();
    }

    /**
     * With forceUpdate false it always inserts. With forceUpdate true it first checks by
     * OperatorId, then updates an existing row or inserts a missing one. After an insert, the id
     * returned by the engine's last-added-id query is copied into OperatorId; for example, an
     * insert returning 57 leaves getOperatorId() at 57. After an update, lastAddedId stays -1 and
     * OperatorId is left as it was. ESqlDbException is not rewrapped here.
     */
    public void store(boolean forceUpdate, ISqlDbResource dbResource, boolean withClose) throws ESqlDbException {
        try {
            String sql = null;
            int lastAddedId = -1;

            if (forceUpdate) {
                // The same parameter list serves the existence check, which only needs
                // :dOperatorId, and the update that follows it.
                ArrayList params = prepareParams(true);
                String selectSql = "select OperatorId from " + tableName + " where OperatorId = :dOperatorId";
                boolean rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, selectSql, params, null, false) != null;
                if (rowExists) {
                    // Done before prepareUpdateSql, so the update is built with Creation no longer
                    // marked as changed.
                    clearChangeFlag("Creation");
                    sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
                    TSqlDbNamedFactory.write(dbResource, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                    // Inserts build a fresh parameter list with prepareParams(false) instead of
                    // reusing the one from the existence check.
                    lastAddedId = TSqlDbNamedFactory.write(dbResource, sql, prepareParams(false), dbResource.getLastAddedIdSql(), false);
                }
            } else {
                sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                lastAddedId = TSqlDbNamedFactory.write(dbResource, sql, prepareParams(false), dbResource.getLastAddedIdSql(), false);
            }

            // Reached only after a successful write; if the write throws, the change flags stay as
            // they were.
            clearChangeFlag();
            if (lastAddedId != -1) {
                setOperatorId(lastAddedId);
            }
        } finally {
            if (withClose) {
                dbResource.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The new instance already holds every column from updateStructure, and copyTo fills that
        // map from this instance's elements.
        Pos72Operator toClone = new Pos72Operator();
        super.copyTo(toClone.elements);
        return (Object) toClone;
    }
}
