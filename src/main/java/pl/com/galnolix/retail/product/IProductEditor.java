package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.List;

import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Udostepnia funkcjonalnosc edycji obiektu {@link pl.com.galnolix.retail.product.IProduct}.
 * 
 */
public interface IProductEditor {

  /**
   * Zwraca nazwe.
   * 
   * @return nazwa
   */
  public String getName();

  /**
   * Ustawia nazwe.
   * 
   * @param value
   */
  public void setName(String value);

  /**
   * Ustawia aktywnosc produktu
   */
  public void setActive(boolean v);

  /**
   * Pobiera czy produkt jest aktywny
   */
  public boolean isActive();

  /**
   * Zwraca skrocona nazwe
   */
  public String getAbbrevName();

  /**
   * Ustawia skrocona nazwe
   * 
   * @param value
   */
  public void setAbbrevName(String value);

  /**
   * Interfejs do edytora wlasnosci typu produktu.
   * 
   * @return edytora wlasnosci typu produktu
   */
  public IPropertyEnumDef getTypeDefinition();

  /**
   * Interfejs do edytora wlasnosci stawki VAT.
   * 
   * @return edytora wlasnosci stawki VAT
   */
  public IPropertyVatRateDef getVatRateDefinition();

  /**
   * Zwraca domyslna cena zakupu
   * 
   * @param netto
   * @return cena
   */
  public INumber getDefaultPurchasePrice(boolean netto);

  /**
   * Ustawia domyslna cene zakupu
   * 
   * @param value
   *        cena
   * @param netto
   */
  public void setDefaultPurchasePrice(INumber value, boolean netto);

  /**
   * Zwraca cene Price1 produktu
   * 
   * @param netto
   * @return cena Price1
   */
  public INumber getPrice1(boolean netto);

  /**
   * Ustawia cene Price1 produktu
   * 
   * @param value
   *        cena Price1
   * @param netto
   */
  public void setPrice1(INumber value, boolean netto);

  /**
   * Zwraca cene Price2 produktu
   * 
   * @param netto
   * @return cena Price2
   */
  public INumber getPrice2(boolean netto);

  /**
   * Ustawia cene Price2 produktu
   * 
   * @param value
   *        cena Price2
   * @param netto
   */
  public void setPrice2(INumber value, boolean netto);

  /**
   * Zwraca cene Price3 produktu
   * 
   * @param netto
   * @return cena Price3
   */
  public INumber getPrice3(boolean netto);

  /**
   * Ustawia cene Price3 produktu
   * 
   * @param value
   *        cena Price3
   * @param netto
   */
  public void setPrice3(INumber value, boolean netto);

  /**
   * Zwraca cene Price4 produktu
   * 
   * @param netto
   * @return cena Price4
   */
  public INumber getPrice4(boolean netto);

  /**
   * Ustawia cene Price4 produktu
   * 
   * @param value
   *        cena Price4
   * @param netto
   */
  public void setPrice4(INumber value, boolean netto);

  /**
   * Zwraca cene PriceMin produktu.
   * 
   * @param netto
   * @return cena PriceMin
   */
  public INumber getPriceMin(boolean netto);

  /**
   * Ustawia cene PriceMin produktu
   * 
   * @param value
   *        cena PriceMin
   * @param netto
   */
  public void setPriceMin(INumber value, boolean netto);

  /**
   * Interfejs do edytora wlasnosci jednostki nazwowej.
   * 
   * @return edytor wlasnosci jednostki nazwowej
   */
  public IPropertyUnitNameDef getUnitNameDefinition();

  /**
   * Interfejs do edytora wlasnosci grupy towarowej.
   * 
   * @return edytor wlasnosci grupy towarowej
   */
  public IPropertyProductGroupDef getProductGroupDefinition();

  /**
   * Interfejs do edytora wlasnosci listy kodow EAN.
   * 
   * @return edytor wlasnosci listy kodow EAN
   */
  public IPropertyBarcodeListDef getBarcodeDefinition();

  /**
   * Interfejs do edytora wlasnosci opakowania.
   * 
   * @return edytor wlasnosci opakowania
   */
  public IPropertyProductDef getPackageDef();

  /**
   * The price modify level is edited through an enum property definition. The editor has no direct
   * PriceModify setter.
   */
  public IPropertyEnumDef getPriceModifyLevelDefinition();

  public String getPkwiu();

  public void setPkwiu(String v);

  public String getIndeks();

  public void setIndeks(String v);

  public boolean isExisable();

  public void setExisable(boolean v);

  public boolean isAdditionalFiscalPrinter();

  public void setAdditionalFiscalPrinter(boolean v);

  public boolean isQuantityRequired();

  public void setQuantityRequired(boolean v);

  public boolean isWeightRequired();

  public void setWeightRequired(boolean v);

  /**
   * The fuel flag and the lot profile id are read-only on the editor, although IProduct has
   * setIsFuel.
   */
  public boolean isFuel();

  public int getLotProfileId();

  /**
   * isIcon lets callers check first, because getIcon declares ProductPropertyNotFoundException
   * when no icon is defined.
   */
  public boolean isIcon() ;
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
   * @param v
   *        ikona produktu
   */
  public void setIcon(BufferedImage v);

  public INumber getPackageWeight();

  /**
   * The id has no setter on the editor.
   */
  public UdrIdentifier getId();

  public int getCustomerAge();

  public void setPackageWeight(INumber v);

  public void setCustomerAge(int v);

  public int[] getKitchenPrinterNumberTab();

  public void setKitchenPrinterNumberTab(int[] kitchenPrinterNumberTab);

  /**
   * Together with isModified, these two close an editing session. acceptChanges is the only method
   * here declaring ProductEditingException, so a failed commit surfaces there rather than in the
   * setters.
   */
  public void cancelChanges();

  public void acceptChanges() throws ProductEditingException;

  public boolean isModified();

  /**
   * Category values are edited through a list definition rather than by index as on IProduct.
   */
  public IPropertyCategoryValueListDef getCategoryValuesDefinition();

  /**
   * Czy obsluzony jest identyfikator zewnetrzny.
   * 
   * @return czy obsluzony jest identyfikator zewnetrzny
   */
  public boolean isExternalIdSupported();

  /**
   * Zwraca zewnetrzny identyfikator produktu
   * 
   * @return zewnetrzny identyfikator
   */
  public String getExternalId();

  /**
   * Ustawia zewnetrzny identyfikator dla produktu
   * 
   * @param index
   */
  public void setExternalId(String index);

  /**
   * Zwraca dodatkowy rabat dla produktu wykorzystywany przy naliczaniu ceny MIN
   * 
   * @return rabat
   */
  public INumber getAdditionalDiscount();

  /**
   * Ustawia wartosc dodatkowego rabatu przyznawanego produktowi
   * 
   * @param newValue
   *        wartosc rabatu
   */
  public void setAdditionalDiscount(INumber newValue);

  public String getDescription(int idx);

  public void setDescription(int idx, String descriptionValue);

  public void setGastroComments(String[] gastroComments);

  public String[] getGastroComments();

  public boolean isLocalProduct();

  public void setIsLocalProduct(boolean isLocalProduct);

  public IZestawEditor getZestawEditor();

  public void setZestawEditor(IZestawEditor zestawEditor);

  public boolean isDanieNaWage();

  public void setDanieNaWage(boolean danieNaWage);

  /**
   * The attribute group id can be set but has no getter on the editor.
   */
  public void setCatGroupId(UdrIdentifier catGroupId);

  /**
   * Callers must handle both ProductInvalidParameterException and ProductPropertyNotFoundException
   * from this check.
   */
  public boolean isTheSameBarcode() throws ProductInvalidParameterException, ProductPropertyNotFoundException;

  /**
   * These are parameterless forms of the IProductAdditionalDS barcode checks. Only the remote
   * check can also fail with EDataExchangeException.
   */
  public List<TBarcodeProductExists> checkBarcodeOnLocalDatabase() throws ProductInvalidParameterException;
  public List<TBarcodeProductExists> checkBarcodeOnRemoteDatabase() throws ProductInvalidParameterException, EDataExchangeException;
  
  public int getStatusOrd();   
  
  public TProductArticle getProductArticle();

  public boolean isSplitPayment();
  
  /**
   * The GTU group is chosen from an enum property definition here, while IProduct stores it as a
   * free string via setGrupaGTU.
   */
  public IPropertyEnumDef getGrupaGTUPropertyDef();
  
  public String getKodCN();
  
  public void setKodCN(String value);
}
