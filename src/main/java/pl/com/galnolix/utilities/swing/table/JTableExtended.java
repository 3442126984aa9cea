/*
 * On a header click, asks an ITableModelExtended model to sort by that column, then reloads header
 * names and rows with refreshColumn; ownSorting turns this off.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Tabela z sortowaniem przez model (ITableModelExtended.sortByColumnNr po kliknięciu nagłówka)
 * i odświeżeniem dla modeli, które nie zgłaszają zmian.
 */
public class JTableExtended extends JTable {

	private static final long serialVersionUID = 1L;

	private boolean ownSorting = true;

	public JTableExtended() {
		// With a null model, JTable creates its default model, which is not an
		// ITableModelExtended, so header clicks do nothing until setModel is called.
		this(null);
	}

	public JTableExtended(TableModel model) {
		super(model);
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (ownSorting && col >= 0 && getModel() instanceof ITableModelExtended) {
					((ITableModelExtended) getModel()).sortByColumnNr(convertColumnIndexToModel(col));
					refreshColumn();
				}
			}
		});
	}

	/**
	 * Włącza (domyślnie) lub wyłącza sortowanie po kliknięciu nagłówka kolumny.
	 */
	public void setOwnSortin(boolean ownSorting) {
		this.ownSorting = ownSorting;
	}

	/**
	 * Odczytuje na nowo nazwy kolumn i wszystkie wiersze modelu, zachowując kolumny (szerokości,
	 * renderery).
	 */
	public void refreshColumn() {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			// Columns whose model index is past the model's column count are skipped, so a model
			// with fewer columns does not throw.
			if (col.getModelIndex() < getModel().getColumnCount()) {
				col.setHeaderValue(getModel().getColumnName(col.getModelIndex()));
			}
		}
		getTableHeader().repaint();
		tableChanged(new TableModelEvent(getModel()));
	}
}
