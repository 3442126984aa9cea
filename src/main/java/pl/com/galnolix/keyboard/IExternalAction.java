package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Akcja przypisana klawiszowi w kontekście klawiatury.
 */
public interface IExternalAction {

	/**
	 * @param comp  komponent, z którego przyszło zdarzenie
	 * @param type  KeyEvent.KEY_PRESSED lub KeyEvent.KEY_RELEASED
	 * @param event zdarzenie
	 * @return true gdy zdarzenie zostało obsłużone
	 */
	boolean executeAction(Component comp, int type, KeyEvent event);
}
