package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Editable form of ICurrencyPayment. The currency level and each per-form editor carry their own
 * acceptChanges, cancelChanges and isModified.
 */
public interface ICurrencyPaymentEditor {

	/**
	 * Waluta transakcji
	 */
	public ICurrency getCurrency();
	
	/**
	 * Kod waluty
	 */
	public String getCurrencyCode();
	
	/**
	 * kurs wymiany waluty transakcji
	 */
	public INumber getCurrencyRate();
	
	/**
	 * waluta domyślna jest walutą systemową?
	 */
	public boolean isDefaultCurrency();
	
	public boolean isChangeAllowed();
	
	/**
    * razem walucie systemowej
    */
	public INumber getTotal();
	
	/**
    * razem wplat w walucie transakcji
    */
	public INumber getTotalInCurrency();

	/**
    * reszta w walucie systemowej
    */
	public INumber getChange();

	/**
    * reszta w walucie transakcji
    */
	public INumber getChangeInCurrency();
	/**
	 * The only currency-level setter. Like acceptChanges, it declares a checked Exception.
	 */
	public void setChangeInCurrency(INumber value) throws Exception;
	
	/**
	 * Ilość wszystkich dostępnych form płatności
	 */
	public int getPaymentCount();
	
	/**
	 * Pairs with getPaymentCount. It declares a checked Exception that callers must handle.
	 */
	public ISinglePaymentValueEditor getPaymentValueEditor(int index) throws Exception;

	public void cancelChanges();
	
	public void acceptChanges() throws Exception;

	public boolean isModified();
	
	public interface ISinglePaymentValueEditor {

	    /**
	     * Forma Płatności edytowana
	     */
	    public IPaymentForm getPaymentForm();

		/**
		 * opis formy platnosci
		 */
		public String getDescription();

		/**
		 * opis formy platnosci
		 */
		public void setDescription(String description);
		
		/**
		 * wartosc platnosci
		 */
		public INumber getValue();

		/**
		 * Wartosc wplaty w walucie domyslnej
		 */
		public INumber getValueInCurrency();
		

		/**
		 * Zmiana wartosci wplaty w walucie domyslnej
		 * @param value - nowa kwota wplaty w walucie domyslnej
		 */
		public void setValueInCurrency(INumber value) throws Exception;
		
	    /**
	     * karty i ich kwoty zapłacone w przypadku płatności kartami
	     */
	    public void couponInfoAdd(ICouponInfo couponInfo);
	    /**
	     * Reports its outcome as a boolean instead of throwing. Matching depends on how
	     * ICouponInfo implements equals.
	     */
	    public boolean couponInfoRemove(ICouponInfo couponInfo);
	    public ICouponInfo[] couponInfoGet();
	    
		public void cancelChanges();

		public void acceptChanges() throws Exception;

		public boolean isModified();
		
		//informacje o nominałach
		public ICurrencyNominal[] getCurrencyNominal();
		/**
		 * ISinglePaymentFormInfo exposes only the getter, so nominals can be set through this
		 * editor alone.
		 */
		public void setCurrencyNominal(ICurrencyNominal[] currencyNominal);
		
	}
	
	public interface ICouponInfo {

		/**
		 * Fiskalna marka bonu
		 */
	    public String getBarcode();
	    
	    /**
	     * Typ bonu
	     */
	    public ECouponType getCouponType();
	    
	    /**
	     * Wartość bonu
	     */
	    public INumber getValue();
	    
	    
	    /**
	     * Opis bonu
	     */
	    public String getDescription();
	    
	    
	    /**
	     * Potwierdzony przez operatora?
	     */
	    public boolean isAccepted();
	    
	    /**
	     * Nazwa serwisu
	     */
	    public String getServiceName();
	    
	    /**
	     * Czas transakcji
	     */
	    public IDateTime getTransactionTime();
	    
	    /**
	     * Identyfikator transakcji
	     */
	    public String getTransactionId();
	    
	    /**
	     * Redeclaring equals forces no override, since Object already supplies one. Value-based
	     * matching must be written in each implementation.
	     */
	    public boolean equals(Object o);
	    
	    /**
	     * Nested enums are implicitly static. Ordinals are cpValue 0, cpGift 1 and cpOther 2, so
	     * reordering the constants shifts them.
	     */
	    public static enum ECouponType {
	    	cpValue,
	    	cpGift,
	    	cpOther;
	    }
		
	}

}
