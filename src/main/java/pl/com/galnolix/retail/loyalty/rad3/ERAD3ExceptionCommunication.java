/*
 * Checked exception with a message and optional cause; it extends Exception directly, so it is not
 * a subtype of ERAD3Exception.
 */
package pl.com.galnolix.retail.loyalty.rad3;

public class ERAD3ExceptionCommunication extends Exception {

    private static final long serialVersionUID = 1L;

    public ERAD3ExceptionCommunication(String message) {
        super(message);
    }

    public ERAD3ExceptionCommunication(String message, Throwable cause) {
        super(message, cause);
    }
}
