/*
 * Checked exception for a product property lookup, carrying a message and optionally the exception
 * that caused it.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductPropertyNotFoundException).
 */
public class ProductPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductPropertyNotFoundException(String message) {
		super(message);
	}

	public ProductPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
