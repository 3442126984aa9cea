/*
 * Contract of the local resources server: its start-up parameters, plus a list of actions to run
 * when a close command arrives.
 */
package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

/**
 * Lokalny serwer zasobów programu: przyjmuje polecenia w pakietach UDR (jeden pakiet na połączenie).
 */
public interface IResourcesServerController {

    /** Parametry serwera. */
    class ServerCtrlParams {
        /**
         * TCP port, which the factory binds on the loopback address only.
         */
        public int port;
        public IEventJournal eventJournal;
        public IAppVersion version;
        public IUdrIdentifierConverter udrIdentifierConverter;
        /** pakiety kompresowane (GZIP) */
        public boolean compressed;
        /** ponowne uruchomienie serwera po błędzie gniazda nasłuchującego */
        public boolean serverRestart;
        /** pakiety JSON zamiast XML (nieobsługiwane: tylko false) */
        public boolean useJson;
    }

    /** Akcja wykonywana po odebraniu polecenia zamknięcia programu. */
    interface IActionOnClosing {
        void close();
    }

    /**
     * Registered actions run in registration order, each time a close command is handled.
     */
    void addActionOnClosing(IActionOnClosing action);
}
