package pl.com.galnolix.sqldb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Zasób puli: połączenie z bazą i stan transakcji na nim.
 */
class TSqlDbResource implements ISqlDbResource {

    private final TSqlDatabase db;
    private final Connection conn;
    private boolean released = false;
    private boolean inTransaction = false;

    TSqlDbResource(TSqlDatabase db, Connection conn) {
        this.db = db;
        this.conn = conn;
    }

    @Override
    public synchronized void release() {
        if (released) {
            return;
        }
        if (inTransaction) {
            rollbackTransactionSilent();
        }
        released = true;
        db.giveBack(conn);
    }

    @Override
    public ISqlDatabase.SqlEngineType getEngineType() {
        return db.getEngineType();
    }

    @Override
    public String getLastAddedIdSql() {
        switch (getEngineType()) {
            case MYSQL:
                return "Select LAST_INSERT_ID() as LastId";
            case POSTGRESQL:
                return "Select lastval() as LastId";
            default:
                return "Select @@IDENTITY as LastId";
        }
    }

    /** Transakcja obejmuje połączenie; gdy jest ono wspólne, drugi zasób nie rozpocznie już swojej. */
    @Override
    public synchronized void startTransaction() throws SqlDbNoneTransactionException, SqlDbOutOfResourcesException {
        if (released) {
            throw new SqlDbOutOfResourcesException(db.getDescription() + "Zasób bazy został zwolniony");
        }
        try {
            if (inTransaction || !conn.getAutoCommit()) {
                throw new SqlDbNoneTransactionException(db.getDescription() + "Transakcja na połączeniu już trwa", null);
            }
            int isolation = db.getTransactionIsolation();
            if (isolation != Connection.TRANSACTION_NONE && conn.getTransactionIsolation() != isolation) {
                conn.setTransactionIsolation(isolation);
            }
            conn.setAutoCommit(false);
            inTransaction = true;
        } catch (SQLException e) {
            throw new SqlDbNoneTransactionException(db.getDescription() + "Nie można rozpocząć transakcji: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void commitTransaction() throws SQLException, SqlDbOutOfResourcesException {
        if (!inTransaction) {
            return;
        }
        conn.commit();
        endTransaction();
    }

    @Override
    public synchronized void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException {
        if (!inTransaction) {
            return;
        }
        try {
            conn.rollback();
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() throws SQLException {
        inTransaction = false;
        conn.setAutoCommit(true);
    }

    @Override
    public void rollbackTransactionSilent() {
        try {
            rollbackTransaction();
        } catch (Exception e) {
            db.logError("Błąd wycofania transakcji", e);
        }
    }

    @Override
    public synchronized boolean isInTransaction() {
        return inTransaction;
    }

    @Override
    public String getDbControllerDescription() {
        return db.getDescription();
    }

    /** Działa także po release (połączenie zostaje otwarte w puli); zamknięta baza daje SQLException. */
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException, SqlDbOutOfResourcesException {
        return conn.prepareStatement(sql);
    }

    /** Polecenie zwracające wartości wstawionego wiersza (getGeneratedKeys). */
    PreparedStatement prepareStatementWithKeys(String sql) throws SQLException {
        return conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }
}
