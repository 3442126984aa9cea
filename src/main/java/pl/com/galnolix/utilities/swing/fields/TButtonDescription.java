/*
 * Describes a single button of a TButtonGridPanel: its text, icon, action command, hint and
 * background color. Name, command and key are public and mutable so they can be adjusted before
 * the grid is built. Icon, hint and color are fixed at construction.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Opis jednego przycisku panelu TButtonGridPanel. Nazwa, polecenie i klawisz są publiczne, żeby
 * twórca mógł je poprawić przed zbudowaniem panelu (np. dopisać klawisz do nazwy).
 */
public class TButtonDescription implements TButtonGridPanel.IButtonDescription {

	/**
	 * The panel reads this field through getButtonName when building, so changes made after
	 * setButtonDescription do not reach an existing button.
	 */
	public String btnName;
	/**
	 * The grid panel sets this string as the button's action command, and it splits the string at
	 * '-' into parameters when the button is clicked.
	 */
	public String actionCode;
	private final IVirtualIcon btnIcon;
	private final String btnHint;
	private final Color btnColor;
	/** Klawisz przypisany przyciskowi; panel go nie używa, służy twórcy do rejestracji akcji. */
	public IVirtualKey btnKey;

	/**
	 * @param pName       tekst przycisku
	 * @param pIcon       ikona (może być null)
	 * @param pActionCode polecenie akcji; część po pierwszym '-' to parametry
	 * @param pHint       podpowiedź
	 * @param pColor      kolor tła (null - domyślny)
	 */
	public TButtonDescription(String pName, IVirtualIcon pIcon, String pActionCode, String pHint, Color pColor) {
		// Every argument is stored as given, with no null checks; the panel treats a null name as
		// "" and skips a null icon or color.
		this.btnName = pName;
		this.btnIcon = pIcon;
		this.actionCode = pActionCode;
		this.btnHint = pHint;
		this.btnColor = pColor;
	}

	@Override
	public String getButtonName() {
		return btnName;
	}

	@Override
	public IVirtualIcon getButtonIcon() {
		return btnIcon;
	}

	@Override
	public String getActionCode() {
		return actionCode;
	}

	@Override
	public String getButtonHint() {
		return btnHint;
	}

	@Override
	public Color getButtonColor() {
		return btnColor;
	}
}
