/*
 * A visual editor that reports, after it closes, whether its choice was accepted.
 */
package pl.com.galnolix.appbasegui;

/**
 * Edytor wyboru kolumn; po zamknięciu mówi, czy wybór zatwierdzono.
 */
public interface IVEColumnsEditor extends IVisualEditor {

	boolean isAccepted();
}
