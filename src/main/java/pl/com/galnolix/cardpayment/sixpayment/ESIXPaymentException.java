/*
 * Checked exception for SIX payment failures, carrying a message and optionally a cause.
 */
package pl.com.galnolix.cardpayment.sixpayment;

public class ESIXPaymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public ESIXPaymentException(String msg, Throwable e) {
		super(msg, e);		
	}

	public ESIXPaymentException(String msg) {
		super(msg);		
	}
}
