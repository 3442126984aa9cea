/*
 * Supplies buttons for automatic panels. getButtonsByPattern turns a pattern into button
 * descriptions, each either an item or a nested automatic panel, and isHidden decides which panels
 * stay out of view. dispose ends use of the source.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Źródło danych paneli automatycznych (grupy, kategorie, towary wg wzorca).
 */
public interface ICp2PanelDataSource {

	public Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception;

	/** Czy panel ma być ukryty (przyciski prowadzące do niego nie są pokazywane). */
	public boolean isHidden(ICp2Panel panel);

	public void dispose();

	//==========================================================================

	/**
	 * Pozycja źródła danych: towar albo podpanel automatyczny.
	 */
	public interface ICp2ButtonDataSourceInfo {

		/**
		 * The type tells the caller whether getButtonAction is an item action or the target of a
		 * nested automatic panel, and so how to treat the returned Object.
		 */
		public enum ButtonType { Item, SubPanelAuto }

		public ButtonType getButtonType();

		/** Akcja: String (np. kod towaru, nazwa panelu) albo ICp2Pattern podpanelu. */
		public Object getButtonAction();

		public String getName();

		public String getNameShort();

		public String getBarcode();

		public String getUnitName();

		public INumber getPrice();

		public INumber getPrice1();

		public INumber getPrice2();

		public INumber getPrice3();

		public INumber getPrice4();

		public INumber getStockAmount();
	}
}
