/*
 * Contract for translating a POS product identifier into a PCM TowId.
 */
package pl.com.galnolix.pcm72dataexchange;

/**
 * Zamiana identyfikatora towaru z kasy (ProductExtId / ExternalId) na TowId w PCM.
 */
public interface KeyMapping {

	int getPcmTowId(String externalId);
}
