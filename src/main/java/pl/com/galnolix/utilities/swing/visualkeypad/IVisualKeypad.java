/*
 * Declares the contract for an on-screen keypad in Swing: the key codes it can emit, the icon
 * kinds it draws and the cursor key layouts. An implementation hands out a Component to place in a
 * window and reports which key codes it uses. It takes physical key events already mapped to key
 * codes, and it is pointed at a target component. Images come from a KeypadIconProvider, and
 * entered keys go out through IKeypadListener callbacks.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public interface IVisualKeypad {
	
	public enum KeypadKeyCode {
		A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, 
		SPACE, CAPS, SHIFT, ALT, 
		ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, DOUBLEZERO,
		CLEAR, DECIMALPOINT, OK, CANCEL, SLASH, MINUS, COMMA,
		CURSOR_LEFT, CURSOR_RIGHT, CURSOR_UP, CURSOR_DOWN,
		EXTKBD, NORMALKBD,
		BACKSLASH, COLON, SEMICOLON, PARENTH_OPEN, PARENTH_CLOSE, APOSTROPHE, PERIOD, QUESTION_MARK,
		EXCLAMATION, AT, HASH, DOLLAR, PERCENT, AMPERSAND, ASTERISK, PLUS, UNDERSCORE, EQUALS, TILDE,
		BRACKET1_OPEN, BRACKET1_CLOSE, BRACKET2_OPEN, BRACKET2_CLOSE, BRACKET3_OPEN, BRACKET3_CLOSE,
		VERTICAL_BAR, SINGLE_APOSTROPHE
	}

	public enum KeypadIconType {
		NUM_YES_VERTICAL, NUM_CANCEL_VERTICAL, NUM_YES_HORIZONTAL, NUM_CANCEL_HORIZONTAL,
		NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9, NUM_COMMA, NUM_C, NUM_00,
		CURSOR_RIGHT, CURSOR_LEFT, CURSOR_UP, CURSOR_DOWN,
		ALPHA_Q, ALPHA_W, ALPHA_E, ALPHA_R, ALPHA_T, ALPHA_Y, ALPHA_U, ALPHA_I, ALPHA_O, ALPHA_P, 
		ALPHA_CAPS, ALPHA_A, ALPHA_S, ALPHA_D, ALPHA_F, ALPHA_G, ALPHA_H, ALPHA_J, ALPHA_K, ALPHA_L, 
		ALPHA_SLASH, ALPHA_SHIFT, ALPHA_Z, ALPHA_X, ALPHA_C, ALPHA_V, ALPHA_B, ALPHA_N, ALPHA_M, ALPHA_COMMA, 
		ALPHA_MINUS, ALPHA_SPACE, ALPHA_ALT, ALPHA_EXTKBD, ALPHA_NORMALKBD,
		ALPHA_BACKSLASH, ALPHA_COLON, ALPHA_SEMICOLON, ALPHA_PARENTH_OPEN, ALPHA_PARENTH_CLOSE, ALPHA_APOSTROPHE,
		ALPHA_PERIOD, ALPHA_QUESTION_MARK, ALPHA_EXCLAMATION, ALPHA_AT, ALPHA_HASH, ALPHA_DOLLAR, ALPHA_PERCENT,
		ALPHA_AMPERSAND, ALPHA_ASTERISK, ALPHA_PLUS, ALPHA_UNDERSCORE, ALPHA_EQUALS, ALPHA_TILDE,
		ALPHA_BRACKET1_OPEN, ALPHA_BRACKET1_CLOSE, ALPHA_BRACKET2_OPEN, ALPHA_BRACKET2_CLOSE,
		ALPHA_BRACKET3_OPEN, ALPHA_BRACKET3_CLOSE, ALPHA_VERTICAL_BAR, ALPHA_SINGLE_APOSTROPHE
	}

	public enum KeypadCursorsLayout {
		UP_DOWN, LEFT_RIGHT, ALL
	}

	
	/**
	 * Supplies the image for one icon kind in an enabled or disabled look; a single number sets
	 * both width and height, so every icon is square, and failures surface as
	 * VisualKeypadException.
	 */
	public static interface KeypadIconProvider {
		ImageIcon getIcon(KeypadIconType iconType, int iconWidthAndHeight, boolean enabled) throws VisualKeypadException;
	}
	
	public static interface IKeypadListener {
		
		/**
		 * Receives a key as its code together with the shift and alt states and its text; the
		 * other six methods report accept, cancel and the four cursor moves separately.
		 */
		public void virtualCodeEntered(KeypadKeyCode keyCode, boolean shift, boolean alt, String charText);
		
		public void accept();
		
		public void cancel();
		
		public void cursorUp();
		
		public void cursorDown();
		
		public void cursorLeft();
		
		public void cursorRight();
	}

	public Component getKeypadComponent();
	
	public KeypadKeyCode[] getUsedKeyCodes();
	
	public boolean processKeyEvent(KeypadKeyCode keyCode, KeyEvent keyEvent);
	
	public boolean consumeTypedEvent(KeyEvent keyEvent);
	
	public void setTargetComponent(Component component);

	public void setEnabled(boolean enabled);
}
