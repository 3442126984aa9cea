/*
 * Keeps the product table's product-group filter as a list of selected groups, which the index
 * setters fill before telling the view to filter by group. Selection indices come from a list
 * whose entry 0 stands for all groups, so index i picks data-source entry i-1, and TLocTable gives
 * the group editor that same shifted list. The constructor reads every group once into
 * productGruopMap, keyed by identifier hash code, and the setters look there before asking the
 * data source. The property definition is built on the first getProductGroupFilter call and shares
 * locCurrProdGroup with clearFilter, so both see one selection, where null means no filter.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductTableProductGroupFilter implements IProductTableView.IProductGroupFilter {
	private IPropertyProductGroupDef propPGDef=null;
	/**
	 * Current selection; null means no filter, and the getters below then report the all entry.
	 * Only the setters in the property definition create a non-null list.
	 */
	private ArrayList<IProductGroup> locCurrProdGroup=null;
	private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr=null;
	/**
	 * Groups read in the constructor, keyed by getId().getHashCode(); a group missing from it is
	 * read from the data source when selected.
	 */
	private HashMap<String, IProductGroup> productGruopMap=null;
	private IProductTableView locProdTable=null;
	private IEventJournal locLog=null;

	// Data source wrapper that prepends an "all" entry at index 0
	private class TLocTable implements IPropertyProductGroupDef.IPropertyProductGroupDataSource {

		/**
		 * Wrapped source; apart from the shifted index methods, the all-name check and the fixed
		 * flags, every call is passed straight through.
		 */
		private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs=null;
		
		TLocTable(IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs){
			this.locPgDs=locPgDs;
			
		}
		
		/**
		 * Does nothing, so the wrapped source, which the filter itself keeps using as
		 * locProdGroupMgr, stays usable after an editor is disposed.
		 */
		@Override
		public void dispose() {
			
		}

		@Override
		public void deleteProductGroup(UdrIdentifier id) 
			throws ProductGroupActionException {
			locPgDs.deleteProductGroup(id);
		}

		@Override
		public int getProductGroupCount() {
			// One more than the wrapped count for the all entry; for example, 4 real groups give 5
			// rows.
			return locPgDs.getProductGroupCount()+1;
		}

		@Override
		public UdrIdentifier getProductGroupId(int idx)
				throws ProductGroupInvalidParameterException {
			// Row 0 is the all entry with a null identifier; any other row maps down by one, so
			// row 3 reads wrapped index 2.
			if(idx==0)
				return UdrFactory.createNullIdentifier();
			return locPgDs.getProductGroupId(idx-1); 
		}

		@Override
		public String getProductGroupName(int idx)
				throws ProductGroupInvalidParameterException {
			if(idx==0){
				return Messages.getInstance().getString(
						"TProductTableProductGroupFilter.wszystkie"); //$NON-NLS-1$
			}
			return locPgDs.getProductGroupName(idx-1);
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
		public boolean nameExists(String name, UdrIdentifier except) {
			// The all label counts as taken, ignoring case, so no real group can be given that
			// name; every other name is checked by the wrapped source.
			if(name.equalsIgnoreCase(Messages.getInstance().getString(
					"TProductTableProductGroupFilter.wszystkie"))){ //$NON-NLS-1$
				return true;
			}
			return locPgDs.nameExists(name, except);
		}

		@Override
		public IProductGroup readProductGroup(UdrIdentifier id)
				throws ProductGroupActionException {
			return locPgDs.readProductGroup(id);
		}

		@Override
		public IProductGroup[] readAllProductGroup()
				throws ProductGroupActionException {
			return locPgDs.readAllProductGroup();
		}

		@Override
		public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener l) {
			locPgDs.setChangeListener(l);
		}

		@Override
		public void writeProductGroup(IProductGroup groupDef) 
				throws ProductGroupActionException {
			locPgDs.writeProductGroup(groupDef);
		}

		public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier id) 
			throws ProductGroupInvalidParameterException {
			return locPgDs.getChildrenForProductGroupId(id);
		}

		public UdrIdentifier getParentForProductGroupId(UdrIdentifier id) 
			throws ProductGroupInvalidParameterException {
			return locPgDs.getParentForProductGroupId(id);
		}

	}
	
	/**
	 * Reads every group once to fill the cache used by the index setters, and starts with no
	 * selection.
	 */
	TProductTableProductGroupFilter(IProductTableView tb,IPropertyProductGroupDef.IPropertyProductGroupDataSource prodGruopMgr,IEventJournal log){
		locProdGroupMgr=prodGruopMgr;
		this.locProdTable=tb;
		locCurrProdGroup=null;
		locLog=log;
		try {
			IProductGroup[] temp=locProdGroupMgr.readAllProductGroup();
			productGruopMap=new HashMap<String, IProductGroup>(temp.length);
			for(int i=0;i<temp.length;i++){
				productGruopMap.put(temp[i].getId().getHashCode(), temp[i]);
			}
		} catch (ProductGroupActionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no group is selected, so the view is not filtered again for no change;
	 * otherwise it resets to ALL and asks any table listener to refresh.
	 */
	public void clearFilter() {
		if(locCurrProdGroup!=null){
			locCurrProdGroup=null;
			locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.ALL);
			if(locProdTable.getTableChangeListener()!=null)
				locProdTable.getTableChangeListener().updateData();
		}
	}

	public IPropertyProductGroupDef getProductGroupFilter() {
		// Built once and reused, so every caller gets the same definition bound to this filter's
		// state.
		if(propPGDef==null){
			propPGDef=new IPropertyProductGroupDef(){
				public IProductGroupListEditor getProductGroupListEditor(){
					try {
						return new IProductGroupListEditor(){
							// The editor works on the shifted TLocTable list, so its indices match
							// the selection indices used below; the wrapper around it only
							// delegates.
							IProductGroupListEditor pge=TRetailProductFactory.createProductGroupListEditor(new TLocTable(locProdGroupMgr),locLog);
							public IProductGroupEditor createNewItemEditor()
									throws ProductEditingException {
								return pge.createNewItemEditor();
							}
						
							public void deleteItem(int idx) throws ProductEditingException {
								pge.deleteItem(idx);
							}

							public IProductGroupEditor getItemEditor(int idx, boolean ro)
									throws ProductEditingException {
								return pge.getItemEditor(idx, ro);
							}

							public boolean isModified() {
								return pge.isModified();
							}

							public void dispose() {
								pge.dispose();				
							}

							public boolean isListReadOnly() {
								return pge.isListReadOnly();
							}

							public boolean isObjectReadOnly(int idx) {
								return pge.isObjectReadOnly(idx);
							}

							public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener l) {
								pge.setChangeListener(l);				
							}

							public int getCount() {
								return pge.getCount();
							}

							public UdrIdentifier getIdAt(int idx)
									throws ProductGroupInvalidParameterException {
								return pge.getIdAt(idx);
							}

							public String getNameAt(int idx)
									throws ProductGroupInvalidParameterException {
								return pge.getNameAt(idx);
							}
							
							public UdrIdentifier[] getChildrenForId(UdrIdentifier id) 
									throws ProductGroupInvalidParameterException {
								return pge.getChildrenForId(id);
							}

							public UdrIdentifier getParentForId(UdrIdentifier id) 
									throws ProductGroupInvalidParameterException {
								return pge.getParentForId(id);
							}

						};
					} catch (ProductEditingException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
						return null;
					}
				}

				// Maps each selected group to its row by scanning the data source for an equal
				// identifier and adding one for the all entry; with no selection it returns {0}.
				// For example, groups at source indices 1 and 4 give {2,5}. A group that is not
				// found leaves 0 in its slot, and an exception ends the scan, returning whatever
				// was filled so far.
				public int[] getValueAsListIndex() {
					int[] ret=new int[1];
					ret[0]=0;
					if(locCurrProdGroup==null)
						return ret;
					try {
						ret=new int[locCurrProdGroup.size()];
						for(int i=0;i<locCurrProdGroup.size();i++){
							for(int j=0;j<locProdGroupMgr.getProductGroupCount();j++){
								if(locProdGroupMgr.getProductGroupId(j).compareUdr(locCurrProdGroup.get(i).getId())==0){
									ret[i]=j+1;
									break;
								}
							}
						}
						
					} catch (UdrException e) {
						locLog.logEvent(Level.INFO, "", e);							 //$NON-NLS-1$
					} catch (ProductGroupInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
					}
					return ret;
				}

				public IProductGroup[] getValueAsProductGroup() {
					if(locCurrProdGroup==null)
						return null;
					IProductGroup[] temp=new IProductGroup[locCurrProdGroup.size()];
					for(int i=0;i<locCurrProdGroup.size();i++){
						temp[i]=locCurrProdGroup.get(i).duplicate(true);
					}
					return temp;
				}

				public boolean isNullValue() {
					if(locCurrProdGroup==null)
						return true;
					return false;
				}

				public boolean isNullValueAllowed() {
					return true;
				}

				public void setNullValue() {
					locCurrProdGroup=null;
					locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.ALL);
					if(locProdTable.getTableChangeListener()!=null)
						locProdTable.getTableChangeListener().updateData();
				}

				// An empty array, or just {0}, clears the filter. Any other indices replace the
				// current selection.
				public void setValueAsListIndexList(int[] idxs) {
					if(idxs.length==0||((idxs.length==1)&&idxs[0]==0)){
						locCurrProdGroup=null;
						locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.ALL);
						if(locProdTable.getTableChangeListener()!=null)
							locProdTable.getTableChangeListener().updateData();
					}
					else{
						// Each index i picks source entry i-1, taken from the cache when its hash
						// code is there and read from the source otherwise. An index whose lookup
						// throws is logged and skipped while the others are kept, and the view is
						// still switched to PRODUCT_GROUP.
						locCurrProdGroup=null;
						for(int i=0;i<idxs.length;i++){
							try {
								if(locCurrProdGroup==null)
									locCurrProdGroup=new ArrayList<IProductGroup>();
								if(productGruopMap.containsKey(locProdGroupMgr.getProductGroupId(idxs[i]-1).getHashCode()))
									locCurrProdGroup.add(productGruopMap.get(locProdGroupMgr.getProductGroupId(idxs[i]-1).getHashCode()));
								else
									locCurrProdGroup.add(locProdGroupMgr.readProductGroup(locProdGroupMgr.getProductGroupId(idxs[i]-1)));
							} catch (ProductGroupActionException e) {
								locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
							} catch (ProductGroupInvalidParameterException e) {
								locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
							}
						}
						locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
						if(locProdTable.getTableChangeListener()!=null)
							locProdTable.getTableChangeListener().updateData();
					}
				}

				// Replaces the selection with a single group, and 0 clears it. The list is reset
				// to empty before the lookup, so if the lookup throws, the selection is left as an
				// empty non-null list and the view is not filtered again.
				public void setValueAsListIndex(int i) {
					if(i==0){
						setNullValue();
					}
					else{
						try {
							locCurrProdGroup=new ArrayList<IProductGroup>();
							if(productGruopMap.containsKey(locProdGroupMgr.getProductGroupId(i-1).getHashCode()))
								locCurrProdGroup.add(productGruopMap.get(locProdGroupMgr.getProductGroupId(i-1).getHashCode()));
							else
								locCurrProdGroup.add(locProdGroupMgr.readProductGroup(locProdGroupMgr.getProductGroupId(i-1)));
							locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
							if(locProdTable.getTableChangeListener()!=null)
								locProdTable.getTableChangeListener().updateData();
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						}
				
					}
					
				}

				// Appends to the selection, creating the list if there is none. This path always
				// reads the group from the data source rather than the cache, does not check for
				// duplicates (adding index 2 twice stores that group twice), and 0 clears the
				// whole selection.
				public void addValueAsListIndex(int i) {
					if(i==0){
						setNullValue();
					}
					else{
						try {
							if(locCurrProdGroup==null)
								locCurrProdGroup=new ArrayList<IProductGroup>();
							locCurrProdGroup.add(locProdGroupMgr.readProductGroup(locProdGroupMgr.getProductGroupId(i-1)));
							locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
							if(locProdTable.getTableChangeListener()!=null)
								locProdTable.getTableChangeListener().updateData();
							
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e); //$NON-NLS-1$
						}
					
					}
				}
			};
		}
		return propPGDef;
	}

}
