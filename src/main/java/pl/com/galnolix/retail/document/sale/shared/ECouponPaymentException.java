/*
 * Checked exception for a coupon refused as payment; only the message is passed on to Exception.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Bon nie może być przyjęty jako płatność.
 */
public class ECouponPaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param retryAllowed czy operator może ponowić próbę z tym samym bonem
	 */
	public ECouponPaymentException(String message, boolean retryAllowed) {
		super(message);
	}
}
