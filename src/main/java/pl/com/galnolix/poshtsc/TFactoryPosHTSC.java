/*
 * Single factory method that builds a TPosHTSCEngine from the given journal, application,
 * listening port and trace flag.
 */
package pl.com.galnolix.poshtsc;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosHTSC {

	/**
	 * Tworzy silnik łącza z kasą samoobsługową HTSC; nasłuch na porcie rusza po enable().
	 */
	public static TPosHTSCEngine createPosHTSC(IEventJournal eventJournal, IPOSHTSCApplication application, int port, boolean trace) {
		return new TPosHTSCEngine(eventJournal, application, port, trace);
	}
}
