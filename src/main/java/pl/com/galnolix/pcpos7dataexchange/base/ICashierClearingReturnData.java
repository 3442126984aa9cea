package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Wynik wysłania rozliczenia kasjera.
 */
public interface ICashierClearingReturnData {
}
