package pl.com.galnolix.fleetinterface;

/**
 * Klient floty.
 */
public interface IFleetCustomer {
}
