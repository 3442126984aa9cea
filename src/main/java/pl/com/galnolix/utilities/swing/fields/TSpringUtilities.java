/*
 * Holds a static helper that places the first rows*cols children of a SpringLayout container into
 * a compact grid through springs. Each column takes the width of its widest cell, each row the
 * height of its tallest cell, and the container's east and south edges are tied to the end of the
 * grid.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Pomocnicze operacje dla kontenerów z układem SpringLayout.
 */
public class TSpringUtilities {

	/**
	 * The private constructor leaves only the static methods usable.
	 */
	private TSpringUtilities() {
	}

	/**
	 * Układa pierwsze rows*cols komponentów kontenera w siatkę, w której każda kolumna jest tak
	 * szeroka jak jej najszerszy komponent, a każdy wiersz tak wysoki jak jego najwyższy komponent.
	 * Kontener musi mieć układ SpringLayout.
	 *
	 * @param parent   kontener
	 * @param rows     liczba wierszy
	 * @param cols     liczba kolumn
	 * @param initialX odstęp od lewej krawędzi
	 * @param initialY odstęp od górnej krawędzi
	 * @param xPad     odstęp między kolumnami
	 * @param yPad     odstęp między wierszami
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		// The cast fails for any other layout manager, and getConstraintsForCell repeats the same
		// cast.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// x is the left edge of the current column and moves right by width plus xPad after each
		// column.
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			// The column width is a max spring over the column's cells, so it follows later
			// changes to their widths.
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, getConstraintsForCell(r, c, parent, cols).getWidth());
			}
			// The cells are assigned only after the maximum is complete, so every cell in the
			// column gets the same x and width.
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			// With initialX 6, widths 50 and 80 and xPad 6, the columns start at 6 and 62, and x
			// ends at 148.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// Rows repeat the column process vertically, with yPad between rows.
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, getConstraintsForCell(r, c, parent, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// Prawa i dolna krawędź kontenera za ostatnią kolumną i ostatnim wierszem.
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// Because x and y already include a trailing xPad and yPad, the container's right and
		// bottom edges keep that gap after the last column and row.
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getConstraintsForCell(int row, int col, Container parent, int cols) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Children are taken in row order, so cell (r,c) is child r*cols+c. The container must
		// hold at least rows*cols children, or getComponent throws.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
