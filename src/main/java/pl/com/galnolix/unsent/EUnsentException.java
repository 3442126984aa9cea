/*
 * Checked exception for a transaction that could not be delivered or kept for a retry; the second
 * constructor keeps the underlying cause.
 */
package pl.com.galnolix.unsent;

/**
 * Nie udało się wysłać (albo zapisać do ponownej wysyłki) transakcji.
 */
public class EUnsentException extends Exception {

    private static final long serialVersionUID = 1L;

    public EUnsentException(String message) {
        super(message);
    }

    public EUnsentException(String message, Throwable cause) {
        super(message, cause);
    }
}
