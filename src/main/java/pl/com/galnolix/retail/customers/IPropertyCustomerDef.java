package pl.com.galnolix.retail.customers;

/** Klient wybrany do dokumentu. */
public interface IPropertyCustomerDef {

    String getCustomerName();
}
