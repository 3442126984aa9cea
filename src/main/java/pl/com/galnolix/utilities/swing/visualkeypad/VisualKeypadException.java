/*
 * Checked exception for on-screen keypad errors; it carries a message and, optionally, the
 * underlying cause.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

/**
 * Błąd tworzenia lub obsługi klawiatury ekranowej.
 */
public class VisualKeypadException extends Exception {

	private static final long serialVersionUID = 1L;

	public VisualKeypadException(String message) {
		super(message);
	}

	public VisualKeypadException(String message, Throwable cause) {
		super(message, cause);
	}
}
