/*
 * Editor contract for one POS group's name, where acceptChanges may refuse the value with
 * PosPrinterActionException.
 */
package pl.com.galnolix.retail.pos;

/**
 * Edytor grupy kas.
 */
public interface IPosGroupEditor {

	String getName();

	void setName(String value);

	void cancelChanges();

	void acceptChanges() throws PosPrinterActionException;

	boolean isModified();
}
