/*
 * Keyboard that sends key events to the context set by setContext until clearContext removes it.
 */
package pl.com.galnolix.keyboard;

/**
 * Klawiatura kierująca zdarzenia klawiszy do bieżącego kontekstu.
 */
public interface IProgrammableKeyboard {

	void setContext(TBaseKbdContext context);

	void clearContext();
}
