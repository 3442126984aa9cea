/*
 * Payment terminal service that creates one transaction per operation, bound to a visual editor
 * listener. It reports which optional operations are available and is released with dispose.
 */
package pl.com.galnolix.cardpayment;

/**
 * Serwis obslugi terminala platniczego; kazda operacja to nowa transakcja.
 */
public interface ICardPaymentService extends ICardPaymentServiceInfo {

	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor);

	public void dispose();

	public boolean isActive();

	public boolean isFeatureWaitForCardSwipe();

	public boolean isDailyReportAvailable();

	public boolean isLastTransactionAvailable();

	public boolean isParingAvailable();
}
