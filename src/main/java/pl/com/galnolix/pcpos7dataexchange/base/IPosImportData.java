/*
 * Declares the data source that an import reads from, grouped by kind of data. Most kinds follow
 * an iterator-like pair: a boolean "IsNext" or "IsData" test, and a "GetNext" or "GetData" call
 * that returns one IPosDataImportItem, so a reader loops while the test is true. Some groups
 * instead return whole UdrStruct, UdrTable or String[] values. Images are also offered as a
 * java.util.Iterator. A few calls push state into the source, and importCompleted ends the
 * exchange. Nested types describe the import outcome of each rule and a three-state buffering
 * setting with string conversion.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.retail.loyalty.TImportRuleImagesList;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPosImportData {
	
	/**
	 * Returned by getImportType; the three constants distinguish a full product list exchange, a
	 * product list update and a price-only update.
	 */
	public enum ImportType{
		PRODUCT_LIST_EXCHANGE,
		PRODUCT_LIST_UPDATE,
		PRICE_UPDATE;		
	}
	
	/**
	 * Test before get. The getters declare EDataExchangeException. Most tests do not, but
	 * imagesIsNext, customerIsNext, bankIsNext, customerAccountIsNext, productIsNext and
	 * pricePlanIsNext can also throw it, so their loop conditions need handling too.
	 */
	boolean configParamIsNext();
	IPosDataImportItem configParamGetNext() throws EDataExchangeException;
	Iterator<IPosDataImportItem> getImageData() throws EDataExchangeException;
	IDateTime getImagesTimeFrom() throws EDataExchangeException;
	boolean imagesIsNext() throws EDataExchangeException;
	IPosDataImportItem imagesGetNext() throws EDataExchangeException;
	/**
	 * Unlike the surrounding reads, this passes a time into the source, next to getImagesTimeFrom,
	 * which reads one out.
	 */
	void setMaxImageTime(IDateTime maxImageTime);
	boolean vatRatesAllInclude();
	boolean vatRateIsNext();
	IPosDataImportItem vatRateGetNext() throws EDataExchangeException;
	boolean unitNameIsNext();
	IPosDataImportItem unitNameGetNext() throws EDataExchangeException;
	boolean paymentFormIsNext();
	IPosDataImportItem paymentFormGetNext() throws EDataExchangeException;
	boolean productGroupIsNext();
	IPosDataImportItem productGroupGetNext() throws EDataExchangeException;
	IPosDataImportItem lotProfileGetNext() throws EDataExchangeException;
	boolean lotProfileIsNext();
	/**
	 * Lot profiles have an extra lotProfileIsSet test besides the usual IsNext loop test.
	 */
	boolean lotProfileIsSet();
	boolean operatorIsNext();
	boolean profileIsNext();
	IPosDataImportItem operatorGetNext() throws EDataExchangeException;
	IPosDataImportItem profileGetNext() throws EDataExchangeException;
	boolean customerRequestDeleteAll();
	boolean customerIsNext() throws EDataExchangeException;
	boolean bankIsNext() throws EDataExchangeException;
	IPosDataImportItem bankGetNext() throws EDataExchangeException;
	boolean customerAccountIsNext() throws EDataExchangeException;
	IPosDataImportItem customerAccountGetNext() throws EDataExchangeException;
	IPosDataImportItem customerGetNext() throws EDataExchangeException;
	boolean currencyIsNext();
	IPosDataImportItem currencyGetNext() throws EDataExchangeException;
	boolean currencyRatesIsNext();
	IPosDataImportItem currencyRatesGetNext() throws EDataExchangeException;
	boolean airDataIsNext();
	IPosDataImportItem airDataGetNext() throws EDataExchangeException;
	boolean barcodeFormatIsNext();
	IPosDataImportItem barcodeFormatGetNext() throws EDataExchangeException;
	boolean categoryIsNext();
	IPosDataImportItem categoryGetNext() throws EDataExchangeException;
	boolean productIsNext() throws EDataExchangeException;
	void clearProductLoadedCount();
	IPosDataImportItem productGetNext() throws EDataExchangeException;
	boolean docDescriptionsIsNext();
	IPosDataImportItem docDescriptionsGetNext() throws EDataExchangeException;
	boolean customerCardFormatIsNext();
	IPosDataImportItem customerCardFormatGetNext() throws EDataExchangeException;
	boolean discountLevelTabIsNext();
	/**
	 * Returns a raw UdrStruct rather than an IPosDataImportItem, so these entries have no item
	 * type, command or result callback.
	 */
	UdrStruct discountLevelTabGetNext() throws EDataExchangeException;
	/**
	 * The groups from here return their whole content at once (a String array or UdrTable) after a
	 * single IsData check, not item by item.
	 */
	boolean wojewodztwaIsData();
	String[] wojewodztwaGetData() throws EDataExchangeException;
	boolean krajeIsData();
	UdrTable krajeGetData() throws EDataExchangeException;
	boolean kategorieIsData();
	UdrTable kategorieGetData() throws EDataExchangeException;
	boolean docNumberFormatIsNext();
	IPosDataImportItem docNumberFormatGetNext() throws EDataExchangeException;
	boolean shopInfoIsData();
	boolean companyInfoIsData();
	boolean configOnlyStartIsData();
	UdrStruct configOnlyStartGetData() throws EDataExchangeException;
	UdrStruct shopInfoGetData() throws EDataExchangeException;
	UdrStruct companyInfoGetData() throws EDataExchangeException;
	/**
	 * Ingredients have two tests: ingredientIsData for available data and a separate buffer-full
	 * check.
	 */
	boolean ingredientIsDataBufferFull();
	boolean ingredientIsData();
	IPosDataImportItem ingredientGetData() throws EDataExchangeException;
	IPosDataImportItem pricePlanGetNext() throws EDataExchangeException;
	boolean pricePlanIsNext() throws EDataExchangeException;
	boolean posPrinterInfoIsData();
	IPosDataImportItem posPrinterInfoGetData() throws EDataExchangeException;
	/**
	 * Like setMaxImageTime, clearProductLoadedCount and importCompleted, this passes information
	 * into the source instead of reading from it.
	 */
	void addLocalPrinterInfo(IPosDataExchangeLocalPrinterInfo localPrinterInfo);
	boolean rulesDiscountLoyaltySystemIsData();
	boolean synchronizeRulesDiscountLoyaltySystem();
	IPosDataImportItem rulesDiscountLoyaltySystemGetData() throws EDataExchangeException;
	boolean rulesWebDiscountLoyaltySystemIsData();
	IPosDataImportItem rulesWebDiscountLoyaltySystemGetData() throws EDataExchangeException;

	UdrStruct getConsent() throws EDataExchangeException;
	UdrStruct getPersonTypeConsentForm() throws EDataExchangeException;
	/**
	 * Looks up a consent status by modification time and two int ids; like the other consent
	 * reads, it returns a UdrStruct.
	 */
	public UdrStruct getConsentStatus(IDateTime modTime, int statusId, int consentId) throws EDataExchangeException;
	
	boolean kompletyIsNext();

	UdrStruct getKomplety(String formatKodu) throws EDataExchangeException;
	UdrStruct getDefinicjeKodu() throws EDataExchangeException;
	UdrStruct readFrazy() throws EDataExchangeException;
	UdrStruct getArticle();
	UdrTable getHeadersDocuments();
	IPosDataImportItem pointsRuleLoyaltySystemGetData() throws EDataExchangeException;
	boolean pointsRuleLoyaltySystemIsNext();
	/**
	 * Takes no arguments and declares no checked exception.
	 */
	void importCompleted();
	
	ImportType getImportType();
	@SuppressWarnings("javadoc")
	boolean stopDataExchangeOnProductWriteError();
	UdrStruct configGetData() throws EDataExchangeException;
	boolean configIsData();
	IPosDataImportItem ingredientProductShiftGetData() throws EDataExchangeException;
	boolean ingredientProductShiftIsData();
	boolean ingredientProductShiftIsEmpty();
	IDateTime getTimeImportConsent();

	BufferProductChangePrice getBufferProductChangePrice();
	
	int getBankBuffSize();
	
	/**
	 * Import outcome for one rule. The id is a boxed Integer, so the type lets it be null, while
	 * type is a primitive int. It also carries product and assortment lists and the rule's image
	 * list.
	 */
	interface IRuleImportStatus{
		/**
		 * The two incomplete states differ in whether the external id was written.
		 */
		public enum RuleStatus {
			Completed,
			InCompleted_WriteExternalId,
			InCompleted_NoWriteExternalId,
			NotImported
		};
		public RuleStatus getStatus();
		public String getExternalId();
		public Integer getId();
		public int getType();
		boolean isImported();
		String getRuleName();
		
		ArrayList<String> getProductList();
		
		ArrayList<String> getAssortList();
		
		TImportRuleImagesList getImages();
		/**
		 * Czy nie wszystkie grafiki w rulete są zimportowane.
		 */
		boolean isIncompletedImportedGraphicsForRule();
	}
	
	/**
	 * Three-state setting returned by getBufferProductChangePrice, converted to and from text by
	 * the two static methods below.
	 */
	enum BufferProductChangePrice {
		Nie,
		Tak,
		Tak_bez_nowych;
		
		/**
		 * @param str wartość tekstowa
		 * @return wartość enuma odpowiadająca wartości tekstowej (Y -> Tak, Y_NO_NEW -> Tak_bez_nowych, pozostałe -> Nie)
		 */
		public static BufferProductChangePrice parseString(String str){
			// Starts at Nie and compares without regard to case, so "y_no_new" gives
			// Tak_bez_nowych; any other text, including an empty string, stays Nie. Calling
			// equalsIgnoreCase on str means a null argument throws NullPointerException.
			BufferProductChangePrice  buff = BufferProductChangePrice.Nie;
			if (str.equalsIgnoreCase("Y")){
				buff = BufferProductChangePrice.Tak;
			} else if (str.equalsIgnoreCase("Y_NO_NEW")){
				buff = BufferProductChangePrice.Tak_bez_nowych;
			}
			return buff;
		}
		
		/**
		 * @param buff obiekt do konwersji
		 * @return wartość tekstowa (Nie -> N, Tak -> Y, Tak_bez_nowych -> Y_NO_NEW)
		 */
		public static String toString(BufferProductChangePrice buff){
			// A static one-argument method, so it does not override Enum.toString():
			// Tak.toString() still returns "Tak". Round trip: parseString(toString(x)) returns x
			// for each constant, while toString(parseString("y")) gives "Y", so case is not kept.
			// A switch on a null argument throws NullPointerException. A new constant with no case
			// here falls to default and gives "N".
			String result = "N";
			switch (buff){
				case Nie:
					result = "N";
				break;
				case Tak:
					result = "Y";
				break;
				case Tak_bez_nowych:
					result = "Y_NO_NEW";
				break;
				default:
				break;
			}
			return result;
		}
	}
	
}
