package pl.com.galnolix.appbasegui;

/**
 * Schowek aplikacji (IUiToolkit.getClipboard).
 */
public interface IContextClipboard {
}
