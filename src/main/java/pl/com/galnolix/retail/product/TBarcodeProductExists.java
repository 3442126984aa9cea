package pl.com.galnolix.retail.product;

/**
 * Towar, który już ma sprawdzany kod kreskowy (wynik IProduct.checkBarcodeOn*Database).
 */
public class TBarcodeProductExists {
}
