/*
 * Creates connections to the KK20 central database and keeps one process-wide event journal behind
 * static accessors. A connection is built empty, then given its source, and only then connected,
 * in that order.
 */
package pl.com.galnolix.kk20db;

import java.sql.Connection;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Tworzy połączenia z bazą centralną KK20 i przechowuje dziennik zdarzeń dla baz.
 */
public class JCentralDbControllerFactory {

    /** Źródło połączeń JDBC z bazą. */
    public interface IConnectionSource {
        Connection getConnection() throws Exception;
    }

    /**
     * Shared by every caller in the process; it stays null until setLog is called.
     */
    private static IEventJournal log = null;

    public static IEventJournal getLog() {
        return log;
    }

    public static void setLog(IEventJournal journal) {
        log = journal;
    }

    /**
     * Połączenie z bazą ze źródła cSrc, nawiązane od razu.
     *
     * @param waitTime ile ms czekać na wolny zasób
     */
    public static TDbConnection createDbConnection(IConnectionSource cSrc, IUdrIdFactory idFac, int maxCursors,
            String description, int waitTime) throws Exception {
        // The source must be set before connect. If connect throws, the exception propagates and
        // the half-built connection is never returned.
        TDbConnection conn = TDbConnection.createEmptyDbConnection(idFac, maxCursors, false, description, waitTime);
        conn.setConnectioSource(cSrc);
        conn.connect();
        return conn;
    }
}
