/*
 * Checked exception for customer editing errors; it carries a message and, optionally, the cause.
 */
package pl.com.galnolix.retail.customers;

/**
 * Błąd klienta (ECustomerEditingException).
 */
public class ECustomerEditingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ECustomerEditingException(String message) {
        super(message);
    }

    public ECustomerEditingException(String message, Throwable cause) {
        super(message, cause);
    }
}
