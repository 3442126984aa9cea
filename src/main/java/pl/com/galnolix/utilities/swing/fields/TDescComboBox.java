/*
 * Shows a combo box of string values by their descriptions, wrapping each value in a TItem whose
 * toString is the description. Selection can be set by value, and the chosen value is read back
 * through getSelectedItemValue.
 */
package pl.com.galnolix.utilities.swing.fields;

import javax.swing.JComboBox;

/**
 * Lista rozwijalna wartości tekstowych pokazująca ich opisy. Wybór ustawia się i odczytuje
 * wartością, a nie opisem.
 */
public class TDescComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param values wartości
	 * @param descs  opisy pokazywane dla wartości o tym samym indeksie; brak opisu (null lub
	 *               krótsza tablica) pokazuje samą wartość
	 */
	public TDescComboBox(String[] values, String[] descs) {
		super();
		for (int i = 0; values != null && i < values.length; i++) {
			// A missing description, whether from a null array, a shorter array or a null element,
			// falls back to the value itself. So values {"A","B"} with descs {"Alpha"} show
			// "Alpha" and "B".
			String desc = (descs != null && i < descs.length && descs[i] != null) ? descs[i] : values[i];
			addItem(new TItem(values[i], desc));
		}
	}

	/**
	 * Przyjmuje pozycję listy albo wartość; wartość spoza listy nie zmienia wyboru.
	 */
	@Override
	public void setSelectedItem(Object anObject) {
		// TItems pass straight to the superclass. JComboBox also selects items this way
		// internally, so that path must not be intercepted.
		if (anObject instanceof TItem) {
			super.setSelectedItem(anObject);
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			TItem item = (TItem) getItemAt(i);
			// The comparison is null-safe, so a null value is selected only by passing null. The
			// first matching item wins when values repeat.
			if (item.value == null ? anObject == null : item.value.equals(anObject)) {
				super.setSelectedItem(item);
				return;
			}
		}
	}

	/**
	 * @return wartość wybranej pozycji albo null, gdy nic nie wybrano
	 */
	public String getSelectedItemValue() {
		Object item = getSelectedItem();
		// A selection that is not a TItem, including no selection at all, reads as null.
		return item instanceof TItem ? ((TItem) item).value : null;
	}

	private static class TItem {
		private final String value;
		private final String desc;

		TItem(String value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}
}
