/*
 * Checked exception with a message and optional cause, raised when an IPOSApplication operation
 * fails.
 */
package pl.com.galnolix.posbc;

/**
 * Failure of an IPOSApplication operation.
 */
public class EPOSApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EPOSApplicationException(String message) {
		super(message);
	}

	public EPOSApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
