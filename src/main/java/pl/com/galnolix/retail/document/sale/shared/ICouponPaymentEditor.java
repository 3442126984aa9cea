/*
 * Gives the coupons used as payment; each item exposes its coupon info.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Bony użyte jako płatność dokumentu.
 */
public interface ICouponPaymentEditor {

	/** Jeden bon na liście płatności. */
	interface ICouponPaymentEditorItem {
		ICurrencyPaymentEditor.ICouponInfo getCoupon();
	}

	ICouponPaymentEditorItem[] getCoupons();
}
