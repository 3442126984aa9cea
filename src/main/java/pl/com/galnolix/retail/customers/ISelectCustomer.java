/*
 * Lets the user pick a customer from candidates found by NIP or license plate; the result carries
 * both the customer id and the customer card id.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ISelectCustomer {
    ISelectedCustomer selectCustomer(TFindCustomerType findCustomerType, ICustomer[] customers, String fieldValue, boolean isShowModal);

    BlockingProgressListener createProgressListener();

    interface ISelectedCustomer {

        UdrIdentifier getCustomerCardId();

        UdrIdentifier getCustomerId();
    }

    enum TFindCustomerType {
        NIP, LICENSE_PLATE
    }
}
