/*
 * Grants a single non-blocking lock flag under the object monitor; a hold not renewed within the
 * timeout is forcibly released, with a warning, on the next takeover attempt.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public class TCriticalSectionPCPos implements ICriticalSection {
	private final int DEFAULT_OPERATION_TIMEOUT = 20 * 1000;
	private IEventJournal log;
	private volatile boolean semaphore;
	private volatile long lastOperation;

	public TCriticalSectionPCPos(IEventJournal log) {
		super();
		this.semaphore = false;
		this.log = log;
	}

	@Override
	public synchronized boolean takeoverCriticalSection(int timeout) {
		// Clears a stale hold: for example, taken at t=0 with the 20000 ms default, a call at
		// t=20000 or later clears it and succeeds.
		if (semaphore && ((System.currentTimeMillis() - lastOperation) >= timeout)) {
			if (log != null) log.logEvent(Level.WARNING, "Critical Section timeout");
			semaphore = false;
		}

		if (semaphore) return false;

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
		semaphore = false;
	}

	@Override
	public synchronized void resetTakeoverTimeout() {
		// Renews the hold so another caller does not expire a long-running operation.
		lastOperation = System.currentTimeMillis();
	}
}
