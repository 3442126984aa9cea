package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * zbiór danych o płatnościach w walutach
 * specyficzny dla kasy sprzedaży
 */
public interface ICurrencyPayment {
	
	/**
    * Waluta transakcji
    */
	ICurrency getCurrency();

	/**
    * kurs wymiany waluty transakcji
    */
	INumber getCurrencyRate();
	
	/**
    * razem walucie systemowej
    */
	INumber getTotal();

	/**
    * razem wplat w walucie transakcji
    */
	INumber getTotalInCurrency();

	/**
    * reszta w walucie systemowej
    */
	INumber getChange();

	/**
    * reszta w walucie transakcji
    */
	INumber getChangeInCurrency();

	/**
    * lista rodzajow platnosci w tej transakcji z informacja o kazdej
    */
	ISinglePaymentFormInfo[] getForms();
	
	/**
	 * Returns an entry for one form, description and value. Unlike setValueInCurrency below, it
	 * declares no checked exception.
	 */
	ISinglePaymentFormInfo getSinglePaymentFormInfo(IPaymentForm form, String description, INumber value);
	
	/**
	 * Read-only view of one payment form. The editable side is
	 * ICurrencyPaymentEditor.ISinglePaymentValueEditor, and getCoupons reuses that file's
	 * ICouponInfo type.
	 */
	public interface ISinglePaymentFormInfo {

		/**
	    * karty i ich kwoty zapłacone w przypadku płatności kartami
	    */
		ICurrencyPaymentEditor.ICouponInfo[] getCoupons();

		/**
		 * Forma Płatności edytowana
		 */
		IPaymentForm getPaymentForm();

		/**
		 * opis formy platnosci
		 */
		String getDescription();
		void setDescription(String description);
		
		/**
		 * wartosc platnosci
		 */
		INumber getValue();
		INumber getValueInCurrency();
		/**
		 * Declares a checked Exception, so every caller must catch or propagate it.
		 */
		void setValueInCurrency(INumber value) throws Exception;
		
		//informacje o nominałach
		ICurrencyNominal[] getCurrencyNominal();
		
	}
}
