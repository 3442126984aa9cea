/*
 * Maps one RegulaKod row, a product code tied to a rule, onto the name-keyed elements map from
 * APcm72Row. A row is built either from a UdrStruct that was read or from explicit values, then
 * written by store under the key RegulaId plus Kod. usunKod deletes every code of a rule at once,
 * so a rule's codes can be cleared and written again. sprawdzWersjeBazy fills a static flag that
 * isExistsTable reports.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Kod towaru reguły (tabela RegulaKod, klucz RegulaId + Kod): Param1 - 1 gdy towar jest
 * rabatowany, Param2 - ilość do rabatu, Param3 - rabat, Param4 - numer setu PromoMix.
 */
public class Pcm72RegulaKod extends APcm72Row {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela RegulaKod istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaKod", resource, release);
    }

    /** Usuwa wszystkie kody reguły. */
    public static void usunKod(ISqlDbResource res, Integer regulaId, boolean release) throws ESqlDbException {
        // Deletes by RegulaId alone, so all codes of the rule go whatever their Kod; release is
        // handed through to write.
        TSqlDbNamedFactory.write(res, "delete from RegulaKod where RegulaId = :dRegulaId",
                TSqlDbNamedFactory.createOneIntParamList("dRegulaId", regulaId), "", release);
    }

    public Pcm72RegulaKod(UdrStruct st) {
        elements = new HashMap<String, Object>();
        // RegulaId, TowId, Param1 and Param4 are read as integers, Kod as text, and Param2 and
        // Param3 as decimals; the value constructor and the getters below use the same types for
        // the same names.
        for (String f : new String[] {"RegulaId", "TowId", "Param1", "Param4"}) putInteger(f, st);
        putString("Kod", st);
        putDecimal("Param2", st);
        putDecimal("Param3", st);
    }

    public Pcm72RegulaKod(Integer regulaId, String kod, int rabatowany, INumber ilosc, INumber rabat, Integer set) {
        // Delegates with a null struct so every column key is put first, then overwritten below;
        // TowId is not set here and keeps what that null-struct put gave it.
        this(null);
        setRegulaId(regulaId);
        setString("Kod", kod);
        // rabatowany is a primitive int, per the class comment 1 when the item is discounted, and
        // is boxed into Param1.
        setInteger("Param1", rabatowany);
        setDecimal("Param2", ilosc);
        setDecimal("Param3", rabat);
        setInteger("Param4", set);
    }

    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        // The key passed to storeRow is RegulaId plus Kod, so within one rule each Kod identifies
        // exactly one row.
        storeRow(check, res, release, "RegulaKod", new String[] {"RegulaId", "Kod"}, new String[0], false);
    }

    public void setRegulaId(Integer v) { setInteger("RegulaId", v); }
    public String getKod() { return getString("Kod"); }
    public Integer getTowId() { return getInteger("TowId"); }
    public Integer getParam1() { return getInteger("Param1"); }
    public INumber getParam3() { return getDecimal("Param3"); }
}
