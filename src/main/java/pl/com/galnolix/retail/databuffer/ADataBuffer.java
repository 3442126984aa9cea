/*
 * Base for data buffers that keeps the event journal for subclasses and a list of change
 * listeners.
 */
package pl.com.galnolix.retail.databuffer;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Base of the data buffers: keeps the journal and the listeners told about changed rows.
 */
public abstract class ADataBuffer {

	protected IEventJournal locLog;
	protected ArrayList<IBufferDataChangeListener> ListenerTab = new ArrayList<IBufferDataChangeListener>();

	public ADataBuffer(IEventJournal locLog) {
		this.locLog = locLog;
	}

	public void addChangeListener(IBufferDataChangeListener listener) {
		// contains uses equals, so adding the same listener twice keeps one entry, and one
		// removeChangeListener call drops it.
		if (!ListenerTab.contains(listener))
			ListenerTab.add(listener);
	}

	public void removeChangeListener(IBufferDataChangeListener listener) {
		ListenerTab.remove(listener);
	}
}
