/*
 * Product group list editor that forwards counts, lookups, parent and child navigation, listener
 * registration and disposal to the data source. Its own state is only whether a delete has
 * succeeded. Deletion first passes through isObjectReadOnly, and any data-source failure is
 * rewrapped as ProductEditingException.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Lista grup produktów nad źródłem danych: odczyt, drzewo grup, usuwanie. Pozycje z pustym
 * identyfikatorem (np. "wszystkie") są tylko do odczytu. Edytora pojedynczej grupy nie ma
 * (IProductGroupEditor nie ma członków), więc jego żądanie kończy się wyjątkiem.
 */
class TProductGroupListEditor implements IProductGroupListEditor {

	private final IPropertyProductGroupDef.IPropertyProductGroupDataSource ds;
	private boolean modified = false;

	TProductGroupListEditor(IPropertyProductGroupDef.IPropertyProductGroupDataSource ds) {
		this.ds = ds;
	}

	public int getCount() { return ds.getProductGroupCount(); }
	public UdrIdentifier getIdAt(int i) throws ProductGroupInvalidParameterException { return ds.getProductGroupId(i); }
	public String getNameAt(int i) throws ProductGroupInvalidParameterException { return ds.getProductGroupName(i); }

	public UdrIdentifier[] getChildrenForId(UdrIdentifier id) throws ProductGroupInvalidParameterException {
		// Tree navigation is answered entirely by the data source; this class keeps no tree of its
		// own.
		return ds.getChildrenForProductGroupId(id);
	}

	public UdrIdentifier getParentForId(UdrIdentifier id) throws ProductGroupInvalidParameterException {
		return ds.getParentForProductGroupId(id);
	}

	public IProductGroupEditor createNewItemEditor() throws ProductEditingException {
		throw new ProductEditingException("Brak edytora grupy produktów");
	}

	public IProductGroupEditor getItemEditor(int idx, boolean ro) throws ProductEditingException {
		throw new ProductEditingException("Brak edytora grupy produktów");
	}

	/** Usuwa grupę z pozycji idx w źródle danych. */
	public void deleteItem(int idx) throws ProductEditingException {
		// Refuses a read-only list, a null or empty id and an unresolvable position before any
		// data-source call. For example, an "all groups" entry with an empty id is rejected here.
		if (isObjectReadOnly(idx)) {
			throw new ProductEditingException("Grupa tylko do odczytu");
		}
		try {
			ds.deleteProductGroup(getIdAt(idx));
			// Reached only if deleteProductGroup returned normally, so a failed delete never marks
			// the list modified.
			modified = true;
		} catch (ProductGroupActionException | ProductGroupInvalidParameterException e) {
			throw new ProductEditingException(e.getMessage(), e);
		}
	}

	public boolean isModified() { return modified; }
	public boolean isListReadOnly() { return ds.isListReadOnly(); }

	public boolean isObjectReadOnly(int idx) {
		try {
			UdrIdentifier id = getIdAt(idx);
			return isListReadOnly() || id == null || id.isNull();
		} catch (ProductGroupInvalidParameterException e) {
			// A failed lookup is treated as read-only, which also makes deleteItem reject that
			// position.
			return true;
		}
	}

	public void setChangeListener(IProductGroupListChangeListener l) { ds.setChangeListener(l); }
	public void dispose() { ds.dispose(); }
}
