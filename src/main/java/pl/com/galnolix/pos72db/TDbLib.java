/*
 * Holds the write mode shared by the POS database write code, which chooses how identifiers,
 * timestamps and existing rows are treated when storing.
 */
package pl.com.galnolix.pos72db;

/**
 * Wspólne dla bibliotek zapisu danych bazy POS.
 */
public class TDbLib {

    /**
     * Tryb zapisu: NORMAL - zwykły zapis (identyfikatory nadaje baza, znaczniki czasu bieżące),
     * SYNCHRONIZATION - wstawienie z identyfikatorem źródła, SYNCHRONIZATION_WITH_CHECK - wstawienie
     * albo aktualizacja z identyfikatorem źródła, REGENERATEDATABASE - jak poprzedni, z czasami
     * źródła; nowszy zapis w bazie zostaje.
     */
    public enum WriteMode {
        NORMAL, SYNCHRONIZATION, SYNCHRONIZATION_WITH_CHECK, REGENERATEDATABASE
    }
}
