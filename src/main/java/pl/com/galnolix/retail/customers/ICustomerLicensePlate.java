package pl.com.galnolix.retail.customers;

/**
 * Numer rejestracyjny samochodu klienta (ICustomer.licensePlateGet).
 */
public interface ICustomerLicensePlate {
}
