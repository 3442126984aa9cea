/*
 * Card data used in a loyalty session: account and parent-account ids, card and customer codes,
 * and an expiry date whose presence isValidUntil reports.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Dane karty klienta w sesji lojalnościowej.
 */
public interface ICustomerCardInfo {

    UdrIdentifier getCustomerAccountId();

    UdrIdentifier getCustomerAccountMotherId();

    String getCardCode();

    String getCustomerCode();

    IDateTime getValidUntil();

    /** Czy karta ma datę ważności. */
    boolean isValidUntil();
}
