/*
 * Checked exception for invalid unit data or arguments, thrown for example by the unit editor's
 * acceptChanges when the name is blank; it carries a message and an optional cause.
 */
package pl.com.galnolix.retail.unitname;

/**
 * Błąd jednostki miary (UnitNameInvalidParameterException).
 */
public class UnitNameInvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnitNameInvalidParameterException(String message) {
        super(message);
    }

    public UnitNameInvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
