/*
 * In-memory list of units of measure addressed by index, with per-item editors, new-item creation,
 * deletion and read-only checks at list and item level. acceptChanges pushes the pending deletions
 * and writes through UnitNameListActions, while cancelChanges discards them.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Edycja listy jednostek miary w pamięci; acceptChanges usuwa i zapisuje przez UnitNameListActions.
 */
public interface IUnitNameListEditor {

    /** Zapis i usuwanie jednostek w bazie. */
    interface UnitNameListActions {
        /**
         * Implemented by the caller; its failures reach callers of acceptChanges as
         * UnitNameActionException.
         */
        void deleteUnitName(UdrIdentifier id) throws UnitNameActionException;

        void writeUnitName(UdrStruct unitName) throws UnitNameActionException;
    }

    int getCount();

    UdrIdentifier getIdAt(int index) throws UnitNameInvalidParameterException;

    String getNameAt(int index) throws UnitNameInvalidParameterException;

    int getPrecissionAt(int index) throws UnitNameInvalidParameterException;

    IUnitNameEditor getItemEditor(int index, boolean forWrite) throws UnitNameInvalidParameterException;

    IUnitNameEditor createNewItemEditor() throws UnitNameInvalidParameterException;

    void deleteItem(int index) throws UnitNameInvalidParameterException;

    void cancelChanges();

    void acceptChanges() throws UnitNameActionException;

    boolean isModified();

    void dispose();

    boolean isListReadOnly();

    /**
     * Per-item read-only state, separate from isListReadOnly for the whole list.
     */
    boolean isUnitNameReadOnly(int index);
}
