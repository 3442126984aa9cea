/*
 * Checked exception for failed SQL work; the two-argument form keeps the underlying JDBC, resource
 * or conversion error as its cause.
 */
package pl.com.galnolix.sqldb;

/**
 * Błąd wykonania zapytania SQL lub odczytu jego wyniku.
 */
public class ESqlDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public ESqlDbException(String message) {
        super(message);
    }

    public ESqlDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
