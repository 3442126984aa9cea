/*
 * Checked exception, carrying only a message, for errors in key or keyboard definitions.
 */
package pl.com.galnolix.keyboard;

/**
 * Błąd definicji klawisza lub klawiatury.
 */
public class EKeyboardException extends Exception {

	private static final long serialVersionUID = 1L;

	public EKeyboardException(String message) {
		super(message);
	}
}
