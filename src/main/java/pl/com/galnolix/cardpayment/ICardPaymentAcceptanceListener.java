/*
 * Callback for a card payment outcome: onAcceptance with the account and the result, or
 * onCancellance.
 */
package pl.com.galnolix.cardpayment;

/**
 * Powiadamiany o akceptacji lub anulowaniu platnosci karta.
 */
public interface ICardPaymentAcceptanceListener {

	public void onAcceptance(String account, boolean accepted);

	public void onCancellance();
}
