package pl.com.galnolix.msrreader;

/**
 * Czytnik kart magnetycznych przekazywany edytorom (IUiToolkit.createNumericValueEditor).
 */
public interface IMsrReader {
}
