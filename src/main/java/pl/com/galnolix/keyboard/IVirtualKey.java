/*
 * Virtual key that groups several key definitions under one text shown to the user.
 */
package pl.com.galnolix.keyboard;

/**
 * Klawisz wirtualny: zestaw definicji klawiszy i tekst pokazywany użytkownikowi.
 */
public interface IVirtualKey {

	IKeyDefinition[] getKeyDefinitions();

	String getKeyText();
}
