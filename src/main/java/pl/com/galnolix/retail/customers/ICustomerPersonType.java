/*
 * Names a customer person type, with its id, external id and UdrStruct form.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface ICustomerPersonType {

    String getName();

    UdrIdentifier getId();

    UdrStruct asUdr();

    String getExtCentrTypOsId();
}
