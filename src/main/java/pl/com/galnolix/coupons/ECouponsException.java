/*
 * Checked exception for coupon handling and printing errors, with an optional cause.
 */
package pl.com.galnolix.coupons;

/** Blad obslugi / wydruku kuponu. */
public class ECouponsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ECouponsException(String message) {
        super(message);
    }

    public ECouponsException(String message, Throwable cause) {
        super(message, cause);
    }
}
