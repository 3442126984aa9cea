/*
 * Contract for editing product groups as a list addressed by position, with tree navigation by
 * identifier through getChildrenForId and getParentForId. Position and id lookups may throw
 * ProductGroupInvalidParameterException, and editing calls may throw ProductEditingException.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edycja listy grup produktów.
 */
public interface IProductGroupListEditor {

    /** Powiadamiany o zmianie listy grup. */
    public interface IProductGroupListChangeListener {
    }

    public int getCount();
    public UdrIdentifier getIdAt(int idx) throws ProductGroupInvalidParameterException;
    public String getNameAt(int idx) throws ProductGroupInvalidParameterException;
    public UdrIdentifier[] getChildrenForId(UdrIdentifier id) throws ProductGroupInvalidParameterException;
    public UdrIdentifier getParentForId(UdrIdentifier id) throws ProductGroupInvalidParameterException;
    public IProductGroupEditor createNewItemEditor() throws ProductEditingException;
    public IProductGroupEditor getItemEditor(int idx, boolean ro) throws ProductEditingException;
    public void deleteItem(int idx) throws ProductEditingException;
    public boolean isModified();
    public boolean isListReadOnly();
    /**
     * TProductGroupListEditor treats a position as read-only when the whole list is read-only,
     * when its identifier is null or empty, or when the lookup itself fails.
     */
    public boolean isObjectReadOnly(int idx);
    public void setChangeListener(IProductGroupListChangeListener l);
    public void dispose();
}
