/*
 * Describes one item of an import stream: its kind, the command to apply, its payload as a
 * UdrStruct, whether document updates are allowed, and a callback that takes a success flag and
 * error text. The receiver of the item reports back through that callback.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;

public interface IPosDataImportItem {

	/**
	 * Constant order fixes each value's ordinal(), so inserting or reordering constants changes
	 * the ordinals of all constants after that point.
	 */
	public enum EItemType {
		VAT_RATE,
		UNIT_NAME,
		PAYMENT_FORM,
		PRODUCT_GROUP,
		OPERATOR,
		CUSTOMER,
		CURRENCY,
		BARCODE_FORMAT,
		CATEGORY,
		PRODUCT,
		DOC_DESCRIPTION,
		CUSTOMER_FORMAT_CARD,
		SHOP_INFO,
		DOC_NUMBER_FORMAT,
		PRICEPLAN_PRODUCTS,
		INGREDIENT,
		POS_PRINTER_INFO,
		PROFILE,
		RULE_DISCOUNT_LOYALTY_SYSTEM,
		INVENTORY,
		CONFIG_PARAM,
		RULE_POINTS_LOYALTY_SYSTEM,
		WASTE,
		AIRPORT,
		AIRLINE,
		RULE_WEB_DISCOUNT_LOYALTY_SYSTEM,
		CURRENCY_RATES,
		PW,
		RW,
		ZAMOWIENIE_WEWNETRZNE,
		ZWROT_DO_DOSTAWY,
		IMAGES_PANELS,
		LOT_PROFILE,
		CustomerAccount,
		CONFIG,
		CONSENT_STATUS,
		KOMPLETY,
		DEFINICJE_KODU,
		BANK;	
	}
	
	/**
	 * NONE is declared first, so it has ordinal 0; the other commands name specific customer-card,
	 * category, barcode and price operations.
	 */
	public enum ECommandType {
		NONE,
		UPDATE,
		DELETE_ONE_ITEM,
		CUSTOMER_CARD_LOCK,
		CUSTOMER_CARD_UNLOCK,
		CUSTOMER_CARD_DELETE,
		CUSTOMER_CARD_ADD,
		CUSTOMER_SYNCH,
		CATEGORY_VALUE_ADD,
		CATEGORY_VALUE_DELETE,
		PRODUCT_BARCODE_ADD,
		PRODUCT_BARCODE_DELETE,
		PRODUCT_CATEGORY_ADD,
		PRODUCT_CATEGORY_REMOVE,
		PRODUCT_PRICE_UPDATE
	}
	
	public boolean isDocumentUpdateAllowed();
	
	public EItemType getItemType();
	
	public ECommandType getItemCommand();
	
	public UdrStruct getItemData();
		
	/**
	 * The receiver reports the processing outcome back to the item that produced it, with a
	 * pass/fail flag and error info.
	 */
	public void notifyItemResult(boolean in_OK, String in_ErrInfo);
	
}
