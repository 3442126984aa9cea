/*
 * Pool of resources for one server. The engine type chooses SQL fragments, and the isolation level
 * set here applies only to transactions started later. Every resource taken from getSingleResource
 * must be released; after close, resources already handed out stop working.
 */
package pl.com.galnolix.sqldb;

/**
 * Baza danych: pula zasobów (połączeń) do wykonywania zapytań.
 */
public interface ISqlDatabase {

    /** Rodzaj serwera bazy; od niego zależą fragmenty SQL (TOP/LIMIT, ostatni identyfikator). */
    enum SqlEngineType {
        MS_SQL_SERVER, SYBASE, MYSQL, POSTGRESQL
    }

    /** Pobiera wolny zasób; zwrócić go trzeba przez {@link ISqlDbResource#release()}. */
    ISqlDbResource getSingleResource() throws SqlDbOutOfResourcesException;

    SqlEngineType getEngineType();

    /** Poziom izolacji (stałe java.sql.Connection.TRANSACTION_*), stosowany przy starcie kolejnych transakcji; 0 - domyślny serwera. */
    void setTransactionIsolationType(int transactionIsolation);

    /** Zamyka połączenia; wydane zasoby przestają działać. */
    void close();
}
