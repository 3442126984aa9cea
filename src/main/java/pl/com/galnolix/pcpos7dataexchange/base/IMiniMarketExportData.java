package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Dane eksportu dokumentów MiniMarket.
 */
public interface IMiniMarketExportData {
}
