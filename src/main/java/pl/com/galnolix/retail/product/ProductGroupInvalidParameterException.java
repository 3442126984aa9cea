/*
 * Checked exception declared by position and identifier lookups on product and category group
 * lists. The list editors either treat it as read-only or wrap it.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductGroupInvalidParameterException).
 */
public class ProductGroupInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupInvalidParameterException(String message) {
		super(message);
	}

	public ProductGroupInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
