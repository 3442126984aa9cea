/*
 * Base class whose getRowHeight turns a font size into a row height; e.g. 10 pt gives
 * round(10*3.528*1.4) = 49.
 */
package pl.com.galnolix.documentprinting.templates;

/** Podstawa opisow tabel: wysokosc wiersza z czcionki. */
public abstract class ATableFormat implements ITableFormat {

    /** Wysokosc wiersza (0,1 mm) dla czcionki o rozmiarze size pt: rozmiar i 40% odstepu. */
    protected int getRowHeight(float size) {
        return Math.round(size * 3.528f * 1.4f);
    }
}
