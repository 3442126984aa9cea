package pl.com.galnolix.fleetinterface;

/**
 * Pozycja listy kart klienta floty.
 */
public interface IFleetCardListEntry {
}
