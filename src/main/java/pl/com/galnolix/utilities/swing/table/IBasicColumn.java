/*
 * Describes one column of an extended table: its shown name, a summary text and a group name for
 * each group level, and whether its values are decimal numbers.
 */
package pl.com.galnolix.utilities.swing.table;

/**
 * Opis kolumny tabeli rozszerzonej: nazwa widoczna, podsumowania i nazwy grup.
 */
public interface IBasicColumn {

	String getVisibleName();

	/** Tekst podsumowania kolumny dla grupy danego poziomu. */
	String getSummary(int groupNr);

	/** Nazwa grupy danego poziomu. */
	String getGroupName(int groupNr);

	/** Czy wartości kolumny są liczbami z separatorem dziesiętnym. */
	boolean isDecimalSeparator();
}
