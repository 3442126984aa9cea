package pl.com.galnolix.retail.customers;

/**
 * Konto klienta (ICustomer.getAccount).
 */
public interface ICustomerAccount {
}
