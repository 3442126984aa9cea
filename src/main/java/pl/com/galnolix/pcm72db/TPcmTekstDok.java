/*
 * Finds and maintains TekstDok rows of a document. Both getDokidFromParam overloads go to find,
 * which builds the link key, matches it as a prefix against texts with Znaczenie 16 and can join
 * Dok to limit the document type. writeTekstDok inserts or updates one text per document and
 * Znaczenie, and deleteTekstDok removes it. Each method either releases res itself, depending on
 * its release flag, or passes the flag to its last library call.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Operacje na tekstach dokumentów (TekstDok): klucz powiązania (znaczenie 16)
 * "znacznik;NrKasy;NrSystemowy;czas w ms[;NrSklepu]" i blokada zapisu (znaczenie 110).
 */
public class TPcmTekstDok {

    /** DokId dokumentu o kluczu powiązania; -1 gdy brak. shopNumber -1 - bez numeru sklepu w kluczu. */
    public static int getDokidFromParam(String marker, int posId, IDateTime time, int systemNumber, ISqlDbResource res,
            boolean release, int shopNumber) throws ESqlDbException, UdrException {
        // Passes null as the type, so find adds no join with Dok.
        return find(marker, posId, time, systemNumber, res, release, shopNumber, null);
    }

    /** Jak wyżej, tylko wśród dokumentów typu typDok. */
    public static int getDokidFromParam(String marker, int posId, IDateTime time, int systemNumber, ISqlDbResource res,
            boolean release, int shopNumber, int typDok) throws ESqlDbException, UdrException {
        // typDok is boxed to an Integer here, so every value, including 0, adds the type filter.
        return find(marker, posId, time, systemNumber, res, release, shopNumber, typDok);
    }

    /**
     * Shared by both overloads; a null typDok means documents of every type.
     */
    private static int find(String marker, int posId, IDateTime time, int systemNumber, ISqlDbResource res, boolean release,
            int shopNumber, Integer typDok) throws ESqlDbException, UdrException {
        // For example, marker M, posId 3, systemNumber 15, a time of 5000 ms and shopNumber 2 give
        // M;3;15;5000;2, while shopNumber -1 gives M;3;15;5000.
        String key = marker + ";" + posId + ";" + systemNumber + ";" + time.getTime().getTime() + (shopNumber != -1 ? ";" + shopNumber : "");
        // The trailing % makes LIKE a prefix match, so a key built without the shop number also
        // finds texts that carry one.
        ArrayList params = TSqlDbNamedFactory.createOneStringParamList("dTekst", key + "%");
        String sql = "select TekstDok.DokId from TekstDok";
        if (typDok != null) {
            sql += " join Dok on Dok.DokId = TekstDok.DokId and Dok.TypDok = :dTypDok";
            params.add(TSqlDbNamedFactory.createParam("dTypDok", typDok));
        }
        // Descending DokId order puts the highest DokId first when several texts match; release
        // goes to this single query, so res is freed with it.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql
                + " where TekstDok.Znaczenie = 16 and TekstDok.Tekst like :dTekst order by TekstDok.DokId desc", params, null, release);
        // No matching row gives -1.
        return s == null ? -1 : s.getFieldIntegerValue("DokId");
    }

    /** Zapisuje (wstawia albo zmienia) tekst o znaczeniu znaczenie dokumentu dokId. */
    public static void writeTekstDok(int dokId, int znaczenie, String tekst, ISqlDbResource res, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId);
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
        params.add(TSqlDbNamedFactory.createParam("dTekst", tekst));
        try {
            // Checks whether the document already has a text with this Znaczenie; res is not
            // released here because the write still follows.
            boolean jest = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                    "select DokId from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie", params, null, false) != null;
            // One parameter list serves both statements, so dTekst, dDokId and dZnaczenie are all
            // bound, even for the select above.
            TSqlDbNamedFactory.write(res, jest ? "update TekstDok set Tekst = :dTekst where DokId = :dDokId and Znaczenie = :dZnaczenie"
                    : "insert into TekstDok (DokId, Znaczenie, Tekst) values (:dDokId, :dZnaczenie, :dTekst)", params, "", false);
        } finally {
            // Runs also when the read or write throws, so with release true the resource is freed
            // on every path.
            if (release) res.release();
        }
    }

    /** Usuwa tekst o znaczeniu znaczenie dokumentu dokId. */
    public static void deleteTekstDok(ISqlDbResource res, int dokId, int znaczenie, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId);
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
        // Release is left to the write call, as this is the only statement.
        TSqlDbNamedFactory.write(res, "delete from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie", params, "", release);
    }
}
