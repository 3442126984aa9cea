/*
 * A subtype of ESqlDbException, so callers that catch the general SQL error also catch a failed
 * transaction start.
 */
package pl.com.galnolix.sqldb;

/**
 * Nie udało się rozpocząć transakcji (transakcja już trwa albo połączenie jej odmówiło).
 */
public class SqlDbNoneTransactionException extends ESqlDbException {

    private static final long serialVersionUID = 1L;

    public SqlDbNoneTransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
