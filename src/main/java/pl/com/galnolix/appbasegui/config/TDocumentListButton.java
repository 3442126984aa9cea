/*
 * Builds the document list's button keys once from one settings section and hands out fixed icons.
 * The constructor reads twelve keys through the private key helper, each with a built-in default,
 * so an absent entry falls back instead of failing. Only a malformed key text stops construction,
 * with EKeyboardException. Icon getters return TCommonIconResource constants and read no settings.
 * Every key field is final, so each getter always returns the object built in the constructor.
 */
package pl.com.galnolix.appbasegui.config;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Ikony i klawisze przycisków listy dokumentów. Ikony pochodzą z TCommonIconResource, klawisze z sekcji
 * ustawień (klucze jak nazwy getterów bez "get", np. OkKey=VK_ENTER, opis jak w
 * TCommonVirtualKeys.createKeyDefinition); tekst klawisza to jego opis.
 */
public class TDocumentListButton {

    /**
     * Each field is filled once in the constructor, and each is paired with the settings key
     * passed as its name.
     */
    private final IVirtualKey additionalKey, cancelKey, configKey, customerKey, findKey, listDeleteKey,
            listInsertKey, nextDayKey, nextWeekKey, okKey, prevDayKey, printKey;

    /**
     * @param section sekcja ustawień z klawiszami; brakujący klucz daje klawisz domyślny
     * @throws EKeyboardException błędny opis klawisza w ustawieniach
     */
    public TDocumentListButton(ISIngleSectionConfigParams section) throws EKeyboardException {
        additionalKey = key(section, "AdditionalKey", "VK_F6");
        cancelKey = key(section, "CancelKey", "VK_ESCAPE");
        configKey = key(section, "ConfigKey", "VK_F10");
        customerKey = key(section, "CustomerKey", "VK_F3");
        findKey = key(section, "FindKey", "VK_F7");
        listDeleteKey = key(section, "ListDeleteKey", "VK_DELETE");
        listInsertKey = key(section, "ListInsertKey", "VK_INSERT");
        nextDayKey = key(section, "NextDayKey", "VK_PAGE_DOWN");
        // A default can combine a modifier with a key, as here. The text goes through
        // TCommonVirtualKeys.createKeyDefinition, so a value in the settings file uses the same
        // form.
        nextWeekKey = key(section, "NextWeekKey", "CTRL+VK_PAGE_DOWN");
        okKey = key(section, "OkKey", "VK_ENTER");
        prevDayKey = key(section, "PrevDayKey", "VK_PAGE_UP");
        printKey = key(section, "PrintKey", "VK_F9");
    }

    /**
     * Reads the setting named name, or def when it is absent, and parses it into one key
     * definition. It then wraps that definition as a virtual key named after the settings key,
     * with the raw setting text as its text. For example, OkKey unset gives a key whose text is
     * VK_ENTER.
     */
    private static IVirtualKey key(ISIngleSectionConfigParams section, String name, String def) throws EKeyboardException {
        String text = section.readParamAsStringWithDefault(name, def);
        // Exactly one definition per key, so a setting cannot bind several keystrokes to one
        // action here.
        IKeyDefinition[] keys = { TCommonVirtualKeys.createKeyDefinition(text) };
        return TCommonVirtualKeys.createVirtualKey(name, keys, text, "");
    }

    /**
     * Icons do not depend on the settings, so every instance returns the same shared objects.
     */
    public IVirtualIcon getAddIcon() { return TCommonIconResource.ADD; }
    public IVirtualIcon getBarcodeSearchIcon() { return TCommonIconResource.BARCODE_SEARCH; }
    public IVirtualIcon getCancelIcon() { return TCommonIconResource.CANCEL; }
    public IVirtualIcon getCashierIcon() { return TCommonIconResource.CASHIER; }
    public IVirtualIcon getClearIcon() { return TCommonIconResource.CLEAR; }
    public IVirtualIcon getConfigIcon() { return TCommonIconResource.CONFIG; }
    public IVirtualIcon getCustomerIcon() { return TCommonIconResource.CUSTOMER; }
    public IVirtualIcon getDocumentTypesIcon() { return TCommonIconResource.DOCUMENT_TYPES; }
    public IVirtualIcon getDownIcon() { return TCommonIconResource.DOWN; }
    public IVirtualIcon getFindDateRangeIcon() { return TCommonIconResource.FIND_DATE_RANGE; }
    public IVirtualIcon getPrintIcon() { return TCommonIconResource.PRINT; }
    public IVirtualIcon getSearchIcon() { return TCommonIconResource.SEARCH; }
    public IVirtualIcon getUpIcon() { return TCommonIconResource.UP; }
    public IVirtualIcon getYesIcon() { return TCommonIconResource.YES; }

    public IVirtualKey getAdditionalKey() { return additionalKey; }
    public IVirtualKey getCancelKey() { return cancelKey; }
    public IVirtualKey getConfigKey() { return configKey; }
    public IVirtualKey getCustomerKey() { return customerKey; }
    public IVirtualKey getFindKey() { return findKey; }
    public IVirtualKey getListDeleteKey() { return listDeleteKey; }
    public IVirtualKey getListInsertKey() { return listInsertKey; }
    public IVirtualKey getNextDayKey() { return nextDayKey; }
    public IVirtualKey getNextWeekKey() { return nextWeekKey; }
    public IVirtualKey getOkKey() { return okKey; }
    public IVirtualKey getPrevDayKey() { return prevDayKey; }
    public IVirtualKey getPrintKey() { return printKey; }
}
