/*
 * Carries the list parameters; only the allow-choose value is exposed, and TVECustomerList refuses
 * every selection unless it is YES.
 */
package pl.com.galnolix.retail.customersui;

/**
 * Kontrole danych klienta wykonywane przy wyborze z listy klientów (TVECustomerFactory.createVECustomerParams).
 */
public interface IVECustomerParams {

	/** Czy sprawdzać dane pole klienta. */
	enum CheckType {
		NO, YES
	}

	/** Czy NIP klienta musi być unikalny. */
	enum CheckUniqueTIN {
		NO, YES
	}

	/** Czy wolno wybrać klienta z listy. */
	enum AllowType {
		NO, YES
	}

	/** YES: lista pozwala wybrać klienta; NO: tylko przegląd. */
	AllowType getAllowChoose();
}
