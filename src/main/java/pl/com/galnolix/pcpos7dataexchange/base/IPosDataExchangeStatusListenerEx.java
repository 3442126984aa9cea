package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Odbiorca stanu wymiany danych, powiadamiany także przy starcie mechanizmu.
 */
public interface IPosDataExchangeStatusListenerEx extends IPosDataExchangeStatusListener {
}
