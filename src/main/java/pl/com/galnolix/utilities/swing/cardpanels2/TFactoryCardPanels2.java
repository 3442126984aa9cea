package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Fabryka paneli kart.
 */
public class TFactoryCardPanels2 {

	/** Rodzaj edytora paneli: panele kart, sala gastronomiczna (stoliki), stołówka. */
	public enum EditorType { CardPanels, GastroRoom, Canteen }
}
