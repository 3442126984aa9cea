/*
 * Immutable holder returning the key mapping and stock journal given to its constructor; a null
 * journal is stored and returned as is.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Ustawienia zapisu dokumentów kasy podane wprost.
 */
public class PcmRetailDocAspectsImpl implements PcmRetailDocAspects {

	private final KeyMapping keyMapping;
	private final IEventJournal stockLogger;

	public PcmRetailDocAspectsImpl(KeyMapping keyMapping, IEventJournal stockLogger) {
		this.keyMapping = keyMapping;
		this.stockLogger = stockLogger;
	}

	public KeyMapping getKeyMapping() {
		return keyMapping;
	}

	public IEventJournal getStockLogger() {
		return stockLogger;
	}
}
