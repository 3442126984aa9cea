package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Dane eksportu rozchodów FIFO.
 */
public interface IFifoExportData {
}
