package pl.com.galnolix.retail.customers;

/** Edycja listy kart klienta. */
public interface ICustomerCardListEditor {
}
