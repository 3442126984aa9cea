package pl.com.galnolix.retail.customers;

/** Edycja listy numerów rejestracyjnych klienta. */
public interface ICustomerLicensePlateListEditor {
}
