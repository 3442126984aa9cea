/*
 * Presents a filtered, sorted view over a product group store. ViewTab holds index records that
 * point at row numbers in the backing IProductGroupTab, and the name and id accessors map a view
 * position to a store row through it. Filtr rebuilds the view in three steps: it drops deleted
 * rows and rows whose id an excluded-id container holds, narrows the result by each column filter
 * condition, then sorts by name ascending. The constructor registers this object as a change
 * listener on the store. notifyChange patches the view for changed rows and then tells the
 * attached listener, and dispose unregisters from the store.
 */
package pl.com.galnolix.retail.product;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductGroupTable implements IProductGroupTable {

	private String locSortColumn = "";
	/**
	 * Orders index records by the group names of their rows, ignoring case, and reverses the order
	 * when Ascending is false; for example "apple" against "Banana" gives -1 ascending and 1
	 * descending.
	 */
	private class TProductGroupComparator implements Comparator<TIndexRec>{
		private boolean Ascending = false;
		public TProductGroupComparator(boolean pAscending){
			Ascending = pAscending;
		}

		@Override
		public int compare(TIndexRec pRec1, TIndexRec pRec2) {
			int result_ = 0;
			// Reads through the outer store, so every record's row number must be a valid row
			// there.
			IProductGroup cat1 = LocalTab.getProductGroup(pRec1.getRowNo());
			IProductGroup cat2 = LocalTab.getProductGroup(pRec2.getRowNo());
			if (cat1.getName().compareToIgnoreCase(cat2.getName()) < 0)
				result_ = -1;
			else if (cat1.getName().compareToIgnoreCase(cat2.getName()) > 0)
				result_ = 1;
			else 
				result_ = 0;
			
			if (Ascending == false) result_ = result_ * -1;
			return result_;
		}
	}
	
	/**
	 * Positions in the visible table, each holding a store row number; every index parameter of
	 * this class is a position here, not a store row.
	 */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<TIndexRec>();
	
	private IProductGroupTab LocalTab = null;
	
	/**
	 * Direction notifyChange uses when it re-sorts; sortByColumn sets it, while Filtr always sorts
	 * ascending without changing it.
	 */
	private boolean Ascending = true;

	private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
	
	private ITableDataChangeListener locListener = null;

	private static final long serialVersionUID = 1L;

	/**
	 * A row is hidden if any container here holds its id; entries accumulate across excludeIds
	 * calls until clearDbIdFilter.
	 */
	private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = 
			new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
	
	@Override
	public void dispose() {
		locDbIdFilterTab.clear();
		// Undoes the registration made by the constructor.
		LocalTab.removeProductGroupChangeListener(this);
		locListener = null;
	}
	
	@Override
	public synchronized int getCount() {
		return ViewTab.size();
	}

	@Override
	public synchronized UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException {
		return LocalTab.getProductGroup(ViewTab.get(index).getRowNo()).
				getId();
	}
	
	/**
	 * Linear scan, so the result is a view position, not a store row; comparison errors and a
	 * missing id both surface as ProductGroupPropertyNotFoundException.
	 */
	@Override
	public int getIndexById(UdrIdentifier pId) throws ProductGroupPropertyNotFoundException {
		for (int i = 0; i < getCount(); i++) {
			try {
				if (getIdAt(i).compareUdr(pId) == 0) {
					return i;
				}
			} catch (UdrException e) {
				throw new ProductGroupPropertyNotFoundException("Błąd podczas szukania identyfikatora", e);
			} catch (ProductGroupInvalidParameterException e) {
				throw new ProductGroupPropertyNotFoundException("Błąd podczas szukania identyfikatora", e);
			}
		}

		throw new ProductGroupPropertyNotFoundException("Identyfikator nie został znaleziony");
	}

	@Override
	public synchronized String getNameAt(int index) throws ProductGroupInvalidParameterException {
		return LocalTab.getProductGroup(ViewTab.get(index).getRowNo()).
				getName();
	}

	@Override
	public boolean isObjectReadOnly(int index) {
		return false;
	}
	
	@Override
	public void setTableDataChangeListener(ITableDataChangeListener pListener) {
		locListener = pListener;
	}
	
	@Override
	public void clearDbIdFilter() {
		locDbIdFilterTab.clear();
		Filtr();
	}
	
	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer pFilter) {
		locDbIdFilterTab.add(pFilter);
		Filtr();
	}
	
	/**
	 * For each changed row, a deleted row found in the view is removed, and a live row not found
	 * in the view is appended; afterwards the whole view is re-sorted.
	 */
	@Override
	public synchronized void notifyChange(long[] pRowNbrs) {
		// usuń z widoku grupy, które zostały usunięte
		
		for (int i = 0; i < pRowNbrs.length; i++){
			// Set once the row was seen in the view, whether or not it was removed, so it is never
			// appended as new.
			boolean top_ = false;
			for (int j = 0; j < ViewTab.size(); j++)
				if (ViewTab.get(j).getRowNo() == pRowNbrs[i]){
					if (LocalTab.getProductGroupIsDelete((int) pRowNbrs[i]))
						ViewTab.remove(j);
					top_ = true;
				}
			
			// jeśli rekordu nie ma w widoku i nie jest usunięty -> dodaj do widoku
			if (!top_ && !LocalTab.getProductGroupIsDelete((int) pRowNbrs[i]))
				ViewTab.add(TDataBufferFactory.createIndexRec((int) pRowNbrs[i]));
		}
		
		// Uses the stored direction, so an earlier descending sortByColumn survives the update.
		Collections.sort(ViewTab, new TProductGroupComparator(Ascending));
		
		// updateData runs later on the AWT event thread, after this synchronized method has
		// returned.
		if (locListener != null) {
			// powiadom obserwowane kontrolki
			EventQueue.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					locListener.updateData();
					
				}
			});
		}
	}
	
	@Override
	public void clearAllColumnFilters() {
		ColumnFiltrTab.clear();
		Filtr();
	}
	
	@Override
	public void clearFiltersForColumn(String pColumnName) {
		// False from removeColumn means the column had no filters, so the view is left as it is.
		if (!ColumnFiltrTab.removeColumn(pColumnName)) {
			return;
		}
		Filtr();
		
	}

	@Override
	public boolean isColumnFilterAllowed(String pColumnName) {
		return true;
	}

	@Override
	public boolean isColumnSearchable(String pColumnName) {
		return true;
	}

	@Override
	public boolean isColumnSortable(String pColumnName) {
		return true;
	}

	/**
	 * Returns the first view position that matches, or -1. Exact mode compares the whole name
	 * ignoring case, and prefix mode upper-cases both sides, so "ch" finds "Chemia". The column
	 * name is not consulted.
	 */
	@Override
	public synchronized int searchInColumn(String pColumnName, String pSearchedValue, boolean pExactSearch) {
		int result_ = -1;
		
		for (int i = 0; i < ViewTab.size(); i++) {
			if (pExactSearch) {
				if (LocalTab.getProductGroup(ViewTab.get(i).getRowNo())
						.getName().compareToIgnoreCase(pSearchedValue) == 0){
					result_ = i;
					break;
				}
			} else {
				if (LocalTab.getProductGroup(ViewTab.get(i).getRowNo())
						.getName().toUpperCase().startsWith(pSearchedValue.toUpperCase())){
					result_ = i;
					break;
				}
			}	
		}
		
		return result_;
	}
	
	@Override
	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType conditionType,	String value) {
		// False from add skips the rebuild.
		if (!ColumnFiltrTab
				.add(columnName, conditionType, value)) {
			return;
		}
		Filtr();
		
	}

	/**
	 * Only re-sorts the current view by name; columnName is stored solely for
	 * getCurrentSortColumn.
	 */
	@Override
	public synchronized void sortByColumn(String columnName, boolean ascending) {
		Ascending = ascending;
		Collections.sort(ViewTab, new TProductGroupComparator(Ascending));
		locSortColumn = columnName;
	}
	
	@Override
	public String getCurrentSortColumn() {
		return locSortColumn;
	}
	
	/**
	 * Inside this method the local LocalTab is a scratch list that shadows the field, so
	 * this.LocalTab is the store.
	 */
	private synchronized void Filtr() {
		ArrayList<TIndexRec> LocalTab = new ArrayList<TIndexRec>();
		ViewTab.clear();
		boolean deleteFound = false;
		
		for (int i = 0; i < this.LocalTab.getProductGroupCount(); i++) {
			deleteFound = false;
			if (!this.LocalTab.getProductGroupIsDelete(i)) {
				// sprawdź czy nie powinien być pominięty zgodnie z filtrem dbId
				for (int j = 0; j < locDbIdFilterTab.size(); j++)
					if (locDbIdFilterTab.get(j).containsId(
							this.LocalTab.getProductGroup(i).getId())) {
						deleteFound = true;
						break;
					}

				if (!deleteFound)
					ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}
		}
		
		// Each condition of each column narrows the surviving view in turn, so all conditions
		// combine as AND, and every one tests the group name. For example GTE "b" followed by LT
		// "d" keeps "Cukier" but drops "Drób".
		for (int i = 0; i < ColumnFiltrTab.getCount(); i++) {
			for (int j = 0; j < ColumnFiltrTab.getColumnFiltrByIndex(i)
					.getCount(); j++) {
				String value_ = ColumnFiltrTab.getColumnFiltrByIndex(i)
						.getFiltrRecByIndex(j).getValue();
				ITableColumnFilter.ColumnFilterConditionType fk_ = ColumnFiltrTab
						.getColumnFiltrByIndex(i).getFiltrRecByIndex(j)
						.getType();
				// Copies the current view into scratch, then empties ViewTab so the loop below
				// re-adds only the rows that pass.
				LocalTab.clear();
				for (int k = 0; k < ViewTab.size(); k++) {
					LocalTab.add(TDataBufferFactory.createIndexRec(ViewTab.get(k).getRowNo()));
				}
				ViewTab.clear();
				switch (fk_) {
				case EQ:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.
								getName().equalsIgnoreCase(value_)) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case NOTEQ:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (!this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().equalsIgnoreCase(value_)) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case GT:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().compareToIgnoreCase(value_) > 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case GTE:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().compareToIgnoreCase(value_) >= 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case LT:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().compareToIgnoreCase(value_) < 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case LTE:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().compareToIgnoreCase(value_) <= 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				case CONTAINS:
					for (int k = 0; k < LocalTab.size(); k++) {
						if (this.LocalTab
								.getProductGroup(LocalTab.get(k).getRowNo())
								.getName().toUpperCase()
								.contains(value_.toUpperCase())) {
							ViewTab.add(TDataBufferFactory.createIndexRec(LocalTab.get(k)
									.getRowNo()));
						}
					}
					break;
				// Any other condition type adds nothing, so the view ends up empty.
				default:
					break;
				}
			}
		}

		// Always ascending, whatever direction sortByColumn last set.
		Collections.sort(ViewTab, new TProductGroupComparator(true));
	}
	
	 /**
	  * Builds the first view from all non-deleted rows, sorted ascending with no filters. It
	  * registers with the store only after the view exists.
	  */
	 TProductGroupTable(IProductGroupTab pProductGroupTab){
		LocalTab = pProductGroupTab;
		ViewTab.clear();
		for (int i = 0; i < LocalTab.getProductGroupCount(); i++) {
			if (!LocalTab.getProductGroupIsDelete(i))
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
		}
		Collections.sort(ViewTab, new TProductGroupComparator(true));
		LocalTab.addProductGroupChangeListener(this);
	}
}
