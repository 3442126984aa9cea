/*
 * Declares the full customer record used by retail code: identity and deletion state, address and
 * tax fields, role flags, pricing and payment defaults, and indexed collections of cards, license
 * plates, driver names, accounts and bank accounts. Every member that takes a collection index
 * declares ECustomerException. The record is turned into a UdrStruct by asUdr, and a write result
 * comes back through setWriteResult. Change notification uses the nested ICustomerChangedListener.
 */
package pl.com.galnolix.retail.customers;

import java.util.Set;

import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * ICustomer
 */
public interface ICustomer {
    /**
     * Database identity of the record, the same UdrIdentifier type that
     * ICustomerListEditor.ICustomerDataSource takes for reading and deleting customers.
     */
    UdrIdentifier getId();

    boolean isDeleted();

    /**
     * Returns a separate ICustomer; the boolean's name says whether current modifications go into
     * the copy.
     */
    ICustomer duplicate(boolean withModifications);

    void setName(String value);

    String getName();

    /**
     * Boxed Integer, so the shop number can be absent, unlike the int price level and payment
     * term.
     */
    void setShopNumber (Integer value);

    Integer getShopNumber();

    void setAbbrevName(String value);

    String getAbbrevName();

    void setCity(String value);

    String getCity();

    void setZIPCode(String value);

    String getZIPCode();

    void setStreet(String value);

    String getStreet();

    void setHouse(String value);

    String getHouse();

    void setApartment(String value);

    String getApartment();

    /**
     * This interface has no setter for this value, while street, house and apartment each have
     * their own.
     */
    String getUlicaDomLokal();

    String getMiastoPoczta();

    void setBankName(String value);

    String getBankName();

    void setBankAccount(String value);

    String getBankAccount();

    void setNip(String value);

    String getNip();

    void setPhoneNumber(String value);

    String getPhoneNumber();

    /**
     * Cards form a positional collection: read them with getCardCount and getCard(index), replace
     * one with setCard, and remove by object or by position.
     */
    int getCardCount();

    ICustomerCard getCard(int index) throws ECustomerException;

    void removeCard(ICustomerCard card) throws ECustomerException;

    void removeCard(int cardPosition) throws ECustomerException;

    void addCard(ICustomerCard card) throws ECustomerException;

    void setCard(int cardPosition, ICustomerCard card) throws ECustomerException;

    /**
     * Produces the storage form of the customer as a UdrStruct.
     */
    UdrStruct asUdr();

    /**
     * Takes a UdrStruct back from storage and can fail with UdrException.
     */
    void setWriteResult(UdrStruct data) throws UdrException;

    INumber getDiscountRate();

    /**
     * Unlike setDiscountLevel, reading the level declares ECustomerException.
     */
    int getDiscountLevel() throws ECustomerException;

    int getDefaultPriceLevel();

    void setDefaultPriceLevel(int value);

    int getDefaultPaymentTerm();

    void setDefaultPaymentTerm(int value);

    void setDiscountRate(INumber value);

    void setDiscountLevel(int value);

    boolean isRetailCustomer();

    void setRetailCustomer(boolean value);

    boolean isCustomer();

    void setCustomer(boolean value);

    boolean isCustomerIsTaxPayer();

    /**
     * The setter has an extra "Is" prefix, so it does not follow the usual getter and setter
     * naming.
     */
    void setIsCustomerIsTaxPayer(boolean value);

    boolean isManufacturer();

    void setManufacturer(boolean value);

    boolean isSupplier();

    void setSupplier(boolean value);

    boolean isShop();

    void setShop(boolean value);

    boolean isCentralStore();

    void setCentralStore(boolean value);

    String getExternalId();

    void setExternalId(String value);

    /**
     * The String-based plate members here and the ICustomerLicensePlate-based ones below address
     * the same index range.
     */
    int licensePlatesCount();

    String licensePlateGetAsString(int licensePlateIdx) throws ECustomerException;

    Integer licensePlateGetCustomerCardId(int licensePlateIdx) throws ECustomerException;

    void licensePlateSet(int licensePlateIdx, String value) throws ECustomerException;

    void licensePlateAdd(String value);

    void licensePlateRemove(int index) throws ECustomerException;

    int carDriverNamesCount();

    String carDriverNameGet(int index) throws ECustomerException;

    void carDriverNameSet(int index, String name) throws ECustomerException;

    void carDriverNameAdd(String name);

    void carDriverNameRemove(int index) throws ECustomerException;

    void setEmail(String value);

    String getEmail();

    /**
     * Accounts can only be read through this interface, by count and index; there is no add or
     * remove.
     */
    int getAccoountCount();

    ICustomerAccount getAccount(int accountIdx) throws ECustomerException;

    // Samochody
    ICustomerLicensePlate licensePlateGet(int licensePlateIdx) throws ECustomerException;

    void licensePlateAdd(ICustomerLicensePlate licensePlate);

    /**
     * The argument order is the reverse of licensePlateSet(int, String): the plate object first,
     * then the index.
     */
    void licensePlateSet(ICustomerLicensePlate licensePlate, int licensePlateIdx) throws ECustomerException;

    /**
     * Reports per index whether a plate is already saved, so callers can tell new entries from
     * stored ones.
     */
    boolean licensePlateIsSaved(int licensePlateIdx) throws ECustomerException;

    /**
     * Removal is recorded in a separate list, apart from licensePlateRemove(int).
     */
    void licensePlateToRemoveAdd(ICustomerLicensePlate licensePlate);

    String licensePlateGetCustomerCardCode(int licensePlateIdx) throws ECustomerException;

    // Adres wieloliniowy
    void setPoczta(String value);

    String getPoczta();

    void setWojewodztwo(String value);

    String getWojewodztwo();

    void setPowiat(String value);

    String getPowiat();

    void setGmina(String value);

    String getGmina();

    String getKrajNazwa();

    String getKrajKod();

    // Kraj
    UdrIdentifier getCountryId();

    /**
     * Only the country identifier can be set; getKrajNazwa and getKrajKod have no setters.
     */
    void setCountryId(UdrIdentifier value);

    String getAdres();

    // Informacja o statusie zarejestrowania klienta jak czynny podatnik vat
    boolean isCzynnyPodatnikUE();

    boolean isCzynnyPodatnikNonUE();

    TBIVatService.VatStatus getVatStatus();

    void setVatStatus(TBIVatService.VatStatus vatStatus);

    boolean isBlokadaSprzedazy();

    // Nazwa klienta na przelewie
    String getNameOnTransfer1();

    String getNameOnTransfer2();

    IDateTime getDtSprCzynnyPodatnikVat();

    void setDtSprCzynnyPodatnikVat(IDateTime newDtSprawdzenia);

    /**
     * Boxed Boolean, so unlike the other flags it can also be null.
     */
    Boolean isPerson();

    void setPerson(Boolean isPerson);

    /**
     * customerChanged passes no data, so the listener must read the customer again to see what
     * changed.
     */
    interface ICustomerChangedListener {
        void customerChanged();
    }

    Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet();

    UdrIdentifier getCustomerConnectedTaxPayer();

    boolean isZgodaPrzetwarzania();

    void setIsZgodaPrzetwarzania(boolean zgodaPrzetwarzania);


    TCustomerSettlementPeriod getSettlementPeriod();

    /**
     * Every bank account getter returns a String, including the two fields whose setters take an
     * int.
     */
    int bankAccountCount();

    String bankAccountGetNrKonta(int bankAccountValueIdx) throws ECustomerException;

    String bankAccountGetNazwaBanku(int bankAccountValueIdx) throws ECustomerException;

    String bankAccountGetOpis(int bankAccountValueIdx) throws ECustomerException;

    String bankAccountGetWykazVat(int bankAccountValueIdx) throws ECustomerException;

    String bankAccountGetDomyslne(int bankAccountValueIdx) throws ECustomerException;

    String bankAccountGetWaluta(int bankAccountValueIdx) throws ECustomerException;

    String getBank();

    void bankAccountSetNrKonta(int bankAccountValueIdx, String value) throws ECustomerException;

    void bankAccountSetNazwaBanku(int bankAccountValueIdx, String value) throws ECustomerException;

    void bankAccountSetOpis(int bankAccountValueIdx, String value) throws ECustomerException;

    /**
     * The value is passed as an int, while bankAccountGetWykazVat returns it as a String.
     */
    void bankAccountSetWykazVat(int bankAccountValueIdx, int value) throws ECustomerException;

    /**
     * Takes an int, while bankAccountGetDomyslne returns a String.
     */
    void bankAccountSetDomyslne(int bankAccountValueIdx, int value) throws ECustomerException;

    void bankAccountSetWaluta(int bankAccountValueIdx, String value) throws ECustomerException ;

    void addBankAccount(TCustomerBankAccount bankAccount);

    TCustomerBankAccount bankAccountGet(int bankAccountValueIdx) throws ECustomerException;

    void bankAccountRemove(int index) throws ECustomerException;

    /**
     * Queues an account for removal, apart from bankAccountRemove(int), which works by index.
     */
    void addBankAccountToRemove(TCustomerBankAccount accountToRemove);

    /**
     * Replaces oldBankAccount with newBankAccount, so oldBankAccount must identify an existing
     * entry.
     */
    void editBankAccount(TCustomerBankAccount oldBankAccount, TCustomerBankAccount newBankAccount);

    /**
     * Finds the stored entry that matches the given object, and declares ECustomerException on
     * failure.
     */
    TCustomerBankAccount bankAccountGet(TCustomerBankAccount bankAccount) throws ECustomerException;

    int getLastUpdatedIndexBankAccount();

    int bankAccountGetIndex(TCustomerBankAccount bankaccount) throws ECustomerException;

    /**
     * Bank is a field of its own, apart from setBankName and the per-account bank names.
     */
    void setBank(String value);

    void setIsCzynnyPodatnikUE(boolean value);

    void setIsCzynnyPodatnikNonUE(boolean value);

    boolean isPodmiotPowiazany();

    void setIsPodmiotPowiazany(boolean podmiotPowiazany);
}
