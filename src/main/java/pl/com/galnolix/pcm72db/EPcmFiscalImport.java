/*
 * Checked exception with a message and an optional cause, used when importing fiscal daily reports
 * fails.
 */
package pl.com.galnolix.pcm72db;

/**
 * Błąd importu danych fiskalnych (raportów dobowych) do bazy PCM.
 */
public class EPcmFiscalImport extends Exception {

    public EPcmFiscalImport(String message) {
        super(message);
    }

    public EPcmFiscalImport(String message, Throwable cause) {
        super(message, cause);
    }
}
