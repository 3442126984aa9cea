package pl.com.galnolix.retail.document.sale.shared;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyTransInfoPoints;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Per-item accessors take an item index and declare ELoyaltyException. Of the transaction-level
 * getters, only the cashier and loyalty card ones do.
 */
public interface ISaleTransactionInfo {

	public boolean isReceiptRefund();

	public String getCarLicensePlate();

	public String getCarDriverName();
	
	/**
	 * Mileage comes as a String, not INumber, so it must be parsed before any arithmetic.
	 */
	public String getCarMileageValue();
	
	public INumber getValueDiscount();
	
	public String getSystemNumber();
	
	public ICustomer getCustomer();
	
	/**
	 * Zwraca aktualnie skojarzną kartę klienta
	 */
	public String getCustomerCard();
	
	/**
	 * {@link pl.com.galnolix.retail.poscontrol.IPosConfiguration#getPosName()}
	 */
	String getEcrNumber();
	
	/**
	 * numer kasjera
	 */
	public String getCashierNumber() throws ELoyaltyException;

	/**
	 * nazwa kasjera
	 */
	public String getCashierName() throws ELoyaltyException;

	/**
	 * klient - numer karty (Klub)
	 */
	public String getLoyaltyCardCode() throws ELoyaltyException;

	/**
	 * klient - aktualny stan punktów
	 */
	public INumber getLoyaltyCardPoints() throws ELoyaltyException;

	/**
	 * Czas transakcji
	 * @return the transactionTime
	 */
	public IDateTime getTransactionTime();
	
	public INumber getTransactionBaseValue();
	
	/**
	 * valueDifference //ostatnio dodany produkt (po dodaniu wartosc kasy oraz wartosc transakcji powinna wzrosnac o tę wielkość)
	 */
	public INumber getLastAddedItemsValue();
	
	public INumber getLastAddedItemsTransactionValue(); //ostatnio dodane produkty (po dodaniu wartosc kasy oraz wartosc transakcji powinna wzrosnac o tę wielkość)
	
	/**
	 * Aktualny wartość transakcji
	 */
	public INumber getTransactionValue();
	
	/**
	 * valuePackages //aktualna wartość opakowań zwrotnych
	 */
	public INumber getTransactionPackagesValue();
	
	
	
	
	/**
	 * Two counts exist, this one and getItemsActiveCount. Check which one bounds the index before
	 * looping over the item accessors.
	 */
	public int getItemsCount();
	
	/**
	 * {@link SaleDocumentDao#getSaleDocumentItemTable(ISaleDocumentId)}<br/>
	 * {@link ProductDao#getProduct(ISaleDocumentItem)}<br/>
	 * {@link IProduct#getProductGroup()}<br/>
	 */
	IProductGroup getItemProductGroup(int i) throws ELoyaltyException;
	

	/**
	 * {@link IProduct#getProductGroupId()}<br/>
	 */
	UdrIdentifier getItemProductGroupId(int i) throws ELoyaltyException;
	
	/**
	 * {@link IProduct#getVatRateId()}<br/>
	 */
	IVatRate getItemProductVatRate(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getUnitName()}<br/>
	 */
	IUnitName getItemProductUnitName(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getProductCode()}<br/>
	 */
	UdrIdentifier getItemProductCode(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getDefaultBarcode()}<br/>
	 */
	String getItemProductDefaultBarcode(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getProductName()}<br/>
	 */
	String getItemProductName(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getPcLoyaltyProductId()}<br/>
	 */
	String getItemProductExternalId(int i) throws ELoyaltyException;

	/**
	 * {@link IProduct#getProductDescriptionTable()}<br/>
	 */
	String[] getItemProductDescriptionTab(int i) throws ELoyaltyException;

	/**
	 * {@link ISaleDocumentItem#getQuantity()}
	 */
	INumber getItemQuantity(int i) throws ELoyaltyException;

	/**
	 * {@link ISaleDocumentItem#getMultiPack()}
	 */
	String getItemMultiPackAsString(int i) throws ELoyaltyException;

	/**
	 * {@link ISaleDocumentItem#getPrice()}<br/>
	 * {@link IDiscount#getPrice()}<br/>
	 */
	INumber getItemBasePrice(int i) throws ELoyaltyException;
	
	/**
	 * Has the same signature as getItemBaseValueNew below. Only the name tells them apart, so
	 * confirm which one a caller needs.
	 */
	INumber getItemBaseValue(int i) throws ELoyaltyException;
	
	INumber getItemBaseValueNew(int i) throws ELoyaltyException;

	/**
	 * {@link ISaleDocumentItem#getBatchBarcode()}<br/>
	 */
	String getItemBarcode(int i) throws ELoyaltyException;
	
	
	/**
	 * Administrator sprzedaży: IIntBarcode{1} W przypadku paragonu bez ilości i ceny są puste
	 * 
	 */
	public INumber getItemValue(int i)  throws ELoyaltyException;
	
	public INumber getItemValueNet(int i) throws ELoyaltyException;
	
	public INumber getItemValueVat(int i) throws ELoyaltyException;	
	
	/**
	 * {@link ISaleDocumentItem#getDiscount()}
	 */
	IDiscount getItemDiscount(int i) throws ELoyaltyException;
	
	INumber getItemProductAdditionalDiscount(int i)  throws ELoyaltyException;
	
	/**
	 * Returns int rather than boolean, so it can carry more than a yes or no.
	 */
	int getItemProductAgeRestricted(int i) throws ELoyaltyException;
	
	IProduct.ProductType getItemProductType(int i) throws ELoyaltyException;
	
	/**
	 * Uses a get prefix although it returns boolean, unlike the is-prefixed item checks.
	 */
	boolean getItemIsExcisable(int i) throws ELoyaltyException;
	
	String getItemUniqueId(int i) throws ELoyaltyException;
	
	/**
	 * Items have two identifiers: getItemUniqueId as a String and this one as a UUID.
	 */
	public UUID getItemUUID(int i) throws ELoyaltyException;
	
	/**
	 * {@link ISaleDocumentItem#getQuantity()}
	 */
	boolean isItemReturn(int itemIdx) throws ELoyaltyException;
	
	public boolean isItemStorno(int i) throws ELoyaltyException;
	
	/**
	 * bedzie dostepna paczka dla pozycji
	 */
	
	public boolean isItemHasPackage(int i) throws ELoyaltyException;
	
	/**
	 * czy mozna zmieniać ceny na pozycji
	 */
	
	public boolean isItemPriceChangeAllowed(int i) throws ELoyaltyException;
	
	public boolean isItemPriceOpenOrOnlyDiscountFromCard(int i) throws ELoyaltyException;
	
	public boolean isItemDiscountForCardAllowed(int i) throws ELoyaltyException;
	
	
	/**
	 *	wydanei przezentu fiskalnego
	 */
	public boolean isEditorModeWydaniePrezentuFiskalnego();
	
	public boolean isSaveAsReceipt();
	
	
	
	/**
	 * zwraca true jesli jest to produkt przedpaceiony
	 */

	public boolean isItemPrepaid(int i) throws ELoyaltyException;
	
	/**
	 * zwraca true jesli produkt należy do SET-U 
	 */
	public boolean isItemGastroSet(int i) throws ELoyaltyException;
		
	
	/**
	 * istotne tylko dla trybu wdań
	 */
	public boolean isItemPackage(int i) throws ELoyaltyException;
	
	public UUID getTransactionUUID();
	
	/**
	 * ISaleDocumentPaymentEditor.getTransactionNumber links its documentation to this method.
	 */
	public int getTransactionNumber();
	
	/**
	 * No matching getter is declared here, so the value cannot be read back through this
	 * interface.
	 */
	public void setServiceRequestId(String serviceRequestId);
	
	/**
	 * uzyskaj reguły programow lojalnowściów dla pozycji
	 */
	public ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule> getPCLoyaltyDiscount(int i) throws ELoyaltyException;
	
	public boolean isEditorModeWydaniePrezentu();


	/**
	 * zbiorcze dla całej transakcji
	 */
	public INumber getTotalLoyaltyPoints();
	
	public UdrIdentifier getAccountId();
	
	public UdrIdentifier getAccountMotherId();	
	
	/**
	 * Per-item voucher rules. getPCLoyaltyVouchersValue takes the same item index.
	 */
	public ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule> getPCLoyaltyVoucher(int i) throws ELoyaltyException;
	
	public INumber getPCLoyaltyVouchersValue(int i) throws ELoyaltyException;
	
	public ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments> getPCLoyaltyPointPayments(); //płatności vouchera (i punktami)
	
	public ArrayList<IPCLRuleUsed> getUsedRules();
	
	void setLoyaltyTransactionId(String id);
	
	String getLoyaltyTransactionId();
	
	/**
	 * Takes itemIdx where most item accessors name the index i. It also declares
	 * ELoyaltyException.
	 */
	INumber getPrice(int itemIdx) throws ELoyaltyException;
	
	/**
	 * No getter is declared, so callers that turn recalculation off cannot read its state here and
	 * must restore it themselves.
	 */
	void setTurnOffRecalculate(boolean turnOff);
	
	/**
	 * Returns the TRozbiciePozycji type that rozbijPozycje accepts. Parameter names keep their
	 * spelling as declared.
	 */
	TRozbiciePozycji przygotujRozbiciePozycji(ArrayList<TPozycjaDoRabatuKwotowego> discoutable, INumber disconutValue, INumber totalValue) throws ELoyaltyException;
	
	public TRozbiciePozycji przygotujRozbiciePozycjiZIloscia(TPozycjaDoRabatuKwotowego pozycjaDoRabatu, INumber rozbijDRabat) throws ELoyaltyException;
	
	public void rozbijPozycje(TRozbiciePozycji rozbicie) throws ELoyaltyException;

	/**
	 * Dodanie informacji do wypisy paragonu na końcu
	 * poslugujemy się parami
	 * element [0]: numer pozycji przed którą ma być dodana informacja (skrza bliczenia gastropinlajn; jeśli -1 wówczas dopisz na konicu całej listy pozycji))
	 * element [1]: tekst do dodania
	 */
	void addAdditionalTextEnd(String addInfo);
	
	void clearAdditionalTextEnd();
	
	/**
	 * To jest pozapierwotna tablica do dodania do pliku paramow paragonu
	 */
	void setExtraTextEnd(String[] properties);
	
	void clearExtraTextEnd();
	
	String getFormattedNumber();
	
	INumber getTotalNetto();
	
	/**
	 * Has the same name and return type as ISaleDocumentPaymentEditor.getPaymentListProperty.
	 */
	IPaymentListEditor getPaymentListProperty();
	
	ISingleVatRateInfo[] getVatList();
	
	String getFiscalUniqueNumber();
	
	
	INumber getItemTotalDiscount(int i) throws ELoyaltyException;
	
	String getCustomerNip();
	
	/**
	 * Boxed Integer, unlike most int getters here, so it can be null. Unboxing a null throws
	 * NullPointerException.
	 */
	Integer getFiscalReceiptNumber();
	
	public UdrIdentifier getItemPackageId(int i) throws ELoyaltyException;
	
	/**
	 * Also a boxed Integer, so check for null before unboxing.
	 */
	Integer getPrinterReportNumber();
	
	
	int getOnlineRequestIdRad3();
		
	UdrIdentifier getReceiptId();

	int getItemsActiveCount();
	
	boolean isSaveAsInvoiceVat();
	
	String getInvoiceDocNumber();
	void setInvoiceDocNumber(String number);
	
	/**
	 * Boxed Integer, so null can be passed to the setter and may come back from this getter.
	 */
	Integer getInvoiceReceiptId();
	void setInvoiceReceiptId(Integer id);
	
	
	
	/**
	 * typ rabatu dla transakcji
	 * 
	 */
	public enum SaleCouponType{
		/**
		 * Ordinals follow declaration order, from None 0 to ShellCoupon 4, so reordering the
		 * constants shifts them.
		 */
		None,
		StandardCoupon,
		DiscountCoupon,
		PcloyaltyCoupon,
		ShellCoupon;		
	}
	
	/**
	 * The coupon type here is IDiscount.DiscountType, not SaleCouponType. The group-level
	 * SaleCouponType sits in ILoyaltyCouponInfo.
	 */
	public interface ILoyaltyDiscountCoupon{	
		IDiscount getDiscount();
		String getCouponCode();
		void setCouponType(IDiscount.DiscountType type);
		void setCouponPriority(int priority);
		IDiscount.DiscountType getCouponType();
		int getCouponPriority();
		IDateTime getValidFrom();
		IDateTime getValidTo();
		/**
		 * Boxed Integer that can be null, whereas ILoyaltyDiscountCouponUsed.getRuleId returns
		 * int. Copying this value into that int needs a null check.
		 */
		Integer getRuleId();
	}
	
	
	public interface ILoyaltyCouponInfo{
		SaleCouponType getCouponType();
		ILoyaltyDiscountCoupon[] getCoupons();
		
	}
	
	public interface ILoyaltyDiscountCouponUsed{
		ILoyaltyDiscountCoupon getCoupon();
		int getRuleId();
	}
	
	public interface ISaleSubtotalInfo {
		boolean isCalculationsDone();
		boolean isCancelled();
		String getComment();
	}
	
	/**
	 * usposabia informacje o stanie akrty klienta programu lojalownościowego
	 * @param saleCardInfo
	 */
	void setTransInfoPointsPCL(TPCLoyaltyTransInfoPoints saleCardInfo);
	
	/**
	 * uzyskaj
	 */
	TPCLoyaltyTransInfoPoints getTransInfoPointsPCL();
	
}
