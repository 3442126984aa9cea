package pl.com.galnolix.fleetinterface;

/**
 * Ograniczenie zakupu na kartę floty (według poziomu).
 */
public interface IFleetRestriction {
}
