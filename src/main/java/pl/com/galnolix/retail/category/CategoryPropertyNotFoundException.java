/*
 * Checked exception, with an optional cause, thrown by ICategory.getIcon and by
 * ICategoryTable.getIndexById when the requested item cannot be supplied.
 */
package pl.com.galnolix.retail.category;

/**
 * Błąd kategorii (CategoryPropertyNotFoundException).
 */
public class CategoryPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryPropertyNotFoundException(String message) {
		super(message);
	}

	public CategoryPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
