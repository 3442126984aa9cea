/*
 * Holds helpers for POS configuration values; splitStringToTab cuts text into consecutive parts.
 */
package pl.com.galnolix.pos72db;

/**
 * Wartości konfiguracji bazy POS.
 */
public class Pos72Config {

	/**
	 * Dzieli tekst na kolejne części długości najwyżej maxLength (np. do zapisu w kolumnach
	 * ograniczonej długości); null i pusty tekst dają pustą tablicę.
	 */
	public static String[] splitStringToTab(String text, int maxLength) {
		if (text == null || text.isEmpty()) {
			return new String[0];
		}
		// Ceiling division gives the part count: length 10 and maxLength 4 give 3 parts of 4, 4
		// and 2 characters; maxLength must be positive.
		String[] result = new String[(text.length() + maxLength - 1) / maxLength];
		for (int i = 0; i < result.length; i++) {
			result[i] = text.substring(i * maxLength, Math.min(text.length(), (i + 1) * maxLength));
		}
		return result;
	}
}
