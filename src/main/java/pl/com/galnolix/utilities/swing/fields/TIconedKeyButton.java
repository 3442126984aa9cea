/*
 * Provides a button with an icon and a choice of text placement. It can be bound to keys of a
 * keyboard context, where releasing a bound key clicks the button. The key text becomes the
 * tooltip.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.TBaseKbdContext;

/**
 * Przycisk z ikoną, który można powiązać z klawiszem wirtualnej klawiatury: puszczenie klawisza
 * w danym kontekście klika przycisk.
 */
public class TIconedKeyButton extends JButton {

	private static final long serialVersionUID = 1L;

	/** Położenie ikony względem tekstu. */
	public enum ButtonAlignment {
		/**
		 * ICON_ON_TOP puts the text centered under the icon, and ICON_ON_LEFT puts it to the right
		 * of the icon, vertically centered.
		 */
		ICON_ON_LEFT, ICON_ON_TOP
	}

	/**
	 * @param pIcon      ikona (może być null)
	 * @param pAlignment położenie ikony względem tekstu
	 */
	public TIconedKeyButton(Icon pIcon, ButtonAlignment pAlignment) {
		// Any value other than ICON_ON_TOP, null included, gives the icon-on-left arrangement.
		super(pIcon);
		if (pAlignment == ButtonAlignment.ICON_ON_TOP) {
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
		} else {
			setVerticalTextPosition(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.RIGHT);
		}
	}

	/**
	 * Wiąże przycisk z klawiszami: po puszczeniu klawisza w kontekście przycisk zostaje kliknięty,
	 * o ile jest widoczny i aktywny. Tekst klawisza trafia do podpowiedzi.
	 *
	 * @param pKeys    definicje klawiszy
	 * @param pContext kontekst klawiatury, w którym rejestrowana jest akcja
	 * @param pKeyText tekst klawisza, np. "Esc"
	 */
	public void setVirtualKey(IKeyDefinition[] pKeys, TBaseKbdContext pContext, String pKeyText) {
		// Each call registers another action in the context; nothing here removes an earlier
		// registration.
		pContext.addAction(pKeys, new IExternalAction() {
			@Override
			public boolean executeAction(Component comp, int type, KeyEvent event) {
				// Only the release event clicks, so one press and release gives one click. A
				// hidden or disabled button is not clicked.
				if (type == KeyEvent.KEY_RELEASED && isVisible() && isEnabled()) {
					doClick();
				}
				// The action returns true for every event type, whether or not a click happened.
				return true;
			}
		});
		// The tooltip is replaced by the key text, so any earlier tooltip on the button is lost.
		setToolTipText(pKeyText);
	}
}
