/*
 * Checked exception for fleet interface errors; it carries only a message, never a cause.
 */
package pl.com.galnolix.fleetinterface;

/**
 * Błąd interfejsu serwera flotowego (np. błędny format kodu karty).
 */
public class EFleetInterfaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public EFleetInterfaceException(String message) {
        super(message);
    }
}
