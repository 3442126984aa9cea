package pl.com.galnolix.udr;

/**
 * Iterator po rekordach UDR (np. wierszach zapytania), który trzeba zamknąć po użyciu.
 */
public interface UdrClosableIterator {

    /** Przechodzi do następnego rekordu; false, gdy już nie ma. */
    boolean next() throws UdrException;

    /** Bieżący rekord (po udanym next()). */
    UdrStruct getCurrentValue() throws UdrException;

    /** Zwalnia zasoby iteratora (kursor, strumień). */
    void close();

    /** Zapytanie SQL, z którego pochodzą rekordy (lub null). */
    String getSql();
}
