package pl.com.galnolix.retail.customersui;

/**
 * Ustawienia kolumn listy klientów.
 */
public interface IVECustomerListColumnConfig {
}
