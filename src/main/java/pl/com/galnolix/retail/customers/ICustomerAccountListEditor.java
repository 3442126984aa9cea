package pl.com.galnolix.retail.customers;

/** Edycja listy kont klienta. */
public interface ICustomerAccountListEditor {
}
