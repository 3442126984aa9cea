/*
 * Checked exception that carries only a message, with no cause constructor.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Import przerwany, bo mechanizm wymiany danych został zatrzymany.
 */
public class EngineStopException extends Exception {

	public EngineStopException(String message) {
		super(message);
	}
}
