package pl.com.galnolix.retail.loyalty;

/**
 * Odbiorca zdarzeń usługi lojalnościowej przychodzących asynchronicznie.
 */
public interface ILoyaltyAsyncListener {
}
