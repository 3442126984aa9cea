/*
 * Provides a table cell renderer with a fixed horizontal alignment passed to the constructor.
 */
package pl.com.galnolix.utilities.swing.fields;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer komórki tabeli z zadanym wyrównaniem poziomym.
 */
public class TCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * @param justify wyrównanie poziome: SwingConstants.LEFT, CENTER, RIGHT, LEADING lub TRAILING
	 */
	public TCellRenderer(int justify) {
		super();
		setHorizontalAlignment(justify);
	}
}
