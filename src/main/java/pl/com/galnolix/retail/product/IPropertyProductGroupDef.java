/*
 * Contract for a property whose value is a selection of product groups, expressed as positions in
 * the data source's list. The nested data source supplies groups by position, reads, writes and
 * deletes them, checks name existence and answers parent and child queries.
 * getProductGroupListEditor gives a list editor for working on the groups. The value may also be
 * null where isNullValueAllowed permits.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Wybór grup produktów (asortymentów) z listy; pozycje listy jak w źródle danych.
 */
public interface IPropertyProductGroupDef {

    /** Źródło grup produktów wraz z drzewem grup. */
    public interface IPropertyProductGroupDataSource {
        public int getProductGroupCount();
        public UdrIdentifier getProductGroupId(int idx) throws ProductGroupInvalidParameterException;
        public String getProductGroupName(int idx) throws ProductGroupInvalidParameterException;
        public boolean isListReadOnly();
        public boolean isExternalIdSupported();
        public void deleteProductGroup(UdrIdentifier id) throws ProductGroupActionException;
        public void writeProductGroup(IProductGroup groupDef) throws ProductGroupActionException;
        public IProductGroup readProductGroup(UdrIdentifier id) throws ProductGroupActionException;
        public IProductGroup[] readAllProductGroup() throws ProductGroupActionException;
        public boolean nameExists(String name, UdrIdentifier except);
        public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener l);
        public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier id) throws ProductGroupInvalidParameterException;
        public UdrIdentifier getParentForProductGroupId(UdrIdentifier id) throws ProductGroupInvalidParameterException;
        public void dispose();
    }

    public IProductGroupListEditor getProductGroupListEditor();
    /**
     * The current selection as positions in the data source list; getValueAsProductGroup returns
     * the same selection as group objects.
     */
    public int[] getValueAsListIndex();
    public IProductGroup[] getValueAsProductGroup();
    public boolean isNullValue();
    public boolean isNullValueAllowed();
    public void setNullValue();
    /** Zastępuje wybór grupami o podanych pozycjach (0 - wszystkie). */
    public void setValueAsListIndexList(int[] idxs);
    /**
     * Replaces the selection with a single position, whereas addValueAsListIndex extends the
     * current selection by one position.
     */
    public void setValueAsListIndex(int i);
    public void addValueAsListIndex(int i);
}
