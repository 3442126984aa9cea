/*
 * Binds key definitions to actions and dispatches key events to them. addAction binds every key in
 * an array to the same action. dispatchKeyEvent tries the bindings in insertion order and stops at
 * the first action that reports the event as handled.
 */
package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Kontekst klawiatury: przypisania klawiszy do akcji. Klawisz pasuje, gdy zgadza się kod i
 * modyfikatory Ctrl/Shift/Alt.
 */
public class TBaseKbdContext {

	/**
	 * Only Ctrl, Shift and Alt take part in matching, so Meta or AltGraph bits in either mask
	 * never prevent or cause a match.
	 */
	private static final int MODS = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

	private static class TBinding {
		final IKeyDefinition key;
		final IExternalAction action;

		TBinding(IKeyDefinition key, IExternalAction action) {
			this.key = key;
			this.action = action;
		}
	}

	private final ArrayList<TBinding> bindings = new ArrayList<TBinding>();

	public void addAction(IKeyDefinition[] keys, IExternalAction action) {
		for (IKeyDefinition k : keys)
			bindings.add(new TBinding(k, action));
	}

	/**
	 * Przekazuje zdarzenie KEY_PRESSED/KEY_RELEASED akcjom przypisanym klawiszowi.
	 *
	 * @return true gdy któraś akcja je obsłużyła
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Iterates over a copy so an action may add bindings during dispatch without a
		// ConcurrentModificationException. A binding whose code and modifiers match but whose
		// action returns false passes the event on to later bindings.
		for (TBinding b : new ArrayList<TBinding>(bindings)) {
			// The event source is cast to Component, so an event from any other source throws
			// ClassCastException once a key matches.
			if (b.key.getKeyCode() == event.getKeyCode() && (b.key.getModifiers() & MODS) == (event.getModifiersEx() & MODS)
					&& b.action.executeAction((Component) event.getSource(), event.getID(), event))
				return true;
		}
		return false;
	}
}
