/*
 * Barcode abstraction whose normalized code serves as the comparison key, plus a copy operation.
 */
package pl.com.galnolix.retail.product;

/**
 * Kod kreskowy towaru.
 */
public interface IBarcode {

	/** Kod w postaci porównywanej przy wyszukiwaniu (np. bez części zmiennej kodu ważonego). */
	String getNormalizedCode();

	IBarcode duplicate(boolean withId);
}
