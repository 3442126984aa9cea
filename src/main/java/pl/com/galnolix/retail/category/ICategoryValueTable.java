/*
 * Read-only, indexed list of value names, sized by getCount.
 */
package pl.com.galnolix.retail.category;

/**
 * Lista wartości jednej kategorii do wyboru.
 */
public interface ICategoryValueTable {

	int getCount();

	String getNameAt(int index);
}
