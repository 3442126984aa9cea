package pl.com.galnolix.appbasegui;

/**
 * Opis przycisku (klawisz, ikona, wygląd) tworzony przez IUiToolkit.createButtonDefinition.
 */
public interface IButtonDefinition {
}
