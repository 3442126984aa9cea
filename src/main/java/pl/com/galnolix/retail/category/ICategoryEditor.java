package pl.com.galnolix.retail.category;

/**
 * Edytor jednej kategorii (ICategoryListEditor.getItemEditor).
 */
public interface ICategoryEditor {
}
