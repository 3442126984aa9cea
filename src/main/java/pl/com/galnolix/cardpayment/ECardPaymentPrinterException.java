/*
 * Checked exception for failures when printing card payment confirmations, built from a message
 * alone or a message with its cause.
 */
package pl.com.galnolix.cardpayment;

/**
 * Blad wydruku potwierdzenia platnosci karta.
 */
public class ECardPaymentPrinterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECardPaymentPrinterException(String msg) {
		super(msg);
	}

	public ECardPaymentPrinterException(String msg, Throwable e) {
		super(msg, e);
	}
}
