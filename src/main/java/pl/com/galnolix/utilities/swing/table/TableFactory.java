/*
 * Static factory for JTableComposite, whose constructor is package-private, so code outside this
 * package must create the composite here.
 */
package pl.com.galnolix.utilities.swing.table;

/**
 * Fabryka tabel rozszerzonych.
 */
public class TableFactory {

	/**
	 * Private, because the class has only static methods.
	 */
	private TableFactory() {
	}

	/**
	 * Tworzy tabelę danych z tabelą podsumowania.
	 *
	 * @param pDataModel     model danych
	 * @param pSummaryModel  model podsumowania (zwykle jeden wiersz)
	 * @param pScrollBarSize o ile poszerzyć pionowy pasek przewijania (0 - standardowy)
	 * @param pSelectColumn  czy kolumna 0 jest kolumną zaznaczania
	 */
	public static JTableComposite createJTableCompositeWithSummary(ITableModelExtended pDataModel, ITableModelExtended pSummaryModel,
			int pScrollBarSize, boolean pSelectColumn) {
		// The arguments are passed on unchanged.
		return new JTableComposite(pDataModel, pSummaryModel, pScrollBarSize, pSelectColumn);
	}
}
