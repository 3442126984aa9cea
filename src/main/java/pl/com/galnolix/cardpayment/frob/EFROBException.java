/*
 * Checked exception for FROB protocol errors; the two-argument form keeps the underlying cause, as
 * TFROBTools does when a cipher call fails.
 */
package pl.com.galnolix.cardpayment.frob;

/**
 * Blad protokolu FROB (ramka, suma kontrolna, szyfrowanie, port).
 */
public class EFROBException extends Exception {
	private static final long serialVersionUID = 1L;

	public EFROBException(String msg) {
		super(msg);
	}

	public EFROBException(String msg, Throwable e) {
		super(msg, e);
	}
}
