package pl.com.galnolix.fleetinterface;

/**
 * Cena spot paliwa (według kodu).
 */
public interface IFleetSpotPrice {
}
