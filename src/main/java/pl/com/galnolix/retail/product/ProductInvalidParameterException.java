/*
 * Checked exception for invalid arguments in product operations, carrying a message and optionally
 * the exception that caused it.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductInvalidParameterException).
 */
public class ProductInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductInvalidParameterException(String message) {
		super(message);
	}

	public ProductInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
