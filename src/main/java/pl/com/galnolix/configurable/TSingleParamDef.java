/*
 * Holds a parameter definition together with its mutable current value, which starts as the
 * default. The index is always computed from the value by a list lookup, and integer reading
 * checks the value only when it is asked for.
 */
package pl.com.galnolix.configurable;

import java.util.Arrays;

/**
 * Implementacja definicji parametru; tworzona przez SingleParamDefFactory.
 */
class TSingleParamDef implements ISingleParamDef {

	private final String shortName;
	private final ParamValueType type;
	private final String description;
	private final String defaultValue;
	private final String[] values;
	private final String[] labels;
	// zakres dla vt_Integer (min >= max: bez ograniczen)
	private final int min;
	private final int max;
	private String value;

	TSingleParamDef(String shortName, ParamValueType type, String description, String defaultValue,
			String[] values, String[] labels, int min, int max) {
		this.shortName = shortName;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
		this.values = values;
		this.labels = labels;
		this.min = min;
		this.max = max;
		this.value = defaultValue;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDescription() {
		return description;
	}

	public ParamValueType getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getValueIndex() {
		// Matches with equals against the stored values. Non-list parameters have an empty list
		// and always give -1.
		return Arrays.asList(values).indexOf(value);
	}

	public void setValueIndex(int index) {
		// Example with {"Nie", "Tak"}: index 1 sets "Tak", and index 5 or -1 sets the default
		// value.
		value = (index >= 0 && index < values.length) ? values[index] : defaultValue;
	}

	public String[] getValuesList() {
		return values.clone();
	}

	public String[] getValuesDescList() {
		return labels.clone();
	}

	public ISingleParamDef duplicate() {
		// The arrays are shared, since this class never writes to them and only returns clones.
		// The value is copied, so later edits to the copy and the original stay apart.
		TSingleParamDef copy = new TSingleParamDef(shortName, type, description, defaultValue, values, labels, min, max);
		copy.value = value;
		return copy;
	}

	/**
	 * Wartosc calkowita parametru; gdy nie jest liczba lub wykracza poza zakres - wartosc domyslna.
	 */
	int getIntValue() {
		// Parsed outside the try, so a non-numeric default throws NumberFormatException out of
		// this method.
		int def = Integer.parseInt(defaultValue);
		try {
			int n = Integer.parseInt(value.trim());
			// Example with min 1 and max 99: " 42 " gives 42, while "150", "abc" or a null value
			// give the default. With min >= max, any integer passes.
			return (min < max && (n < min || n > max)) ? def : n;
		} catch (NumberFormatException | NullPointerException ex) {
			return def;
		}
	}
}
