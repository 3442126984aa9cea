/*
 * Static-only helper with a private constructor; callers of string2Bytes must expect
 * UnsupportedOperationException, which is unchecked, so the compiler does not force them to handle
 * it.
 */
package pl.com.galnolix.utilities.imagemanagement;

/**
 * Zamiana tekstu zapisanego w pakietach konfiguracji na dane binarne.
 */
public class TDataConverter {

	private TDataConverter() {
	}

	/**
	 * Format tekstu obrazków w pakietach paneli nie jest znany (brak danych i strony zapisującej),
	 * więc zamiana nie jest wykonywana.
	 *
	 * @throws UnsupportedOperationException zawsze
	 */
	public static byte[] string2Bytes(String text) {
		throw new UnsupportedOperationException("Nieznany format kodowania obrazka w pakiecie konfiguracji.");
	}
}
