/*
 * Contract for listing and editing category groups by position. Lookups may throw
 * ProductGroupInvalidParameterException, while item editors and deletion report
 * ProductEditingException. dispose ends use of the list.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edycja listy grup kategorii.
 */
public interface ICategoryGroupListEditor {

    /** Powiadamiany o zmianie listy grup kategorii. */
    public interface ICategoryGroupListChangeListener {
    }

    public int getCount();
    public UdrIdentifier getIdAt(int i) throws ProductGroupInvalidParameterException;
    public String getNameAt(int i) throws ProductGroupInvalidParameterException;
    public ICategoryGroupEditor createNewItemEditor() throws ProductEditingException;
    public ICategoryGroupEditor getItemEditor(int itemIndex, boolean forUpdate) throws ProductEditingException;
    public void deleteItem(int itemIndex) throws ProductEditingException;
    public boolean isModified();
    public boolean isListReadOnly();
    /**
     * TCategoryGroupListEditor also reports positions with a null or empty identifier, or a failed
     * lookup, as read-only.
     */
    public boolean isObjectReadOnly(int i);
    public void setChangeListener(ICategoryGroupListChangeListener listener);
    public void dispose();
}
