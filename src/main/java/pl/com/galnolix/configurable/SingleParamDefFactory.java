/*
 * Builds every parameter definition as a TSingleParamDef, so callers see only ISingleParamDef. The
 * overloads differ in how the allowed values and the default are given. Each definition starts
 * with its default as its current value.
 */
package pl.com.galnolix.configurable;

import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;

/**
 * Tworzy definicje parametrow konfiguracji.
 */
public class SingleParamDefFactory {

	/**
	 * A single empty array shared by all non-list parameters; TSingleParamDef only hands out
	 * clones of it.
	 */
	private static final String[] NONE = new String[0];
	private static final String[] YES_NO = new String[] {"Nie", "Tak"};

	/**
	 * Parametr tekstowy lub liczbowy.
	 * @param min, max - zakres wartosci dla vt_Integer (min >= max: bez ograniczen)
	 */
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type,
			String description, String defaultValue, int min, int max) {
		// Example: min 0 and max 0 leave an integer unbounded, while min 1 and max 10 make
		// getIntValue replace 11 with the default.
		return new TSingleParamDef(shortName, type, description, defaultValue, NONE, NONE, min, max);
	}

	/**
	 * Jak wyzej; ostatni argument (flaga podawana przy adresach i identyfikatorach serwerow)
	 * nie zmienia dzialania parametru.
	 */
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type,
			String description, String defaultValue, int min, int max, boolean flag) {
		// The flag is dropped, so both overloads build identical definitions.
		return createSingleParamDef(shortName, type, description, defaultValue, min, max);
	}

	/**
	 * Parametr wybierany z listy; wartoscia domyslna jest element o pozycji defaultIndex.
	 */
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type,
			String description, int defaultIndex, String[] items) {
		// defaultIndex must lie within items, or the array access throws. Values and labels get
		// separate copies of the same list, so the labels equal the values.
		return new TSingleParamDef(shortName, type, description, items[defaultIndex], items.clone(), items.clone(), 0, 0);
	}

	/**
	 * Parametr wybierany z listy wartosci opisanych etykietami (w tej samej kolejnosci).
	 */
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type,
			String description, String defaultValue, String[] values, String[] labels) {
		// defaultValue is not checked against values, so the index reads -1 until a list entry is
		// chosen. Both arrays are cloned, so later changes by the caller have no effect.
		return new TSingleParamDef(shortName, type, description, defaultValue, values.clone(), labels.clone(), 0, 0);
	}

	/**
	 * Parametr Tak/Nie: lista indeksowana {"Nie", "Tak"}, indeks 1 oznacza Tak.
	 */
	public static ISingleParamDef createSingleParamDefYesNo(String shortName, String description, boolean defaultValue) {
		// Example: true gives index 1, so "Tak" becomes both the default and the starting value.
		return createSingleParamDef(shortName, ParamValueType.vt_IndexedList, description, defaultValue ? 1 : 0, YES_NO);
	}
}
