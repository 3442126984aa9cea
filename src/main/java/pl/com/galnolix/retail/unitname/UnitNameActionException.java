/*
 * Checked exception for failed unit-of-measure actions, declared by UnitNameListActions and the
 * list editor's acceptChanges; it carries a message and an optional cause.
 */
package pl.com.galnolix.retail.unitname;

/**
 * Błąd jednostki miary (UnitNameActionException).
 */
public class UnitNameActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnitNameActionException(String message) {
        super(message);
    }

    public UnitNameActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
