package pl.com.galnolix.appbasegui;

/**
 * Kolory wyglądu aplikacji przekazywane panelom kart.
 */
public interface ILookAndFeelColors {
}
