/*
 * Checked exception whose message joins an optional title with the error text.
 */
package pl.com.galnolix.progress;

/**
 * Thrown by block() when the operation was aborted by the user or released with an error.
 */
public class EBlockingOperationAborted extends Exception {

    public EBlockingOperationAborted() {
        super("Operacja przerwana");
    }

    /**
     * @param title title of the message, may be empty
     * @param message error message
     */
    public EBlockingOperationAborted(String title, String message) {
        // A null or empty title yields just the message; otherwise "Printer" and "no paper" give
        // "Printer: no paper".
        super(title == null || title.isEmpty() ? message : title + ": " + message);
    }

}
