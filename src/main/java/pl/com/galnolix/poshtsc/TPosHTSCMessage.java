/*
 * Builds and reads HTSC protocol messages held in one org.json object. The public constructor
 * stamps the request type code, and the put methods then write or replace whole sub-objects:
 * message, transaction_data or data. The package constructor wraps an already parsed object so the
 * get methods can read it. The private static helpers flatten receipts, products and payments,
 * turning money into whole minor units, keeping quantity and weight as BigDecimal, and recursing
 * into package products. Every put under data replaces the previous value, so one message carries
 * a single product, payment or product list, and the last call wins.
 */
package pl.com.galnolix.poshtsc;

import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCPayment;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCProduct;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCReceipt;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_TYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.MESSAGE_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.PAYMENT_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.PRODUCT_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.TRANSACTION_FIELD;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wiadomość protokołu HTSC: obiekt JSON z polami DATA_FIELD ("request_type" to kod DATA_TYPE). Pola wiadomości
 * MESSAGE_REQUEST leżą w obiekcie "message", transakcja w "transaction_data", produkt/płatność w "data", lista
 * produktów w "data"."product". Kwoty idą jako liczby całkowite w groszach, ilość i waga jako liczby dziesiętne.
 */
public class TPosHTSCMessage {

	/**
	 * When built from a parsed JSONObject this is the caller's own object, not a copy, so changes
	 * made through either reference are seen by both.
	 */
	private final JSONObject json;

	public TPosHTSCMessage(DATA_TYPE type) {
		json = new JSONObject();
		json.put(DATA_FIELD.request_type.name(), type.getValue());
	}

	TPosHTSCMessage(JSONObject json) {
		this.json = json;
	}

	public DATA_TYPE getType() {
		// A missing or non-numeric request_type falls back to the UNKNOWN code before the lookup,
		// so an untyped message resolves through the same valueOf path as UNKNOWN.
		return DATA_TYPE.valueOf(json.optInt(DATA_FIELD.request_type.name(), DATA_TYPE.UNKNOWN.getValue()));
	}

	/** @return Wartość pola jako tekst; brak pola daje "". */
	public String getDataString(DATA_FIELD field) {
		return json.has(field.name()) ? String.valueOf(json.get(field.name())) : "";
	}

	public String getDataString(DATA_FIELD field, Enum<?> subField) {
		// optJSONObject yields null both when the field is absent and when it holds something
		// other than an object, and either case gives "".
		JSONObject o = json.optJSONObject(field.name());
		return o != null && o.has(subField.name()) ? String.valueOf(o.get(subField.name())) : "";
	}

	/** @return Wartość pola podrzędnego jako liczba; brak lub tekst nieliczbowy daje 0. */
	public int getDataInt(DATA_FIELD field, Enum<?> subField) {
		JSONObject o = json.optJSONObject(field.name());
		// optInt also parses numeric text, so "7" gives 7, while "abc", a missing key or a missing
		// parent object gives 0.
		return o == null ? 0 : o.optInt(subField.name(), 0);
	}

	public boolean getDataBool(DATA_FIELD field, Enum<?> subField) {
		JSONObject o = json.optJSONObject(field.name());
		return o != null && o.optBoolean(subField.name(), false);
	}

	/**
	 * org.json removes the key when the value is null, so passing null clears the field.
	 */
	public void putData(DATA_FIELD field, Object value) {
		json.put(field.name(), value);
	}

	public void putData(HTSCProduct product) {
		json.put(DATA_FIELD.data.name(), product(product));
	}

	public void putMessage(MESSAGE_FIELD field, Object value) {
		// The message object is created on first use and then reused, so successive calls
		// accumulate fields; a non-object value already stored under message is overwritten.
		JSONObject o = json.optJSONObject(DATA_FIELD.message.name());
		if (o == null) {
			o = new JSONObject();
			json.put(DATA_FIELD.message.name(), o);
		}
		o.put(field.name(), value);
	}

	public void putTransactionData(HTSCReceipt receipt) {
		// A null receipt leaves any earlier transaction_data in place.
		if (receipt == null)
			return;
		// A fresh object is built on each call, so transaction_data is replaced as a whole rather
		// than merged.
		JSONObject o = new JSONObject();
		o.put(TRANSACTION_FIELD.id.name(), receipt.getId());
		o.put(TRANSACTION_FIELD.receiptId.name(), receipt.getReceiptId());
		// The state is written as its numeric code and left out when the receipt has none.
		if (receipt.getState() != null)
			o.put(TRANSACTION_FIELD.state.name(), receipt.getState().getValue());
		o.put(TRANSACTION_FIELD.loyalty_card.name(), receipt.getLoyaltyCard());
		// The list is copied into an array so it can go through the shared products helper; null
		// entries become empty objects.
		if (receipt.getTransactionItems() != null)
			o.put(TRANSACTION_FIELD.transaction_items.name(), products(receipt.getTransactionItems().toArray(new HTSCProduct[0])));
		if (receipt.getTransactionPayments() != null) {
			JSONArray a = new JSONArray();
			for (HTSCPayment p : receipt.getTransactionPayments())
				a.put(payment(p));
			o.put(TRANSACTION_FIELD.transaction_payments.name(), a);
		}
		// money returns null for absent amounts, and put then drops the key, so missing totals are
		// simply absent from the JSON.
		o.put(TRANSACTION_FIELD.total_amount.name(), money(receipt.getTotalAmount()));
		o.put(TRANSACTION_FIELD.balance_due.name(), money(receipt.getBalanceDue()));
		o.put(TRANSACTION_FIELD.change_due.name(), money(receipt.getChangeDue()));
		o.put(TRANSACTION_FIELD.discount.name(), money(receipt.getDiscount()));
		json.put(DATA_FIELD.transaction_data.name(), o);
	}

	public void putPayment(HTSCPayment payment) {
		json.put(DATA_FIELD.data.name(), payment(payment));
	}

	/**
	 * Bags travel in the same data.product shape as ordinary products.
	 */
	public void putBags(HTSCProduct[] bags) {
		putProducts(bags);
	}

	public void putProducts(HTSCProduct[] products) {
		// Wraps the array as data.product, replacing any product or payment put under data
		// earlier.
		json.put(DATA_FIELD.data.name(), new JSONObject().put(PRODUCT_FIELD.product.name(), products(products)));
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * Shifts the value two decimal places and rounds half-up to a whole number: 12.345 becomes
	 * 1234.5, then 1235, and -0.005 becomes -0.5, then -1, because HALF_UP rounds away from zero.
	 */
	private static Long money(INumber n) {
		return n == null ? null : n.asBigDecimal().movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/**
	 * Keeps the exact BigDecimal, so quantities such as 1.250 are not forced into minor units.
	 */
	private static Object decimal(INumber n) {
		return n == null ? null : n.asBigDecimal();
	}

	private static JSONArray products(HTSCProduct[] products) {
		// A null array gives an empty JSON array, so the field is never missing.
		JSONArray a = new JSONArray();
		if (products != null)
			for (HTSCProduct p : products)
				a.put(product(p));
		return a;
	}

	private static JSONObject product(HTSCProduct p) {
		JSONObject o = new JSONObject();
		// A null product becomes an empty object, which keeps array positions aligned with the
		// input.
		if (p == null)
			return o;
		o.put(PRODUCT_FIELD.transaction_item_id.name(), p.getId());
		o.put(PRODUCT_FIELD.barcode.name(), p.getBarcode());
		o.put(PRODUCT_FIELD.name.name(), p.getName());
		o.put(PRODUCT_FIELD.item_group_name.name(), p.getGroupName());
		o.put(PRODUCT_FIELD.price.name(), money(p.getPrice()));
		o.put(PRODUCT_FIELD.discount.name(), money(p.getDiscount()));
		o.put(PRODUCT_FIELD.quantity.name(), decimal(p.getQuantity()));
		o.put(PRODUCT_FIELD.weight.name(), decimal(p.getWeight()));
		o.put(PRODUCT_FIELD.unit_price.name(), money(p.getUnitPrice()));
		o.put(PRODUCT_FIELD.unit_price_desc.name(), p.getUnitPriceDesc());
		o.put(PRODUCT_FIELD.security_18_flag.name(), p.isAgeRequired());
		o.put(PRODUCT_FIELD.security_flag.name(), p.isVisualVerificationRequired());
		// The package product is serialized recursively as a nested object of the same shape.
		if (p.getPackageProduct() != null)
			o.put(PRODUCT_FIELD.connected_product.name(), product(p.getPackageProduct()));
		return o;
	}

	private static JSONObject payment(HTSCPayment p) {
		JSONObject o = new JSONObject();
		// A null payment follows the same rule and becomes an empty object.
		if (p == null)
			return o;
		o.put(PAYMENT_FIELD.payment_id.name(), p.getPaymentId());
		o.put(PAYMENT_FIELD.payment_number.name(), p.getPaymentNumber());
		o.put(PAYMENT_FIELD.payment_amount.name(), money(p.getPaymentAmount()));
		o.put(PAYMENT_FIELD.paid_amount.name(), money(p.getPaidAmount()));
		return o;
	}
}
