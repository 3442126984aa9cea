/*
 * Declares what an editor may do with the window or panel that hosts it: fill the content pane,
 * set the title and icon, repaint or validate, move focus, and show or close it.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;

/**
 * Okno lub panel, w którym działa edytor wizualny.
 */
public interface IVisualEditorContainer {

	Container getContentPane();

	void close();

	void setVisible(boolean visible);

	boolean getHintResetInsteadClose();

	void repaint();

	void validate(boolean reset);

	void setTitle(String title);

	void setIcon(Icon icon);

	void requestFocus();

	Component prevFocus();

	Component nextFocus();
}
