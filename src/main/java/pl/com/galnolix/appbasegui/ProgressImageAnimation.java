/*
 * Provides a busy indicator: a 60x60 component that draws a thick 270-degree arc. A Swing timer
 * advances the arc by 30 degrees every 100 ms and repaints it. start begins the rotation and
 * dispose stops the timer.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Animacja oczekiwania okna postępu: obracający się łuk rysowany co 100 ms.
 */
public class ProgressImageAnimation {

	/** Komponent z animacją; start uruchamia, dispose zatrzymuje. */
	public static class ProgressAnimationWorker {
		private int angle = 0;
		private final JComponent icon = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setStroke(new BasicStroke(5));
				g2.setColor(new Color(0x3366cc));
				// The arc fits the smaller side, with 4 pixels of margin on each side. For
				// example, a 60x60 component gives a 52-pixel arc drawn from (4, 4).
				int s = Math.min(getWidth(), getHeight()) - 8;
				g2.drawArc(4, 4, s, s, -angle, 270);
				g2.dispose();
			}
		};
		private final Timer timer = new Timer(100, e -> {
			// The angle cycles through 0, 30, ..., 330, so a full turn takes 12 ticks, or 1.2 s.
			// The angle is negated when drawn, so the arc turns clockwise.
			angle = (angle + 30) % 360;
			getIconWrapper().repaint();
		});

		ProgressAnimationWorker() {
			icon.setPreferredSize(new Dimension(60, 60));
		}

		public JComponent getIconWrapper() {
			return icon;
		}

		public void start() {
			timer.start();
		}

		public void dispose() {
			timer.stop();
		}
	}

	public static ProgressAnimationWorker createWorker() {
		return new ProgressAnimationWorker();
	}
}
