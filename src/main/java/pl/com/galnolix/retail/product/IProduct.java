package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.List;

import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reprezentuje nazwane dobro.
 * 
 */
public interface IProduct {

  /**
   * Zwraca identyfikator obiektu, lub null dla obiektu nowego.
   * 
   * @return identyfikator obiektu
   */
  public UdrIdentifier getId();

  /**
   * Ustawia identyfikator obiektu.
   * 
   * @param v
   *        identyfikator obiektu
   */
  public void setId(UdrIdentifier v);

  /**
   * Zwraca <code>true</code> jesli obiekt jest usuniety - tj. zaliczony do smieci.
   * 
   * @return <code>true</code> jesli obiekt jest usuniety
   */
  public boolean isDeleted();

  /**
   * Zwraca <code>true</code>, jesli obiekt jest tylko do odczytu i nie mozna zmienic danych.
   * 
   * @return <code>true</code>, jesli obiekt jest tylko do odczytu
   */
  public boolean isReadOnly();

  /**
   * Zwraca kopie obiektu.
   * 
   * @param wszystkiePola czy skopiowac tez pola logistyczne, czyli czy kopiowac do asortymentu w innej lokalizacji
   * @return kopia obiektu, nie zawiera identyfikatora
   */
  public IProduct duplicate(boolean wszystkiePola);

  /**
   * Pobiera nazwe.
   * 
   * @return nazwa
   */
  public String getName();

  /**
   * Ustawia nazwe.
   * 
   * @param v
   *        nazwa
   */
  public void setName(String v);

  /**
   * Ustawia aktywnosc produktu
   * 
   * @param v
   *        true gdy produkt jest aktywny
   */
  public void setActive(boolean v);

  /**
   * Pobiera czy produkt jest aktywny
   * 
   * @return true gdy produkt jest aktywny
   */
  public boolean isActive();

  /**
   * Pobiera skrocona nazwe.
   * 
   * @return skrocona nazwa
   */
  public String getAbbrevName();

  /**
   * Ustawia skrocona nazwe.
   * 
   * @param v
   *        skrocona nazwa
   */
  public void setAbbrevName(String v);

  /**
   * Zwraca stawke VAT produktu
   * 
   * @return stawka VAT
   */
  public IVatRate getVatRate();

  /**
   * Ustawia stawke VAT produktu
   * 
   * @param vatRate
   */
  public void setVatRate(IVatRate vatRate);

  /**
   * Zwraca domyslna cene zakupu produktu
   * 
   * @param netto
   * @return
   */
  public INumber getDefaultPurchasePrice(boolean netto);

  /**
   * Ustawia domyslna cene zakupu produktu
   * 
   * @param defaultPurchasePrice
   *        cena zakupu
   * @param netto
   *        czy cena netto
   */
  public void setDefaultPurchasePrice(INumber defaultPurchasePrice, boolean netto);

  /**
   * Zwraca cene Price1 produktu
   * 
   * @param netto
   *        czy cena netto
   * @return cena Price1
   */
  public INumber getPrice1(boolean netto);

  /**
   * Ustawia cene Price1 produktu
   * 
   * @param price1
   *        cena Price1
   * @param netto
   *        czy cena netto
   */
  public void setPrice1(INumber price1, boolean netto);

  /**
   * Zwraca cene Price2 produktu
   * 
   * @param netto
   *        czy cena netto
   * @return cena Price2
   */
  public INumber getPrice2(boolean netto);

  /**
   * Ustawia cene Price2 produktu
   * 
   * @param price2
   *        cena Price2
   * @param netto
   *        czy cena netto
   */
  public void setPrice2(INumber price2, boolean netto);

  /**
   * Zwraca cene Price3 produktu
   * 
   * @param netto
   *        czy cena netto
   * @return cena Price3
   */
  public INumber getPrice3(boolean netto);

  /**
   * Ustawia cene Price3 produktu
   * 
   * @param price3
   *        cena Price3
   * @param netto
   *        czy cena netto
   */
  public void setPrice3(INumber price3, boolean netto);

  /**
   * Zwraca cene Price4 produktu. Domyslna wagowa oraz detaliczna nadzynktowa.
   * 
   * @param netto
   *        czy cena netto
   * @return cena Price4
   */
  public INumber getPrice4(boolean netto);

  /**
   * Ustawia cene Price4 produktu
   * 
   * @param price4
   *        cena Price4
   * @param netto
   *        czy cena netto
   */
  public void setPrice4(INumber price4, boolean netto);

  /**
   * Zwraca cene PriceMin produktu.
   * 
   * @param netto
   *        czy cena netto
   * @return cena PriceMin
   */
  public INumber getPriceMin(boolean netto);

  /**
   * Ustawia cene PriceMin produktu
   * 
   * @param priceMin
   *        cena PriceMin
   * @param netto
   *        czy cena netto
   */
  public void setPriceMin(INumber priceMin, boolean netto);

  /**
   * Zwraca cene dla przelicznika danej jednostki nazwowej
   * 
   * @return cena dla przelicznika danej jednostki nazwowej
   */
  public INumber getPriceForUnitCoeff();

  /**
   * Ustawia cene dla przelicznika danej jednostki nazwowej
   * 
   * @param priceForUnitCoeff
   *        cena dla przelicznika danej jednostki nazwowej
   */
  public void setPriceForUnitCoeff(INumber priceForUnitCoeff);

  /**
   * Zwraca jednostke miary produktu.
   * 
   * @return jednostka miary produktu
   */
  public IUnitName getUnitName();

  /**
   * Ustawia jednostke miary produktu.
   * 
   * @param unitName
   *        jednostka miary produktu
   */
  public void setUnitName(IUnitName unitName);

  /**
   * The product kind is one of the ProductType constants declared at the bottom of this interface.
   * IProductEditor edits it only through an enum property definition, not a plain setter.
   */
  public ProductType getProductType();

  public void setProductType(ProductType productType);

  /**
   * The goods group is held as an IProductGroup object. The attribute group further down is held
   * only by identifier (getCatGroupId).
   */
  public IProductGroup getGroup();

  public void setGroup(IProductGroup group);

  /**
   * Zwraca liczbe kodow EAN zdefiniowanych dla produktu.
   * 
   * @return liczba odow EAN
   */
  public int getBarcodeCount();

  /**
   * Zwraca kod EAN w zadanym indeksie ewidencyjnym
   * 
   * @param barCodeIndex
   *        indeks ewidencyjny kodu EAN
   * @return ean
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera kodu o zadanym indeksie ewidencyjnym
   */
  public IBarcode getBarcode(int barCodeIndex) throws ProductPropertyNotFoundException;

  /**
   * Ustawia kod EAN w zadanym indeksie ewidencyjnym.
   * 
   * @param barCodeIndex
   *        indeks ewidencyjny kodu EAN
   * @param ean
   *        ean to set
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera kodu o zadanym indeksie ewidencyjnym
   */
  public void setBarcode(int barCodeIndex, IBarcode ean) throws ProductPropertyNotFoundException;

  /**
   * Removal addresses the barcode by object, unlike the index-based setters above. Like them it
   * declares ProductPropertyNotFoundException, while addBarcode below declares no exception.
   */
  public void removeBarcode(IBarcode barCode) throws ProductPropertyNotFoundException;

  /**
   * Dodaje nowy kod EAN do produktu.
   * 
   * @param barCode
   *        ciag znakow opisujacy nowy kod EAN
   * @param priceLevel
   *        poziom cen przypisany do kodu EAN
   * @param productName
   *        nazwa kodu EAN
   */
  public void addBarcode(IBarcode barCode, int priceLevel, String productName);

  /**
   * Zwraca mnoznik przypisany do zadanego kodu EAN
   * 
   * @param barCodeName
   *        ciag znakow opisujacy kod EAN
   * @return mnoznik
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera zadanego kodu EAN
   */
  public INumber getBarcodeMultiplier(String barCodeName) throws ProductPropertyNotFoundException;

  /**
   * Ustawia mnoznik dla kodu EAN o zadanym indeksie ewidencyjnym.
   * 
   * @param barCodeIndex
   * @param v
   *        mnoznik
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera kodu EAN o zadanym indeksie ewidencyjnym
   */
  public void setBarcodeMultiplier(int barCodeIndex, INumber v) throws ProductPropertyNotFoundException;

  /**
   * Zwraca poziom cen przpisany do zadanego kodu EAN.
   * 
   * @param barCodeName
   *        ciag znakow opisujacy kod EAN
   * @return poziom cen
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera zadanego kodu EAN
   */
  public int getBarcodePriceLevel(String barCodeName) throws ProductPropertyNotFoundException;

  /**
   * Ustawia poziom cen przpisany do kodu EAN o zadanym indeksie ewidencyjnym.
   * 
   * @param barCodeIndex
   *        indeks ewidencyjny kodu EAN
   * @param v
   *        poziom cen
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera kodu EAN o zadanym indeksie ewidencyjnym
   */
  public void setBarcodePriceLevel(int barCodeIndex, int v) throws ProductPropertyNotFoundException;

  /**
   * Zwraca nazwe przypisana do zadanego kodu EAN.
   * 
   * @param barCodeName
   *        ciag znakow opisujacy kod EAN
   * @return nazwa
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera zadanego kodu EAN
   */
  public String getBarcodeProductName(String barCodeName) throws ProductPropertyNotFoundException;

  /**
   * Ustawia nazwe przypisana do kodu EAN o zadanym indeksie ewidencyjnym.
   * 
   * @param barCodeIndex
   *        indeks ewidencyjny kodu EAN
   * @param v
   *        nazwa
   * @throws ProductPropertyNotFoundException
   */
  public void setBarcodeProductName(int barCodeIndex, String v) throws ProductPropertyNotFoundException;

  /**
   * Zwraca domyslny kod EAN produktu.
   * 
   * @return domyslny kod EAN
   * @throws ProductPropertyNotFoundException
   *         gdy produkt nie zawiera zadnego kodu EAN
   */
  public IBarcode getDefaultBarcode() throws ProductPropertyNotFoundException;

  /**
   * Oznacza zadany kod EAN jako domyslny.
   * 
   * @param barCode
   *        kod EAN
   */
  public void setAsDefaultBarcode(IBarcode barCode);

  /**
   * Zwraca wartosc true gdy dla produktu zdefiniowano opakowanie zawierajace wiele jednostek produktu.
   * 
   * @return <code>true</code> jesli produkt ma zdefiniowane opakowanie
   */
  public boolean isPackageDefined();

  /**
   * Zwraca opakowanie, w ktorym produkt moze zostac zbyty.
   * 
   * @return opakowanie
   * @throws ProductPropertyNotFoundException
   *         jesli produkt nie ma zdefiniowanego opakowania
   */
  public IProduct getPackage() throws ProductPropertyNotFoundException;

  /**
   * Ustawia opakowanie, w ktorym produkt moze zostac zbyty.
   * 
   * @param newPackage
   */
  public void setPackage(IProduct newPackage);

  /**
   * PriceModify is declared at the bottom of this interface. IProductEditor edits it through
   * getPriceModifyLevelDefinition instead of a direct setter.
   */
  public PriceModify getPriceModifyLevel();

  public void setPriceModifyLevel(PriceModify priceModifyLevel);

  /**
   * Pkwiu, Indeks, GrupaGTU and KodCN are all held as plain strings, and nothing in this interface
   * constrains their format.
   */
  public String getPkwiu();

  public void setPkwiu(String pkwiu);

  public String getIndeks();

  public void setIndeks(String indeks);

  /**
   * The name is spelled isExisable / setExisable here and in IProductEditor. Keep that spelling
   * when implementing or calling it.
   */
  public boolean isExisable();

  public void setExisable(boolean isExisable);

  public boolean isQuantityRequired();

  public void setQuantityRequired(boolean isQuantityRequired);

  public boolean isWeightRequired();

  public void setWeightRequired(boolean isWeightRequired);

  public boolean isVisualVerifyRequired();

  public void setVisualVerifyRequired(boolean isVisualVerifyRequired);

  public boolean isAdditionalFiscalPrinter();

  public void setAdditionalFiscalPrinter(boolean isAdditionalFiscalPrinter);

  public boolean isFuel();

  /**
   * The setter is named setIsFuel, not setFuel. Bean-style lookup of a property "fuel" will
   * therefore not pair it with isFuel.
   */
  public void setIsFuel(boolean isFuel);

  /**
   * The lot profile is referred to by an int id and has no setter on this interface.
   */
  public int getLotProfileId();

  /**
   * Zwraca true gdy produkt posiada ikonę 
   * @return 
   */
  public boolean isIcon();
  
  /**
   * Ikona produktu.
   * 
   * @return ikona produktu
   * @throws ProductPropertyNotFoundException
   *         jesli ikona nie zostala zdefiniowana
   */
  public BufferedImage getIcon() throws ProductPropertyNotFoundException;

  /**
   * Ustawia ikone produktu.
   * 
   * @param icon
   *        ikona produktu
   */
  public void setIcon(BufferedImage icon);

  /**
   * Category values form an index-addressed list. Get, set and remove take an index and declare
   * ProductPropertyNotFoundException, while addCategoryValue appends and declares nothing.
   */
  public int getCategoryValuesCount();

  public ICategoryValue getCategoryValue(int valueIndex) throws ProductPropertyNotFoundException;

  public void setCategoryValue(int valueIndex, ICategoryValue categoryValue) throws ProductPropertyNotFoundException;

  public void removeCategoryValue(int valueIndex) throws ProductPropertyNotFoundException;

  /**
   * Dodaje wartosc atrybutu do produktu.
   * 
   * @param value
   *        atrybut
   */
  public void addCategoryValue(ICategoryValue value);

  /**
   * Package weight is an INumber, but customer age is a plain int and so has no null state.
   */
  public INumber getPackageWeight();

  public int getCustomerAge();

  public void setPackageWeight(INumber packageWeight);

  public void setCustomerAge(int customerAge);

  /**
   * asUdr and setWriteResult work as a pair. The product is exported as a UdrStruct, and a
   * UdrStruct result comes back through setWriteResult, which may reject it with UdrException.
   */
  public UdrStruct asUdr();

  public void setWriteResult(UdrStruct v) throws UdrException;

  public String getExternalId();

  public void setExternalId(String externalId);

  /**
   * Several kitchen printer numbers are held as an int array, while
   * IProductTab.getProductKitchenPrinterNumber returns only one int per product.
   */
  public int[] getKitchenPrinterNumberTab();

  public void setKitchenPrinterNumberTab(int[] kitchenPrinterNumber);

  /**
   * IProductEditor documents this discount as the one used when working out the MIN price.
   */
  public INumber getAdditionalDiscount();

  public void setAdditionalDiscount(INumber additionalDiscount);

  /**
   * Descriptions are addressed by index here. IProductTab and IProductTableView expose them
   * instead as four separate getters, Description1 to Description4.
   */
  public String getDescription(int idx);

  public void setDescription(int idx, String note);

  /**
   * Gastro comments are set and read as a whole array, with no per-entry accessor.
   */
  public void setGastroComments(String[] gastroComments);

  public String[] getGastroComments();

  /**
   * This setter follows the setIsX naming also used by setIsFuel.
   */
  public boolean isLocalProduct();

  public void setIsLocalProduct(boolean isLocalProduct);

  /**
   * This flag is read-only on this interface. IProductTab answers the same question by buffer
   * index.
   */
  public boolean isSerialNumberRequired();

  public IZestawEditor getZestawEditor();

  public void setZestawEditor(IZestawEditor zestawEditor);

  public boolean isDanieNaWage();

  public void setDanieNaWage(boolean danieNaWage);

  /**
   * Only the identifier of the attribute group is kept here, not an ICategoryGroup object.
   */
  public UdrIdentifier getCatGroupId();

  public void setCatGroupId(UdrIdentifier catGroupId);
  
  public INumber getQuantityInBullPack();
  public void setQuantityInBullPack(INumber QuantityInBullPack);
  /**
   * Status is exposed as an int ordinal. IProductTab and IProductTableView also offer it already
   * converted to a string.
   */
  public int getStatusOrd();
  
  /**
   * getProductArticle, isSplitPayment and getStatusOrd have no setters, so they are read-only
   * through this interface.
   */
  public TProductArticle getProductArticle();
  
  public boolean isSplitPayment();
  
  /**
   * The GTU group and the CN code are both free strings here. IProductEditor, however, edits the
   * GTU group through an enum property definition and the CN code directly.
   */
  public String getGrupaGTU();

  public void setGrupaGTU(String value);

  public String getKodCN();

  public void setKodCN(String value);  
  
  /**
   * Rodzaj produktu.
   * 
   */
  public enum ProductType {
    /**
     * These constants are also the values set through IProductTableView.IProductTypeFilter, so
     * renaming or removing one affects that filter.
     */
    ARTICLE,
    PACKAGE,
    SERVICE,
    PREPAID,
    FUEL,
    VIGNETTE,
    GASTROSET
  }

  public enum PriceModify {
    /**
     * Oznacza, ze cena moze byc generowana przez POS
     */
    ALWAYS,
    /** Oznacza, ze nie mozna generowac ceny przez POSa
     *  Operator moze zmienic tylko wagę pozycji
     */
    NEVER,
    /** Oznacza, ze cena nie moze byc generowana przez POSa
     *  Operator moze zmienic tylko wagę pozycji
     * o ile posiada kartę klienta jako przedsiębiorca
     */
    DISCOUNT_CARD_ONLY
  }

  /**
   * Interfejs do obslugi zapytan SQL wewnatrz obiektu.
   * 
   */
  public interface IProductAdditionalDS {

    /**
     * Zwraca strukture danych stawki VAT dla zadanego identyfikatora.
     * 
     * @param vatRateId
     *        identyfikator obiektu
     * @return struktura danych stawki VAT
     * @throws ProductInvalidParameterException
     */
    public UdrStruct readVatRate(UdrIdentifier vatRateId) throws ProductInvalidParameterException;

    /**
     * Zwraca strukture stawki VAT zerowej.
     * 
     * @return struktura danych stawki VAT
     * @throws ProductInvalidParameterException
     */
    public IVatRate readZeroVatRate() throws ProductInvalidParameterException;

    /**
     * Zwraca strukture danych jednostki nazwowej dla zadanego identyfikatora.
     * 
     * @param unitNameId
     *        identyfikator obiektu
     * @return struktura danych przechowujaca jednostke nazwowa
     * @throws ProductInvalidParameterException
     */
    public UdrStruct readUnitName(UdrIdentifier unitNameId) throws ProductInvalidParameterException;

    /**
     * Zwraca strukture danych grupy towarowej dla zadanego identyfikatora.
     * 
     * @param productGroupId
     *        identyfikator obiektu
     * @return struktura danych przechowujaca grupe towarowa
     * @throws ProductInvalidParameterException
     */
    public UdrStruct readProductGroup(UdrIdentifier productGroupId) throws ProductInvalidParameterException;

    /**
     * Zwraca strukture danych opakowania.
     * 
     * @param productGroupId
     *        identyfikator opakowania
     * @return struktura danych przechowujaca produkt
     * @throws ProductInvalidParameterException
     */
    public UdrStruct readProduct(UdrIdentifier productGroupId) throws ProductInvalidParameterException;

    /**
     * Zwraca liste struktur danych opakowań zawierajacych zadany EAN.
     * 
     * @param barCode
     *        zadany EAN
     * @return struktura danych przechowujaca listę produktów
     * @throws ProductInvalidParameterException
     */
    public UdrStruct[] readProduct(String barCode) throws ProductInvalidParameterException;

    /**
     * Zwraca strukture danych atrybutu dla zadanego identyfikatora.
     * 
     * @param categoryId
     *        identyfikator obiektu
     * @return struktura danych przechowujaca grupe towarowa
     * @throws ProductInvalidParameterException
     */
    public UdrStruct readCategory(UdrIdentifier categoryId) throws ProductInvalidParameterException;

    /**
     * Sprawdza, czy zadany kod ean wystepuje w lokalnej bazie danych.
     * 
     * @param barCode
     *        zadany Ean
     * @return lista nazw produków, w ktorych wystepuje zadany Ean
     * @throws ProductInvalidParameterException
     */
    public List<TBarcodeProductExists> checkBarcodeOnLocalDatabase(String barCode) throws ProductInvalidParameterException;
    
    
    /**
     * Sprawdza, czy zadany kod ean wystepuje w centralnej bazie danych.
     * 
     * @param barCode
     *        zadany Ean
     * @return lista nazw produkow, w ktorych wystepuje zadany Ean
     * @throws ProductInvalidParameterException
     */
    public List<TBarcodeProductExists> checkBarcodeOnRemoteDatabase(String barCode) throws ProductInvalidParameterException, EDataExchangeException;    

  }
}
