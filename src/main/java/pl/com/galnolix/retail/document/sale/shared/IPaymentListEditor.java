/*
 * Indexed access to the payment editors of each currency, plus the default currency editor and the
 * coupon payment editor.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Płatności dokumentu sprzedaży: płatności w walutach i bony.
 */
public interface IPaymentListEditor {

	int getCurrencyPaymentCount();

	ICurrencyPaymentEditor getCurrencyPaymentEditor(int index);

	ICurrencyPaymentEditor getDefaultCurrencyPaymentEditor();

	ICouponPaymentEditor getCouponPaymentEditor();
}
