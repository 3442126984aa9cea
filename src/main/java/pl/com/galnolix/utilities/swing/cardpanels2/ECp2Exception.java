/*
 * Checked exception for card-panel failures; the two-argument constructor wraps a lower-level
 * cause so it stays in the stack trace.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Błąd paneli kart (konfiguracja, wzorce, dane przycisków).
 */
public class ECp2Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public ECp2Exception(String message) {
		super(message);
	}

	public ECp2Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
