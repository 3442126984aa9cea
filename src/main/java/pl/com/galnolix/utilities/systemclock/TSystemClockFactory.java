/*
 * Static factory for ISystemClock; every call returns a new TSystemClock instance, never a shared
 * one.
 */
package pl.com.galnolix.utilities.systemclock;

/**
 * Creates application clocks.
 */
public class TSystemClockFactory {

    /**
     * @return a new clock showing the system time; call start() to get notifications
     */
    public static ISystemClock createSystemClock() {
        return new TSystemClock();
    }
}
