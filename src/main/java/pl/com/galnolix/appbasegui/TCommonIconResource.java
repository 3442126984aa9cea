/*
 * Maps each constant to a PNG file named after it in lower case, inside a configurable resource
 * directory. The image is scaled to a square of the requested size and greyed out when disabled. A
 * missing file gives a transparent blank image of the same size.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Wspólne ikony aplikacji, czytane z zasobów katalogu podanego w initIcons (nazwa_ikony.png,
 * małymi literami). Brakujący plik daje pustą ikonę.
 */
public enum TCommonIconResource implements IVirtualIcon {

	YES, MB_EXCLAMATION, ADD, BARCODE_SEARCH, CANCEL, CASHIER, CLEAR, CONFIG, CUSTOMER, DOCUMENT_TYPES, DOWN,
	FIND_DATE_RANGE, PRINT, SEARCH, UP;

	private static String locPath = "/pl/com/galnolix/resources/";
	/**
	 * Used whenever getIcon is asked for a size of zero or less; initIcons changes this for all
	 * later calls.
	 */
	private static int locDefaultSize = 60;

	/**
	 * @param path        katalog zasobów z ikonami, zakończony '/'
	 * @param defaultSize domyślny bok ikony
	 */
	public static void initIcons(String path, int defaultSize) {
		locPath = path;
		locDefaultSize = defaultSize;
	}

	@Override
	public ImageIcon getIcon(int size, boolean disabled) {
		if (size <= 0)
			size = locDefaultSize;
		// The path is built on every call. For example, BARCODE_SEARCH in the default directory
		// gives /pl/com/galnolix/resources/barcode_search.png. This only works if the directory
		// path ends with '/'.
		URL url = TCommonIconResource.class.getResource(locPath + name().toLowerCase() + ".png");
		Image img = url != null ? new ImageIcon(url).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH)
				: new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		// Greying is applied after scaling, so a disabled icon has the same size as an enabled
		// one.
		if (disabled)
			img = GrayFilter.createDisabledImage(img);
		return new ImageIcon(img);
	}
}
