/*
 * Checked exception raised by prepaid printing, carrying a message and optionally the underlying
 * cause.
 */
package pl.com.galnolix.prepaid;

/** Blad wydruku potwierdzenia doladowania / rachunku. */
public class EPrepaidPrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    public EPrepaidPrinterException(String message) {
        super(message);
    }

    public EPrepaidPrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
