/*
 * Guards a fiscal printer with one boolean flag changed only under the object's monitor, so at
 * most one caller holds it at a time. A holder loses it once the timeout has passed since its
 * takeover or its last resetTakeoverTimeout call.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Standard implementation of critical section for fiscal printers
 *
 */
public class TCriticalSectionK17 implements ICriticalSection {

  private final int DEFAULT_OPERATION_TIMEOUT = 20000;
  private volatile long lastOperation;
  private IEventJournal log;
  private volatile boolean semaphore = false;

  public TCriticalSectionK17 (
      IEventJournal log) {
    this.log = log;
  }

  @Override
  public synchronized boolean takeoverCriticalSection(
      int timeout) {

    // With the default 20000 ms, a holder that took over at t=0 and never reset is dropped, with a
    // warning, by a takeover at t=20000 or later.
    if (semaphore && (System.currentTimeMillis() - lastOperation >= timeout)) {
      if (log != null) {
        log.logEvent(Level.WARNING, "Critical Section timeout");
      }
      semaphore = false;
    }

    if (semaphore) {
      return false;
    }

    lastOperation = System.currentTimeMillis();

    semaphore = true;

    return true;
  }

  @Override
  public synchronized boolean takeoverCriticalSection() {
    return takeoverCriticalSection(DEFAULT_OPERATION_TIMEOUT);
  }

  @Override
  public synchronized void leaveCriticalSection() {
    // Clears the flag without checking which caller holds it.
    semaphore = false;
  }

  @Override
  public synchronized void resetTakeoverTimeout() {
    lastOperation = System.currentTimeMillis();
  }
}
