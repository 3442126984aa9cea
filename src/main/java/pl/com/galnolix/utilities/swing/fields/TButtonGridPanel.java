/*
 * Builds a grid of buttons from a ButtonGridDescription and lays them out with TMatrixLayout in a
 * fixed number of columns. Each click is turned into a command plus '-'-separated parameters and
 * passed to a ButtonGridActionListener. Focus on any button is tracked to remember the last
 * focused one. An optional external focus listener is applied to current buttons and to those
 * built later.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IVirtualIcon;

/**
 * Panel z siatką przycisków zbudowaną z opisu (ButtonGridDescription). Kliknięcie przycisku
 * przekazuje jego polecenie do ButtonGridActionListener.
 */
public class TButtonGridPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Opis pojedynczego przycisku. */
	public static interface IButtonDescription {
		String getButtonName();

		IVirtualIcon getButtonIcon();

		/** Polecenie akcji; część po pierwszym '-' to parametry oddzielone '-'. */
		String getActionCode();

		String getButtonHint();

		Color getButtonColor();
	}

	/** Opis całej siatki. */
	public static interface ButtonGridDescription {
		int getButtonCount();

		IButtonDescription getButtonDescription(int pIndex);

		boolean isButtonFocusable();

		boolean isTextOnButtonAsHtml();

		/** Pionowe położenie tekstu względem ikony: SwingConstants.TOP, CENTER lub BOTTOM. */
		int getTextPosition();

		/** Rozmiar przycisku; null - rozmiar preferowany. */
		Dimension getButtonSize();
	}

	/** Odbiorca akcji przycisków. */
	public static interface ButtonGridActionListener {
		/**
		 * @param pCommand pełne polecenie przycisku (z parametrami)
		 * @param pParams  parametry: części polecenia po pierwszym '-', oddzielone '-'
		 * @param pEvent   zdarzenie przycisku
		 */
		void executeAction(String pCommand, String[] pParams, ActionEvent pEvent);
	}

	/**
	 * This listener is attached to every button built later, and setExtFocusListener replaces it
	 * on the existing buttons.
	 */
	private FocusListener extFocusListener = null;
	/**
	 * Set by focusTracker and cleared on each rebuild, so it never refers to a button from an
	 * older description.
	 */
	private Component lastFocused = null;
	/**
	 * Shared by all buttons; every button gets it in setButtonDescription.
	 */
	private final FocusListener focusTracker = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			lastFocused = e.getComponent();
		}
	};

	public TButtonGridPanel() {
		super();
	}

	/**
	 * Buduje przyciski od nowa wg opisu.
	 *
	 * @param pDesc      opis siatki
	 * @param pListener  odbiorca akcji
	 * @param pColNum    liczba kolumn; wiersze przybywają w dół
	 * @param pFont      czcionka przycisków (null - domyślna)
	 * @param pBtnFit    czy przyciski wypełniają szerokość panelu
	 * @param pShowIcons czy pokazywać ikony przycisków
	 * @param pBackground kolor tła panelu (null - bez zmiany)
	 */
	public void setButtonDescription(ButtonGridDescription pDesc, final ButtonGridActionListener pListener, int pColNum, Font pFont,
			boolean pBtnFit, boolean pShowIcons, Color pBackground) {
		// Every previous button is removed, so each call fully replaces the grid rather than
		// appending to it.
		removeAll();
		lastFocused = null;
		Dimension size = pDesc.getButtonSize();
		// With the Vertical direction the row argument 1 is ignored and rows grow with the button
		// count. A null size makes the cell size equal to the largest preferred button size.
		setLayout(new TMatrixLayout(1, pColNum, TMatrixLayout.MatrixDirection.Vertical, pBtnFit, size, null));
		if (pBackground != null) {
			setBackground(pBackground);
		}
		// Icons take half the shorter side of the fixed button size: a size of 120x80 gives 40.
		// Without a fixed size they are 32.
		int iconSize = size != null ? Math.min(size.width, size.height) / 2 : 32;
		for (int i = 0; i < pDesc.getButtonCount(); i++) {
			IButtonDescription bd = pDesc.getButtonDescription(i);
			// A null name becomes an empty label rather than "null" text.
			String name = bd.getButtonName() == null ? "" : bd.getButtonName();
			// In HTML mode the name is wrapped in centered HTML, so the label can wrap and may
			// contain markup; the name is not escaped.
			JButton btn = new JButton(pDesc.isTextOnButtonAsHtml() ? "<html><center>" + name + "</center></html>" : name);
			if (pShowIcons && bd.getButtonIcon() != null) {
				Icon icon = bd.getButtonIcon().getIcon(iconSize, false);
				btn.setIcon(icon);
			}
			// Text is always centered horizontally over the icon, and only its vertical position
			// comes from the description.
			btn.setVerticalTextPosition(pDesc.getTextPosition());
			btn.setHorizontalTextPosition(JButton.CENTER);
			btn.setToolTipText(bd.getButtonHint());
			if (bd.getButtonColor() != null) {
				btn.setBackground(bd.getButtonColor());
			}
			if (pFont != null) {
				btn.setFont(pFont);
			}
			if (size != null) {
				// The preferred size is also set on the button, so layouts other than
				// TMatrixLayout honour the fixed size.
				btn.setPreferredSize(size);
			}
			btn.setFocusable(pDesc.isButtonFocusable());
			// The command travels with the button and is read back from the event in the action
			// listener.
			btn.setActionCommand(bd.getActionCode());
			// The tracker is added before the external listener, so lastFocused is already updated
			// when the external listener runs.
			btn.addFocusListener(focusTracker);
			if (extFocusListener != null) {
				btn.addFocusListener(extFocusListener);
			}
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String cmd = e.getActionCommand();
					// The first '-' splits the command name from its parameters, and a command
					// without '-' gets an empty parameter array.
					int idx = cmd == null ? -1 : cmd.indexOf('-');
					// For "PAY-10-20" the parameters are ["10","20"]. String.split drops trailing
					// empty parts, so "PAY-10--" gives ["10"], but "PAY-" gives [""].
					String[] params = idx < 0 ? new String[0] : cmd.substring(idx + 1).split("-");
					// The full command, parameters included, is passed along. A null command still
					// reaches the listener, with no parameters.
					pListener.executeAction(cmd, params, e);
				}
			});
			add(btn);
		}
		// Components were added and removed, so the panel is laid out again and repainted at once.
		revalidate();
		repaint();
	}

	/**
	 * Dodaje słuchacza fokusu do wszystkich przycisków (także tworzonych później), zastępując
	 * poprzedniego.
	 */
	public void setExtFocusListener(FocusListener pFocusListener) {
		// The old external listener is removed from each button before the new one is added, so no
		// button ends up with both. A null argument only removes the old listener.
		for (Component c : getComponents()) {
			if (extFocusListener != null) {
				c.removeFocusListener(extFocusListener);
			}
			if (pFocusListener != null) {
				c.addFocusListener(pFocusListener);
			}
		}
		// Stored so that buttons created by a later setButtonDescription also receive it.
		extFocusListener = pFocusListener;
	}

	/**
	 * @return przycisk, który ostatnio miał fokus, albo null
	 */
	public Component getLastFocusedComponent() {
		return lastFocused;
	}

	/**
	 * @return pierwszy przycisk o danym poleceniu albo null
	 */
	public JButton getButtonByActionCommand(String pActionCommand) {
		for (Component c : getComponents()) {
			// A null command never matches, and the search returns the first button in component
			// order whose command is equal.
			if (c instanceof JButton && pActionCommand != null && pActionCommand.equals(((JButton) c).getActionCommand())) {
				return (JButton) c;
			}
		}
		return null;
	}
}
