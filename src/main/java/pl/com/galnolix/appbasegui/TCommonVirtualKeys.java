/*
 * Parses text key definitions into fixed pairs of key code and modifier mask, and wraps
 * definitions together with their display text as virtual keys. Modifiers are combined into an
 * InputEvent mask. The key name is looked up by reflection among the public VK_ fields of
 * KeyEvent.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Tworzy definicje klawiszy z opisów w rodzaju "CTRL+SHIFT+VK_C" i klawisze wirtualne.
 */
public class TCommonVirtualKeys {

	/**
	 * Fixed key code and modifier pair returned by createKeyDefinition.
	 */
	private static class TKeyDefinition implements IKeyDefinition {
		private final int keyCode;
		private final int modifiers;

		TKeyDefinition(int keyCode, int modifiers) {
			this.keyCode = keyCode;
			this.modifiers = modifiers;
		}

		@Override
		public int getKeyCode() {
			return keyCode;
		}

		@Override
		public int getModifiers() {
			return modifiers;
		}
	}

	/**
	 * Keeps the given array itself, not a copy, together with the text shown on buttons.
	 */
	private static class TVirtualKey implements IVirtualKey {
		private final IKeyDefinition[] keys;
		private final String keyText;

		TVirtualKey(IKeyDefinition[] keys, String keyText) {
			this.keys = keys;
			this.keyText = keyText;
		}

		@Override
		public IKeyDefinition[] getKeyDefinitions() {
			return keys;
		}

		@Override
		public String getKeyText() {
			return keyText;
		}
	}

	/**
	 * @param definition modyfikatory CTRL, SHIFT, ALT i nazwa stałej KeyEvent.VK_*, połączone '+'
	 * @throws EKeyboardException nieznany modyfikator lub klawisz
	 */
	public static IKeyDefinition createKeyDefinition(String definition) throws EKeyboardException {
		int mods = 0;
		Integer code = null;
		// Each part is trimmed and upper-cased, so " ctrl + vk_c " parses to CTRL_DOWN_MASK with
		// VK_C. A repeated modifier just sets the same bit again.
		for (String part : definition.trim().split("\\+")) {
			String p = part.trim().toUpperCase();
			if (p.equals("CTRL"))
				mods |= InputEvent.CTRL_DOWN_MASK;
			else if (p.equals("SHIFT"))
				mods |= InputEvent.SHIFT_DOWN_MASK;
			else if (p.equals("ALT"))
				mods |= InputEvent.ALT_DOWN_MASK;
			else if (p.startsWith("VK_") && code == null) {
				try {
					// The upper-cased name is read as a static field of KeyEvent. If no such field
					// exists, the error reports an unknown key and shows the part as the caller
					// wrote it.
					Field f = KeyEvent.class.getField(p);
					code = f.getInt(null);
				} catch (ReflectiveOperationException e) {
					throw new EKeyboardException("Nieznany klawisz: " + part);
				}
			} else
				throw new EKeyboardException("Błędna definicja klawisza: " + definition);
		}
		// A definition with modifiers only, such as "CTRL+SHIFT", has no key and is rejected.
		if (code == null)
			throw new EKeyboardException("Brak klawisza w definicji: " + definition);
		return new TKeyDefinition(code, mods);
	}

	/**
	 * @param name    nazwa klawisza (konfiguracja)
	 * @param keys    definicje klawiszy
	 * @param keyText tekst klawisza pokazywany na przyciskach
	 * @param hint    opis
	 */
	public static IVirtualKey createVirtualKey(String name, IKeyDefinition[] keys, String keyText, String hint) {
		return new TVirtualKey(keys, keyText);
	}
}
