/*
 * Base for per-package message classes. A subclass names the resource bundle, createBundle loads
 * it once, and getString looks up keys. createBundle must run before getString; otherwise every
 * lookup returns the fallback key wrapped in '!' marks.
 */
package pl.com.galnolix.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Baza klas Messages pakietów: teksty z pakietu zasobów o nazwie getBundleNameJar().
 * Brak pakietu albo klucza daje klucz między wykrzyknikami, np. "!Klasa.Tekst!".
 */
public abstract class TJBundleMsgBase {
	/**
	 * Stays null while the bundle has not been found, so a later createBundle call tries to load
	 * it again.
	 */
	private ResourceBundle bundle = null;

	/**
	 * Pełna nazwa pakietu zasobów, np. "pl.com.galnolix.cardpayment.sixpayment.messages"
	 */
	public abstract String getBundleNameJar();

	/**
	 * Wczytuje pakiet zasobów, jeśli jeszcze nie jest wczytany.
	 */
	public void createBundle() {
		if (bundle != null)
			return;
		try {
			bundle = ResourceBundle.getBundle(getBundleNameJar());
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	/**
	 * Tekst dla klucza
	 */
	public String getString(String key) {
		try {
			if (bundle != null)
				return bundle.getString(key);
		} catch (MissingResourceException e) {
		}
		// Reached when the bundle is null or lacks the key; for example, key "A.b" gives "!A.b!".
		return '!' + key + '!';
	}
}
