/*
 * Holds one ReceiptItemRule row as named values in SqlDbTable's elements map, with typed accessors
 * for its integer, decimal and string columns. updateStructure rebuilds that map from a UdrStruct
 * and marks the object as changed. store either inserts the row or, when overwrite is set, first
 * checks for a row with the same key and updates it instead; on MySQL it picks SQL builders that
 * also receive quotedFlds. wczytajListe loads the rows of one receipt into a UdrTable, and clone
 * copies the element map into a fresh instance.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptItemRule extends SqlDbTable implements Cloneable {

    public static int znDiscount = 0;
    public static int znTrigger = 1;
    /**
     * An empty array passed as tsFlds to every SQL builder that store calls.
     */
    private String[] tsFlds = new String[]{};
    /**
     * The key columns passed to the update and insert SQL builders in store.
     */
    private String[] idFlds = new String[]{"RuleId",
            "PosId",
            "ReceiptItemId",
            "ReceiptId",
            "Type"};
    private String tableName = "ReceiptItemRule";
    /**
     * Passed to the SQL builders only when the engine is MySQL.
     */
    private String[] quotedFlds = new String[]{"Int1", "Int2", "Int3", "Int4"};

    public Pos72ReceiptItemRule() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ReceiptItemRule(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setRuleId(int pozId) {
        setInteger("RuleId", pozId);
    }

    public int getRuleId() {
        return getInteger("RuleId");
    }

    public void setPosId(int posId) {
        setInteger("PosId", posId);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setReceiptItemId(int receiptItemId) {
        setInteger("ReceiptItemId", receiptItemId);
    }

    public int getReceiptItemId() {
        return getInteger("ReceiptItemId");
    }

    public void setReceiptId(int receiptId) {
        setInteger("ReceiptId", receiptId);
    }

    public int getReceiptId() {
        return getInteger("ReceiptId");
    }

    public void setType(int pozId) {
        setInteger("Type", pozId);
    }

    public int getType() {
        return getInteger("Type");
    }

    public void setNumber1(INumber number) {
        setDecimal("Number1", number);
    }

    public INumber getNumber1() {
        return getDecimal("Number1");
    }

    public void setNumber2(INumber number) {
        setDecimal("Number2", number);
    }

    public INumber getNumber2() {
        return getDecimal("Number2");
    }

    public void setNumber3(INumber number) {
        setDecimal("Number3", number);
    }

    public INumber getNumber3() {
        return getDecimal("Number3");
    }


    public void setNumber4(INumber number) {
        setDecimal("Number4", number);
    }

    public INumber getNumber4() {
        return getDecimal("Number4");
    }
    
    public void setInt1(Integer pozId) {
        setInteger("Int1", pozId);
    }

    public Integer getInt1() {
        return getInteger("Int1");
    }

    public void setInt2(Integer pozId) {
        setInteger("Int2", pozId);
    }

    public Integer getInt2() {
        return getInteger("Int2");
    }

    public void setStr1(String pozId) {
        setString("Str1", pozId);
    }

    public String getStr1() {
        return getString("Str1");
    }
    
    public void setReceiptPointsOrdinal(int pozId) {
        setInteger("ReceiptPointsOrdinal", pozId);
    }

    public Integer getReceiptPointsOrdinal() {
        return getInteger("ReceiptPointsOrdinal");
    }    

    // Agregacja UDR
    private void updateStructure(UdrStruct udrStruct) {
        // A fresh map is created first, so no value from an earlier structure survives a rebuild.
        elements = new HashMap<String, Object>();

        putInteger("RuleId", udrStruct);
        putInteger("PosId", udrStruct);
        putInteger("ReceiptItemId", udrStruct);
        putInteger("ReceiptId", udrStruct);
        putInteger("Type", udrStruct);
        putInteger("ReceiptPointsOrdinal", udrStruct);
        putDecimal("Number1", udrStruct);
        putDecimal("Number2", udrStruct);
        putDecimal("Number3", udrStruct);
        putDecimal("Number4", udrStruct);                  
        putInteger("Int1", udrStruct);
        putInteger("Int2", udrStruct);
        putString("Str1", udrStruct);

        // The flag is set so that an object built from any struct, including an empty one, counts
        // as changed until store clears it.
        super.setChangeFlag();
    }

    public static UdrTable wczytajListe(ISqlDbResource res, int posId, int receiptId, int type, int ordinal) throws Exception {
        String SQL = "";
        UdrClosableIterator itr = null;
        try {


            // The type argument fills the Type filter through the parameter named dRuleId. Rows
            // are ordered by ReceiptItemId.
            SQL = "SELECT ReceiptItemRule.* "
                    + " FROM ReceiptItemRule "
                    + " WHERE PosId = :dPosId AND ReceiptId = :dReceiptId AND "
                    + " Type =:dRuleId AND ReceiptPointsOrdinal=:dReceiptPointsOrdinal "
                    + " ORDER BY ReceiptItemId";

            ArrayList<ISqlDbStatementNamedParam> parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            parametry.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            parametry.add(TSqlDbNamedFactory.createParam("dRuleId", type));
            parametry.add(TSqlDbNamedFactory.createParam("dReceiptPointsOrdinal", ordinal));
            itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, parametry, null, false);

            TBaseUdrTable lista = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while (itr.next()) {
                lista.addElement(itr.getCurrentValue());
            }

            return lista;
        } catch (ESqlDbException ex) {
            // Only ESqlDbException is wrapped into a plain Exception; other exceptions pass
            // through unchanged. The iterator is closed in finally, but res is never released
            // here.
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (itr != null) {
                itr.close();
            }
        }
    }

    public void store(boolean overwrite, ISqlDbResource res, boolean closeResources) throws ESqlDbException {
        try {
            // With overwrite set, a SELECT on the key columns plus ReceiptPointsOrdinal decides
            // between UPDATE and INSERT. The same prepareParams(true) list serves both the check
            // and the update, while both insert paths use prepareParams(false).
            if (overwrite) {
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams(true);
                String sqlInsert = "select RuleId from " + tableName + " where RuleId = :dRuleId and PosId = :dPosId and ReceiptItemId = :dReceiptItemId "
                        + "and ReceiptId = :dReceiptId and Type = :dType and ReceiptPointsOrdinal = :dReceiptPointsOrdinal";
                boolean exist = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlInsert, params, null, false) != null;
                if (exist) {
                    String SQL = prepareUpdateSql(true, tableName, idFlds, tsFlds);
                    // The non-MySQL SQL is built first and then replaced on MySQL with the variant
                    // that also gets quotedFlds.
                    if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        SQL = prepareUpdateSql(true, tableName, idFlds, tsFlds, quotedFlds);
                    }
                    TSqlDbNamedFactory.write(res, SQL, params, "", false);
                } else {
                    String SQL = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                    if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        SQL = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds, quotedFlds);
                    }
                    TSqlDbNamedFactory.write(res, SQL, prepareParams(false), "", false);
                }
            } else {
                String SQL = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                    SQL = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds, quotedFlds);
                }
                TSqlDbNamedFactory.write(res, SQL, prepareParams(false), "", false);

            }

            // Reached only when the write did not throw, so a failed store leaves the change flag
            // set. The finally block below still releases res when closeResources is true.
            clearChangeFlag();
        } finally {
            if (closeResources) {
                res.release();
            }
        }
    }
    
    @Override
    public Object clone() {
        // The default constructor gives the copy its own empty-built map, which copyTo then fills
        // from this object's elements.
        Pos72ReceiptItemRule copy = new Pos72ReceiptItemRule();
        super.copyTo(copy.elements);
        return copy;
    }
}
