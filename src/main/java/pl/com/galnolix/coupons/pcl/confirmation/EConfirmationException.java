/*
 * Checked exception for a failed card-issue confirmation printout, built only with a message and a
 * cause.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

/** Blad wydruku potwierdzenia wydania karty. */
public class EConfirmationException extends Exception {

    private static final long serialVersionUID = 1L;

    public EConfirmationException(String message, Throwable cause) {
        super(message, cause);
    }
}
