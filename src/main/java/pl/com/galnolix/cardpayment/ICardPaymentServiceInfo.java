/*
 * Identifies a card payment service by name and gives its description.
 */
package pl.com.galnolix.cardpayment;

/**
 * Opis serwisu platnosci karta (nazwa rozpoznawana w formach platnosci i opis dla operatora).
 */
public interface ICardPaymentServiceInfo {

	public String getName();

	public String getDescription();
}
