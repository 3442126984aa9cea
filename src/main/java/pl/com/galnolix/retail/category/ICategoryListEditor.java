package pl.com.galnolix.retail.category;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Rozszerzony obiekt edycyjny dla listy TCategory
 * 
 */
public interface ICategoryListEditor {

	/**
	 * Callback with no arguments; it carries no detail of what changed.
	 */
	public interface ICategoryListChangeListener {
		public void updateData();
	}

	/**
	 * Registers the single callback to notify when the list changes.
	 */
	public void setChangeListener(ICategoryListChangeListener listener);

	/**
	 * Metoda zwraca ilość kategorii w buforze lub liście
	 * 
	 * @return
	 */
	public int getCategoryCount();

	/**
	 * Metoda zwraca nazwę kategorii
	 * 
	 * @param inx
	 * @return
	 */
	public String getCategoryName(int inx);

	/**
	 * Metoda zwraca ilość wartości kategorii
	 * 
	 * @param inx
	 * @return
	 */
	public String getCategoryValuesCount(int inx);

	/**
	 * Metoda zwraca obiekt edycyjny dla kategorii
	 * 
	 * @param inx
	 * @param isModal
	 * @return
	 * @throws CategoryInvalidParameterException
	 */
	public ICategoryEditor getItemEditor(int inx, boolean isModal) throws CategoryInvalidParameterException;

	/**
	 * Metoda zwraca identyfikator kategorii
	 * 
	 * @param inx
	 * @return
	 * @throws CategoryInvalidParameterException
	 */
	public UdrIdentifier getIdAt(int inx) throws CategoryInvalidParameterException;

	/**
	 * Metoda umożliwia usunięcie kategorii
	 * 
	 * @param inx
	 * @throws CategoryInvalidParameterException
	 */
	public void deleteItem(int inx) throws CategoryInvalidParameterException;

	/**
	 * Metoda zwraca nazwę kategorii
	 * 
	 * @param inx
	 * @return
	 * @throws CategoryInvalidParameterException
	 */
	public String getItemName(int inx) throws CategoryInvalidParameterException;

	/**
	 * Metoda tworzy nową kategorię
	 * 
	 * @return
	 * @throws CategoryInvalidParameterException
	 */
	public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException;

	/**
	 * Metoda odrzuca wprowadzone zmiany
	 */
	public void cancelChanges();

	/**
	 * Metoda zatwierdza wprowadzone zmiany
	 * 
	 * @throws CategoryInvalidParameterException
	 */
	public void acceptChanges() throws CategoryInvalidParameterException;

	/**
	 * Metoda informuje czy w obiekcie edycyjnym wystąpiły zmiany.
	 * 
	 * @return
	 */
	public boolean isModified();

	/**
	 * Tells callers whether category images can be edited at all.
	 */
	public boolean isImageForCategorySupported();

	/**
	 * Metoda zwalnia zasoby
	 */
	public void dispose();

	/**
	 * Storage-side operations on categories, addressed by index or by UdrIdentifier; their
	 * failures surface as CategoryInvalidParameterException.
	 */
	public interface ICategoryListEditorActions {

		public void writeCategory(ICategory selItem) throws CategoryInvalidParameterException;

		public boolean isImageForCategorySupported();

		public ICategory readCategoryById(UdrIdentifier id) throws CategoryInvalidParameterException;

		public void deleteCategory(UdrIdentifier id) throws CategoryInvalidParameterException;

		public boolean isCategoryListReadOnly();

		public int getCategoryCount();

		public String getCategoryName(int i) throws CategoryInvalidParameterException;

		public int getCategoryValuesCount(int i) throws CategoryInvalidParameterException;

		public UdrIdentifier getCategoryId(int i) throws CategoryInvalidParameterException;

		public boolean isObjectReadOnly(int inx);

		public void dispose();

		public void setChangeListener(ICategoryListChangeListener locListener);

	}

	/**
	 * Read-only state of the whole list; isObjectReadOnly covers a single entry by index.
	 */
	public boolean isListReadOnly();

	public boolean isObjectReadOnly(int inx);

}
