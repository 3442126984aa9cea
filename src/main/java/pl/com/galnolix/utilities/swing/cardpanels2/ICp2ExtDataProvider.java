package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Dodatkowe dane dla przycisków paneli, przekazywane przez menedżera paneli.
 */
public interface ICp2ExtDataProvider {
}
