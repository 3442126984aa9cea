package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Dokument MiniMarket do importu.
 */
public interface IMinimarketImportData {
}
