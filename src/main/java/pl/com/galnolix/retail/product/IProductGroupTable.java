/*
 * Sorted, searchable view of product groups that also acts as a filter over database ids and as a
 * buffer change listener. This lets it follow buffer updates while reporting its own changes to a
 * single ITableDataChangeListener.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Posortowany i filtrowany widok grup produktów.
 */
public interface IProductGroupTable extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

	int getCount();

	UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException;

	/**
	 * Maps an identifier back to a position in the view and declares
	 * ProductGroupPropertyNotFoundException for that lookup.
	 */
	int getIndexById(UdrIdentifier id) throws ProductGroupPropertyNotFoundException;

	String getNameAt(int index) throws ProductGroupInvalidParameterException;

	boolean isObjectReadOnly(int index);

	boolean isColumnSortable(String column);

	void sortByColumn(String column, boolean ascending);

	String getCurrentSortColumn();

	boolean isColumnSearchable(String column);

	int searchInColumn(String column, String value, boolean exact);

	void setTableDataChangeListener(ITableDataChangeListener listener);

	void dispose();
}
