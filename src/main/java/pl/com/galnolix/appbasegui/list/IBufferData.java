/*
 * Record held by AbstractDataBuffer; a reloaded row whose getId compares as 0 replaces the old
 * record.
 */
package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Rekord bufora listy, rozpoznawany po identyfikatorze.
 */
public interface IBufferData {

   UdrIdentifier getId();
}
