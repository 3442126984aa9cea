package pl.com.galnolix.retail.loyalty;

/**
 * Akcja usługi lojalnościowej wykonywana po dodaniu nowego klienta.
 */
public interface ILoyaltyNewCustomerAction {
}
