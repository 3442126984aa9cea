/*
 * Builds the order generator either over any sales source or over a PCM database. For a database
 * it first wraps it in TDbGeneratorZamowienDS.
 */
package pl.com.galnolix.retail.zamowienia;

import pl.com.galnolix.sqldb.ISqlDatabase;

/**
 * Tworzy generator zamówień.
 */
public class TGeneratorZamowienFactory {

    public static IGeneratorZamowien createGeneratorZamowien(IGeneratorZamowien.IGeneratorZamowienDS source) {
        return new TGeneratorZamowien(source);
    }

    /** Generator liczący ze sprzedaży zapisanej w bazie PCM (dokumenty Dok/PozDok). */
    public static IGeneratorZamowien createGeneratorZamowien(ISqlDatabase pcmDb) {
        return new TGeneratorZamowien(new TDbGeneratorZamowienDS(pcmDb));
    }
}
