/*
 * Checked exception for kitchen document errors, built either from a message alone or from a
 * message with its underlying cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

/**
 * Błąd wydruku (EKitchenDocException).
 */
public class EKitchenDocException extends Exception {
	private static final long serialVersionUID = 1L;

	public EKitchenDocException( String message ) {
		super( message );
	}
	public EKitchenDocException( String message, Throwable cause ) {
		super( message, cause );
	}
}
