/*
 * Declares the editor lifecycle that a toolkit drives. create builds the content inside a
 * container, and the getHint methods suggest the window's size, position and style.
 * setKeyboardContext and clearKeyboardContext install and remove the editor's key handling, and
 * cancel closes the editor. onVisibilitySet reports changes in visibility.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Edytor wizualny pokazywany przez IUiToolkit w oknie lub panelu (IVisualEditorContainer).
 * Metody getHint* podpowiadają kontenerowi wygląd okna.
 */
public interface IVisualEditor {

	/** Buduje zawartość edytora w podanym kontenerze. */
	void create(IVisualEditorContainer container) throws EVisualEditingException;

	/** Zamyka edytor. */
	void cancel(boolean flag) throws EVisualEditingException;

	void setKeyboardContext();

	void clearKeyboardContext();

	Dimension getHintSize() throws EVisualEditingException;

	Point getHintLocation();

	Component getHintStickyComponent();

	boolean getHintModal() throws EVisualEditingException;

	boolean getHintResizable() throws EVisualEditingException;

	boolean getHintUndecorated();

	Component getFocusedComponent() throws EVisualEditingException;

	void onVisibilitySet(boolean visible);
}
