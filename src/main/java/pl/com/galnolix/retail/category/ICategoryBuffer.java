/*
 * Indexed store of categories with a delete flag per row, filled from a closable UDR iterator
 * through updateWithResultSet. Change listeners are registered and removed here, and category
 * values can be looked up by identifier.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Bufor kategorii ładowany z bazy; zmiany wierszy trafiają do słuchaczy.
 */
public interface ICategoryBuffer {

	void addChangeListener(IBufferDataChangeListener listener);

	void removeChangeListener(IBufferDataChangeListener listener);

	ICategory get(int i);

	boolean getIsDelete(int i);

	void setIsDelete(int i, boolean isDelete);

	int getCount();

	void updateWithResultSet(UdrClosableIterator data);

	ICategoryValue getCategoryValueById(UdrIdentifier id) throws Exception;
}
