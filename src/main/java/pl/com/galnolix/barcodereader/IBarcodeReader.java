package pl.com.galnolix.barcodereader;

/**
 * Czytnik kodów kreskowych przekazywany edytorom (IUiToolkit.createNumericValueEditor).
 */
public interface IBarcodeReader {
}
