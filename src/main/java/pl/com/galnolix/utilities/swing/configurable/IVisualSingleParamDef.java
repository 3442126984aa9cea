/*
 * Defines the contract for a one-parameter editor: read the edited value into the editor's private
 * copy or into a fresh duplicate, ask whether the selection differs from that copy, and enable or
 * disable the editor.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Edytor wartosci pojedynczego parametru (komponent graficzny). Edytor pracuje na kopii
 * parametru, wiec parametr przekazany do niego nie zmienia sie.
 */
public interface IVisualSingleParamDef {

	/** Zwraca wewnetrzna kopie parametru z wartoscia wybrana w edytorze. */
	public ISingleParamDef getEditParam();

	/** true, gdy wartosc w edytorze rozni sie od wartosci kopii parametru. */
	public boolean isChange();

	/** Zwraca nowa kopie parametru z wartoscia wybrana w edytorze. */
	public ISingleParamDef getDuplicateEditParam();

	/**
	 * The Swing editors implementing this interface inherit a matching public setEnabled(boolean)
	 * from Component, so they need no code of their own for it.
	 */
	public void setEnabled(boolean enabled);
}
