/*
 * Checked exception for failed product group data-source operations such as deleting, writing or
 * reading a group.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductGroupActionException).
 */
public class ProductGroupActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupActionException(String message) {
		super(message);
	}

	public ProductGroupActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
