/*
 * Checked exception for failures in label-scale export, built from a message alone or a message
 * with its underlying cause.
 */
package pl.com.galnolix.labelscale;

/**
 * Błąd wagi etykietującej lub eksportu danych do niej.
 */
public class ELabelScaleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ELabelScaleException(String message) {
        super(message);
    }

    public ELabelScaleException(String message, Throwable cause) {
        super(message, cause);
    }
}
