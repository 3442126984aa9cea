/*
 * Checked exception thrown by visual editor methods, either with just a message or with an
 * underlying cause.
 */
package pl.com.galnolix.appbasegui;

/**
 * Błąd edytora wizualnego (tworzenie, zamykanie, podpowiedzi okna).
 */
public class EVisualEditingException extends Exception {

	private static final long serialVersionUID = 1L;

	public EVisualEditingException(String message) {
		super(message);
	}

	public EVisualEditingException(String message, Throwable cause) {
		super(message, cause);
	}
}
