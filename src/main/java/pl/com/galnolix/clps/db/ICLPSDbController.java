package pl.com.galnolix.clps.db;

/**
 * Dostęp do bazy danych CLPS (reguły rabatowe, identyfikatory UDR).
 */
public interface ICLPSDbController {
}
