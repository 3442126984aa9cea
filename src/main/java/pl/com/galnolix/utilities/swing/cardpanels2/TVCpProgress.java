/*
 * Draws one grey 10px square per navigation level in a small panel; setProgress stores the level
 * and repaints.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Wskaźnik głębokości nawigacji po panelach: jeden znacznik na każdy poziom (1 = panel główny).
 */
class TVCpProgress {

	private static final int MARK = 10;
	private int progress = 0;

	private final JPanel panel = new JPanel() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.GRAY);
			// Squares start 4px in and are 14px apart; for example, level 3 draws them at x = 4,
			// 18 and 32. Zero or a negative level draws none.
			for (int i = 0; i < progress; i++)
				g.fillRect(4 + i * (MARK + 4), 4, MARK, MARK);
		}
	};

	TVCpProgress() {
		panel.setPreferredSize(new Dimension(MARK + 8, MARK + 8));
	}

	JPanel getJPanel() {
		return panel;
	}

	void setProgress(int progress) {
		this.progress = progress;
		panel.repaint();
	}
}
