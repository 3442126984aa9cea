package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Opis drukarki lokalnej stanowiska.
 */
public interface IPosDataExchangeLocalPrinterInfo {
}
