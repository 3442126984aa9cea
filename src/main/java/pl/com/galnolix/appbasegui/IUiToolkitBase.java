/*
 * Declares dialogs for error messages (optionally with a cause) and information messages, plus a
 * query for the screen size.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;

/**
 * Komunikaty dla użytkownika i rozmiar ekranu.
 */
public interface IUiToolkitBase {

	void showErrorMessage(String title, String message);

	void showErrorMessage(String title, String message, Throwable cause);

	void showInfoMessage(String title, String message);

	Dimension getScreenSize();
}
