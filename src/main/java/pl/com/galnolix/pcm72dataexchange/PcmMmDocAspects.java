/*
 * Adds to the retail document settings the warehouse id used for MiniMarket documents.
 */
package pl.com.galnolix.pcm72dataexchange;

/**
 * Ustawienia zapisu dokumentów MiniMarket w PCM: do tego, co dla dokumentów kasy, magazyn, w którym
 * MiniMarket rezerwuje stany.
 */
public interface PcmMmDocAspects extends PcmRetailDocAspects {

	int getMmRelatedMagId();
}
