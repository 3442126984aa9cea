/*
 * Checks which of the given document keys already have a TekstDok row with Znaczenie 16 whose text
 * starts with the key. Keys are queried in batches of 50, with one LIKE prefix condition per key.
 * A hit counts only when the first three semicolon-separated parts of its text, rejoined with a
 * trailing semicolon, equal a key of that batch. Found keys are gathered without duplicates and
 * returned under DocsExist as a table of PCMDocumentKey structs.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.tools.TTolsCollection;

public class TPcmSprawdzIstnienieDokumentu {

    /**
     * pTowId holds structs with a PCMDocumentKey string, and only keys of the form a;b;c; can ever
     * match. The returned keys follow HashSet order, which is unspecified.
     */
    public static UdrStruct sprawdzIstnienieDokumentow(UdrTable pTowId,
            ISqlDbResource pDb) throws ESqlDbException, UdrException {
        // odczytuje z wejścia wszystkie podane identifikatory i sprawdza czy istnieja w tablicy TekstDok pole znaczenie=16
        TBaseUdrTable locExportCont = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Set<String> locDocsIstniejace = new HashSet<String>();
        List<String> locDocsDoSprawdzenia = new ArrayList<String>();

        // wyciągnięcie wszystkich identyfikatorów listy dokumentów do sprawdzenia
        for (int locI = 0; locI < pTowId.getCount(); locI++) {
            locDocsDoSprawdzenia.add(((UdrStruct) pTowId.getValue(locI)).getFieldStringValue("PCMDocumentKey"));
        }

        // zapytanie do bazy danych w postaci partii po 50 rekordów
        for (Iterator locPartieIter = TTolsCollection.divideCollection(locDocsDoSprawdzenia, 50).iterator(); locPartieIter.hasNext();) {
            List<String> locZapytaniePartia = (List<String>) locPartieIter.next();
            // utworzenie zapytania
            StringBuilder locWhere = new StringBuilder("");
            for (String locWierszDok : locZapytaniePartia) {
                locWhere.append(" td.Tekst LIKE '");
                // Quotes are doubled so the key stays inside the SQL literal. LIKE wildcards in a
                // key are not escaped, but the exact comparison below discards any extra rows they
                // bring in.
                locWhere.append(String.valueOf(locWierszDok).replace("'", "''")).append("%' OR");
            }
            // Cuts the last three characters, the trailing " OR" left by the final condition.
            locWhere = new StringBuilder(locWhere.substring(0, locWhere.length() - 3));

            StringBuilder locSQL = new StringBuilder("SELECT td.*  FROM TekstDok td ");
            locSQL.append(" WHERE ( ").append(locWhere).append(" ) ");
            locSQL.append(" AND td.Znaczenie=:dZnaczenie ");
            ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
            locParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
            // zapytanie z iteratorem
            UdrClosableIterator locIter = TSqlDbNamedFactory.readIteratorWithRowConv(pDb, locSQL.toString(), locParams, null, false);

            // wypełnienie listy zbiorem
            while (locIter.next()) {
                String[] locSplit = locIter.getCurrentValue().getFieldStringValue("tekst").split(";");
                // Texts with fewer than three parts cannot form a key. For example, text
                // "A;B;C;rest" yields "A;B;C;", which counts only if it appears exactly in the
                // current batch.
                if (locSplit.length < 3) {         // przeskakuje gdy nie jest w odpowiednim formacie
                    continue;
                }
                String locWierszDokument = locSplit[0] + ";" + locSplit[1] + ";" + locSplit[2] + ";";

                if (locZapytaniePartia.contains(locWierszDokument)) {
                    locDocsIstniejace.add(locWierszDokument);
                }
            }
            locIter.close();
        }

        // wypełnienie struktury Udr
        for (String locWierszDokument : locDocsIstniejace) {
            TBasicUdrStruct locObject = new TBasicUdrStruct();
            locObject.addStringValue("PCMDocumentKey", locWierszDokument);
            locExportCont.addElement(locObject);
        }

        // wypełnienie struktury zwrotnej Udr
        TBasicUdrStruct locObject = new TBasicUdrStruct();
        locObject.addTableValue("DocsExist", locExportCont);

        return locObject;
    }
}
