package pl.com.galnolix.labelscale;

/**
 * Sterowanie eksportem do wag etykietujących.
 */
public interface ILabelScaleController {

    /** Rodzaj eksportu. */
    enum EExportType {
        /** Wszystkie towary wagi. */
        et_Full,
        /** Towary nowe i zmienione od ostatniego eksportu (LastExportTime). */
        et_Changes,
        /** Bez wysyłki: kasuje zapis wysłanych towarów, następny eksport wyśle wszystkie jako nowe. */
        et_ClearPosProductExport
    }
}
