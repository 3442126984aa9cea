package pl.com.galnolix.labelprinting2;

/**
 * Czcionka pola tekstowego etykiety.
 */
public interface ILabelFormatFont
{
    /**
     * Nazwa kroju, jak w java.awt.Font (np. "Dialog", "SansSerif").
     */
    String getName();

    /**
     * Styl java.awt.Font: PLAIN, BOLD, ITALIC lub BOLD | ITALIC.
     */
    int getStyle();

    /**
     * Rozmiar w punktach (1/72 cala).
     */
    int getSize();
}
