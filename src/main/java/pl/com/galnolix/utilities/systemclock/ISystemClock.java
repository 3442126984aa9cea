/*
 * Contract for an application clock: setTime moves it, getTimeInMillis reads it, and registered
 * listeners get the time from start until stop.
 */
package pl.com.galnolix.utilities.systemclock;

/**
 * Application clock kept at an offset from the system clock; listeners are told every second.
 */
public interface ISystemClock {

    /**
     * Sets the clock time (month 1-12). Invalid dates are ignored.
     */
    void setTime(int year, int month, int day, int hour, int min, int sec);

    void registerListener(SystemTimeListener listener);

    void removeListener(SystemTimeListener listener);

    void removeAllListeners();

    /**
     * Starts the thread notifying listeners.
     */
    void start();

    void stop();

    /**
     * @return the clock time in milliseconds since the epoch
     */
    long getTimeInMillis();
}
