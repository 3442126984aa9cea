/*
 * Provides an information bar laid out with BorderLayout. On the left it shows a title and the
 * application name. On the right it holds keyed action buttons followed by a clock label. The
 * clock is fed by the toolkit's system clock through a listener that passes each tick to the Swing
 * event thread. Buttons live both in a key map and in the right-hand panel, and the clock label is
 * kept as that panel's last component.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.utilities.systemclock.ISystemClock;
import pl.com.galnolix.utilities.systemclock.SystemTimeListener;

/**
 * Pasek informacyjny: tytuł i nazwa aplikacji po lewej, po prawej przyciski stanu (wg klucza) i
 * zegar zasilany zegarem systemowym toolkitu.
 */
public class TInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so that disableClock can reach the same clock the constructor registered with.
	 */
	protected IUiToolkit locUiToolkit = null;

	/**
	 * The font is optional. When it is null, labels and buttons keep their default fonts and icons
	 * use size 24.
	 */
	private final Font locFont;
	/**
	 * Used only by getPreferredSize, which fixes the bar's preferred width.
	 */
	private final int locWidth;
	private final JLabel lbApplication = new JLabel();
	private final JLabel lbClock = new JLabel();
	/**
	 * Holds the buttons and then the clock; addButton relies on the clock being the last
	 * component.
	 */
	private final JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	/**
	 * Maps each key to its button so that a later addButton with the same key can remove the old
	 * button first.
	 */
	private final HashMap<String, JButton> buttons = new HashMap<String, JButton>();
	private final SystemTimeListener clockListener = new SystemTimeListener() {
		@Override
		public void notify(int year, int month, int day, final int hour, final int minute, final int second) {
			// The clock may notify from another thread, so the label update is moved to the Swing
			// event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The date fields are ignored and the time is zero-padded, for example 9:05:03
					// shows as 09:05:03.
					lbClock.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				}
			});
		}
	};

	/**
	 * @param toolkit       toolkit (zegar, ikony)
	 * @param shortcutsFont czcionka napisów i przycisków
	 * @param banerTitle    tytuł paska
	 * @param width         szerokość preferowana
	 */
	public TInfoPanel(IUiToolkit toolkit, Font shortcutsFont, String banerTitle, int width) {
		// The 10-pixel horizontal gap separates the left text group from the button group.
		super(new BorderLayout(10, 0));
		this.locUiToolkit = toolkit;
		this.locFont = shortcutsFont;
		this.locWidth = width;
		JLabel lbTitle = new JLabel(banerTitle);
		JPanel panLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panLeft.setOpaque(false);
		panLeft.add(lbTitle);
		panLeft.add(lbApplication);
		panButtons.setOpaque(false);
		// The clock is added first, so it stays last while buttons are inserted before it.
		panButtons.add(lbClock);
		if (shortcutsFont != null) {
			lbTitle.setFont(shortcutsFont);
			lbApplication.setFont(shortcutsFont);
			lbClock.setFont(shortcutsFont);
		}
		add(panLeft, BorderLayout.WEST);
		add(panButtons, BorderLayout.EAST);
		// Without a toolkit or a timer the clock label stays empty but visible.
		ISystemClock clock = toolkit != null ? toolkit.getTimer() : null;
		if (clock != null) {
			clock.registerListener(clockListener);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Only the width is fixed; the height still follows the content.
		return new Dimension(locWidth, super.getPreferredSize().height);
	}

	public void setApplicationName(String name) {
		lbApplication.setText(name);
	}

	/** Wyłącza i ukrywa zegar. */
	public void disableClock() {
		// The timer is fetched again from the toolkit, so removal reaches the registered listener
		// only if the toolkit returns the same clock.
		ISystemClock clock = locUiToolkit != null ? locUiToolkit.getTimer() : null;
		if (clock != null) {
			clock.removeListener(clockListener);
		}
		// The label is hidden even when no clock was available.
		lbClock.setVisible(false);
	}

	/**
	 * Dodaje przycisk pod kluczem; przycisk o tym samym kluczu jest zastępowany.
	 */
	public void addButton(String key, String text, IVirtualIcon icon, ActionListener actionListener) {
		// Removing the old button first makes the same key replace its button instead of adding a
		// second one.
		removeButton(key);
		JButton btn = new JButton(text);
		if (icon != null) {
			// The icon is twice the font size: a 12-point font gives 24-pixel icons, and no font
			// also gives 24.
			Icon img = icon.getIcon(locFont != null ? locFont.getSize() * 2 : 24, false);
			btn.setIcon(img);
		}
		if (locFont != null) {
			btn.setFont(locFont);
		}
		// The buttons cannot take focus, so clicking them leaves keyboard focus where it was.
		btn.setFocusable(false);
		btn.addActionListener(actionListener);
		buttons.put(key, btn);
		// Przyciski stoją przed zegarem, który jest zawsze ostatni.
		panButtons.add(btn, panButtons.getComponentCount() - 1);
		panButtons.revalidate();
		panButtons.repaint();
	}

	public void removeButton(String key) {
		// Removing from the map and the panel together keeps the two in step, and an unknown key
		// changes nothing.
		JButton btn = buttons.remove(key);
		if (btn != null) {
			panButtons.remove(btn);
			panButtons.revalidate();
			panButtons.repaint();
		}
	}

	public boolean containsButton(String key) {
		return buttons.containsKey(key);
	}
}
