/*
 * Creates choose checks; the default check allows any non-null customer id and ignores the
 * toolkit.
 */
package pl.com.galnolix.retail.customersui;

/**
 * Tworzy kontrole wyboru klienta z listy.
 */
public class TCheckChooseCustomerFactory {

	/** Kontrola domyślna: każdy wskazany klient może być wybrany. */
	public static ICheckChooseCustomer createDefault() {
		return (toolkit, customerId) -> customerId != null;
	}
}
