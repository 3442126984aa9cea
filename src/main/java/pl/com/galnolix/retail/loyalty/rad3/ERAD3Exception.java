/*
 * Checked exception carrying a message and, optionally, an underlying cause.
 */
package pl.com.galnolix.retail.loyalty.rad3;

public class ERAD3Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public ERAD3Exception(String message) {
		super(message);
	}
	public ERAD3Exception(String message, Throwable cause) {
		super(message,cause);
	}	
}
