/*
 * Contract for loading and saving the whole set of panel definitions as one array, with both
 * directions able to fail with ECp2Exception; setProgressListener can fail the same way, and
 * getImageManager supplies images for the panels.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.imagemanagement.IImageManager;

/**
 * Źródło konfiguracji paneli kart (odczyt i zapis definicji paneli).
 */
public interface ICp2ConfigProvider {

	public ICp2Panel[] load() throws ECp2Exception;

	public void save(ICp2Panel[] panels) throws ECp2Exception;

	/** Menedżer obrazków paneli (tła "?plik", przyciski z bazy); może być null. */
	public IImageManager<?, ?> getImageManager();

	public void setProgressListener(ICp2ProgressListener listener) throws ECp2Exception;
}
