/*
 * Category group list editor that forwards counts, lookups, listener registration and disposal to
 * the data source. Its only state of its own is a flag recording that a delete succeeded. Creating
 * or opening a single group editor always fails with ProductEditingException.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Lista grup kategorii nad źródłem danych: odczyt i usuwanie. Pozycje z pustym identyfikatorem
 * są tylko do odczytu. Edytora pojedynczej grupy nie ma (ICategoryGroupEditor nie ma członków).
 */
class TCategoryGroupListEditor implements ICategoryGroupListEditor {

	private final IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource ds;
	private boolean modified = false;

	TCategoryGroupListEditor(IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource ds) {
		this.ds = ds;
	}

	public int getCount() { return ds.getCategoryGroupCount(); }
	public UdrIdentifier getIdAt(int i) throws ProductGroupInvalidParameterException { return ds.getCategoryGroupId(i); }
	public String getNameAt(int i) throws ProductGroupInvalidParameterException { return ds.getCategoryGroupName(i); }

	public ICategoryGroupEditor createNewItemEditor() throws ProductEditingException {
		throw new ProductEditingException("Brak edytora grupy kategorii");
	}

	public ICategoryGroupEditor getItemEditor(int itemIndex, boolean forUpdate) throws ProductEditingException {
		throw new ProductEditingException("Brak edytora grupy kategorii");
	}

	/** Usuwa grupę z pozycji itemIndex w źródle danych. */
	public void deleteItem(int itemIndex) throws ProductEditingException {
		// Read-only positions, including ones whose lookup fails, are refused before the data
		// source is touched, so no delete is attempted for a null or empty identifier.
		if (isObjectReadOnly(itemIndex)) {
			throw new ProductEditingException("Grupa tylko do odczytu");
		}
		try {
			ds.deleteCategoryGroup(getIdAt(itemIndex));
			// Set only after the data source delete returns normally. On failure the flag keeps
			// its old value and the error is rethrown as ProductEditingException with the original
			// as cause.
			modified = true;
		} catch (ProductGroupActionException | ProductGroupInvalidParameterException e) {
			throw new ProductEditingException(e.getMessage(), e);
		}
	}

	public boolean isModified() { return modified; }
	public boolean isListReadOnly() { return ds.isListReadOnly(); }

	public boolean isObjectReadOnly(int i) {
		try {
			UdrIdentifier id = getIdAt(i);
			return isListReadOnly() || id == null || id.isNull();
		} catch (ProductGroupInvalidParameterException e) {
			// A position the data source cannot resolve counts as read-only instead of propagating
			// the exception, which also makes deleteItem refuse it.
			return true;
		}
	}

	public void setChangeListener(ICategoryGroupListChangeListener listener) { ds.setChangeListener(listener); }
	public void dispose() { ds.dispose(); }
}
