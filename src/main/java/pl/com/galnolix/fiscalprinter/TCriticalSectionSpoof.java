/*
 * Satisfies the critical-section contract without any locking: every takeover succeeds
 * immediately, and leave and reset do nothing.
 */
package pl.com.galnolix.fiscalprinter;

public class TCriticalSectionSpoof implements ICriticalSection {

    @Override
    public boolean takeoverCriticalSection() {
        return true;
    }

    @Override
    public boolean takeoverCriticalSection(int timeout) {
        return true;
    }

    @Override
    public void leaveCriticalSection() {
    }

    @Override
    public void resetTakeoverTimeout() {
    }
    
}
