/*
 * Supplies the customer list's display options: a readable and settable boolean filter for each
 * customer role and each VAT status, tri-state int filters, and fonts.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.Font;

/**
 * Ustawienia listy klientów: które rodzaje klientów pokazywać. Wartości trójstanowe: 0 - pierwszy
 * rodzaj, 1 - drugi, 2 - oba (np. getIsPersonOrCompany: osoby / firmy / wszyscy).
 */
public interface IVECustomerListConfig {

	boolean useVirtualKeyboard();

	boolean isFilterTypeChangeAllowed();

	boolean isCustomerSelected();

	void setIsCustomerSelected(boolean b);

	boolean isRetailCustomerSelected();

	void setIsRetailCustomerSelected(boolean b);

	boolean isManufacturerSelected();

	void setIsManufacturerSelected(boolean b);

	boolean isSupplierSelected();

	void setIsSupplierSelected(boolean b);

	boolean isShopSelected();

	void setIsShopSelected(boolean b);

	boolean isCentralStoreSelected();

	void setIsCentralStoreSelected(boolean b);

	boolean isVatPayerCzynny();

	void setVatPayerCzynny(boolean b);

	boolean isVatPayerZwolniony();

	void setVatPayerZwolniony(boolean b);

	boolean isVatPayerNiezarejestrowany();

	void setVatPayerNiezarejestrowany(boolean b);

	/**
	 * Holds 0, 1 or 2 as described above; the interface does not enforce that range, and the same
	 * applies to the other int filters.
	 */
	int getVatUEPayer();

	void setVatUEPayer(int v);

	int getVatNonUEPayer();

	void setVatNonUEPayer(int v);

	int getIsPersonOrCompany();

	void setIsPersonOrCompany(int v);

	/**
	 * TVECustomerList applies the button font and the text-field font only when a config object is
	 * supplied.
	 */
	Font getButtonFont();

	Font getTextFieldFont();
}
