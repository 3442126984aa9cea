/*
 * Checked exception for a failed access to the KK20 central database, optionally carrying its
 * underlying cause.
 */
package pl.com.galnolix.kk20db;

/**
 * Błąd dostępu do bazy centralnej KK20.
 */
public class EDbControllerExceptionKK20 extends Exception {

    public EDbControllerExceptionKK20(String message) {
        super(message);
    }

    public EDbControllerExceptionKK20(String message, Throwable cause) {
        super(message, cause);
    }
}
