package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerDiscountLevel;
import pl.com.galnolix.retail.image.TPosImage;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Serwis loyalty:
 * Udostępnienie danych niezbędnych dla działania usługi.
 */
public interface IDefaultLoyaltyServiceDataProvider {
	
	/**
	 * Pobiera klienta na podstawie karty.
	 *
	 * @param customerCard
	 * @throws Exception
	 */
	ICustomer readCustomerByCard(ICustomerCard customerCard) throws Exception;
	
		
	/**
	 * Dla podanego numeru karty klienta zwraca liczbę punktów.
	 * 
	 * @param customerCard
	 */
	INumber readPointsByCard(String customerCard) ;
	
	
	/**
	 * Pobiera poziom upustu klienta o podanym numerze.
	 * 
	 * @param cardNumber
	 * @throws Exception
	 */
	ICustomerDiscountLevel readDiscountLevelByNumber(int cardNumber) throws Exception;
	

	/**
	 * Czyta reguły upustowe dla karty klienta.
	 */
	IPcmDiscountRule[] readDiscountRulesByCard(String customerCardNo);


	/**
	 * Variant that also takes a card type. Being an Integer, cardType can be passed as null.
	 */
	IPcmDiscountRule[] readDiscountRulesByCard(String customerCardNo,Integer cardType);


	public void writeDiscountRate(String customerCardNo,INumber discountRate);


	/**
	 * Pobiera reguły dotyczące nowego klienta.
	 *
	 * @throws Exception
	 */
	IPcmDiscountRule.IPcmThresholdNewCustomerRule[] readRuleNewCustomer() throws Exception;
	



	/**
	 * Zwraca ograniczenia rabatów i upustów dla typów płatności.
	 */
	IPaymentTypeDiscountRestriction[] getDiscountRestriction();
	
	
	/**
	 * Discount restrictions for one payment type: whether discounts are forbidden, by how much the
	 * discount rate is reduced, and which exceptions apply to the ban.
	 */
	public interface IPaymentTypeDiscountRestriction{
		public IPaymentForm.PaymentType getType();
		public boolean isDiscountRateForbidden();
		public INumber getDiscountRateReduction();
		public String[] getExceptionsFromForbidden();	
	}
	
	/**
	 * Pobiera reguły naliczania punktów lojalnościowych.
	 * 
	 * @param pobierzStaleRegulyRabatow
	 * @throws Exception
	 */
	ILoyaltyPointsRule[] readLoyaltyPointsRules(boolean pobierzStaleRegulyRabatow) throws Exception;
	

    /**
     * Returns a closable iterator, so the caller owns it and is responsible for closing it.
     */
    public  UdrClosableIterator readLoyaltyTransactionsHistory(String customerCardNo) throws Exception;
		
	
    IWebLoyaltyDiscountRule[] readWebRulesFromBuffer();
	


	/**
	 * @param card 
	 * @param readType typ pobrania
	 */
	IWebLoyaltyDiscountRule[] readWebRulesFromBuffer(ICustomerCard card, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType readType);
	
	IWebLoyaltyDiscountRule[] readWebRulesForXLoyaltyService();

	/**
	 * Like the overload above, but takes a default card type instead of a read type.
	 */
	IWebLoyaltyDiscountRule[] readWebRulesFromBuffer(ICustomerCard card, Integer defaultCardType);

	/**
	 * @param rulesType
	 */
	IWebLoyaltyDiscountRule[] readWebRulesFromBuffer(IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] rulesType);

	

	/**
	 * Sprawdza czy dany produkt jest objęty ograniczeniami sprzedaży.
	 * 
	 * @param posColumnName
	 * @param productId
	 * @throws Exception
	 */
	IStoreChainSaleLimitInfo readSaleLimitInfo(String posColumnName, UdrIdentifier productId) throws Exception;
	
	/**
	 * Pobiera wszystkie obrazy o nazwie name dla tego id
	 * 
	 * @param conjurorId
	 * @param name
	 */
	public ArrayList<TPosImage> readImage(Integer conjurorId,String name);

	
	String getFirstDefaultCurrencyCode();
	
	


	String readSerialDatabaseNumber();
	
	/**
	 * Records, for the given cash register and receipt number, whether the receipt was sent.
	 */
	void markReceiptIsSendedToPcParagonService(boolean wyslany, int cashRegisterId, int paragonNr);

	
	UdrStruct readProductById(UdrIdentifier assortProduct);

	String getDefaultCurrency();

	/**
	 * Configuration used by Regula_MPlatform_RAD3 rules.
	 */
	String getShopIdMPlatformRAD3Config();

	Integer getPosIdMPlatformRAD3();

	
}
