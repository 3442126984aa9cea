/*
 * Counts handed-out resources under one lock and refuses more than maxResources. With a shared
 * connection every resource wraps that same Connection, and returning one leaves it open. With a
 * URL, getSingleResource reuses an idle connection or opens a new one, and giveBack stores it
 * again for reuse. close marks the pool closed and closes what it holds; connections returned
 * after that are closed instead of stored.
 */
package pl.com.galnolix.sqldb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Pula zasobów bazy. Z połączeniem podanym z zewnątrz wszystkie zasoby (najwyżej maxResources naraz)
 * dzielą to jedno połączenie; z adresem JDBC każdy zasób dostaje własne połączenie, otwierane
 * w miarę potrzeby i po zwolnieniu używane ponownie.
 */
class TSqlDatabase implements ISqlDatabase {

    private final Connection shared;
    private final String url;
    private final String user;
    private final String password;
    /**
     * Used as a stack: push and poll both work at the head, so the connection returned last is
     * reused first.
     */
    private final ArrayDeque<Connection> idle = new ArrayDeque<>();
    private final int maxResources;
    private final String description;
    private final IEventJournal log;
    private final SqlEngineType engineType;
    /**
     * Counts outstanding resources in both modes; giveBack must run exactly once for each resource
     * handed out, because it decrements without a check.
     */
    private int inUse = 0;
    private int isolation;
    private boolean closed = false;

    TSqlDatabase(Connection shared, String url, String user, String password, int maxResources,
            String description, int isolation, IEventJournal log, SqlEngineType engineType) {
        this.shared = shared;
        this.url = url;
        this.user = user;
        this.password = password;
        // A limit of 0 or less becomes 1; a null description becomes empty, because it prefixes
        // every message.
        this.maxResources = Math.max(1, maxResources);
        this.description = description == null ? "" : description;
        this.isolation = isolation;
        this.log = log;
        this.engineType = engineType;
    }

    /** Rodzaj serwera z adresu JDBC (lub nazwy produktu), np. jdbc:postgresql://... daje POSTGRESQL. */
    static SqlEngineType engineFromConnectString(String connectString) {
        // Tests run in this order, so a string that mentions both postgresql and mysql gives
        // POSTGRESQL; anything unmatched, null included, gives MS_SQL_SERVER.
        String s = connectString == null ? "" : connectString.toLowerCase(Locale.ROOT);
        if (s.contains("postgresql")) {
            return SqlEngineType.POSTGRESQL;
        } else if (s.contains("mysql") || s.contains("mariadb")) {
            return SqlEngineType.MYSQL;
        } else if (s.contains("sybase") || s.contains("adaptive server")) {
            return SqlEngineType.SYBASE;
        }
        return SqlEngineType.MS_SQL_SERVER;
    }

    @Override
    public synchronized ISqlDbResource getSingleResource() throws SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException(description + "Baza danych zamknięta");
        }
        // Example: with maxResources 2 and two resources out, a third call throws until one is
        // given back.
        if (inUse >= maxResources) {
            throw new SqlDbOutOfResourcesException(description + "Brak wolnych zasobów bazy (" + maxResources + ")");
        }
        Connection conn = shared != null ? shared : idle.poll();
        if (conn == null) {
            try {
                // The new connection is opened while the lock is held, so other callers wait for
                // it.
                conn = DriverManager.getConnection(url, user, password);
            } catch (SQLException e) {
                throw new SqlDbOutOfResourcesException(description + "Brak połączenia z bazą: " + e.getMessage(), e);
            }
        }
        // inUse grows only after a connection was obtained, so a failed connect takes no slot.
        inUse++;
        return new TSqlDbResource(this, conn);
    }

    /** Zwrot połączenia zwolnionego zasobu. */
    synchronized void giveBack(Connection conn) {
        inUse--;
        if (shared == null) {
            // A connection returned after close is closed instead of stored; a shared connection
            // is never closed here.
            if (closed) {
                closeQuietly(conn);
            } else {
                idle.push(conn);
            }
        }
    }

    @Override
    public SqlEngineType getEngineType() {
        return engineType;
    }

    @Override
    public synchronized void setTransactionIsolationType(int transactionIsolation) {
        isolation = transactionIsolation;
    }

    synchronized int getTransactionIsolation() {
        return isolation;
    }

    String getDescription() {
        return description;
    }

    void logError(String message, Throwable e) {
        // Without a journal the error is dropped.
        if (log != null) {
            log.logEvent(Level.WARNING, description + message, e);
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
        // Resources still out are not touched; their connections close when they are given back,
        // except a shared connection, which closes at once.
        if (shared != null) {
            closeQuietly(shared);
        }
        while (!idle.isEmpty()) {
            closeQuietly(idle.pop());
        }
    }

    private void closeQuietly(Connection conn) {
        try {
            conn.close();
        } catch (SQLException e) {
            logError("Błąd zamknięcia połączenia", e);
        }
    }
}
