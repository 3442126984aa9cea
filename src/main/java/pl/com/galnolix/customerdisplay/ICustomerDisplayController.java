/*
 * Drives a customer display. Messages come in through displayMessages, and lines can be cleared or
 * set to scroll. freeze returns a snapshot of the display that unFreeze restores, so the two calls
 * go in pairs.
 */
package pl.com.galnolix.customerdisplay;

import javax.swing.JPanel;

/**
 * Kontroler wyświetlacza: składa komunikaty w linie i wysyła zmienione linie do urządzenia.
 */
public interface ICustomerDisplayController {
	void displayMessages( ICustomerDisplayMessage[] msgs ) throws ECustomerDisplayException;
	void clearAll();
	void clearLine( int line );
	void dispose();
	void setLineScrolling( boolean scrolling, int line );
	/**
	 * @return Panel z podglądem treści wyświetlacza.
	 */
	JPanel getViewPanel();
	int getRowCount();
	ICustomerDisplayFreezeInfo freeze();
	void unFreeze( ICustomerDisplayFreezeInfo freezeInfo );
}
