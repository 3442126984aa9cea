package pl.com.galnolix.fiscalprinter;

/** Odbiorca komunikatow o stanie drukarki (brak papieru, drukarka zablokowana...). */
public interface IFiscalPrinterErrorMessageListener {

    /** Pokazanie komunikatu; isShown - czy okno komunikatu ma byc widoczne. */
    void showErrorMessage(String message, boolean isShown);
}
