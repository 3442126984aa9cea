/*
 * Edits one customer's fields through setters and getters and ends the edit with acceptChanges,
 * which can fail with ECustomerEditingException, or with cancelChanges; isModified reports pending
 * edits. Cards, accounts, license plates, bank accounts and consent data each have their own list
 * editor, returned by a getter. Choice fields such as Wojewodztwo, Kraj, bank, currency and
 * default price level are exposed as IPropertyEnumDef, and the discount level as
 * IPropertyDiscountLevelDef.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Editor customer
 */
public interface ICustomerEditor {

    void setName(String text);

    String getName();

    void setShopNumber(Integer shopNumber);

    Integer getShopNumber();

    void setAbbrevName(String text);

    String getAbbrevName();

    void setCity(String text);

    String getCity();

    void setZIPCode(String text);

    String getZIPCode();

    void setStreet(String text);

    String getStreet();

    void setHouse(String text);

    String getHouse();

    void setApartment(String text);

    String getApartment();

    void setPoczta(String text);

    String getPoczta();

    /**
     * These property getters declare plain Exception, so callers need a broad catch.
     */
    IPropertyEnumDef getPropertyWojewodztwo() throws Exception;

    IPropertyEnumDef getPropertyKraj() throws Exception;

    void setPowiat(String text);

    String getPowiat();

    void setGmina(String text);

    String getGmina();

    void setBankName(String text);

    String getBankName();

    void setBankAccount(String text);

    String getBankAccount();

    void setNip(String text);

    String getNip();

    void setPhoneNumber(String text);

    String getPhoneNumber();

    void setEmail(String email);

    String getEmail();

    ICustomerCardListEditor getCardListDef();

    void cancelChanges();

    /**
     * The only member that finishes an edit and can fail.
     */
    void acceptChanges() throws ECustomerEditingException;

    boolean isModified();

    INumber getDiscountRate();

    void setDiscountRate(INumber discountRate);

    /**
     * Reading goes through a property definition that can throw, while setDiscountLevel takes a
     * plain int.
     */
    IPropertyDiscountLevelDef getDiscountLevel() throws ECustomerEditingException;

    IPropertyEnumDef getPropertyDefaultPriceLevel();

    boolean isRetailCustomer();

    void setRetailCustomer(boolean isRetailCustomer);

    boolean isCustomer();

    void setCustomer(boolean isCustomer);

    boolean isCustomerIsTaxPayer();

    void setCustomerIsTaxPayer(boolean isCustomer);

    boolean isManufacturer();

    void setManufacturer(boolean isManufacturer);

    boolean isSupplier();

    void setSupplier(boolean isSupplier);

    boolean isShop();

    void setShop(boolean isShop);

    boolean isCentralStore();

    void setCentralStore(boolean isCentralStore);

    /**
     * Boxed Boolean, so a person flag can be null.
     */
    Boolean isPerson();

    void setPerson(Boolean isPerson);

    String getExternalId();

    UdrIdentifier getId();

    void setExternalId(String externalId);

    int carDriverNamesCount();

    String carDriverNameGet(int index) throws ECustomerException;

    void carDriverNameSet(int index, String name) throws ECustomerException;

    void carDriverNameAdd(String name);

    void carDriverNameRemove(int index) throws ECustomerException;

    ICustomerAccountListEditor getAccountListDef();

    ICustomerLicensePlateListEditor getLicensePlateListDef();

    ICustomerRODOEditor getRODOEditor();

    boolean isZgodaPrzetwarzania();

    void setIsZgodaPrzetwarzania(boolean zgodaPrzetwarzania);


    /**
     * Copies values from an IBIDataRecord into the editor and declares no exception.
     */
    void fillFieldsFromWS(IBIDataRecord infoRecord);

    boolean isCzynnyPodatnikUE();

    boolean isCzynnyPodatnikNonUE();

    TBIVatService.VatStatus getVatStatus();

    void setVatStatus(TBIVatService.VatStatus vatStatus);

    boolean isBlokadaSprzedazy();

    IDateTime getDtSprCzynnyPodatnikVat();

    /**
     * Text form of getDtSprCzynnyPodatnikVat.
     */
    String getDtSprCzynnyPodatnikVatAsString();

    void setDtSprCzynnyPodatnikVat(IDateTime dtSpr);

    String getProvince();

    /**
     * Returns a List because several customers can share one TIN.
     */
    List<ICustomer> checkExistsCustomerByTIN(String tin);

    TCustomerBankAccountListEditor getBankAccountListDef();

    /**
     * Returns currencies as Strings, while ICustomerDataSource.readActiveCurrency returns
     * ICurrency objects.
     */
    ArrayList<String> readActiveCurrency();

    IPropertyEnumDef getPropertyBank() throws Exception;

    IPropertyEnumDef getPropertyCurrency() throws Exception;

    void setDiscountLevel(int value);

    void setIsCzynnyPodatnikNonUE(boolean value);

    void setIsCzynnyPodatnikUE(boolean value);

    /**
     * Named isIsPodmiotPowiazany here, whereas ICustomer uses isPodmiotPowiazany.
     */
    boolean isIsPodmiotPowiazany();

    void setIsPodmiotPowiazany(boolean value);

}
