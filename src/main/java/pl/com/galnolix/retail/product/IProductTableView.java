package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs do obslugi tablicowych danych produktu. Ten interfejs oraz interfejs
 * {@link pl.com.galnolix.retail.product.IProduct} realizuja wzorzec projektowy <code>Model-View</code>.
 * 
 */
public interface IProductTableView extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

  /**
   * A filter entry selects a category and a value by their list indexes. accept and cancel end the
   * editing of that entry.
   */
  public interface ICategoryFilterItem {

    public ICategoryTable getCategoryList();

    public int getCategoryAsListIndex();

    public void setCategoryAsListIndex(int listIndex);

    public ICategoryValueTable getCategoryValueList();

    public ICategoryValue getCategoryValue();

    public int getCategoryValueAsListIndex();

    public void setCategoryValueAsListIndex(int valueIndex);

    public void accept();

    public void cancel();
  }

  /**
   * Entries are addressed by position alongside getCount. New entries come from
   * createNewFilterItem.
   */
  public interface ICategoryFilterList {

    public int getCount();

    public void deleteItem(int idx);

    public String getFilterItemName(int idx);

    public String getParentFilterItemName(int idx);

    public UdrIdentifier getFilterItemId(int i);

    public ICategoryFilterItem getFilterItem(int index);

    public ICategoryFilterItem createNewFilterItem();

    public void clearFilter();
  }

  /**
   * Each filter kind has its own clearFilter.
   */
  public interface IProductTypeFilter {

    public IPropertyEnumDef getProductTypeDef();

    public void setProductType(IProduct.ProductType type);

    public IProduct.ProductType getProductType();

    public void clearFilter();
  }

  public interface IProductGroupFilter {

    public IPropertyProductGroupDef getProductGroupFilter();

    public void clearFilter();
  }

  public interface ICategoryGroupFilter {

    public IPropertyCategoryGroupDef getCategoryGroupFilter();

    public void clearFilter();
  }

  /**
   * Sprawdza, czy produkt o zadanym indeksie ewidencyjnym spelnia warunki filtracji danych.
   * 
   * @param idx
   *        indeks ewidencyjny pobierany z listy produktow
   * @return <code>true</code>, gdy produkt spelnia warunki filtracji danych
   */
  public boolean CheckByFiltr(int idx, int idxPossibleDuplicates);

  /**
   * This enum is passed to Filtr as its last argument.
   */
  public enum ProductListFilterType {

    ALL,
    COLUMN,
    CATEGORY,
    PRODUCT_GROUP,
    PRODUCT_TYPE,
    EX_ID,
    CATEGORY_GROUP
  }

  /**
   * Ustawia filtr produktow.
   * 
   * @param isCaseSensitive <code>true</code>, jesli rozrozniac wielkosc liter
   * @param columnName nazwa kolumny filtru
   * @param conditionType warunek filtru
   * @param value wartosc filtru
   * @param productListFilterType typ filtru produktu
   */
  public void Filtr(boolean isCaseSensitive, String columnName, ColumnFilterConditionType conditionType, String value, ProductListFilterType productListFilterType);

  /**
   * Row indexes taken by the methods below are positions in this view's list. getIndexById and
   * getProductId convert to and from identifiers.
   */
  public int getCount();

  /**
   * Szuka w liscie indeksu ewidencyjnego wiersza zawierajacego zadany identyfikator.
   * 
   * @param v
   *        identyfikator
   * @return indeks ewidencyjny
   * @throws ProductInvalidParameterException
   *         gdy zadanego identyfikatora nie ma w liscie
   */
  public int getIndexById(UdrIdentifier v) throws ProductInvalidParameterException;

  public UdrIdentifier getProductId(int index) throws ProductInvalidParameterException;

  /**
   * Zwraca typ produktu o zadanym indeksie ewidencyjnym.
   * 
   * @param index
   *        indeks ewidencyjny pobierany z listy produktow
   * @return typ produktu
   * @throws ProductInvalidParameterException
   *         gdy produkt o zadanym indeksie ewidencyjnym nie istnieje
   */
  public IProduct.ProductType getProductType(int index) throws ProductInvalidParameterException;

  /**
   * Name, abbreviated name, index text and promotion flag declare ProductInvalidParameterException
   * for a bad index. The price, quantity and text getters below declare nothing.
   */
  public String getProductName(int index) throws ProductInvalidParameterException;

  public String getProductAbbrevName(int index) throws ProductInvalidParameterException;

  public String getProductIndeks(int index) throws ProductInvalidParameterException;

  public boolean getProductIsPromotion(int index) throws ProductInvalidParameterException;

  /**
   * The boolean is named isBrutto here, whereas IProduct calls the same kind of flag netto.
   */
  public INumber getProductPrice1AsNumber(int index, boolean isBrutto);

  public INumber getProductPrice2AsNumber(int index, boolean isBrutto);

  public INumber getProductPrice3AsNumber(int index, boolean isBrutto);

  public INumber getProductPrice4AsNumber(int index, boolean isBrutto);

  public INumber getProductPricePurchaseAsNumber(int index, boolean isBrutto);

  /**
   * Zwraca ilosc produktu o zadanym indeksie ewidencyjnym.
   * 
   * @param index
   *        indeks ewidencyjny pobierany z listy produktow
   * @return ilosc produktu
   */
  public INumber getProductQuantityAsNumber(int index);

  public String getProductVatRate(int index);

  public String getProductGroupName(int index);

  public String getProductUnitName(int index);

  public String getProductBarCode(int index);

  /**
   * This returns all barcodes of the row, whereas getProductBarCode returns a single string.
   */
  public String[] getProductBarCodeTab(int index);

  /**
   * Local and central quantities each come as both a String and an INumber.
   */
  public String getProductQuantity(int index);
  
  public String getProductQuantityCentral(int index);
  
  public INumber getProductQuantityCentralAsNumber(int index);  

  /**
   * Zwraca opis produktu o zadanym idx
   *
   * @param index
   * @return opis produktu
   */
  public String getProductDescription1(int index);
  public String getProductDescription2(int index);
  public String getProductDescription3(int index);
  public String getProductDescription4(int index);

  /**
   * Zwraca status produktu o zadanym indekie ewidencyjnym jako string
   *
   * @param index
   * @return statut produktu o zadanym indeksie ewidencyjnym
   */
  public String getProductStatusOrdAsString(int index);
      
  /**
   * Zwraca true gdy produkt o zadanym idx jest do sprzedazy
   *
   * @param index
   * @return <code>true</code> jesli produkt jest do sprzedazy
   */
  public boolean isProductToSale(int index);

  public int getProductLotStoreCountAvailable(int index);  
  
  /**
   * Zwraca grupę GTU
   * @param index
   * @return tekst grupy GTU
   */
  public String getProductGroupGTU(int index);  

  /**
   * Zwraca interfejs do ustawiania i czytania warunkow filtracji danych na
   * podstawie typu produktu.
   * 
   * @return interfejs do filtracji danych na podstawie typu produktu
   */
  public IProductTypeFilter getProductTypeFilter();

  /**
   * Zwraca interfejs do ustawiania i czytania warunkow filtracji danych na podstawie grupy towarowej produktu.
   * 
   * @return interfejs do filtracji danych na podstawie grupy towarowej produktu
   */
  public IProductGroupFilter getProductGroupFilter();

  /**
   * The category group and category filters follow the same pattern as the product type and
   * product group filters above.
   */
  public ICategoryGroupFilter getCategoryGroupFilter();

  public ICategoryFilterList getCategoryFilter();

  /**
   * Zwraca <code>true</code> jesli obiekt o zadanym indeksie ewidencyjnym jest tylko do odczytu i nie mozna w
   * jego danych dokonywac modyfikacji.
   * 
   * @param index
   *        indeks ewidencyjny obiektu w tabelce
   * @return <code>true</code>, jesli obiekt jest tylko do odczytu
   */
  public boolean isObjectReadOnly(int index);

  /**
   * Ustawia obiekt obslugi powiadomien o zmianie danych tabeli.
   * 
   * @param changeListener
   *        obiekt obslugi powiadomien
   */
  public void setTableDataChangeListener(ITableDataChangeListener changeListener);

  /**
   * Usuwa obiekt obslugi powiadomien o zmianie danych tabeli.
   */
  public void removeTableDataChangeListener();

  /**
   * Pobiera obiekt obslugi powiadomien o zmianie danych tabeli.
   * 
   * @return obiekt obslugi powiadomien
   */
  public ITableDataChangeListener getTableChangeListener();

  /**
   * The view extends IBufferDataChangeListener, so anything it is registered with keeps a
   * reference to it. dispose is the only teardown method in this interface.
   */
  public void dispose();
}
