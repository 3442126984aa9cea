/*
 * Checked exception that is not derived from ESqlDbException; the TSqlDbFactory read and write
 * methods catch it and rewrap it together with the SQL text.
 */
package pl.com.galnolix.sqldb;

/**
 * Brak wolnego zasobu bazy (wyczerpana pula, baza zamknięta lub zasób już zwolniony).
 */
public class SqlDbOutOfResourcesException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlDbOutOfResourcesException(String message) {
        super(message);
    }

    public SqlDbOutOfResourcesException(String message, Throwable cause) {
        super(message, cause);
    }
}
