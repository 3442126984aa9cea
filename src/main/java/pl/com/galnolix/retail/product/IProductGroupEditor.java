package pl.com.galnolix.retail.product;

/** Edycja grupy produktów. */
public interface IProductGroupEditor {
}
