package pl.com.galnolix.appbasegui;

/**
 * Akcja wykonywana po zatwierdzeniu wartości w edytorze liczby (IUiToolkit.createNumericValueEditor).
 */
public interface INumberAcceptAction {
}
