/*
 * Checked exception for customer operations that also carries a CustomerExceptionType. This lets a
 * caller tell a missing license plate apart from other failures without parsing the message. The
 * one-argument constructor classes the error as OTHER.
 */
package pl.com.galnolix.retail.customers;

/**
 * Błąd operacji na kliencie (np. brak klienta o podanej karcie lub numerze rejestracyjnym).
 */
public class ECustomerException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Rodzaj błędu, gdy wołający musi go rozróżnić. */
    public enum CustomerExceptionType {
        OTHER, LICENSE_PLATE_NOT_FOUND
    }

    private final CustomerExceptionType type;

    public ECustomerException(String message) {
        this(message, CustomerExceptionType.OTHER);
    }

    public ECustomerException(String message, CustomerExceptionType type) {
        super(message);
        this.type = type;
    }

    public CustomerExceptionType getType() {
        return type;
    }
}
