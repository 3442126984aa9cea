/*
 * A table model that sorts its own data and describes each column through IBasicColumn;
 * JTableExtended calls sortByColumnNr when a header is clicked.
 */
package pl.com.galnolix.utilities.swing.table;

import javax.swing.table.TableModel;

/**
 * Model tabeli z opisem kolumn i sortowaniem wykonywanym przez sam model.
 */
public interface ITableModelExtended extends TableModel {

	IBasicColumn getBasicColumn(int columnNr);

	/** Sortuje dane wg kolumny (kolejne wywołania dla tej samej kolumny mogą zmieniać kierunek). */
	void sortByColumnNr(int columnNr);

	/** Kierunek sortowania kolumny: 0 - nieposortowana. */
	int getColumnDataOrdering(int columnNr);
}
