/*
 * Presents customers as a filterable table by row index. As an IBufferDataChangeListener it can be
 * registered on an ICustomerBuffer. It holds one ITableDataChangeListener for table changes. Rows
 * are filtered by column conditions and by customer-type flags, and mapped to database ids by
 * getIndexById and getCustomerId.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * ICustomerTableView
 */
public interface ICustomerTableView extends
        IDbIdDataFilter,
        IBufferDataChangeListener,
        ITableColumnFilter {

    /**
     * The first argument switches the column filter on or off.
     */
    void Filtr(boolean on, String columnName, ColumnFilterConditionType operator, String filterValue);

    int getCount();

    /**
     * Maps an id back to a row and declares CustomerInvalidParameterException when no row fits.
     */
    int getIndexById(UdrIdentifier obj) throws CustomerInvalidParameterException;

    UdrIdentifier getCustomerId(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerName(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerCity(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerZipCode(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerStreet(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerBankName(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerBankAccount(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerNIP(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerNIPWithoutDash(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerPhone(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerCode(int commissioning) throws CustomerInvalidParameterException;

    String getCustomerAbbrevName(int commissioning) throws CustomerInvalidParameterException;

    boolean isObjectReadOnly(int commissioning);

    void setTableDataChangeListener(ITableDataChangeListener observer);

    /**
     * Takes no argument, so the view holds a single listener slot, not a list.
     */
    void removeTableDataChangeListener();

    ITableDataChangeListener getTableChangeListener();

    void dispose();

    /**
     * Takes nine boolean switches followed by three int arguments.
     */
    void filtrByCustomerType(boolean showCust, boolean showProd, boolean showManuf, boolean showSuppl, boolean showShops, boolean showShopCenter, boolean showPerson, boolean showCompany, boolean showCzynniPodatnicy, int showLicenseKSH, int showFleets, int showDifferences);

    UdrIdentifier getCustomerCardId(int index) throws CustomerInvalidParameterException;

    /**
     * Card data is read per row: getCustomerCardId returns an id and getCustomerCardCount returns
     * a count.
     */
    int getCustomerCardCount(int index) throws CustomerInvalidParameterException;

    int getFiltersCount();
}
