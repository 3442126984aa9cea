/*
 * Parses the trimmed POS product id as the PCM TowId; non-numeric text throws.
 */
package pl.com.galnolix.pcm72dataexchange;

/**
 * Identyfikator towaru z kasy jest wprost TowId w PCM.
 */
public class KeyMappingDirect implements KeyMapping {

	public int getPcmTowId(String externalId) {
		return Integer.parseInt(externalId.trim());
	}
}
