package pl.com.galnolix.udr;

/**
 * Identyfikator rekordu UDR (klucz bazy danych, także złożony).
 */
public interface UdrIdentifier {

    /** Czy identyfikator jest pusty (rekord jeszcze nie zapisany). */
    boolean isNull();

    /** Niezależna kopia identyfikatora. */
    UdrIdentifier duplicateUdr();

    /** Porównanie jak Comparable: ujemne, 0 lub dodatnie. */
    int compareUdr(UdrIdentifier other) throws UdrException;

    /** Tekst jednoznaczny dla wartości, do użycia jako klucz mapy. */
    String getHashCode();
}
