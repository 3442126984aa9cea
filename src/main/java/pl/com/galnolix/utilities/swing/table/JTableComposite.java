/*
 * Puts the data table in the center, in a scroll pane with a widened vertical bar, and the summary
 * table at the bottom, in a pane without scroll bars. Two listeners set up in the constructor keep
 * the summary in step with the data table: one listens on the data viewport and one on the data
 * table's properties.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabela danych (przewijana, z nagłówkiem) z tabelą podsumowania pod nią. Podsumowanie ma czcionkę
 * i wysokość wiersza tabeli danych i przesuwa się z nią w poziomie; szerokości kolumn ustawia
 * twórca.
 */
public class JTableComposite extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTableExtended dataTable;
	private final JTableExtended summaryTable;
	private final JScrollPane dataScrollPane;

	/**
	 * @param pDataModel     model danych
	 * @param pSummaryModel  model podsumowania
	 * @param pScrollBarSize o ile poszerzyć pionowy pasek przewijania (ekrany dotykowe)
	 * @param pSelectColumn  czy kolumna 0 jest kolumną zaznaczania (bez zmiany szerokości)
	 */
	JTableComposite(ITableModelExtended pDataModel, ITableModelExtended pSummaryModel, int pScrollBarSize, boolean pSelectColumn) {
		// In BorderLayout the SOUTH pane gets only its preferred height, and the data pane takes
		// the rest.
		super(new BorderLayout());
		dataTable = new JTableExtended(pDataModel);
		summaryTable = new JTableExtended(pSummaryModel);
		// Turns off the header-click sorting that JTableExtended installs by default.
		summaryTable.setOwnSortin(false);
		summaryTable.setTableHeader(null);
		summaryTable.setFocusable(false);
		// The column count is checked first because getColumn(0) throws on an empty column model.
		if (pSelectColumn && dataTable.getColumnCount() > 0) {
			dataTable.getColumnModel().getColumn(0).setResizable(false);
		}

		dataScrollPane = new JScrollPane(dataTable);
		// Adds pScrollBarSize pixels to the bar's preferred width and keeps its height; for
		// example, a 17-pixel bar with 10 becomes 27.
		Dimension d = dataScrollPane.getVerticalScrollBar().getPreferredSize();
		dataScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(d.width + pScrollBarSize, d.height));

		final JScrollPane summaryScrollPane = new JScrollPane(summaryTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// The height is the summary table's height plus the insets, so no empty space
				// shows; for example, one 16-pixel row with 1-pixel insets gives 18.
				return new Dimension(super.getPreferredSize().width, summaryTable.getPreferredSize().height + getInsets().top + getInsets().bottom);
			}
		};
		dataScrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JViewport vp = summaryScrollPane.getViewport();
				// Only x is copied and y stays 0, so vertical scrolling of the data never moves
				// the summary rows.
				vp.setViewPosition(new Point(dataScrollPane.getViewport().getViewPosition().x, 0));
			}
		});
		dataTable.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("font".equals(evt.getPropertyName())) {
					summaryTable.setFont(dataTable.getFont());
				} else if ("rowHeight".equals(evt.getPropertyName())) {
					summaryTable.setRowHeight(dataTable.getRowHeight());
					// Runs layout again so that the overridden preferred size is read with the new
					// row height.
					summaryScrollPane.revalidate();
				}
			}
		});

		add(dataScrollPane, BorderLayout.CENTER);
		add(summaryScrollPane, BorderLayout.SOUTH);
	}

	public JTableExtended getDataColumnsTable() {
		return dataTable;
	}

	public JTableExtended getSummaryColumnsTable() {
		return summaryTable;
	}

	public JScrollPane getDataScrollPane() {
		return dataScrollPane;
	}
}
