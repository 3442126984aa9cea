/*
 * One pooled connection. Callers either run statements directly or open a transaction with
 * startTransaction, then commit or roll back. Commit and rollback declare SQLException, so a
 * failed commit must still be followed by a rollback or by release, which also rolls back. A
 * released resource reports SqlDbOutOfResourcesException on further use.
 */
package pl.com.galnolix.sqldb;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Jeden zasób (połączenie) z puli bazy, na którym wykonuje się zapytania i transakcje.
 */
public interface ISqlDbResource {

    /** Oddaje zasób do puli; otwarta transakcja jest wycofywana. Kolejne wywołania nic nie robią. */
    void release();

    ISqlDatabase.SqlEngineType getEngineType();

    /** Zapytanie zwracające ostatnio nadany identyfikator (kolumna LastId) dla rodzaju serwera. */
    String getLastAddedIdSql();

    void startTransaction() throws SqlDbNoneTransactionException, SqlDbOutOfResourcesException;

    void commitTransaction() throws SQLException, SqlDbOutOfResourcesException;

    void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException;

    /** Wycofuje transakcję, a błąd tylko zapisuje w dzienniku. */
    void rollbackTransactionSilent();

    boolean isInTransaction();

    /** Opis bazy podany przy jej tworzeniu, np. "[PosPremium-LOCAL_DB]". */
    String getDbControllerDescription();

    PreparedStatement prepareStatement(String sql) throws SQLException, SqlDbOutOfResourcesException;
}
