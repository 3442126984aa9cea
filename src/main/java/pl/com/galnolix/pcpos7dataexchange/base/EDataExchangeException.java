/*
 * Checked exception for data exchange failures, built with a message and, optionally, the
 * underlying cause.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Błąd wymiany danych między POS a systemem zaplecza.
 */
public class EDataExchangeException extends Exception {

	public EDataExchangeException(String message) {
		super(message);
	}

	public EDataExchangeException(String message, Throwable cause) {
		super(message, cause);
	}
}
