/*
 * Lays out labels in a headless panel under three TMatrixLayout settings and checks the preferred
 * size and the bounds chosen for some components. Preferred size is read before setSize, and
 * bounds are read only after doLayout, because setSize alone places nothing.
 */
package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TMatrixLayoutTest {

	static {
		// Set as the class loads, before any Swing call, so no display is needed.
		System.setProperty("java.awt.headless", "true");
	}

	private static JPanel panel(TMatrixLayout layout, int count) {
		JPanel p = new JPanel(layout);
		for (int i = 0; i < count; i++) {
			JLabel l = new JLabel();
			// Heights grow 20, 21, 22 and so on, so with five labels the tallest is 24.
			l.setPreferredSize(new Dimension(50, 20 + i));
			p.add(l);
		}
		return p;
	}

	@Test
	void cellsFollowDirectionSizeAndFit() {
		// Vertical, 2 columns: 5 components make 3 rows of the largest cell (50x24), row by row.
		JPanel v = panel(new TMatrixLayout(10, 2, TMatrixLayout.MatrixDirection.Vertical, false, null, null), 5);
		assertEquals(new Dimension(100, 72), v.getPreferredSize());
		v.setSize(300, 200);
		v.doLayout();
		// Index 3 lands in row 3/2 = 1 and column 3%2 = 1, which gives x = 50 and y = 24.
		assertEquals(new Rectangle(50, 24, 50, 24), v.getComponent(3).getBounds());
		assertEquals(new Rectangle(0, 48, 50, 24), v.getComponent(4).getBounds());

		// Fit: the columns share the whole width; the cell insets stay empty.
		JPanel f = panel(new TMatrixLayout(1, 2, TMatrixLayout.MatrixDirection.Vertical, true, new Dimension(40, 30), new Insets(1, 2, 3, 4)), 3);
		// Each cell is 40+2+4 wide and 30+1+3 high: the fixed size plus the insets' left and
		// right, and top and bottom.
		assertEquals(new Dimension(2 * 46, 2 * 34), f.getPreferredSize());
		f.setSize(300, 200);
		f.doLayout();
		// 300 split over two columns gives 150 per column, so component 1 starts at 150+2 and is
		// 150-2-4 = 144 wide.
		assertEquals(new Rectangle(152, 1, 144, 30), f.getComponent(1).getBounds());

		// Horizontal, 2 rows: filled column by column, growing to the right.
		JPanel h = panel(new TMatrixLayout(2, 1, TMatrixLayout.MatrixDirection.Horizontal, false, new Dimension(40, 30), null), 3);
		assertEquals(new Dimension(80, 60), h.getPreferredSize());
		h.setSize(80, 60);
		h.doLayout();
		assertEquals(new Rectangle(0, 30, 40, 30), h.getComponent(1).getBounds());
		assertEquals(new Rectangle(40, 0, 40, 30), h.getComponent(2).getBounds());
	}
}
