/*
 * Static factory that creates category objects without callers naming the concrete classes. It
 * builds a category from a UDR record, a category buffer bound to an event journal and an
 * executor, a fixed name list over category values, and a wrapper around a category table. The
 * wrapper forwards every call unchanged to the wrapped table except dispose. Code that receives
 * the wrapper therefore cannot release a table that its owner still uses.
 */
package pl.com.galnolix.retail.category;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;

import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tworzy kategorie i widoki kategorii.
 */
public class TCategoryFactory {

	public static ICategory createCategory(UdrStruct udr) throws CategoryPropertyNotFoundException {
		return new TCategory(udr);
	}

	/** Bufor kategorii; ładowania (updateWithResultSet) wykonuje podany wykonawca. */
	public static ICategoryBuffer createCategoryBuffer(IEventJournal log, ExecutorService executor) {
		return new TCategoryBuffer(log, executor);
	}

	/** Wartości podanej listy (kopia listy w chwili wywołania). */
	public static ICategoryValueTable createCategoryValueTable(ArrayList<ICategoryValue> values) {
		// The list is copied, so adding or removing entries in the caller's list afterwards
		// changes neither the count nor the indexes. The value objects themselves are shared, so a
		// value renamed later shows its new name here.
		final ArrayList<ICategoryValue> tab = new ArrayList<ICategoryValue>(values);
		return new ICategoryValueTable() {
			@Override
			public int getCount() {
				return tab.size();
			}

			@Override
			public String getNameAt(int index) {
				// The index is not checked here. An index outside 0 to getCount()-1 raises
				// ArrayList's IndexOutOfBoundsException, and the name is read from the value on
				// every call.
				return tab.get(index).getName();
			}
		};
	}

	/**
	 * Widok przekazujący wszystko do podanego, poza dispose, które nic nie robi: właściciel widoku
	 * zwalnia go sam.
	 */
	public static ICategoryTable createNonDisposableAdapter(final ICategoryTable t) {
		// Each method below passes its arguments straight to t and returns t's result, exceptions
		// included, so the wrapper behaves exactly like t.
		return new ICategoryTable() {
			public void excludeIds(IDbIdFilterContainer container) { t.excludeIds(container); }
			public void clearDbIdFilter() { t.clearDbIdFilter(); }
			public void notifyChange(long[] rows) { t.notifyChange(rows); }
			public void setColumnFilter(String c, ColumnFilterConditionType type, String v) { t.setColumnFilter(c, type, v); }
			public void clearFiltersForColumn(String c) { t.clearFiltersForColumn(c); }
			public void clearAllColumnFilters() { t.clearAllColumnFilters(); }
			public boolean isColumnFilterAllowed(String c) { return t.isColumnFilterAllowed(c); }
			public int getCount() { return t.getCount(); }
			public UdrIdentifier getIdAt(int i) throws CategoryInvalidParameterException { return t.getIdAt(i); }
			public int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException { return t.getIndexById(id); }
			public String getNameAt(int i) throws CategoryInvalidParameterException { return t.getNameAt(i); }
			public int getValuesCountAt(int i) throws CategoryInvalidParameterException { return t.getValuesCountAt(i); }
			public boolean isColumnSortable(String c) { return t.isColumnSortable(c); }
			public void sortByColumn(String c, boolean asc) { t.sortByColumn(c, asc); }
			public String getCurrentSortColumn() { return t.getCurrentSortColumn(); }
			public boolean isColumnSearchable(String c) { return t.isColumnSearchable(c); }
			public int searchInColumn(String c, String v, boolean exact) { return t.searchInColumn(c, v, exact); }
			public boolean isObjectReadOnly(int i) { return t.isObjectReadOnly(i); }
			public void setTableDataChangeListener(ITableDataChangeListener l) { t.setTableDataChangeListener(l); }
			// Does nothing, so disposing the wrapper leaves t untouched; only the owner's own call
			// on t reaches its dispose.
			public void dispose() { }
		};
	}
}
