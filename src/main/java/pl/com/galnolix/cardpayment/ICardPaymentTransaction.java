/*
 * Runs one terminal operation on the editor's inputs and writes the results back through the
 * editor's setters.
 */
package pl.com.galnolix.cardpayment;

/**
 * Jedna operacja na terminalu; wynik wraca przez settery edytora.
 */
public interface ICardPaymentTransaction {

	public void executePayment(ICardPaymentEditor editor);

	public boolean isLastTransactionAvailable();
}
