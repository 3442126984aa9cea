/*
 * Checked exception for failed product or group editing. The list editors wrap lower-level
 * exceptions into it and keep the original as the cause.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductEditingException).
 */
public class ProductEditingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductEditingException(String message) {
		super(message);
	}

	public ProductEditingException(String message, Throwable cause) {
		super(message, cause);
	}
}
