/*
 * Checked exception for order number errors, built either from a message alone or from a message
 * with its underlying cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

/**
 * Błąd wydruku (EOrderNumberException).
 */
public class EOrderNumberException extends Exception {
	private static final long serialVersionUID = 1L;

	public EOrderNumberException( String message ) {
		super( message );
	}
	public EOrderNumberException( String message, Throwable cause ) {
		super( message, cause );
	}
}
