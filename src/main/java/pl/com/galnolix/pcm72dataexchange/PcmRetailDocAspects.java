/*
 * Settings supplied to retail document saving: the product key mapping and the optional stock
 * change journal.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Ustawienia zapisu dokumentów kasy w PCM: zamiana identyfikatorów towarów i dziennik zmian stanów.
 */
public interface PcmRetailDocAspects {

	KeyMapping getKeyMapping();

	/** Dziennik zmian stanów magazynowych (null - bez zapisu). */
	IEventJournal getStockLogger();
}
