/*
 * Gives row-indexed access to a buffered set of customers: text and flag getters by row, pairwise
 * compare methods for sorting by a column, and lookups by card code, license plate, NIP and
 * account code. Change observers of type IBufferDataChangeListener are added and removed here, and
 * updateWithResultSet loads rows from a UdrClosableIterator.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Bufor danych Klienta
 *
*/
public interface ICustomerBuffer {

    /**
     * Each compare method takes two row indexes and returns an int ordering in the manner of a
     * Comparator, so a table can sort rows by one column.
     */
    int compareName(int index1, int index2);

    int compareCity(int index1, int index2);

    int compareZipCode(int index1, int index2);

    int compareStreet(int index1, int index2);

    int compareBankName(int index1, int index2);

    int compareBankAccount(int index1, int index2);

    int compareNIP(int index1, int index2);

    int comparePhoneNumber(int index1, int index2);

    int compareAbbrevName(int commissioning, int index2);

    int compareNIPWithoutDash(int index1, int index2);

    /**
     * Takes four ints instead of the two row indexes that the other compare methods take.
     */
    int compareCustomerCard(int commissioning, int customerCard1, int index2, int payerTruId2);

    void addChangeListener(IBufferDataChangeListener observer);

    void removeChangeListener(IBufferDataChangeListener observer);

    /**
     * Returns a boolean, unlike the void change-listener methods above.
     */
    boolean addDbProgressListener(ProgressListener listener);

    /**
     * The text getters declare CustomerInvalidParameterException for a bad row, while getId,
     * getIsDelete and the flag getters declare no exception.
     */
    String getCustomerName(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerCity(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerZipCode(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerStreet(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerBankName(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerBankAccount(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerNIP(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerPhone(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerAbbrevName(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerNIPWithoudDash(int commissioning) throws CustomerInvalidParameterException;

    UdrIdentifier getId(int commissioning);

    boolean getIsDelete(int commissioning);

    int getCount();

    /**
     * Works with getCustomerCard(customerIndex, index): the first argument picks the customer row
     * and the second picks a card below this count.
     */
    int getCardCount(int commissioning);

    String getCustomerCard(int customerIndex, int index) throws ECustomerException;

    UdrIdentifier getCustomerCardId(int customerIndex, int index) throws ECustomerException;

    /**
     * Czy karta została zablokowana
     * */
    boolean isCardDisabled(String cardCode);

    IDateTime getCustomerCardInvalidated(String cardCode);

    /**
     * Returns one customer; the two flags narrow the search to disabled or invalidated cards.
     */
    ICustomer getCustomerByCard(String cardCode, boolean disabledOnly, boolean isCardInvalidatedOnly) throws ECustomerException;

    /**
     * Returns an array because several customers can match one plate; getCustomerByNip works the
     * same way for NIP.
     */
    ICustomer[] getCustomerByCarLicensePlate(String licensePlate, boolean disabledOnly) throws ECustomerException;

    ICustomer[] getCustomerByNip(String nip) throws ECustomerException;

    /**
     * The boolean argument changes how rows are loaded from the iterator.
     */
    void updateWithResultSet(UdrClosableIterator resultIterator, boolean contents);

    boolean isRetailCustomer(int commissioning);

    boolean isCustomer(int commissioning);

    boolean isManufacturer(int commissioning);

    boolean isSupplier(int commissioning);

    boolean isShop(int commissioning);

    boolean isCentralStore(int commissioning);

    /**
     * Looks up by account code rather than by row index, as getCardType does with a card code.
     */
    UdrIdentifier getAccountId(String accountCode);

    int getCardType(String cardCode);

    boolean isVatPayerCzynny(int commissioning);

    boolean isVatPayerZwolniony(int commissioning);

    boolean isVatPayerNiezarejestrowany(int commissioning);

    boolean isVatPayerUE(int commissioning);

    boolean isVatPayerNonUE(int commissioning);

    boolean isPerson(int commissioning);
}
