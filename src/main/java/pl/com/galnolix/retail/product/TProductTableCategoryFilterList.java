/*
 * Keeps the ordered list of category values that filter a product table and hands out editors for
 * single entries of that list. Each change that should take effect calls the table's Filtr method
 * and then its change listener, if one is set. createNewFilterItem locks the list until an
 * editor's accept or cancel runs; while it is locked, clearFilter and deleteItem only log. Editors
 * work on the shared list directly, by index, so entries they add or replace are visible before
 * accept.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.category.ICategory;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductTableCategoryFilterList implements IProductTableView.ICategoryFilterList {
	/**
	 * Set by createNewFilterItem and cleared by accept or cancel of any editor, not only the new
	 * one.
	 */
	private boolean isLocked = false;
	/**
	 * One value per filter entry; the entry's category is the value's parent category, and
	 * TLocDbIdFilter reads these to hide categories already in use.
	 */
	private ArrayList<ICategoryValue> categoryList = new ArrayList<ICategoryValue>();
	private IProductTableView locProdTable = null;
	private ICategoryListEditor.ICategoryListEditorActions locCatMgr = null;
	private ICategoryTable locCatTable = null;
	private IEventJournal locLog = null;

	TProductTableCategoryFilterList(IProductTableView locProdTable,
			ICategoryTable locCatTable,
			ICategoryListEditor.ICategoryListEditorActions locCatMgr,
			IEventJournal locLog) {
		super();

		this.locProdTable = locProdTable;
		this.locCatTable = locCatTable;
		this.locCatMgr = locCatMgr;
		this.locLog = locLog;
	}

	@Override
	public void clearFilter() {
		if (isLocked) {
			locLog.logEvent(Level.INFO, "Blokada usuwania elementów filtra kategorii"); //$NON-NLS-1$
			return;
		}
		// On an empty list nothing is cleared and the table is neither re-filtered nor notified.
		if (categoryList.size() > 0) {
			categoryList.clear();
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (locProdTable.getTableChangeListener() != null)
				locProdTable.getTableChangeListener().updateData();
		}
	}

	@Override
	public IProductTableView.ICategoryFilterItem createNewFilterItem() {
		isLocked = true;
		return new TLocCategoryFilter(-1, locCatMgr, locCatTable);
	}

	@Override
	public void deleteItem(int i) {
		if (isLocked) {
			locLog.logEvent(Level.INFO, "Blokada usuwania elementów filtra kategorii"); //$NON-NLS-1$
			return;
		}
		// An index outside 0..getCount()-1 throws from ArrayList before any re-filtering;
		// otherwise the table is re-filtered with type ALL.
		categoryList.remove(i);
		locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (locProdTable.getTableChangeListener() != null)
			locProdTable.getTableChangeListener().updateData();
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public IProductTableView.ICategoryFilterItem getFilterItem(int i) {
		// Each call builds a fresh editor, so the original value it restores on cancel is the
		// entry's value at this moment.
		return new TLocCategoryFilter(i, locCatMgr, locCatTable);
	}

	@Override
	public String getFilterItemName(int i) {
		return categoryList.get(i).getName();
	}

	@Override
	public UdrIdentifier getFilterItemId(int i) {
		return categoryList.get(i).getId();
	}

	@Override
	public String getParentFilterItemName(int i) {
		return categoryList.get(i).getParentCategory().getName();
	}

	/**
	 * Editor for one entry. A locCatIndex of -1 marks a new entry that is not in the list yet;
	 * setCategoryAsListIndex appends it once a category with values is chosen.
	 */
	private class TLocCategoryFilter implements IProductTableView.ICategoryFilterItem {
		private int locCatIndex = 0;
		/**
		 * Value at construction, null for a new entry; cancel uses it to choose between restoring
		 * and removing.
		 */
		private ICategoryValue origValue = null;
		private ICategoryTable locCatTable = null;
		private ICategoryTable locCatListEditTable = null;
		private ICategoryListEditor.ICategoryListEditorActions locCatMgr = null;
		/**
		 * All values of the entry's current category, in the category's order; value-list indices
		 * refer to this list.
		 */
		private ArrayList<ICategoryValue> currCatValues = new ArrayList<ICategoryValue>();

		TLocCategoryFilter(int locCatIndex,
				ICategoryListEditor.ICategoryListEditorActions locCatMgr,
				ICategoryTable locCatTable) {
			super();

			this.locCatIndex = locCatIndex;
			this.origValue = locCatIndex >= 0 ? categoryList.get(locCatIndex) : null;
			this.locCatTable = locCatTable;
			this.locCatMgr = locCatMgr;

			// Adapter over the shared category table; getCategoryList resets its exclusion filter
			// on each call.
			this.locCatListEditTable = TCategoryFactory
					.createNonDisposableAdapter(locCatTable);

			// For an existing entry this loads its category's values, so the value list is ready
			// before any category is chosen; a failed read only logs and leaves the list empty.
			try {
				if (this.locCatIndex >= 0) {
					ICategory cat = this.locCatMgr
							.readCategoryById(categoryList.get(this.locCatIndex)
									.getParentCategory().getId());
					currCatValues.clear();
					for (int i = 0; i < cat.getValuesCount(); i++)
						currCatValues.add(cat.getValue(i));
				}
			} catch (CategoryInvalidParameterException e) {
				locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
			}
		}

		@Override
		public ICategoryTable getCategoryList() {
			// Clearing first drops the previous exclusion, so the list hides exactly the
			// categories that entries use now.
			locCatListEditTable.clearDbIdFilter();
			locCatListEditTable.excludeIds(new TLocDbIdFilter());
			return locCatListEditTable;
		}

		@Override
		public int getCategoryAsListIndex() {
			int ret = 0;

			// Out of range, including a new entry, gives index 0; a category that cannot be found
			// in the filtered list also gives 0 after logging.
			if (locCatIndex >= 0 && locCatIndex < categoryList.size()) {
				try {
					ret = locCatListEditTable.getIndexById(
							categoryList.get(locCatIndex).getParentCategory()
									.getId());
				} catch (CategoryPropertyNotFoundException e) {
					locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
				}
			}

			return ret;
		}

		@Override
		public void setCategoryAsListIndex(int i) {
			try {
				// Index i is read from the unfiltered table locCatTable, not from the list
				// getCategoryList returns.
				ICategory cat = locCatMgr.readCategoryById(locCatTable
						.getIdAt(i));
				// Example: with two entries, a new editor and a chosen category with three values,
				// locCatIndex becomes 2, the first value is appended and currCatValues holds all
				// three. A category with no values leaves the list unchanged, and a new entry
				// stays at -1.
				if (locCatIndex == -1) {
					if (cat.getValuesCount() > 0) {
						locCatIndex = categoryList.size();
						categoryList.add(locCatIndex, cat.getValue(0));
					}
				} else
					if (cat.getValuesCount() > 0)
						categoryList.set(locCatIndex, cat.getValue(0));

				// Runs even when the category has no values, which empties the value list.
				currCatValues.clear();
				for (int j = 0; j < cat.getValuesCount(); j++)
					currCatValues.add(cat.getValue(j));

			} catch (CategoryInvalidParameterException e) {
				locLog.logEvent(Level.INFO, "Brak kategorii", e); //$NON-NLS-1$
			}
		}

		@Override
		public ICategoryValueTable getCategoryValueList() {
			return TCategoryFactory.createCategoryValueTable(currCatValues);
		}

		@Override
		public ICategoryValue getCategoryValue() {
			if (locCatIndex >= 0 && locCatIndex < categoryList.size())
				return categoryList.get(locCatIndex);
			else
				return null;
		}

		@Override
		public int getCategoryValueAsListIndex() {
			ICategoryValue val = null;

			if (locCatIndex >= 0 && locCatIndex < categoryList.size()) {
				val = categoryList.get(locCatIndex);
				// Values are matched by identifier with compareUdr, not by reference; a failed
				// comparison is logged and the search goes on. -1 means there is no entry or no
				// match.
				for (int i = 0; i < currCatValues.size(); i++)
					try {
						if (currCatValues.get(i).getId()
								.compareUdr(val.getId()) == 0)
							return i;
					} catch (UdrException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
					}
			}

			return -1;
		}

		@Override
		public void setCategoryValueAsListIndex(int i) {
			ICategoryValue val = null;

			if (locCatIndex >= 0 && locCatIndex < categoryList.size()) {
				// The value comes from the entry's parent category, so i must be a valid index
				// among that category's values.
				ICategory cat = categoryList.get(locCatIndex)
						.getParentCategory();
				categoryList.set(locCatIndex, cat.getValue(i));
			}
		}

		@Override
		public void accept() {
			// Re-filters with type CATEGORY and unlocks; the setters have already changed the
			// list.
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.CATEGORY); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (locProdTable.getTableChangeListener() != null)
				locProdTable.getTableChangeListener().updateData();

			isLocked = false;

		}

		@Override
		public void cancel() {
			// A new item loses its entry; one opened through getFilterItem gets its original
			// value back.
			if (origValue != null) {
				categoryList.set(locCatIndex, origValue);
			} else if (locCatIndex != -1) {
				categoryList.remove(locCatIndex);
				locCatIndex = -1;
			}

			isLocked = false;
		}
	}

	/**
	 * Answers whether a category identifier is already used by some entry; identifiers that fail
	 * to compare count as unused.
	 */
	private class TLocDbIdFilter implements IDbIdDataFilter.IDbIdFilterContainer {

		@Override
		public boolean containsId(UdrIdentifier id) {
			for (int i = 0; i < categoryList.size(); i++)
				try {
					if (categoryList.get(i).getParentCategory().getId()
							.compareUdr(id) == 0)
						return true;
				} catch (UdrException e) {
				}
			return false;
		}

	}
}
