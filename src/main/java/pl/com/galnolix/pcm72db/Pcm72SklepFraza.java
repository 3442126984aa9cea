/*
 * Maps rows of the SklepFraza table onto the keyed field map inherited from SqlDbTable, with typed
 * getters and setters over the names registered in updateStructure. sprawdzWersjeBazy fills a
 * static flag, shared by every instance, that records whether the table exists. odczytaj returns
 * null without querying when that flag is false, so the check has to run first. odczytaj builds an
 * instance from the row matching the SklepId and SklepFrazaId key, store writes an instance back
 * as an update or an insert, and equalsFraza compares two instances field by field. Every database
 * method releases the resource in finally when pFinally is true.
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

public class Pcm72SklepFraza extends SqlDbTable implements Cloneable {

    /**
     * Stays false until sprawdzWersjeBazy succeeds; it is static, so one check serves all
     * instances and every later odczytaj call.
     */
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
     * Sprawdza czy tabela jest obecna w bazie (w celu rozpoznania nowej wersji
     * bazy)
     *
     * @param pRes Zasób połączenia do bazy danych
     * @param pFinally Czy dezaktywować zasób
     */
    public static void sprawdzWersjeBazy(ISqlDbResource pRes, boolean pFinally) {
        // Any Throwable from the check is printed and not rethrown, so a failed check keeps the
        // previous flag value (false at start).
        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepFraza", pRes, pFinally);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
    }
    /**
     * SklepId and SklepFrazaId, the same pair that the select in odczytaj and the existence query
     * in store filter on; passed to the update and insert builders as key columns.
     */
    private String[] idFlds = {"SklepId", "SklepFrazaId"};
    /**
     * Zmiana is handed to the SQL builders as the date field list in both the update and the
     * insert.
     */
    private String[] getdateFlds = {"Zmiana"};
    private String tblName = "SklepFraza";

    public Pcm72SklepFraza() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepFraza(UdrStruct pStruct) {
        updateStructure(pStruct);
    }

    public void setSklepId(Integer pSklepId) {
        setInteger("SklepId", pSklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepFrazaId(Integer pSklepFrazaId) {
        setInteger("SklepFrazaId", pSklepFrazaId);
    }

    public Integer getSklepFrazaId() {
        return getInteger("SklepFrazaId");
    }

    public void setFrazaId(Integer pFrazaId) {
        setInteger("FrazaId", pFrazaId);
    }

    public Integer getFrazaId() {
        return getInteger("FrazaId");
    }

    public void setTekst(String pTekst) {
        setString("Tekst", pTekst);
    }

    public String getTekst() {
        return getString("Tekst");
    }

    public void setTyp(int pTyp) {
        setInteger("Typ", pTyp);
    }

    /**
     * Unboxes the stored Integer, so an instance with no Typ value throws NullPointerException
     * here.
     */
    public int getTyp() {
        return getInteger("Typ");
    }

    public void setPoziomCen(Integer pPoziomCen) {
        setInteger("PoziomCen", pPoziomCen);
    }

    public Integer getPoziomCen() {
        return getInteger("PoziomCen");
    }

    public void setAktywny(Integer pAktywny) {
        setInteger("Aktywny", pAktywny);
    }

    public Integer getAktywny() {
        return getInteger("Aktywny");
    }

    public void setZmiana(IDateTime pDateTime) {
        setDateTime("Zmiana", pDateTime);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * Replaces elements with a new map and registers each column from pStruct, so every accessor
     * above depends on the names put here. The change flag is set last and stays set until store
     * completes.
     */
    private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();

        putInteger("SklepId", pStruct);
        putInteger("SklepFrazaId", pStruct);
        putInteger("FrazaId", pStruct);
        putString("Tekst", pStruct);
        putInteger("Typ", pStruct);
        putInteger("PoziomCen", pStruct);
        putInteger("Aktywny", pStruct);
        putDateTime("Zmiana", pStruct);

        super.setChangeFlag();
    }

    /**
     * Odczytuje indywidualną frazę sklepową na podstawie klucza
     *
     * @param pRes Zasób połączenia do bazy danych.
     * @param pSklepId Id sklepu (centrali).
     * @param pSklepFrazaId Id indywidualnej frazy sklepu
     * (centrali).
     * @param pFinally Jesli true to deaktywuje pRes.
     * @return Obiekt tabeli.
     * @throws Exception
     */
    public static Pcm72SklepFraza odczytaj(ISqlDbResource pRes, int pSklepId, int pSklepFrazaId, boolean pFinally) throws Exception {
        Pcm72SklepFraza res = null;
        try {
            // A missing table yields null rather than an SQL error.
            if (isExistsTable()) {
                String sql
                        = "select * from SklepFraza"
                        + " where SklepId = :dSklepId and SklepFrazaId = :dSklepFrazaId";
                ArrayList ps = TSqlDbNamedFactory.createEmptyParamList();
                ps.add(TSqlDbNamedFactory.createParam("dSklepId", pSklepId));
                ps.add(TSqlDbNamedFactory.createParam("dSklepFrazaId", pSklepFrazaId));
                // A null struct means no row matched the key, which leaves res null.
                UdrStruct s1 = TSqlDbNamedFactory.readStructOrNullWithRowConv(pRes, sql, ps, null, false);
                if (s1 != null) {
                    res = new Pcm72SklepFraza(s1);
                }
            }
        } catch (ESqlDbException e) {
            // Only ESqlDbException is wrapped, with the method tag as a message prefix; other
            // exceptions pass through unchanged, and finally still releases the resource.
            throw new Exception("[Pcm72SklepFraza.odczytaj] " + e.getMessage(), e);
        } finally {
            if (pFinally) {
                pRes.release();
            }
        }
        return res;
    }

    /**
     * With checkExisting, the key is looked up first: a found row is updated, otherwise an insert
     * is written. Without checkExisting an insert is always written. The change flag is cleared
     * only after the write returns, so a thrown ESqlDbException leaves it set.
     */
    public void store(boolean checkExisting, ISqlDbResource pRes, boolean pFinally) throws ESqlDbException {
        try {
            if (checkExisting) {
                ArrayList params = prepareParams(false);
                String sql = "select SklepFrazaId from " + tblName
                        + " where SklepId=:dSklepId and SklepFrazaId=:dSklepFrazaId";
                // The same params list serves the lookup and, when the row exists, the update.
                boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(pRes, sql, params, null, false) != null;
                if (exists) {
                    sql = this.prepareUpdateSql(true, tblName, idFlds, this.getdateFlds);
                    if (pRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        sql = this.prepareUpdateSql(true, tblName, idFlds, getdateFlds);
                    }
                    TSqlDbNamedFactory.write(pRes, sql, params, "", false);
                } else {
                    sql = this.prepareInsertSqlSkipIdentityFields(tblName, this.getdateFlds, idFlds);
                    if (pRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                        sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    }
                    // The insert gets a fresh prepareParams(false) list instead of the one built
                    // for the lookup.
                    TSqlDbNamedFactory.write(pRes, sql, prepareParams(false), "", false);
                }
            } else {
                String sql = this.prepareInsertSqlSkipIdentityFields(tblName, this.getdateFlds, idFlds);
                if (pRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                    sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                }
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
        Pcm72SklepFraza clone = new Pcm72SklepFraza();
        super.copyTo(clone.elements);
        return clone;
    }

    /**
     * Returns false at the first differing field, key fields first. Both arguments must be
     * non-null because their getters are called directly, and getTyp unboxes, so a null Typ on
     * either side throws before any comparison.
     */
    public static boolean equalsFraza(Pcm72SklepFraza nowa, Pcm72SklepFraza stara) {
// <editor-fold defaultstate="collapsed" desc="PL: 1) klucz i trzon obiektu">
// porównanie pól kluczowych i trzonu obiektu
        if (!intEqual(nowa.getSklepId(), stara.getSklepId())) {
            return false;
        }
        if (!intEqual(nowa.getSklepFrazaId(), stara.getSklepFrazaId())) {
            return false;
        }
        if (!intEqual(nowa.getFrazaId(), stara.getFrazaId())) {
            return false;
        }
        if (!strEqual(nowa.getTekst(), stara.getTekst())) {
            return false;
        }
        if (!intEqual(nowa.getTyp(), stara.getTyp())) {
            return false;
        }
        if (!intEqual(nowa.getPoziomCen(), stara.getPoziomCen())) {
            return false;
        }
        if (!intEqual(nowa.getAktywny(), stara.getAktywny())) {
            return false;
        }
// Data aktualizacji (Zmiana) nie jest porównywana.
        return true;
// </editor-fold>
    }
}
