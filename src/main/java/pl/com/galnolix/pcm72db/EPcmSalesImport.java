/*
 * Checked exception with a message and an optional cause, used when a sales import from a till
 * fails.
 */
package pl.com.galnolix.pcm72db;

/**
 * Błąd importu sprzedaży z kasy do bazy PCM.
 */
public class EPcmSalesImport extends Exception {

    public EPcmSalesImport(String message) {
        super(message);
    }

    public EPcmSalesImport(String message, Throwable cause) {
        super(message, cause);
    }
}
