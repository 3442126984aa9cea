/*
 * Reads, writes and deletes rows of the Zasob table keyed by Tabela, Id and Typ. Rows are held as
 * field maps in the APcm72Row base: the constructor copies the four columns from a UDR record, the
 * setters fill them for new rows, and store hands the key column names to storeRow. Both static
 * methods bind the same two key parameters through params.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zasób (tabela Zasob, klucz Tabela + Id + Typ): tekst Sciezka przypisany do wiersza Id tabeli o
 * numerze Tabela (np. 1120 - opisy wydruków M/platform sklepu).
 */
public class Pcm72Zasob extends APcm72Row {

    /**
     * Key columns passed to storeRow to locate an existing row.
     */
    private static final String[] ID = {"Tabela", "Id", "Typ"};

    /**
     * Builds dTabela then dId; callers append further parameters to the returned list.
     */
    private static ArrayList params(int tabela, int id) {
        ArrayList p = TSqlDbNamedFactory.createOneIntParamList("dTabela", tabela);
        p.add(TSqlDbNamedFactory.createParam("dId", id));
        return p;
    }

    /** Zasoby wiersza id tabeli, kluczem "tabela:id:typ". */
    public static HashMap<String, Pcm72Zasob> wczytajZasoby(ISqlDbResource res, int id, int tabela, boolean release) throws ESqlDbException, UdrException {
        try {
            HashMap<String, Pcm72Zasob> result = new HashMap<String, Pcm72Zasob>();
            for (UdrStruct s : Pcm72Regula.readList(res, "select * from Zasob where Tabela = :dTabela and Id = :dId", params(tabela, id))) {
                Pcm72Zasob z = new Pcm72Zasob(s);
                // Example: tabela 7, id 42 and Typ "abc" give the key "7:42:abc"; within one query
                // tabela and id are fixed, so keys differ only by Typ.
                result.put(tabela + ":" + id + ":" + z.getTyp(), z);
            }
            return result;
        } finally {
            if (release) res.release();
        }
    }

    /** Usuwa zasoby wiersza id tabeli, których typ zaczyna się od prefiks. */
    public static void deleteWithLike(ISqlDbResource res, int tabela, int id, String prefiks, boolean release) throws ESqlDbException {
        ArrayList p = params(tabela, id);
        // The prefix is followed by "%", so LIKE matches every Typ starting with it; "%" or "_"
        // inside the prefix also act as wildcards, and an empty prefix deletes every resource of
        // that row.
        p.add(TSqlDbNamedFactory.createParam("dTyp", prefiks + "%"));
        TSqlDbNamedFactory.write(res, "delete from Zasob where Tabela = :dTabela and Id = :dId and Typ like :dTyp", p, "", release);
    }

    public Pcm72Zasob() {
        this(null);
    }

    public Pcm72Zasob(UdrStruct st) {
        elements = new HashMap<String, Object>();
        putInteger("Tabela", st);
        putInteger("Id", st);
        putString("Typ", st);
        putString("Sciezka", st);
    }

    /** Gdy check i zasób istnieje - aktualizacja, inaczej wstawienie. */
    public void store(boolean check, ISqlDbResource res, boolean release) throws ESqlDbException {
        storeRow(check, res, release, "Zasob", ID, new String[0], false);
    }

    public void insert(ISqlDbResource res) throws ESqlDbException {
        // check false skips the existence lookup, so the row is always inserted and the resource
        // is kept open.
        store(false, res, false);
    }

    public void setTabela(int v) { setInteger("Tabela", v); }
    public void setId(int v) { setInteger("Id", v); }
    public String getTyp() { return getString("Typ"); }
    public void setTyp(String v) { setString("Typ", v); }
    public String getSciezka() { return getString("Sciezka"); }
    public void setSciezka(String v) { setString("Sciezka", v); }
}
