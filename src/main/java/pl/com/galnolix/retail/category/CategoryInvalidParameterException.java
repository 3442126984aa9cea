/*
 * Checked exception, with an optional cause, thrown by the index-based category table getters such
 * as getIdAt, getNameAt and getValuesCountAt, and by ICategory.getOrdinal.
 */
package pl.com.galnolix.retail.category;

/**
 * Błąd kategorii (CategoryInvalidParameterException).
 */
public class CategoryInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryInvalidParameterException(String message) {
		super(message);
	}

	public CategoryInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
