/*
 * Presents the rows of a category buffer as a sorted, filterable table view, holding in ViewTab
 * only indexes into the buffer and never copies of categories. The constructor fills the view with
 * every row not marked deleted and registers itself with the buffer. The buffer then calls
 * notifyChange with the changed row numbers, and a background thread patches the view, re-sorts it
 * and tells the table listener on the AWT event thread. Sorting, searching, id exclusion and the
 * getters all work on the same index list and lock on the instance, and dispose unregisters the
 * view from the buffer.
 */
package pl.com.galnolix.retail.category;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Obsługa bufora bez operacji I/O
 * 
 */
public class TCategoryTable implements ICategoryTable {
	/**
	 * View order: entry i gives the buffer row shown at table position i, and every index-based
	 * getter reads through it.
	 */
	private ArrayList<TInxRec> ViewTab = new ArrayList<TInxRec>();
	private ICategoryBuffer locCatTable = null;
	/**
	 * Ids hidden from the view, where null means nothing is excluded. It is kept so that rows
	 * added later by change notifications are filtered the same way as in excludeIds.
	 */
	private IDbIdDataFilter.IDbIdFilterContainer excludedIds = null;

	/**
	 * Orders view entries by looking each row up in the buffer, so it must only compare indexes of
	 * rows present in locCatTable.
	 */
	private class TCategoryComparator implements Comparator<TInxRec> {
		private boolean Ascending = false;
		private int Column = 0;

		public TCategoryComparator(boolean ascending, String column) {
			Ascending = ascending;
			// Column names are matched ignoring case; any other name, such as "Image", leaves
			// Column at 0 and sorts by name.
			if (column.compareToIgnoreCase("Name") == 0) {
				Column = 0;
			} else if (column.compareToIgnoreCase("ValueCount") == 0) {
				Column = 1;
			}
		}

		@Override
		public int compare(TInxRec s1, TInxRec s2) {
			int wynik = 0, COL = 0;
			String a1 = "", a2 = "";
			int b1 = 0, b2 = 0;

			switch (Column) {
			case 0: // Nazwa
				a1 = locCatTable.get(s1.rowNo).getName();
				a2 = locCatTable.get(s2.rowNo).getName();
				COL = 0;
				break;
			case 1: // Ilość wartości
				b1 = locCatTable.get(s1.rowNo).getValuesCount();
				b2 = locCatTable.get(s2.rowNo).getValuesCount();
				COL = 1;
				break;
			case 2: // Ikona
				COL = 2;
				break;
			}

			// Names compare ignoring case, so "apple" against "Banana" gives -1; with Ascending
			// false the sign flips to 1, which puts "Banana" first.
			switch (COL) {
			case 0: // Nazwa
			default:
				if (a1.compareToIgnoreCase(a2) < 0)
					wynik = -1;
				else if (a1.compareToIgnoreCase(a2) > 0)
					wynik = 1;
				else
					wynik = 0;
				break;
			case 1: // Ilość wartości
				if (b1 < b2)
					wynik = -1;
				else if (b1 > b2)
					wynik = 1;
				else
					wynik = 0;
				break;
			case 2: // Ikona
				wynik = 0;
				break;
			}
			// Odwrócenie reguły sortowania jeśli kolejność jest malejąca
			if (!Ascending) {
				wynik *= -1;
			}
			return wynik;
		}
	}

	/**
	 * Pointer to one buffer row, where rowNo is the row's index in locCatTable.
	 */
	private class TInxRec {
		public int rowNo;
		public int colNo;

		public TInxRec(int n) {
			rowNo = n;
			colNo = 0;
		}

		public TInxRec(int n, int k) {
			rowNo = n;
			colNo = k;
		}

	}

	private static final long serialVersionUID = 1L;
	private boolean Ascending;
	/**
	 * Column names offered to the table, in display order.
	 */
	private final String tabVal[] = { "Name", "ValueCount", "Image" };
	private String locSortColumn = "Name";
	private ITableDataChangeListener listener = null;

	/**
	 * Creates an empty table with no buffer; calls that read locCatTable need the other
	 * constructor.
	 */
	public TCategoryTable() {
		Ascending = true;
	}

	public TCategoryTable(ICategoryBuffer table, boolean asc) {
		Ascending = true;
		locCatTable = table;
		ViewTab.clear();

		for (int i = 0; i < locCatTable.getCount(); i++) {
			if (!locCatTable.getIsDelete(i))
				ViewTab.add(new TInxRec(i));
		}
		// The view starts sorted ascending by name, since Ascending and locSortColumn hold those
		// values before this sort.
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
		// Rejestracja obiektu w buforze
		locCatTable.addChangeListener(this);
	}

	@Override
	public synchronized int getCount() {
		return ViewTab.size();
	}

	@Override
	public synchronized UdrIdentifier getIdAt(int indx) throws CategoryInvalidParameterException {
		// The index is a view position, not a buffer row; positions at or past the view size raise
		// the category exception.
		if (indx < ViewTab.size()) {
			return locCatTable.get(ViewTab.get(indx).rowNo).getId().duplicateUdr();
		} else {
			throw new CategoryInvalidParameterException("Brak kategorii w buforze pod numerem: " + indx);
		}
	}

	@Override
	public int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException {
		// Linear scan in view order, so the result is the id's current table position and changes
		// after each sort or notification. Any failure while reading an id is rethrown as not
		// found, with the cause attached.
		for (int i = 0; i < getCount(); i++) {
			try {
				if (getIdAt(i).compareUdr(id) == 0) {
					return i;
				}
			} catch (UdrException ex) {
				throw new CategoryPropertyNotFoundException("Błąd podczas szukania identyfikatora", ex);
			} catch (CategoryInvalidParameterException ex) {
				throw new CategoryPropertyNotFoundException("Błąd podczas szukania identyfikatora", ex);
			}
		}
		throw new CategoryPropertyNotFoundException("Identyfikator nie został znaleziony");
	}

	public String[] getAvailableColumns() {
		return tabVal;
	}

	@Override
	public boolean isColumnSortable(String column) {
		// Only "Name" is sortable, and this match is case-sensitive, while the comparator and the
		// search ignore case.
		if (column.compareTo("Name") == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized void sortByColumn(String column, boolean asc) {
		// The column and direction are stored so that re-sorts after notifications and filter
		// changes keep this order.
		Ascending = asc;
		locSortColumn = column;
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, column));
	}

	@Override
	public boolean isColumnSearchable(String column) {
		if (column.compareToIgnoreCase("Name") == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first matching view position, or -1. Exact mode compares whole names ignoring
	 * case; otherwise it matches a case-insensitive prefix, so "ko" finds "Kolor", and an empty
	 * value matches position 0 when the view has rows.
	 */
	@Override
	public synchronized int searchInColumn(String name, String value, boolean exact) {
		int wynik = -1;
		// Jeśli wybrana kolumna nie jest nazwą
		if (name.compareToIgnoreCase("Name") != 0) {
			return wynik;
		}
		try {
			int ind = 0;
			int table_size = ViewTab.size();
			while (ind < table_size) {
				if (exact == true) {
					if (getNameAt(ind).toString().compareToIgnoreCase(value) == 0) {
						return ind;
					}
				} else {
					if (getNameAt(ind).toString().toUpperCase().startsWith(value.toUpperCase())) {
						return ind;
					}
				}
				ind++;
			}

		} catch (CategoryInvalidParameterException ex) {

		}
		return wynik;
	}

	@Override
	public boolean isColumnFilterAllowed(String column) {
		// Column filters are not supported, and the three filter setters below are empty to match.
		return false;
	}

	@Override
	public void dispose() {
		// Unregistering stops further notifyChange calls, and clearing the listener makes running
		// update threads that reach their listener check afterwards skip the UI refresh.
		locCatTable.removeChangeListener(this);
		listener = null;
	}

	@Override
	public void notifyChange(long row_no[]) {
		// Stworzenie wątku aktualizującego dane na tabeli
		new Thread(new TCategoryNotifyThread(row_no), "Kategoria - TableModel").start();
	}

	private class TCategoryNotifyThread implements Runnable {

		/**
		 * Buffer row numbers from the notification, cast to int when used as buffer indexes.
		 */
		private long[] updatedNumTab;

		public TCategoryNotifyThread(long updatedNumTab[]) {
			this.updatedNumTab = updatedNumTab;
		}

		@Override
		public void run() {
			// Synchronizacja usuwania wskaźników pozycji z tablicy
			// i wskazań do tych pozycji
			synchronized (TCategoryTable.this) {
				// Each number is a buffer row. Rows already shown are dropped if now deleted. Rows
				// not shown are added unless deleted or excluded.
				for (int i = 0; i < updatedNumTab.length; i++) {
					// Set when the row is already in the view, whether or not it was just removed,
					// so a row found and dropped is not added again below.
					int find_flag = 0;
					for (int ii = 0; ii < ViewTab.size(); ii++) {
						if (ViewTab.get(ii).rowNo == updatedNumTab[i]) {
							// Tablica zawiera pozycję - sprawdź czy usunięto
							if (locCatTable.getIsDelete((int) updatedNumTab[i])) {
								ViewTab.remove(ii);
							}
							find_flag = 1;
						}
					}
					if (find_flag == 0) {
						// Tablica nie zawiera pozycji - sprawdź czy nie usunięto
						if (!locCatTable.getIsDelete((int) updatedNumTab[i]) && (excludedIds == null
								|| !excludedIds.containsId(locCatTable.get((int) updatedNumTab[i]).getId()))) {
							// Elementu nie ma w tablicy wskaźników i nie
							// jest usunięty, skopiuj do tablicy
							ViewTab.add(new TInxRec((int) updatedNumTab[i]));
						}
					}
				}
				// Re-sorting after the whole batch keeps the view in the chosen order, whatever
				// rows were added or removed.
				Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
			}

			// The refresh is requested after the lock is released, and listener.updateData itself
			// runs later on the AWT event thread.
			if (listener != null) {
				// Aktualizacja kolekcji danych
				EventQueue.invokeLater(new Runnable() {

					@Override
					public void run() {
						listener.updateData();
					}
				});
			}
		}

	}

	@Override
	public boolean isObjectReadOnly(int i) {
		return false;
	}

	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
		// Rebuilds the view from scratch: a row stays only if it is not deleted and its id is not
		// in the container, and then the current sort is applied again.
		excludedIds = container;
		ViewTab.clear();

		for (int i = 0; i < locCatTable.getCount(); i++) {
			// Jeśli pozycja nie jest usunięta i nie jest identyfikatorem
			// zawartym na wykluczonych, utwórz na niej wskaźnik
			if (!locCatTable.getIsDelete(i) && !container.containsId(locCatTable.get(i).getId())) {
				ViewTab.add(new TInxRec(i));
			}
		}
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
	}

	@Override
	public synchronized void clearDbIdFilter() {
		// Rebuilds the view with every non-deleted row, as the constructor does, and keeps the
		// current sort column and direction.
		excludedIds = null;
		ViewTab.clear();

		for (int i = 0; i < locCatTable.getCount(); i++) {
			if (!locCatTable.getIsDelete(i))
				ViewTab.add(new TInxRec(i));
		}
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
	}

	@Override
	public synchronized String getNameAt(int indx) throws CategoryInvalidParameterException {
		// Returns the name of the buffer row at this view position; searchInColumn calls it for
		// each position it scans.
		return new String(locCatTable.get(ViewTab.get(indx).rowNo).getName());
	}

	@Override
	public synchronized int getValuesCountAt(int indx) throws CategoryInvalidParameterException {
		return locCatTable.get(ViewTab.get(indx).rowNo).getValuesCount();
	}

	@Override
	public void clearAllColumnFilters() {
		// Nie obslugiwane
	}

	@Override
	public void clearFiltersForColumn(String sColumnName) {
		// Nie obslugiwane
	}

	@Override
	public void setColumnFilter(String sColumnName, ITableColumnFilter.ColumnFilterConditionType oFilterConditionType,
			String sFilterValue) {
		// Nie obslugiwane
	}

	@Override
	public String getCurrentSortColumn() {
		// Holds the last column passed to sortByColumn, or "Name" until then.
		return locSortColumn;
	}

}
