/*
 * Maps rows of the SklepRolaUprawnienie table onto the field map inherited from SqlDbTable. Rows
 * are keyed by SklepRolaId, SklepId and Rodzaj, and Jest is the only non-key column.
 * checkOptionalFields records in a static flag whether the table exists, for callers to test
 * through isExistsTable; nothing else in this class reads it. store writes an instance as an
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

public class Pcm72SklepRolaUprawnienie extends SqlDbTable implements Cloneable {

    private static boolean locIsExistsTable = false;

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
     * Sprawdza czy tabela istnieje.
     * @param pRes Zasób połączenia do bazy danych
     * @param pFinally Czy dezaktywować zasób
     */
    public static void checkOptionalFields(ISqlDbResource pRes, boolean pFinally) {
        try {
            // A Throwable from the check is printed and not rethrown, keeping the earlier flag
            // value.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRolaUprawnienie", pRes, pFinally);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
    }
    /**
     * Three-column key; the existence query in store filters on the same three.
     */
    private String[] idFlds = {"SklepRolaId", "SklepId", "Rodzaj"}; // PK
    /**
     * Empty, so the builders receive no date fields.
     */
    private String[] getDateFlds = {};
    private static String tblName = "SklepRolaUprawnienie";

    public Pcm72SklepRolaUprawnienie() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepRolaUprawnienie(UdrStruct pStruct) {
        updateStructure(pStruct);
    }

    public void setSklepId(Integer pSklepId) {
        setInteger("SklepId", pSklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepRolaId(Integer pSklepRolaId) {
        setInteger("SklepRolaId", pSklepRolaId);
    }

    public Integer getSklepRolaId() {
        return getInteger("SklepRolaId");
    }

    public void setRodzaj(Integer pRodzaj) {
        setInteger("Rodzaj", pRodzaj);
    }

    public Integer getRodzaj() {
        return getInteger("Rodzaj");
    }

    public void setJest(Integer pJest) {
        setInteger("Jest", pJest);
    }

    public Integer getJest() {
        return getInteger("Jest");
    }

    private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();

        putInteger("SklepId", pStruct);
        putInteger("SklepRolaId", pStruct);
        putInteger("Rodzaj", pStruct);
        putInteger("Jest", pStruct);

        super.setChangeFlag();
    }

    /**
     * Example: SklepRolaId 5, SklepId 1 and Rodzaj 3 with a matching row is updated using the
     * lookup params. With SklepRolaId null the lookup is skipped and an insert is written from
     * prepareParams(false). Only a normal return from the write clears the change flag, and
     * finally releases the resource when pFinally is true.
     */
    public void store(boolean checkExisting, ISqlDbResource pRes, boolean pFinally) throws ESqlDbException {
        try {
            if (checkExisting) {
                ArrayList params = prepareParams(true);
                String sql = "select SklepRolaId from SklepRolaUprawnienie where SklepId = :dSklepId and SklepRolaId = :dSklepRolaId and Rodzaj = :dRodzaj";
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
        Pcm72SklepRolaUprawnienie clone = new Pcm72SklepRolaUprawnienie();
        super.copyTo(clone.elements);
        return clone;
    }
}
