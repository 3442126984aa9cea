/*
 * Checked exception that IProductGroupTable.getIndexById declares for its identifier lookup, with
 * an optional wrapped cause.
 */
package pl.com.galnolix.retail.product;

/**
 * Błąd towaru lub grupy towarowej (ProductGroupPropertyNotFoundException).
 */
public class ProductGroupPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupPropertyNotFoundException(String message) {
		super(message);
	}

	public ProductGroupPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
