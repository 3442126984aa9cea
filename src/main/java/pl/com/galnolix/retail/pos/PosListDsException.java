/*
 * Checked exception for POS list data-source failures, with an optional cause that keeps the
 * underlying error in the chain.
 */
package pl.com.galnolix.retail.pos;

/**
 * Błąd listy kas i grup kas (PosListDsException).
 */
public class PosListDsException extends Exception {

	private static final long serialVersionUID = 1L;

	public PosListDsException(String message) {
		super(message);
	}

	public PosListDsException(String message, Throwable cause) {
		super(message, cause);
	}
}
