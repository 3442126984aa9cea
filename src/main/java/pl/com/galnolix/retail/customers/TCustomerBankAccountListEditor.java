package pl.com.galnolix.retail.customers;

/** Edycja listy rachunków bankowych klienta. */
public class TCustomerBankAccountListEditor {
}
