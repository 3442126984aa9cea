/*
 * Checked exception for printing failures; the two-argument form keeps the underlying cause, such
 * as an IOException or PrinterException.
 */
package pl.com.galnolix.documentprinting.interfaces;

/** Blad wydruku dokumentu wg szablonu. */
public class EDocumentPrintingException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDocumentPrintingException(String message) {
        super(message);
    }

    public EDocumentPrintingException(String message, Throwable cause) {
        super(message, cause);
    }
}
