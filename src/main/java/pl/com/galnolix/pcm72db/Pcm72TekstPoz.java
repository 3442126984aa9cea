/*
 * Reads the texts of one document item from TekstPoz, keyed by DokId, Kolejnosc and Znaczenie,
 * into immutable objects that hold only Znaczenie and Tekst. readByDokIdAndKolejnosc drains the
 * factory iterator into a list sorted by Znaczenie, then closes the iterator. Because the
 * constructor is private, objects come only from that method. sprawdzWersjeBazy records whether
 * the table exists in a static flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tekst pozycji dokumentu (tabela TekstPoz, klucz DokId + Kolejnosc + Znaczenie): 0 i 13 uwagi,
 * 1 kod kreskowy.
 */
public class Pcm72TekstPoz {

    /**
     * Stays false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Final and set only from a read row, so a returned text cannot be changed.
     */
    private final int znaczenie;
    private final String tekst;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela TekstPoz istnieje; release zwalnia zasób. */
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("TekstPoz", resource, release);
    }

    /** Teksty pozycji kolejnosc dokumentu dokId według znaczenia. */
    public static ArrayList<Pcm72TekstPoz> readByDokIdAndKolejnosc(int dokId, int kolejnosc, ISqlDbResource resource,
            boolean release) throws ESqlDbException, UdrException {
        // Starts from an empty list and adds both named parameters, because the query binds two
        // values.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        // order by Znaczenie makes the list sorted by code, for example 0, 1, 13.
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                "select * from TekstPoz where DokId = :dDokId and Kolejnosc = :dKolejnosc order by Znaczenie", params, null, release);
        ArrayList<Pcm72TekstPoz> result = new ArrayList<Pcm72TekstPoz>();
        // Copies every row before returning, so the caller gets a list independent of the
        // iterator; an item with no texts gives an empty list.
        while (it.next()) {
            result.add(new Pcm72TekstPoz(it.getCurrentValue()));
        }
        // Closed once all rows are copied, since the list no longer needs the iterator.
        it.close();
        return result;
    }

    private Pcm72TekstPoz(UdrStruct st) throws UdrException {
        znaczenie = st.getFieldIntegerValue("Znaczenie");
        tekst = st.getFieldStringValue("Tekst");
    }

    public int getZnaczenie() { return znaczenie; }
    public String getTekst() { return tekst; }
}
