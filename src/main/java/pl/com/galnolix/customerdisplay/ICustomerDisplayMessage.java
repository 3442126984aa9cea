/*
 * One piece of text for the customer display, with its logical row, its justification and whether
 * the row is cleared first.
 */
package pl.com.galnolix.customerdisplay;

/**
 * Komunikat dla wyświetlacza Customer Display: tekst nakładany na linię logiczną.
 */
public interface ICustomerDisplayMessage {
	/**
	 * Wyrównanie tekstu w linii.
	 */
	enum JustificationType { LEFT, CENTER, RIGHT }

	String getText();
	int getLogicalRow();
	/**
	 * @return True - linia jest czyszczona przed nałożeniem tekstu.
	 */
	boolean clearLine();
	JustificationType getJustification();
}
