/*
 * Callback that ISystemClock implementations call with the clock time split into fields.
 */
package pl.com.galnolix.utilities.systemclock;

/**
 * Told by ISystemClock once a second about the clock time (month 1-12).
 */
public interface SystemTimeListener {

    void notify(int year, int month, int day, int hour, int minute, int second);
}
