/*
 * A single key given as a VK_ key code plus an InputEvent modifier mask.
 */
package pl.com.galnolix.keyboard;

/**
 * Jeden klawisz z modyfikatorami (kod VK_ i maska InputEvent.*_DOWN_MASK).
 */
public interface IKeyDefinition {

	int getKeyCode();

	int getModifiers();
}
