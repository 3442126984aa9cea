package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edytor wlasnosci grupy atrybutów
 * 
 *
 */
public interface IPropertyCategoryGroupDef {

    /**
     * This interface holds the category group being edited, through a get and set pair.
     */
    public interface ICategoryGroupPropertyOwner {

        public ICategoryGroup getCategoryGroup();

        public void setCategoryGroup(ICategoryGroup categoryGroup);
    }

    /**
     * Index-based reads throw ProductGroupInvalidParameterException. Deletes, writes and reads by
     * identifier throw ProductGroupActionException.
     */
    public interface IPropertyCategoryGroupDataSource {

        /**
         * Zwraca liczbe grup atrybutow w zrodle danych.
         * 
         * @return ilosc grup
         */
        public int getCategoryGroupCount();

        /**
         * Zwraca identyfikator grupy atrybutow w zrodle danych o zadanym indeksie ewidencyjnym.
         * 
         * @param index indeks grupy
         * @return identyfikator
         * @throws ProductGroupInvalidParameterException
         */
        public UdrIdentifier getCategoryGroupId(int index) throws ProductGroupInvalidParameterException;

        /**
         * Zwraca nazwe grupy atrybutow w zrodle danych o zadanym indeksie ewidencyjnym.
         * 
         * @param index indeks grupy
         * @return nazwa
         * @throws ProductGroupInvalidParameterException
         */
        public String getCategoryGroupName(int index) throws ProductGroupInvalidParameterException;

        /**
         * Czy zbior danych grup jest tylko do odczytu.
         * 
         * @return czy tylko do odczytu
         */
        public boolean isListReadOnly();

        /**
         * Czy obsluzony jest identyfikator zewnetrzny.
         * 
         * @return czy obsluzony jest identyfikator zewnetrzny
         */
        public boolean isExternalIdSupported();        
        
        /**
         * Usuwa grupe atrybutow ze zrodla danych.
         * 
         * @param id identyfikator grupy
         * @throws ProductGroupActionException
         */
        public void deleteCategoryGroup(UdrIdentifier id) throws ProductGroupActionException;

        /**
         * Zapisuje grupe atrybutow do zrodla danych.
         * 
         * @param categoryGroup grupa atrybutow
         * @throws ProductGroupActionException
         */
        public void writeCategoryGroup(ICategoryGroup categoryGroup) throws ProductGroupActionException;

        /** 
         * Czyta dane grupy z zrodla danych dla zadanego identyfikatora.  
         * 
         * @param categoryUdrId identyfikator grupy atrybutow
         * @return grupa atrybutow
         * @throws ProductGroupActionException
         */
        public ICategoryGroup readCategoryGroup(UdrIdentifier categoryUdrId) throws ProductGroupActionException;

        /**
         * This returns every group as one array, alongside the index-based reads.
         */
        public ICategoryGroup[] readAllCategoryGroup() throws ProductGroupActionException;
        
        /**
         * Sprawdza czy zadana nazwa grupy existuje juz w liscie.
         * 
         * @param name nazwa grupy atrybutow
         * @param groupId identyfikator grupy atrybutow
         * @return czy nazwa grupy istnieje juz w liscie
         */
        public boolean nameExists(String name, UdrIdentifier groupId);

        /**
         * Ustawia obiekt obslugi zmiany stanu data source.
         * 
         * @param changeListener obiekt obslugi zdarzen
         */
        public void setChangeListener(ICategoryGroupListEditor.ICategoryGroupListChangeListener changeListener);

        /**
         * Zwalnia zasoby data source.
         */
        public void dispose();

}


    /**
     * The selected value is exposed three ways: as an ICategoryGroup, as a list index, or as the
     * null state.
     */
    public ICategoryGroupListEditor getCategoryGroupListEditor();

    public ICategoryGroup getValueAsCategoryGroup();

    public int getValueAsListIndex();

    public void setValueAsListIndex(int categoryGroupIndex);

    /**
     * isNullValueAllowed reports whether null is a permitted value. setNullValue itself declares
     * no exception.
     */
    public boolean isNullValueAllowed();

    public boolean isNullValue();

    public void setNullValue();

}
