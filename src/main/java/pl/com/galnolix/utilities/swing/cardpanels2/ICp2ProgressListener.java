package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Słuchacz postępu odczytu/zapisu konfiguracji paneli.
 */
public interface ICp2ProgressListener {
}
