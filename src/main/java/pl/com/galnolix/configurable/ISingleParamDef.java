/*
 * Describes one configuration parameter: its key, type, default and current value and, for list
 * types, the allowed values with their labels. Value and index are two views of one state, so
 * setting either one changes the other.
 */
package pl.com.galnolix.configurable;

/**
 * Definicja pojedynczego parametru konfiguracji wraz z jego biezaca wartoscia.
 * <p>Dla list (vt_StringList, vt_IndexedList, vt_StringValuesList) wartoscia jest element
 * listy wartosci, a indeksem jego pozycja na tej liscie.
 */
public interface ISingleParamDef {

	/** Typ wartosci parametru. */
	public enum ParamValueType {
		/**
		 * AConfigurableDevice saves this and every other non-integer, non-indexed type as plain
		 * text.
		 */
		vt_String,
		vt_Integer,
		/** Tekst wybierany z listy, zapisywany jako tekst. */
		vt_StringList,
		/** Tekst wybierany z listy, zapisywany jako indeks. */
		vt_IndexedList,
		/** Nazwa portu komunikacyjnego. */
		vt_StringPort,
		/** Wartosc wybierana z listy wartosci opisanych etykietami. */
		vt_StringValuesList,
		vt_StringPassword
	}

	/** Klucz parametru w konfiguracji. */
	public String getShortName();

	public String getDescription();

	public ParamValueType getType();

	public String getDefaultValue();

	/**
	 * For list types the value may lie outside the list, in which case getValueIndex returns -1.
	 */
	public String getValue();

	public void setValue(String value);

	/** Pozycja wartosci na liscie wartosci, -1 gdy jej tam nie ma. */
	public int getValueIndex();

	/** Ustawia wartosc na element listy o podanej pozycji (spoza listy: wartosc domyslna). */
	public void setValueIndex(int index);

	/** Lista dopuszczalnych wartosci (pusta dla parametrow nie bedacych lista). */
	public String[] getValuesList();

	/** Etykiety wartosci z listy (dla vt_StringValuesList), inaczej sama lista wartosci. */
	public String[] getValuesDescList();

	/** Kopia definicji wraz z biezaca wartoscia. */
	public ISingleParamDef duplicate();
}
