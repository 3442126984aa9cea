/*
 * In-memory list of VAT rates addressed by index, with per-item editors, new-item creation,
 * deletion and read-only checks at list and item level. acceptChanges pushes the pending deletions
 * and writes through VatRateListActions, while cancelChanges discards them.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Edycja listy stawek VAT w pamięci; acceptChanges usuwa i zapisuje stawki przez VatRateListActions.
 */
public interface IVatRateListEditor {

    /** Zapis i usuwanie stawek w bazie. */
    interface VatRateListActions {
        /**
         * Implemented by the caller; its failures reach callers of acceptChanges as
         * VatRateActionException.
         */
        void deleteVatRate(UdrIdentifier id) throws VatRateActionException;

        void writeVatRate(UdrStruct vatRate) throws VatRateActionException;
    }

    IVatRateEditor getItemEditor(int index, boolean forEditPurpose) throws VatRateInvalidParameterException;

    IVatRateEditor createNewItemEditor() throws VatRateInvalidParameterException;

    void deleteItem(int index) throws VatRateInvalidParameterException;

    void cancelChanges();

    void acceptChanges() throws VatRateActionException;

    boolean isModified();

    int getCount();

    UdrIdentifier getIdAt(int index) throws VatRateInvalidParameterException;

    String getNameAt(int index) throws VatRateInvalidParameterException;

    void dispose();

    boolean isListReadOnly();

    boolean isVatRateReadOnly(int index);
}
