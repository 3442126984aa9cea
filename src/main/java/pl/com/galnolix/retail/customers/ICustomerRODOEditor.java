package pl.com.galnolix.retail.customers;

/** Edycja zgód RODO klienta. */
public interface ICustomerRODOEditor {
}
