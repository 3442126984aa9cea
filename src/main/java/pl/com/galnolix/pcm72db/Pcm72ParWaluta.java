/*
 * Loads, deletes and writes ParWaluta rows, each linking one currency (WalId) to one receipt
 * (ParId) with a rate and two amounts. wczytajDlaPar and usun work directly on the table through
 * static queries. An instance holds one row whose amounts can be built up with the add methods
 * before insert or store writes it under the ParId plus WalId key.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zapłata walutą na paragonie (tabela ParWaluta, klucz ParId + WalId): kurs, kwota w walucie
 * i jej równowartość na paragonie.
 */
public class Pcm72ParWaluta extends APcm72Row {

    /**
     * This key list is passed to storeRow by both insert and store.
     */
    private static final String[] idFlds = {"ParId", "WalId"};

    /** Waluty paragonu parId. */
    public static ArrayList<Pcm72ParWaluta> wczytajDlaPar(ISqlDbResource resource, int parId, boolean release)
            throws ESqlDbException, UdrException {
        // A receipt with no currency rows gives an empty list. Rows come sorted by WalId, and each
        // is wrapped through the private struct constructor.
        ArrayList<Pcm72ParWaluta> result = new ArrayList<Pcm72ParWaluta>();
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                "select * from ParWaluta where ParId = :dParId order by WalId",
                TSqlDbNamedFactory.createOneIntParamList("dParId", parId), null, release);
        while (it.next()) {
            result.add(new Pcm72ParWaluta(it.getCurrentValue()));
        }
        // The iterator is closed only after every row is copied into the list, so the caller
        // receives plain objects and no open cursor.
        it.close();
        return result;
    }

    public static void usun(ISqlDbResource resource, int parId, int walId, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dParId", parId));
        params.add(TSqlDbNamedFactory.createParam("dWalId", walId));
        // Both ParId and WalId must match, so other currencies on the same receipt are left
        // untouched.
        TSqlDbNamedFactory.write(resource, "delete from ParWaluta where ParId = :dParId and WalId = :dWalId", params, "", release);
    }

    public Pcm72ParWaluta() {
        // A new row goes through an empty struct and then calls setChangeFlag. Rows read by
        // wczytajDlaPar skip that call.
        this(new TBasicUdrStruct());
        setChangeFlag();
    }

    private Pcm72ParWaluta(UdrStruct st) {
        elements = new HashMap<String, Object>();
        putInteger("ParId", st);
        putInteger("WalId", st);
        putDecimal("Kurs", st);
        putDecimal("WalKwota", st);
        putDecimal("ParKwota", st);
    }

    public void insert(ISqlDbResource resource) throws ESqlDbException {
        // Always passes check false and release false, so the caller keeps the resource and must
        // free it.
        storeRow(false, resource, false, "ParWaluta", idFlds, new String[0], false);
    }

    public void store(boolean check, ISqlDbResource resource, boolean release) throws ESqlDbException {
        storeRow(check, resource, release, "ParWaluta", idFlds, new String[0], false);
    }

    public Integer getParId() { return getInteger("ParId"); }
    public void setParId(Integer v) { setInteger("ParId", v); }
    /**
     * Unboxes WalId, so this throws NullPointerException while WalId is unset.
     */
    public int getWalid() { return getInteger("WalId"); }
    public void setWalid(int v) { setInteger("WalId", v); }
    public INumber getKurs() { return getDecimal("Kurs"); }
    public void setKurs(INumber v) { setDecimal("Kurs", v); }
    public INumber getWalKwota() { return getDecimal("WalKwota"); }
    public INumber getParKwota() { return getDecimal("ParKwota"); }
    /**
     * Passes v to addDecimal for WalKwota. addParKwota below does the same for the receipt-side
     * amount, so both sides of one payment are built up together.
     */
    public void addWalKwota(INumber v) { addDecimal("WalKwota", v); }
    public void addParKwota(INumber v) { addDecimal("ParKwota", v); }
}
