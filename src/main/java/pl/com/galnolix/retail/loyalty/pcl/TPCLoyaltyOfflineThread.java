/*
 * Keeps a shared online flag for the PC-Loyalty client and, as a daemon thread, wakes every
 * interval to ping the service only while the flag is false and no pause is held. Once a ping
 * succeeds the flag turns true and stays so until a caller clears it through setServiceOnline; the
 * thread itself never sets it false. The loop holds the object's monitor while pinging, and pause
 * and the listener methods take the same monitor, so a pause(true) issued during a ping waits for
 * that ping to finish.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceListener;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;

/**
 * Wątek pracy offline PC-Loyalty: trzyma znacznik "serwis online" i co checkIntervalMs, gdy serwis jest
 * offline, a wątek nie jest wstrzymany, sprawdza połączenie (ping). Kontroler online wstrzymuje wątek
 * (pause(true)/pause(false), wywołania mogą się zagnieżdżać) na czas własnych zapytań do klienta.
 */
public class TPCLoyaltyOfflineThread extends Thread {

    private final TPCLoyaltyServiceClient locClient;
    private final IEventJournal locLog;
    private final long locCheckIntervalMs;
    private final List<IPCLoyaltyServiceListener> locListeners = new ArrayList<>();
    /**
     * Volatile so isServiceOnline sees updates made by the checking thread without taking the
     * lock.
     */
    private volatile boolean locServiceOnline = false;
    /**
     * Nesting depth of pause requests; checks run only while it is zero.
     */
    private int locPauseCount = 0;

    public TPCLoyaltyOfflineThread(TPCLoyaltyServiceClient client, IEventJournal log, long checkIntervalMs) {
        super("TPCLoyaltyOfflineThread");
        setDaemon(true);
        locClient = client;
        locLog = log;
        locCheckIntervalMs = checkIntervalMs;
    }

    public synchronized void addListener(IPCLoyaltyServiceListener listener) {
        locListeners.add(listener);
    }

    /** Usuwa wszystkich słuchaczy o podanym znaczniku. */
    public synchronized void removeListeners(String pclTag) {
        locListeners.removeIf(l -> l.getPCLTag().equals(pclTag));
    }

    /** Wstrzymanie (true) / wznowienie (false) sprawdzania połączenia. */
    public synchronized void pause(boolean pause) {
        // Clamped at zero, so an extra pause(false) cannot leave a negative count that would
        // swallow a later pause(true): the sequence false, true gives count 1, not 0.
        locPauseCount = Math.max(0, locPauseCount + (pause ? 1 : -1));
    }

    public boolean isServiceOnline() {
        return locServiceOnline;
    }

    public void setServiceOnline(boolean online) {
        // Logs only on a real change; repeated calls with the same value are silent.
        if (locServiceOnline != online) {
            locLog.logEvent(Level.INFO, "PC-Loyalty " + (online ? "online" : "offline"));
        }
        locServiceOnline = online;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // Sleeping before the check delays the first ping by one full interval; an
                // interrupt during the sleep ends the thread.
                Thread.sleep(locCheckIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (locPauseCount > 0 || locServiceOnline) {
                    continue;
                }
                try {
                    locClient.pingRequest();
                    setServiceOnline(true);
                } catch (Exception e) {
                    locLog.logEvent(Level.FINE, "PC-Loyalty nadal offline: " + e.getMessage());
                }
            }
        }
    }
}
