/*
 * Checked exception for UDR errors. It carries a message and, optionally, the cause and a detail
 * text added to the message.
 */
package pl.com.galnolix.udr;

/**
 * Błąd odczytu lub budowy rekordu UDR (brak pola, zły typ, błąd konwersji).
 */
public class UdrException extends Exception {

    private static final long serialVersionUID = 1L;

    public UdrException(String message) {
        super(message);
    }

    public UdrException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Komunikat z opisem szczegółowym (np. tekstem wyjątku źródłowego). */
    public UdrException(String message, String detail, Throwable cause) {
        // The message gets a detail only when one is given. For example, "Read failed" with the
        // detail "timeout" becomes "Read failed: timeout".
        super(detail == null ? message : message + ": " + detail, cause);
    }
}
