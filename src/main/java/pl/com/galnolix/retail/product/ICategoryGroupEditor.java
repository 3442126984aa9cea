package pl.com.galnolix.retail.product;

/** Edycja grupy kategorii. */
public interface ICategoryGroupEditor {
}
