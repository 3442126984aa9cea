/*
 * Checked exception for an invalid VAT rate parameter. It is thrown by the value range check in
 * setNumericValue and by the name check in the editor's setName.
 */
package pl.com.galnolix.retail.vatrate;

/**
 * Błąd stawki VAT (VatRateInvalidParameterException).
 */
public class VatRateInvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public VatRateInvalidParameterException(String message) {
        super(message);
    }

    public VatRateInvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
