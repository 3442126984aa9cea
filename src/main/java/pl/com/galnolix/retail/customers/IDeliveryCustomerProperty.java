/*
 * Exposes, for read-only use, one customer's fields as needed by a delivery: identity, discount
 * rate, price level, payment term and payment-type defaults, address, bank and contact data. It
 * extends IPropertyCustomerDefForList. isNullValue tells a missing customer from a real one.
 */
package pl.com.galnolix.retail.customers;

import java.util.Set;

import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane klienta wybranego z listy dla dostawy.
 */
public interface IDeliveryCustomerProperty extends
        IPropertyCustomerDefForList {

    boolean isNullValue();

    String getName();

    String getCustomerAbbrevName();

    String getCustomerNIP();

    INumber getDiscountRate();

    int getDefaultPriceLevel();

    int getDefaultPaymentTerm();

    Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet();

    String getAddress();

    String getStreet();

    String getHouse();

    String getApartment();

    String getCity();

    String getBankName();

    String getBankAccount();

    String getPhoneNumber();

    String getEmail();

    UdrIdentifier getCustomerId();

    UdrIdentifier getCustomerConnectedTaxPayer();

    boolean isCentralStore();
}
