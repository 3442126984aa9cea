/*
 * Adds read access to the chosen customer on top of list selection: its name, its id and its
 * object, with the last two null until a customer is chosen.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

/** Klient wybrany do dokumentu. */
public interface IPropertyCustomerDef extends IPropertyCustomerDefForList {

    String getCustomerName();

    /** Id wybranego klienta albo null, gdy nie wybrano. */
    UdrIdentifier getCustomerId();

    /** Wybrany klient albo null. */
    ICustomer getCustomer();
}
