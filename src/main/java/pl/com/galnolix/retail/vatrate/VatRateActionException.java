/*
 * Checked exception for a failed VAT rate action. acceptChanges wraps a rejected value in it and
 * keeps the original exception as the cause.
 */
package pl.com.galnolix.retail.vatrate;

/**
 * Błąd stawki VAT (VatRateActionException).
 */
public class VatRateActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public VatRateActionException(String message) {
        super(message);
    }

    public VatRateActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
