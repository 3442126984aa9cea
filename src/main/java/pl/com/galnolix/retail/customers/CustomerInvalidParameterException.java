/*
 * Checked exception for an invalid customer parameter, carrying a message and, optionally, the
 * underlying cause.
 */
package pl.com.galnolix.retail.customers;

/**
 * Błąd klienta (CustomerInvalidParameterException).
 */
public class CustomerInvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public CustomerInvalidParameterException(String message) {
        super(message);
    }

    public CustomerInvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
