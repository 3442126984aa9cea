/*
 * Filters a product table by one or more category groups and exposes that selection as a nullable
 * list property. A null selection means no filter: setting a selection re-runs the table's Filtr
 * with CATEGORY_GROUP, clearing it re-runs Filtr with ALL, and the change listener is notified
 * after each. Indices seen through the property are shifted by one, because TLocTable puts a
 * "none" row at index 0 ahead of the data source's groups, so list index i maps to source index
 * i-1. All groups are read once at construction into a map, which setValueAsListIndex checks
 * before reading a group from the source.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductTableCategoryGroupFilter implements
		IProductTableView.ICategoryGroupFilter {
	private IPropertyCategoryGroupDef propCGDef = null;
	/**
	 * Null means no filter; otherwise it holds the selected groups in the order they were set or
	 * added.
	 */
	private ArrayList<ICategoryGroup> locCurrCatGroup = null;
	private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupMgr = null;
	/**
	 * Keyed by the string from getHashCode of each group's identifier; it stays null if the
	 * initial read fails.
	 */
	private HashMap<String, ICategoryGroup> catGroupMap = null;
	private IProductTableView locProdTable = null;
	private IEventJournal locLog = null;

	TProductTableCategoryGroupFilter(IProductTableView locProdTable,
			IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupMgr, IEventJournal locLog) {
		super();

		this.locCatGroupMgr = locCatGroupMgr;
		this.locProdTable = locProdTable;
		this.locCurrCatGroup = null;
		this.locLog = locLog;

		try {
			// A failed read is only printed, leaving catGroupMap null.
			ICategoryGroup[] allCG = this.locCatGroupMgr.readAllCategoryGroup();
			catGroupMap = new HashMap<String, ICategoryGroup>(allCG.length);
			for (int i = 0; i < allCG.length; i++)
				catGroupMap.put(allCG[i].getId().getHashCode(), allCG[i]);
		} catch (ProductGroupActionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearFilter() {
		// When the selection is already null, the table is neither re-filtered nor notified.
		if (this.locCurrCatGroup != null) {
			this.locCurrCatGroup = null;
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (locProdTable.getTableChangeListener() != null)
				locProdTable.getTableChangeListener().updateData();
		}
	}

	@Override
	public IPropertyCategoryGroupDef getCategoryGroupFilter() {
		// Created on the first call and reused, so every caller gets the same property over this
		// filter's selection.
		if (propCGDef == null)
			propCGDef = new IPropertyCategoryGroupDef() {

				@Override
				public ICategoryGroupListEditor getCategoryGroupListEditor() {
					try {
						// Wraps an editor built over TLocTable and forwards every call to it, so
						// the list it shows starts with the "none" row. If building that editor
						// throws, the error is logged and null is returned.
						return new ICategoryGroupListEditor() {
							ICategoryGroupListEditor pge = TRetailProductFactory
									.createCategoryGroupListEditor(
											new TLocTable(locCatGroupMgr),
											locLog);

							@Override
							public int getCount() {
								return pge.getCount();
							}

							@Override
							public UdrIdentifier getIdAt(int i)
									throws ProductGroupInvalidParameterException {
								return pge.getIdAt(i);
							}

							@Override
							public String getNameAt(int i)
									throws ProductGroupInvalidParameterException {
								return pge.getNameAt(i);
							}

							@Override
							public ICategoryGroupEditor createNewItemEditor()
									throws ProductEditingException {
								return pge.createNewItemEditor();
							}

							@Override
							public void deleteItem(int itemIndex)
									throws ProductEditingException {
								pge.deleteItem(itemIndex);
							}

							@Override
							public ICategoryGroupEditor getItemEditor(
									int itemIndex, boolean forUpdate)
									throws ProductEditingException {
								return pge.getItemEditor(itemIndex, forUpdate);
							}

							@Override
							public boolean isModified() {
								return pge.isModified();
							}

							@Override
							public void dispose() {
								pge.dispose();
							}

							@Override
							public boolean isListReadOnly() {
								return pge.isListReadOnly();
							}

							@Override
							public boolean isObjectReadOnly(int i) {
								return pge.isObjectReadOnly(i);
							}

							@Override
							public void setChangeListener(
									ICategoryGroupListEditor.ICategoryGroupListChangeListener listener) {
								pge.setChangeListener(listener);
							}

						};
					} catch (ProductEditingException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
					}

					return null;
				}

				@Override
				public int getValueAsListIndex() {
					// 0 stands for the "none" row and is returned for a null selection or when no
					// selected group is found.
					int ret = 0;

					if (locCurrCatGroup == null)
						return ret;

					try {
						// The break ends only the inner scan, so the result belongs to the last
						// selected group found. Example: with source groups A, B, C and selection
						// [B], B matches at source index 1, giving list index 2.
						for (int j = 0; j < locCurrCatGroup.size(); j++)
							for (int i = 0; i < locCatGroupMgr
									.getCategoryGroupCount(); i++)
								if (locCatGroupMgr.getCategoryGroupId(i)
										.compareUdr(
												locCurrCatGroup.get(j).getId()) == 0) {
									ret = i + 1;
									break;
								}
					} catch (UdrException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
					} catch (ProductGroupInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
					}
					return ret;
				}

				@Override
				public ICategoryGroup getValueAsCategoryGroup() {
					if (locCurrCatGroup == null)
						return null;
					else {
						ICategoryGroup ret = null;
						// Only the duplicate of the last group survives the loop; an empty
						// selection gives null.
						for (int i = 0; i < locCurrCatGroup.size(); i++)
							ret = locCurrCatGroup.get(i).duplicate(true);

						return ret;
					}
				}

				@Override
				public boolean isNullValue() {
					if (locCurrCatGroup == null)
						return true;
					else
						return false;
				}

				@Override
				public boolean isNullValueAllowed() {
					return true;
				}

				@Override
				public void setNullValue() {
					locCurrCatGroup = null;
					locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (locProdTable.getTableChangeListener() != null)
						locProdTable.getTableChangeListener().updateData();
				}

				@Override
				public void setValueAsListIndex(int i) {
					// Index 0 is the "none" row and clears the filter.
					if (i == 0)
						setNullValue();
					else
						try {
							// The selection is replaced before the lookup, so if the lookup throws
							// it stays an empty, non-null list and the table is not re-filtered.
							locCurrCatGroup = new ArrayList<ICategoryGroup>();

							// Example: list index 3 maps to source index 2; that group is taken
							// from catGroupMap when its identifier's key is present, and otherwise
							// read from the source.
							if (catGroupMap.containsKey(locCatGroupMgr
									.getCategoryGroupId(i - 1).getHashCode()))
								locCurrCatGroup.add(catGroupMap
										.get(locCatGroupMgr
												.getCategoryGroupId(i - 1)
												.getHashCode()));
							else
								locCurrCatGroup.add(locCatGroupMgr
										.readCategoryGroup(locCatGroupMgr
												.getCategoryGroupId(i - 1)));
							locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.CATEGORY_GROUP); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (locProdTable.getTableChangeListener() != null)
								locProdTable.getTableChangeListener()
										.updateData();
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak kategorii", e); //$NON-NLS-1$
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak kategorii", e); //$NON-NLS-1$
						}
				}

				public void addValueAsListIndex(int i) {
					if (i == 0)
						setNullValue();
					else
						try {
							// Appends to the current selection instead of replacing it, and always
							// reads the group from the source rather than from the map.
							if (locCurrCatGroup == null)
								locCurrCatGroup = new ArrayList<ICategoryGroup>();

							locCurrCatGroup.add(locCatGroupMgr
									.readCategoryGroup(locCatGroupMgr
											.getCategoryGroupId(i - 1)));
							locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.CATEGORY_GROUP); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (locProdTable.getTableChangeListener() != null)
								locProdTable.getTableChangeListener()
										.updateData();
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						}
				}

			};

		return propCGDef;
	}

	/**
	 * Adapter that adds the "none" row at index 0 and shifts every other index by one onto the
	 * wrapped source; the other calls pass straight through.
	 */
	private class TLocTable implements IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource {
		private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locPgDs = null;

		TLocTable(IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locPgDs) {
			super();

			this.locPgDs = locPgDs;
		}

		/**
		 * Empty, so disposing the wrapping editor does not dispose the shared data source.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public void deleteCategoryGroup(UdrIdentifier id)
				throws ProductGroupActionException {
			locPgDs.deleteCategoryGroup(id);
		}

		@Override
		public int getCategoryGroupCount() {
			// One more than the source, for the "none" row.
			return locPgDs.getCategoryGroupCount() + 1;
		}

		@Override
		public UdrIdentifier getCategoryGroupId(int i)
				throws ProductGroupInvalidParameterException {
			// Row 0 has the null identifier.
			if (i == 0)
				return UdrFactory.createNullIdentifier();

			return locPgDs.getCategoryGroupId(i - 1);
		}

		@Override
		public String getCategoryGroupName(int i)
				throws ProductGroupInvalidParameterException {
			if (i == 0)
				return Messages.getInstance().getString(
						"TProductTableCategoryGroupFilter.brak"); //$NON-NLS-1$

			return locPgDs.getCategoryGroupName(i - 1);
		}

		@Override
		public boolean isExternalIdSupported() {
			return false;
		}

		@Override
		public boolean isListReadOnly() {
			return false;
		}

		@Override
		public boolean nameExists(String name, UdrIdentifier excludeId) {
			// The "none" label counts as taken, ignoring case, so no group can be given that name.
			if (name
					.equalsIgnoreCase(Messages
							.getInstance()
							.getString(
									"TProductTableCategoryGroupFilter.brak"))) //$NON-NLS-1$
				return true;

			return locPgDs.nameExists(name, excludeId);
		}

		@Override
		public ICategoryGroup readCategoryGroup(UdrIdentifier id)
				throws ProductGroupActionException {
			return locPgDs.readCategoryGroup(id);
		}

		@Override
		public ICategoryGroup[] readAllCategoryGroup()
				throws ProductGroupActionException {
			return locPgDs.readAllCategoryGroup();
		}

		@Override
		public void setChangeListener(ICategoryGroupListEditor.ICategoryGroupListChangeListener listener) {
			locPgDs.setChangeListener(listener);
		}

		@Override
		public void writeCategoryGroup(ICategoryGroup cg)
				throws ProductGroupActionException {
			locPgDs.writeCategoryGroup(cg);
		}

	}

}
