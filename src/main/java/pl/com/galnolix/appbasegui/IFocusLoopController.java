/*
 * Declares a ring of focusable elements. Elements are added, and one of them can be added as the
 * default. Focus moves forwards or backwards through the ring, or jumps straight to the current,
 * default or first element.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.FocusListener;

/**
 * Pierścień elementów przejmujących fokus (przechodzenie klawiszami w przód i w tył).
 */
public interface IFocusLoopController {

	/** Element pierścienia, który sam wie, jak przyjąć fokus. */
	interface IFocusable {
		void takeFocus();

		void setFocusListener(FocusListener listener);

		boolean canTakeFocus();
	}

	void putFocusToCurrent();

	void putFocusToDefault();

	void putFocusToFirst();

	void clearAll();

	void moveFocusForwards();

	void moveFocusBackwards();

	void addElement(Object element);

	void addDefaultElement(Object element);

	void removeElement(Object element);
}
