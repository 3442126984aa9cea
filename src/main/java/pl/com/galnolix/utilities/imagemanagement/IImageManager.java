package pl.com.galnolix.utilities.imagemanagement;

import java.io.IOException;

/**
 * Magazyn obrazków wg klucza.
 *
 * @param <K> klucz (np. nazwa pliku, kod kreskowy)
 * @param <V> obrazek
 */
public interface IImageManager<K, V> {

	/**
	 * @param key      klucz obrazka
	 * @param useCache czy można zwrócić obrazek zapamiętany wcześniej
	 * @return obrazek
	 * @throws IOException gdy obrazka nie ma lub nie da się go odczytać
	 */
	V getImage(K key, boolean useCache) throws IOException;

	/**
	 * Dodaje obrazek tymczasowy (na czas działania programu).
	 */
	void addTempImage(V image, K key);
}
