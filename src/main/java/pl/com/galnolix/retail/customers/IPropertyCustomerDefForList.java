package pl.com.galnolix.retail.customers;

/** Wybór klienta z listy. */
public interface IPropertyCustomerDefForList {
}
