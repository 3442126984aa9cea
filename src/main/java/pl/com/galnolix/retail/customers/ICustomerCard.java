/*
 * Read view of a customer card: its code, owning customer code, account and parent-account ids,
 * type, validity window, invalidation date and flags, and copying with or without its id.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Karta klienta: numer, klient, konto, okres ważności i unieważnienie.
 */
public interface ICustomerCard {

    UdrIdentifier getId();

    String getCardCode();

    String getCustomerCode();

    UdrIdentifier getAccountId();

    UdrIdentifier getAccountMotherId();

    int getCardType();

    IDateTime getValidFrom();

    IDateTime getValidUntil();

    /** Data unieważnienia albo null. */
    IDateTime getInvalidate();

    boolean isInvalidated();

    boolean isDisabled();

    ICustomerCard duplicate(boolean withId);
}
