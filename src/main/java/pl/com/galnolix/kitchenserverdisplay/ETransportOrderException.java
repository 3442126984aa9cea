/*
 * Checked exception for transport order errors, built either from a message alone or from a
 * message with its underlying cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

/**
 * Błąd wydruku (ETransportOrderException).
 */
public class ETransportOrderException extends Exception {
	private static final long serialVersionUID = 1L;

	public ETransportOrderException( String message ) {
		super( message );
	}
	public ETransportOrderException( String message, Throwable cause ) {
		super( message, cause );
	}
}
