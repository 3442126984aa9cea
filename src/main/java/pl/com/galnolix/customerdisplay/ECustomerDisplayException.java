/*
 * Checked exception for customer display failures, such as an unknown display type or a port that
 * will not open.
 */
package pl.com.galnolix.customerdisplay;

/**
 * Błąd wyświetlacza Customer Display.
 */
public class ECustomerDisplayException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECustomerDisplayException( String message ) {
		super( message );
	}
	public ECustomerDisplayException( String message, Throwable cause ) {
		super( message, cause );
	}
}
