package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Odbiorca naciśnięć przycisków paneli kart.
 */
public interface ICp2ActionListener {

	/** Przycisk towaru; action to akcja przycisku (np. kod towaru). */
	public void onItemButtonPressed(String action);

	/** Przycisk podpanelu; action to nazwa panelu albo wzorzec panelu automatycznego. */
	public void onPanelButtonPressed(String action);
}
