package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

/** Wybór klienta z listy. */
public interface IPropertyCustomerDefForList {

    /** Lista klientów, z której się wybiera. */
    ICustomerListEditor getCustomerListEditor();

    /**
     * Ustawia wybranego klienta; null czyści wybór.
     *
     * @param customerId klient albo null
     * @param cardId     karta klienta, którą wybrano, albo null
     * @param notify     czy powiadomić słuchaczy zmiany
     */
    void setValueFromCustomerId(UdrIdentifier customerId, UdrIdentifier cardId, boolean notify) throws ECustomerException;
}
