/*
 * Builds the engine. The engine's constructor starts the server, so this call also begins
 * listening on the port.
 */
package pl.com.galnolix.posalmar;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosAlmar {
	
	public static TPosAlmarEngine createPosAlmar(IEventJournal eventJournal, IPOSAlmarApplication posAlmarApplication, int ServerPort) {
		return new TPosAlmarEngine(eventJournal,posAlmarApplication,ServerPort);
	}
	
}
