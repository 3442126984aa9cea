package pl.com.galnolix.appbasegui;

/**
 * Lista wyboru; jej dane opisuje IVEListDS.
 */
public class TVEList {

	/** Źródło danych listy wyboru. */
	public interface IVEListDS {
	}
}
