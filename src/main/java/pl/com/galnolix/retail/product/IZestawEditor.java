package pl.com.galnolix.retail.product;

/**
 * Edytor składników zestawu (towar typu zestaw).
 */
public interface IZestawEditor {
}
