/*
 * Static entry points that hide the concrete payment form classes. They also translate between the
 * stored integer type code and IPaymentForm.PaymentType by enum position.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tworzy formy płatności i ich edytory; przelicza rodzaj formy na kod kolumny PaymentForm.Type
 * (kolejność PaymentType: 0 gotówka ... 6 inna).
 */
public class TRetailPaymentFormFactory {

	public static IPaymentForm createPaymentForm(UdrStruct udr) {
		return new TPaymentForm(udr);
	}

	public static IPaymentFormEditor createPaymentFormEditor(IPaymentForm paymentForm, boolean isExternalIdSupported,
			boolean isServiceNameSupported, ICardPaymentServiceInfo[] cardSrvInfo, IServiceInfo[] couponSrvInfo) {
		return new TPaymentFormEditor(paymentForm, isExternalIdSupported, isServiceNameSupported, cardSrvInfo, couponSrvInfo);
	}

	/** Kod spoza zakresu daje OTHER. */
	public static IPaymentForm.PaymentType convertPaymentType(int type) {
		IPaymentForm.PaymentType[] all = IPaymentForm.PaymentType.values();
		// Negative codes and codes at or beyond the number of constants fall back to OTHER, so -1
		// gives OTHER rather than an exception.
		return type >= 0 && type < all.length ? all[type] : IPaymentForm.PaymentType.OTHER;
	}

	public static int convertPaymentType(IPaymentForm.PaymentType type) {
		// Inverse of the int overload for in-range codes, so reordering or inserting PaymentType
		// constants changes the codes this produces.
		return type.ordinal();
	}
}
