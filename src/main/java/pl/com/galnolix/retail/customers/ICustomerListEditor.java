/*
 * Edits a list of customers by buffer index. It exposes the table view, returns ICustomerEditor
 * instances for existing or new items, deletes items, and has dispose for release.
 * ICustomerBaseDataSource holds the storage lookups by id, license plate and NIP.
 * ICustomerDataSource extends it with writing and deleting, discount levels, reference lists and
 * capability flags.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerListEditor {
    ICustomerTableView getListDefinition();

    /**
     * With asReadOnly true the editor is opened for viewing only; isObjectReadOnly reports this
     * per row.
     */
    ICustomerEditor getItemEditor(int bufferIndex, boolean asReadOnly) throws ECustomerEditingException;

    void deleteItem(int bufferIndex) throws ECustomerEditingException;

    String getItemName(int bufferIndex) throws ECustomerEditingException;

    /**
     * Returns an editor for a customer that is not yet in the list.
     */
    ICustomerEditor createNewItemEditor() throws ECustomerEditingException;

    void dispose();

    boolean isListReadOnly();

    boolean isObjectReadOnly(int customerIndex);

    interface ICustomerBaseDataSource {

        /**
         * Plate and NIP lookups return arrays because one value can match several customers.
         */
        ICustomer readCustomerById(UdrIdentifier dbId) throws ECustomerException;

        ICustomer[] readCustomerByCarLicensePlate(String licensePlate) throws ECustomerException;

        ICustomer[] readCustomerByNip(String nip) throws ECustomerException;
    }

    interface ICustomerDataSource extends ICustomerBaseDataSource {
        String[] readListaWojewodztw() throws Exception;

        UdrTable readKraje() throws Exception;

        boolean isCardDisabled(String cardCode);

        IDateTime isCardInvalidated(String cardCode);

        void writeCustomer(ICustomer sourceBufferData) throws ECustomerException;

        ICustomerTableView getCustomerTable();

        /**
         * Redeclares the inherited lookup with the same signature, so the contract is unchanged.
         */
        @Override
        ICustomer readCustomerById(UdrIdentifier id) throws ECustomerException;

        ICustomer readCustomerByCard(ICustomerCard card) throws ECustomerException;

        ICustomer readCustomerByFleetId(String licensePlate) throws ECustomerException;

        /**
         * Capability query; the other is... flags below report which operations the storage
         * allows.
         */
        boolean isMultipleCustomerCardSupported();

        void deleteCustomer(UdrIdentifier dbId) throws ECustomerException;

        boolean isCustomerListReadOnly();

        boolean isCardEditAllowed();

        void writeDiscountLevel(ICustomerDiscountLevel customerDiscountLevel) throws ECustomerException;

        ICustomerDiscountLevel readDiscountLevelById(UdrIdentifier id) throws ECustomerException;

        void deleteDiscountLevel(UdrIdentifier id) throws ECustomerException;

        boolean isDiscountLevelListReadOnly();

        IDiscountLevelTableView getDiscountLevelTable();

        boolean isSupportMultipleCustomerAccounts();

        boolean isSupportCustomerAccounts();

        boolean isSupportDiscountRule();

        /**
         * Takes a card code and two IDateTime values as well.
         */
        boolean checkCardCodeIsExists(String cardCode, IDateTime dateTime, IDateTime value);

        UdrIdentifier getAccountId(String accountCode);

        /**
         * Needs both the account id and its code.
         */
        UdrIdentifier getAccountMother(UdrIdentifier accountId, String accountCode);

        ICustomer readCustomerByAccountId(UdrIdentifier accountId) throws ECustomerException;

        int getCardType(String code);

        boolean isEditableCustomerPercentDiscount();

        /**
         * The int array selects which consents are read.
         */
        IConsent[] readAvailableConsents(int[] consentsOfFilter);

        ICustomerPersonType[] readCustomerPersonType();

        ArrayList<ICurrency> readActiveCurrency();

        ArrayList<Pcm72Bank> readAllBanks();
    }

    /**
     * Also declared on ICustomerDataSource, so the list editor and its data source each answer it.
     */
    boolean isEditableCustomerPercentDiscount();
}
