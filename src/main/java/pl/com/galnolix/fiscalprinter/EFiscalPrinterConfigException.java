/*
 * Subtype of EFiscalPrinterException carrying only a message, so configuration or protocol errors
 * can be caught separately.
 */
package pl.com.galnolix.fiscalprinter;

/** Blad konfiguracji / protokolu drukarki (np. nieznany rozkaz). */
public class EFiscalPrinterConfigException extends EFiscalPrinterException {

    private static final long serialVersionUID = 1L;

    public EFiscalPrinterConfigException(String message) {
        super(message);
    }
}
