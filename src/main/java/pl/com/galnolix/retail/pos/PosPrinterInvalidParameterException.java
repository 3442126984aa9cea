/*
 * Checked exception that the POS group list editor contract declares for its position-based
 * lookups and item operations, with an optional wrapped cause.
 */
package pl.com.galnolix.retail.pos;

/**
 * Błąd listy kas i grup kas (PosPrinterInvalidParameterException).
 */
public class PosPrinterInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public PosPrinterInvalidParameterException(String message) {
		super(message);
	}

	public PosPrinterInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
