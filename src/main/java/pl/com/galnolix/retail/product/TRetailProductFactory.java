package pl.com.galnolix.retail.product;

/**
 * Fabryka obiektów towarowych. Rodzaj towaru zapisywany jest w kolumnie Type jako numer
 * w kolejności IProduct.ProductType (0 - artykuł ... 6 - zestaw gastronomiczny).
 */
public class TRetailProductFactory {

	/** Kod spoza zakresu daje ARTICLE. */
	public static IProduct.ProductType convertType(int type) {
		IProduct.ProductType[] all = IProduct.ProductType.values();
		return type >= 0 && type < all.length ? all[type] : IProduct.ProductType.ARTICLE;
	}

	public static Integer convertType(IProduct.ProductType type) {
		return type.ordinal();
	}
}
