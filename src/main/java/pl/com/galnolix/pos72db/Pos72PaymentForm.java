/*
 * Applies the same pattern to the PaymentForm table: a field map in the SqlDbTable base, keyed by
 * column name, filled by updateStructure and written by store as an insert or as an update keyed
 * on PaymentFormId. The static readers load one form by ExternalId or by PaymentFormId, all forms
 * of one Type, or a count of active cash forms. Each reader releases the resource in finally when
 * withClose is true. The single-row readers return null when no row matched.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72PaymentForm extends SqlDbTable implements Cloneable {
    /**
     * Codes stored in the Type column; checkCountActiveCashPaymentForm filters on the literal 0,
     * the same value as tpfCASH.
     */
    public static final int tpfCASH = 0;
    public static final int tpfCREDIT = 1;
    public static final int tpfCARD = 2;
    public static final int tpfCHECK = 3;
    public static final int tpfCOUPON = 4;
    public static final int tpfMONEY_TRANSFER = 5;
    public static final int tpfOTHER = 6;
    
    /**
     * Inserts stamp both LastUpdate and Creation; updates get only LastUpdate.
     */
    private String[] tsFlds = new String[]{"LastUpdate", "Creation"};
    private String[] tsFldsUpdate = new String[]{"LastUpdate"};
    /**
     * Identity column, left out of inserts and used as the key for updates.
     */
    private String[] idFlds = new String[]{"PaymentFormId"};
    private String tableName = "PaymentForm";
    
    
    /**
     * There is no IsActive filter, so an inactive form with that ExternalId is still returned.
     */
    public static Pos72PaymentForm wczytajWgExternalId(ISqlDbResource dbResource, String externalId, boolean withClose) throws Exception {
        try {
            String select = "select * from PaymentForm where ExternalId = :dExternalId";
            ArrayList dbParams = TSqlDbNamedFactory.createEmptyParamList();
            dbParams.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, select, dbParams, null, false);
            if (s == null) return null;
            return new Pos72PaymentForm(s);
        } catch (ESqlDbException e) {
            // Wraps ESqlDbException in a plain Exception and keeps it as the cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (withClose) dbResource.release();
        }
    }
    
    public static Pos72PaymentForm wczytajWgPaymentFormId(ISqlDbResource dbResource, Integer idForma, boolean withClose) throws Exception {
        try {
            String select = "select * from PaymentForm where PaymentFormId = :dPaymentFormId";
            ArrayList dbParams = TSqlDbNamedFactory.createEmptyParamList();
            dbParams.add(TSqlDbNamedFactory.createParam("dPaymentFormId", idForma));
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, select, dbParams, null, false);
            if (s == null) return null;
            return new Pos72PaymentForm(s);
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (withClose) dbResource.release();
        }
    }
    
    /**
     * Returns every form whose Type equals type, active or not, as a list that is empty rather
     * than null when nothing matches. There is no catch here, so database errors reach the caller
     * without being rewrapped.
     */
    public static List<Pos72PaymentForm> readByType(ISqlDbResource dbResource, int type, boolean withClose) throws Exception {
        try {
            String sql = "SELECT * FROM PaymentForm WHERE Type = :dType";
            ArrayList dbParams = new ArrayList<>();
            dbParams.add(TSqlDbNamedFactory.createParam("dType", type));
            UdrClosableIterator structsForms = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, dbParams, null, false);
            List<Pos72PaymentForm> rv = new ArrayList<Pos72PaymentForm>();
            while (structsForms.next()) {
                Pos72PaymentForm pf = new Pos72PaymentForm(structsForms.getCurrentValue());
                rv.add(pf);
            }
            // Closes the iterator before the finally block may release the resource it reads from.
            structsForms.close();
            return rv;
        } finally {
            if (withClose) dbResource.release();
        }
    }
    
    /**
     * Counts active forms of type 0 (cash), leaving out the form whose id is idPaymentForm when
     * that id is positive; an id of 0 or below counts all of them. For idPaymentForm 5 the SQL
     * becomes "... where IsActive = 1 AND PaymentFormId != :dPaymentFormId AND type = 0"; for 0 it
     * is "... where IsActive = 1 AND type = 0".
     */
    public static int checkCountActiveCashPaymentForm(ISqlDbResource dbResource, int idPaymentForm, boolean withClose) throws Exception {
        int rv = 0;
        try {
            ArrayList dbParams = new ArrayList<>();
            // Each fragment ends with a space so that the appended conditions stay separate from
            // the text before them.
            String sql = "select count(*) as ilosc from PaymentForm where IsActive = 1 ";
            if (idPaymentForm > 0) {
                dbParams.add(TSqlDbNamedFactory.createParam("dPaymentFormId", idPaymentForm));
                sql += "AND PaymentFormId != :dPaymentFormId ";
            }
            sql += "AND type = 0";
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sql, dbParams, null, false);
            // When no struct comes back, the method returns the initial 0.
            if (res != null) {
                rv = res.getFieldIntegerValue("ilosc");
            }
            return rv;
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (withClose) dbResource.release();
        }
    }

    public Pos72PaymentForm() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72PaymentForm(UdrStruct ustruct) {
        updateStructure(ustruct);
    }

    public void setPaymentFormId(int id) {
        setInteger("PaymentFormId", id);
    }

    public int getPaymentFormId() {
        return getInteger("PaymentFormId");
    }

    public void setIsActive(int isActive) {
        setInteger("IsActive", isActive);
    }

    public int getIsActive() {
        return getInteger("IsActive");
    }

    public void setName(String name) {
        setString("Name", name);
    }

    public String getName() {
        return getString("Name");
    }

    public void setType(int type) {
        setInteger("Type", type);
    }

    public int getType() {
        return getInteger("Type");
    }

    public void setCardPaymentService(String cardPaymentService) {
        setString("CardPaymentService", cardPaymentService);
    }

    public String getCardPaymentService() {
        return getString("CardPaymentService");
    }

    public void setIsChangeAllowed(int isChangeAllowed) {
        setInteger("IsChangeAllowed", isChangeAllowed);
    }

    public int getIsChangeAllowed() {
        return getInteger("IsChangeAllowed");
    }

    public void setCreation(IDateTime creation) {
        setDateTime("Creation", creation);
    }

    public IDateTime getCreation() {
        return getDateTime("Creation");
    }

    public void setLastUpdate(IDateTime lastUpdate) {
        setDateTime("LastUpdate", lastUpdate);
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    public void setExternalId(String externalId) {
        setString("ExternalId", externalId);
    }

    public String getExternalId() {
        return getString("ExternalId");
    }

    public void setIsAuthorization(Integer isAuthorization) {
        setInteger("IsAuthorization", isAuthorization);
    }

    public Integer getIsAuthorization() {
        return getInteger("IsAuthorization");
    }

    public void setOrdinal(Integer ordinal) {
        setInteger("Ordinal", ordinal);
    }

    public Integer getOrdinal() {
        return getInteger("Ordinal");
    }            
    
    /**
     * Rebuilds the field map from scratch, and only the columns put here exist in elements, so a
     * new PaymentForm column needs a put call here as well as accessors.
     */
    private void updateStructure(UdrStruct s) {
        elements = new HashMap<>();
        putInteger("PaymentFormId", s);
        putInteger("IsActive", s);
        putString("Name", s);
        putInteger("Type", s);
        putString("CardPaymentService", s);
        putInteger("IsChangeAllowed", s);
        putInteger("IsAuthorization", s);
        putString("ExternalId", s);
        putDateTime("Creation", s);
        putDateTime("LastUpdate", s);
        putInteger("Ordinal", s);

        // Called only after every column is registered, so it is applied to the complete field
        // set.
        super.setChangeFlag();
    }

    /**
     * With forceUpdate false it always inserts; with true it first looks up PaymentFormId and
     * updates the row if found or inserts it if not. Only an insert changes lastAddedId from -1,
     * and its value, read with the engine's last-added-id query, then becomes PaymentFormId; for
     * example, a new row given id 12 leaves getPaymentFormId() at 12.
     */
    public void store(boolean forceUpdate, ISqlDbResource dbResource, boolean withClose) throws ESqlDbException {
        try {
            String sql = null;
            int lastAddedId = -1;

            if (forceUpdate) {
                // Reused for both the existence check and the update that follows it.
                ArrayList params = prepareParams(true);
                String selectSql = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId";
                boolean rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, selectSql, params, null, false) != null;
                if (rowExists) {
                    // Cleared before the update SQL is built, so Creation is not marked as changed
                    // when the update is prepared.
                    clearChangeFlag("Creation");
                    sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
                    TSqlDbNamedFactory.write(dbResource, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                    // A fresh parameter list from prepareParams(false) is built for the insert
                    // rather than reusing the one from the existence check.
                    lastAddedId = TSqlDbNamedFactory.write(dbResource, sql, prepareParams(false), dbResource.getLastAddedIdSql(), false);
                }
            } else {
                sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                lastAddedId = TSqlDbNamedFactory.write(dbResource, sql, prepareParams(false), dbResource.getLastAddedIdSql(), false);
            }

            // Skipped when the write throws, which leaves the change flags set.
            clearChangeFlag();
            if (lastAddedId != -1) {
                setPaymentFormId(lastAddedId);
            }
        } finally {
            if (withClose) {
                dbResource.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The new instance starts with every column registered, and copyTo fills its map from this
        // instance's elements.
        Pos72PaymentForm toClone = new Pos72PaymentForm();
        super.copyTo(toClone.elements);
        return (Object) toClone;
    }
}
