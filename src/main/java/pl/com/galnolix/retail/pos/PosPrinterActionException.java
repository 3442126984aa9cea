/*
 * Checked exception used when a POS group edit cannot be accepted, for example the empty name that
 * TPosGroupEditor rejects.
 */
package pl.com.galnolix.retail.pos;

/**
 * Błąd listy kas i grup kas (PosPrinterActionException).
 */
public class PosPrinterActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PosPrinterActionException(String message) {
		super(message);
	}

	public PosPrinterActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
