/*
 * Static file helpers for the receipt viewer.
 */
package pl.com.galnolix.receiptviewer;

import java.io.File;
import java.util.Arrays;

/**
 * Narzędzia wyświetlacza paragonu.
 */
public class TReceiptViewerTools {

    /**
     * Pliki graficzne tła (jpg, jpeg, png, gif, bmp) z katalogu, posortowane po nazwie; brak katalogu daje pustą listę.
     */
    public static File[] backgroundFiles(String dir) {
        // The case-insensitive filter needs the whole name to end in one of the listed extensions,
        // so photo.JPG passes and photo.jpg.txt does not.
        File[] files = new File(dir).listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)"));
        // listFiles returns null for a missing or unreadable directory.
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }
}
