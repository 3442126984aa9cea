/*
 * Keyboard context that first lets the base context handle a key event. If the base context does
 * not handle it, a typed-character event is offered to an optional on-screen keypad.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Kontekst klawiatury edytora, opcjonalnie z klawiaturą ekranową, która dostaje zdarzenia
 * nieobsłużone przez przypisane akcje.
 */
public class TKbdContext extends TBaseKbdContext {

	/**
	 * Null when the context is built without a keypad; only the base handling then applies.
	 */
	private final IVisualKeypad locKeypad;

	public TKbdContext() {
		this(null);
	}

	public TKbdContext(IVisualKeypad keypad) {
		locKeypad = keypad;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (super.dispatchKeyEvent(event))
			return true;
		// Only KEY_TYPED events reach the keypad. Pressed and released events that the base
		// context leaves unhandled return false.
		return locKeypad != null && event.getID() == KeyEvent.KEY_TYPED && locKeypad.consumeTypedEvent(event);
	}
}
