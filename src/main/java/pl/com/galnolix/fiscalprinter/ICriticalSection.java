/*
 * Declares taking and leaving a critical section, optionally with a timeout, plus resetting the
 * takeover timeout.
 */
package pl.com.galnolix.fiscalprinter;

public interface ICriticalSection
{
    public boolean takeoverCriticalSection();

    public boolean takeoverCriticalSection(int Timeout);
    
    public void leaveCriticalSection();
    
    public void resetTakeoverTimeout();
    
}
