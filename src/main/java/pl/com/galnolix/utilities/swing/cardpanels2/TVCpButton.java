/*
 * Builds the Swing button for one TCp2Button: a wrapped HTML description, colours, font, and an
 * icon fetched from the manager and scaled according to the image scale type. Clicks report the
 * button type and action to the manager, and arrow keys ask the manager to move focus.
 * getConstraints gives TVCpLayout the grid rectangle used to place the button.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Widok przycisku panelu kart: opis (zawijany), kolory, czcionka i ikona wg definicji; naciśnięcie przekazuje typ i akcję
 * do menedżera, strzałki przenoszą fokus między przyciskami.
 */
class TVCpButton {

	private final TCp2Button def;
	private final JButton button = new JButton();
	private final ImageIcon icon;

	TVCpButton(TCp2Button def, final TVCardPanelsManager manager, MouseListener editListener, boolean focusable) {
		this.def = def;
		String text = def.getDescription() == null ? "" : def.getDescription();
		// Escaping keeps description text from being read as HTML, and newlines become line
		// breaks; for example, "A&B\nC" is shown from "A&amp;B<br>C".
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"); //$NON-NLS-1$
		button.setText("<html><center>" + text + "</center></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		button.setBackground(def.getBackground());
		button.setForeground(def.getForeground());
		button.setFont(def.getFont());
		button.setFocusable(focusable);
		button.setMargin(new Insets(1, 1, 1, 1));
		button.setIconTextGap(def.getImageGap());
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		icon = manager.getButtonIcon(def.getImgSource(), def.getAction() == null ? "" : def.getAction(), def.getImgFile()); //$NON-NLS-1$
		if (icon != null) {
			// UserDefined scales once, to the stored size. None keeps the icon as loaded. Any
			// other type rescales on every resize to the area inside the insets, keeping
			// proportions only for ButtonSizeWithAspect.
			if (def.getImgScaleType() == ICp2Button.ImgScaleType.UserDefined)
				button.setIcon(scaled(def.getImgSizeX(), def.getImgSizeY(), false));
			else if (def.getImgScaleType() == ICp2Button.ImgScaleType.None)
				button.setIcon(icon);
			else
				button.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						Insets in = button.getInsets();
						button.setIcon(scaled(button.getWidth() - in.left - in.right, button.getHeight() - in.top - in.bottom,
								def.getImgScaleType() == ICp2Button.ImgScaleType.ButtonSizeWithAspect));
					}
				});
		}
		button.addActionListener(e -> manager.onButtonPressed(def.getButtonType(), def.getAction()));
		button.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_LEFT: manager.focusLeft(); break;
					case KeyEvent.VK_RIGHT: manager.focusRight(); break;
					case KeyEvent.VK_UP: manager.focusUp(); break;
					case KeyEvent.VK_DOWN: manager.focusDown(); break;
					default: return;
				}
				// Arrow keys are consumed so no other listener also handles them; other keys
				// return early and stay unconsumed.
				e.consume();
			}
		});
		if (editListener != null)
			button.addMouseListener(editListener);
	}

	/** Ikona przeskalowana do w x h; z zachowaniem proporcji mieści się w tym prostokącie. */
	private ImageIcon scaled(int w, int h, boolean keepAspect) {
		// Before the first layout, or with a zero user size, the original icon is returned
		// unscaled.
		if ((w <= 0) || (h <= 0))
			return icon;
		if (keepAspect) {
			// Scaling always starts from the original icon, so repeated resizes do not blur it.
			// Example: a 100x50 icon in a 40x40 area gives k = min(0.4, 0.8) = 0.4 and a 40x20
			// result. The floor of 1 keeps either side from reaching 0.
			double k = Math.min((double) w / icon.getIconWidth(), (double) h / icon.getIconHeight());
			w = Math.max(1, (int) (icon.getIconWidth() * k));
			h = Math.max(1, (int) (icon.getIconHeight() * k));
		}
		return new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
	}

	JButton getJButton() {
		return button;
	}

	/** Pozycja i rozmiar w polach siatki (ograniczenie dla TVCpLayout); brak pozycji = lewy górny róg. */
	Rectangle getConstraints() {
		Point p = def.getPosGr() == null ? new Point(0, 0) : def.getPosGr();
		return new Rectangle(p.x, p.y, def.getSizeGr().width, def.getSizeGr().height);
	}
}
