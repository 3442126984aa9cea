/*
 * Represents one customer card, built either from a database row by fromUdr or directly by
 * TCustomersFactory, and serves both the card and card-info interfaces from the same fields. Null
 * card and customer codes become empty strings, and a missing type or disabled flag becomes 0 or
 * false. Invalidation is judged against the current time at each call. duplicate copies every
 * field and keeps a copy of the identifier only on request.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Karta klienta (wiersz tabeli CustomerCard) oraz informacja o karcie dla lojalności.
 */
class TCustomerCard implements ICustomerCard, ICustomerCardInfo {

    private UdrIdentifier id;
    private String cardCode;
    private String customerCode;
    private UdrIdentifier accountId;
    private UdrIdentifier accountMotherId;
    private int cardType;
    private IDateTime validFrom;
    private IDateTime validUntil;
    private IDateTime invalidate;
    private boolean disabled;

    TCustomerCard(UdrIdentifier id, String cardCode, String customerCode, UdrIdentifier accountId,
            UdrIdentifier accountMotherId, int cardType, IDateTime validFrom, IDateTime validUntil,
            IDateTime invalidate, boolean disabled) {
        this.id = id;
        // Only the two codes are normalised, so their getters never return null; id, account ids
        // and dates are kept as given and may be null.
        this.cardCode = cardCode == null ? "" : cardCode;
        this.customerCode = customerCode == null ? "" : customerCode;
        this.accountId = accountId;
        this.accountMotherId = accountMotherId;
        this.cardType = cardType;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.invalidate = invalidate;
        this.disabled = disabled;
    }

    /** Karta z wiersza: CustomerCardId, CardCode, CustomerCode, AccountId, AccountMotherId, CardType,
     * ValidFrom, ValidUntil, Invalidated, IsDisabled. */
    static TCustomerCard fromUdr(UdrStruct r) throws UdrException {
        // A null type from the row is turned into card type 0 in the constructor call below.
        Integer type = TCustomer.intOf(r, "CardType");
        // A missing or null IsDisabled column gives null here, which becomes false below, so only
        // an explicit true disables the card.
        Boolean dis = r.hasNotNullField("IsDisabled") ? r.getFieldBooleanValue("IsDisabled") : null;
        return new TCustomerCard(TCustomer.idOf(r, "CustomerCardId"), TCustomer.strOf(r, "CardCode"),
                TCustomer.strOf(r, "CustomerCode"), TCustomer.idOf(r, "AccountId"), TCustomer.idOf(r, "AccountMotherId"),
                type == null ? 0 : type, TCustomer.dateOf(r, "ValidFrom"), TCustomer.dateOf(r, "ValidUntil"),
                TCustomer.dateOf(r, "Invalidated"), dis != null && dis);
    }

    public UdrIdentifier getId() { return id; }
    public String getCardCode() { return cardCode; }
    public String getCustomerCode() { return customerCode; }
    public UdrIdentifier getAccountId() { return accountId; }
    public UdrIdentifier getAccountMotherId() { return accountMotherId; }
    /**
     * Both getter pairs return the same two fields, one pair for each implemented interface.
     */
    public UdrIdentifier getCustomerAccountId() { return accountId; }
    public UdrIdentifier getCustomerAccountMotherId() { return accountMotherId; }
    public int getCardType() { return cardType; }
    public IDateTime getValidFrom() { return validFrom; }
    public IDateTime getValidUntil() { return validUntil; }
    public IDateTime getInvalidate() { return invalidate; }
    public boolean isDisabled() { return disabled; }

    /** Karta ma określoną datę ważności. */
    public boolean isValidUntil() {
        // Only checks that a date is present; it does not compare validUntil with today, so an
        // expired card still returns true.
        return validUntil != null;
    }

    /** Karta unieważniona, gdy data unieważnienia już minęła. */
    public boolean isInvalidated() {
        // Compares with the moment of the call, so the same object can change from false to true
        // later; an invalidation time equal to now already counts (<= 0).
        return invalidate != null && invalidate.compareTo(TDateTimeFactory.createDateTime()) <= 0;
    }

    public ICustomerCard duplicate(boolean withId) {
        // Without withId, or when id is null, the copy has a null id; the dates and account
        // identifiers are the same references, not copies.
        return new TCustomerCard(withId && id != null ? id.duplicateUdr() : null, cardCode, customerCode, accountId,
                accountMotherId, cardType, validFrom, validUntil, invalidate, disabled);
    }
}
