package pl.com.galnolix.appbasegui;

import javax.swing.ImageIcon;

/**
 * Ikona dostępna w dowolnym rozmiarze.
 */
public interface IVirtualIcon {

	/**
	 * @param size     bok ikony w pikselach
	 * @param disabled wersja wyszarzona
	 */
	ImageIcon getIcon(int size, boolean disabled);
}
