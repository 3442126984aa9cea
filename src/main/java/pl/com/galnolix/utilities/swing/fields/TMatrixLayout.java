/*
 * Lays out same-sized cells in a matrix that has a fixed number of columns (Vertical) or rows
 * (Horizontal), with the other dimension derived from the number of visible components. The cell
 * size is fixed or taken from the largest preferred size. With fit, the fixed dimension of the
 * container is shared equally among cells. Hidden components take no cell.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Układ macierzowy o jednakowych komórkach. Kierunek mówi, w którą stronę macierz rośnie:
 * Vertical - stała liczba kolumn, komponenty wierszami od lewej do prawej, kolejne wiersze w dół;
 * Horizontal - stała liczba wierszy, komponenty kolumnami od góry do dołu, kolejne kolumny w
 * prawo. Jak w GridLayout, druga z liczb (wiersze dla Vertical, kolumny dla Horizontal) nie jest
 * używana, bo wynika z liczby komponentów.
 */
public class TMatrixLayout implements LayoutManager {

	/**
	 * Vertical fills rows left to right and adds rows downward. Horizontal fills columns top to
	 * bottom and adds columns to the right.
	 */
	public enum MatrixDirection {
		Vertical, Horizontal
	}

	private final int rows;
	private final int cols;
	private final MatrixDirection direction;
	private final boolean fit;
	private final Dimension cellSize;
	private final Insets cellInsets;

	/**
	 * @param pRows       liczba wierszy (dla kierunku Horizontal)
	 * @param pCols       liczba kolumn (dla kierunku Vertical)
	 * @param pDirection  kierunek wzrostu macierzy
	 * @param pFit        czy komórki dzielą między siebie cały wymiar stały kontenera (szerokość dla
	 *                    Vertical, wysokość dla Horizontal); inaczej mają rozmiar komórki
	 * @param pCellSize   rozmiar komórki; null - największy rozmiar preferowany komponentów
	 * @param pCellInsets odstęp komponentu od brzegów komórki; null - bez odstępu
	 */
	public TMatrixLayout(int pRows, int pCols, MatrixDirection pDirection, boolean pFit, Dimension pCellSize, Insets pCellInsets) {
		// Zero or negative counts become 1, which rules out division by zero in gridSize and
		// layoutContainer.
		this.rows = Math.max(1, pRows);
		this.cols = Math.max(1, pCols);
		this.direction = pDirection;
		this.fit = pFit;
		this.cellSize = pCellSize;
		// Null insets become zero insets, so later arithmetic never has to check for null.
		this.cellInsets = pCellInsets != null ? pCellInsets : new Insets(0, 0, 0, 0);
	}

	/**
	 * Components are read from the container at layout time, so no per-component state is kept.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	/** Liczba kolumn i wierszy dla n komponentów. */
	private int[] gridSize(int n) {
		// The result is {columns, rows}. For Horizontal with 2 rows, 5 components need (5+1)/2 = 3
		// columns.
		if (direction == MatrixDirection.Horizontal) {
			return new int[] { Math.max(1, (n + rows - 1) / rows), rows };
		}
		// For Vertical with 3 columns, 7 components give (7+2)/3 = 3 rows. Zero components still
		// give one row, so preferred size keeps one cell of height.
		return new int[] { cols, Math.max(1, (n + cols - 1) / cols) };
	}

	/** Rozmiar komórki razem z odstępami. */
	private Dimension outerCellSize(Container parent) {
		int w = 0;
		int h = 0;
		// A fixed cell size ignores the components' own preferred sizes.
		if (cellSize != null) {
			w = cellSize.width;
			h = cellSize.height;
		} else {
			// The largest preferred width and height are taken independently, so a cell can be
			// wider than one component and taller than another.
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = c.getPreferredSize();
					w = Math.max(w, d.width);
					h = Math.max(h, d.height);
				}
			}
		}
		// The insets are added around the inner size; layoutContainer subtracts them again to get
		// the component's bounds.
		return new Dimension(w + cellInsets.left + cellInsets.right, h + cellInsets.top + cellInsets.bottom);
	}

	private int visibleCount(Container parent) {
		int n = 0;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				n++;
			}
		}
		return n;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// The tree lock keeps the component list steady while it is counted and measured.
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int[] grid = gridSize(visibleCount(parent));
			Dimension cell = outerCellSize(parent);
			// For Vertical, 3 columns and 7 visible components with 100x40 outer cells and zero
			// container insets, the preferred size is 300x120.
			return new Dimension(in.left + in.right + grid[0] * cell.width, in.top + in.bottom + grid[1] * cell.height);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// The minimum is the preferred size, so containers never shrink cells below their computed
		// size.
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int[] grid = gridSize(visibleCount(parent));
			Dimension cell = outerCellSize(parent);
			int cw = cell.width;
			int ch = cell.height;
			// Fit applies only to the fixed dimension: columns share the width for Vertical, and
			// rows share the height for Horizontal.
			if (fit && direction == MatrixDirection.Vertical) {
				// With a width of 310, insets of 5 on each side and 3 columns, each cell is 100
				// wide. Integer division leaves any remainder unused at the right.
				cw = (parent.getWidth() - in.left - in.right) / grid[0];
			} else if (fit) {
				ch = (parent.getHeight() - in.top - in.bottom) / grid[1];
			}
			int i = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				// i counts only visible components. For Vertical with 3 columns, i=4 lands in
				// column 1, row 1. For Horizontal with 2 rows, i=3 lands in column 1, row 1.
				int col = direction == MatrixDirection.Vertical ? i % grid[0] : i / grid[1];
				int row = direction == MatrixDirection.Vertical ? i / grid[0] : i % grid[1];
				// Each component is inset inside its cell, and its width and height are floored at
				// 0 when the insets are larger than the cell.
				c.setBounds(in.left + col * cw + cellInsets.left, in.top + row * ch + cellInsets.top,
						Math.max(0, cw - cellInsets.left - cellInsets.right), Math.max(0, ch - cellInsets.top - cellInsets.bottom));
				i++;
			}
		}
	}
}
