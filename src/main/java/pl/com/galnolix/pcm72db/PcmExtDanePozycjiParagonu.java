/*
 * Joins the data of one receipt item into a single semicolon-separated string, with the fields in
 * argument order.
 */
package pl.com.galnolix.pcm72db;

/**
 * Dane pozycji paragonu, z której pochodzi pozycja dokumentu PCM, zapisane jednym tekstem.
 */
public class PcmExtDanePozycjiParagonu {

    /**
     * Pola rozdzielone ";" w kolejności argumentów (brak wartości - pusty tekst), np.
     * "P;120;2;T:000000123;2024-05-06;123;7;0".
     */
    public static String createDanePozycjiParagonuStr(String prefiksTabeli, String receiptExternalId, String receiptItemExternalId,
            String receiptNr, String receiptDateStr, Integer receiptSystemNumber, Integer receiptPrinterNumber, Integer receiptItemId) {
        Object[] pola = {prefiksTabeli, receiptExternalId, receiptItemExternalId, receiptNr, receiptDateStr, receiptSystemNumber,
                receiptPrinterNumber, receiptItemId};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pola.length; i++) {
            // The separator goes before every field except the first, so eight fields always give
            // seven semicolons. A null becomes an empty field, so all nulls give ";;;;;;;".
            // Integers are appended as their decimal text.
            sb.append(i > 0 ? ";" : "").append(pola[i] == null ? "" : pola[i]);
        }
        return sb.toString();
    }
}
