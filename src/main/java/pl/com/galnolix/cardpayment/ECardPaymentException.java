/*
 * Checked exception for card payment handling, built from a message alone or a message with its
 * cause.
 */
package pl.com.galnolix.cardpayment;

/**
 * Blad obslugi platnosci karta; komunikat trafia do edytora platnosci.
 */
public class ECardPaymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECardPaymentException(String msg) {
		super(msg);
	}

	public ECardPaymentException(String msg, Throwable e) {
		super(msg, e);
	}
}
