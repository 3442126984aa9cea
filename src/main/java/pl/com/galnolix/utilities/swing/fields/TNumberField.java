/*
 * Provides a text field whose document filter accepts an edit only if the whole resulting text is
 * an optional leading minus, digits and at most one '.' or ',' with optional digits after it. The
 * text must also stay within an optional maximum length.
 */
package pl.com.galnolix.utilities.swing.fields;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Pole tekstowe przyjmujące tylko liczbę: opcjonalny minus na początku, cyfry i co najwyżej jeden
 * separator dziesiętny ('.' lub ','). Zmiana, po której tekst nie byłby taką liczbą, jest
 * odrzucana.
 */
public class TNumberField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * @param pLength    największa liczba znaków (0 - bez ograniczenia); także szerokość pola
	 * @param pAlignment wyrównanie tekstu (JTextField.LEFT, CENTER, RIGHT ...)
	 */
	public TNumberField(int pLength, int pAlignment) {
		// The same number sets the visible column count and the maximum length.
		super(pLength);
		setHorizontalAlignment(pAlignment);
		// Captured as a final copy so that the anonymous filter can read it.
		final int maxLength = pLength;
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				// Inserts and removals are routed through replace, so every edit is checked by the
				// same rule.
				replace(fb, offset, 0, text, attr);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				// A deletion is checked too, so removing a character that would leave an invalid
				// text is refused.
				replace(fb, offset, length, "", null);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// The check runs on the full text as it would be after the edit, not on the
				// inserted fragment alone.
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
				// Accepted examples are "", "-", "-12,5" and "3."; "1.2.3" and "1-2" are refused.
				// With a maximum length of 5, "123456" is refused, and 0 or less means no limit. A
				// refused edit is silently dropped.
				if ((maxLength <= 0 || result.length() <= maxLength) && result.matches("-?[0-9]*([.,][0-9]*)?")) {
					super.replace(fb, offset, length, text, attrs);
				}
			}
		});
	}
}
