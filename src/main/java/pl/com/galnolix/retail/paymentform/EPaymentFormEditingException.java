/*
 * Checked exception for a rejected payment form edit. It carries one of two reason codes and uses
 * that code's enum name as its message, so callers branch on getType instead of parsing text.
 */
package pl.com.galnolix.retail.paymentform;

/**
 * Błąd edycji formy płatności.
 */
public class EPaymentFormEditingException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum PaymentFormEditingExceptionType {
		/** Nazwa dłuższa niż 60 znaków. */
		TOO_LONG_NAME,
		/** Identyfikator zewnętrzny dłuższy niż 20 znaków. */
		TOO_LONG_EXT_ID
	}

	private final PaymentFormEditingExceptionType type;

	public EPaymentFormEditingException(PaymentFormEditingExceptionType type) {
		super(type.name());
		this.type = type;
	}

	public PaymentFormEditingExceptionType getType() {
		return type;
	}
}
