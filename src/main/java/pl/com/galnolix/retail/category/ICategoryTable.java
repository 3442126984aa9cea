/*
 * Sortable, searchable table view over categories that listens to buffer changes and also serves
 * as an id filter and a column filter. Rows are addressed by their current index, so a sort
 * changes which category an index refers to. Index-based getters throw
 * CategoryInvalidParameterException, and lookup by id throws CategoryPropertyNotFoundException.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Posortowany widok kategorii bufora.
 */
public interface ICategoryTable extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

	int getCount();

	UdrIdentifier getIdAt(int index) throws CategoryInvalidParameterException;

	int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException;

	String getNameAt(int index) throws CategoryInvalidParameterException;

	int getValuesCountAt(int index) throws CategoryInvalidParameterException;

	boolean isColumnSortable(String column);

	void sortByColumn(String column, boolean asc);

	String getCurrentSortColumn();

	boolean isColumnSearchable(String column);

	/**
	 * Searches one column for the value, either exactly or not, and returns an int row index.
	 */
	int searchInColumn(String column, String value, boolean exact);

	boolean isObjectReadOnly(int index);

	/**
	 * Takes one table change listener through a setter, unlike the add and remove pairs used on
	 * the buffer.
	 */
	void setTableDataChangeListener(ITableDataChangeListener listener);

	void dispose();
}
