/*
 * Editor contract over the POS group list, addressed by position, whose index-taking methods may
 * throw PosPrinterInvalidParameterException. Item editors are handed out by position or created
 * new. Pending edits end with acceptChanges or cancelChanges.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edycja listy grup kas w pamięci; acceptChanges usuwa i zapisuje grupy w bazie.
 */
public interface IPosGroupListEditor {

	int getCount();

	UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException;

	String getNameAt(int index) throws PosPrinterInvalidParameterException;

	IPosGroupEditor getItemEditor(int index) throws PosPrinterInvalidParameterException;

	IPosGroupEditor createNewItemEditor() throws PosPrinterInvalidParameterException;

	void deleteItem(int index) throws PosPrinterInvalidParameterException;

	void cancelChanges();

	void acceptChanges() throws PosPrinterActionException;

	boolean isModified();
}
