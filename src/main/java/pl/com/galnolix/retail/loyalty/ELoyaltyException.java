/*
 * Checked exception of the loyalty services, with or without a message; the fiscal present
 * exception extends it.
 */
package pl.com.galnolix.retail.loyalty;

/**
 * Błąd obsługi systemu lojalnościowego (komunikat przeznaczony dla kasjera).
 */
public class ELoyaltyException extends Exception {

    private static final long serialVersionUID = 1L;

    public ELoyaltyException() {
        super();
    }

    public ELoyaltyException(String message) {
        super(message);
    }
}
