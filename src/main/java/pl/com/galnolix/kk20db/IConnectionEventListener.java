/*
 * Package-private callback that is told when a TDbConnection is established and when it is lost.
 */
package pl.com.galnolix.kk20db;

/**
 * Powiadamiany o nawiązaniu i zerwaniu połączenia {@link TDbConnection}.
 */
interface IConnectionEventListener {

    void notifyConnection(TDbConnection connection);

    void notifyDisconnection();
}
