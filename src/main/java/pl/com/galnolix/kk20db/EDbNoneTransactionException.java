/*
 * Checked exception for a KK20 transaction that could not be started; it always carries the cause.
 */
package pl.com.galnolix.kk20db;

/**
 * Nie udało się rozpocząć transakcji w bazie KK20.
 */
public class EDbNoneTransactionException extends Exception {

    public EDbNoneTransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
