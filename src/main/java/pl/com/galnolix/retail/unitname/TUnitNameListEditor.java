/*
 * Keeps an in-memory, name-sorted working list of unit-of-measure records and lets callers edit,
 * add and delete them before anything is written back. The constructor drains the given iterator
 * into tmpTab and sorts it case-insensitively by name. Item editors from getItemEditor and
 * createNewItemEditor change that list and re-sort it on accept, so indexes can shift after each
 * accepted edit. Deleted records with a non-null id wait in delTab. The list-level acceptChanges
 * first calls deleteUnitName for each of them and then writeUnitName for every record left in
 * tmpTab, through the actions object given at construction.
 */
package pl.com.galnolix.retail.unitname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TUnitNameListEditor implements IUnitNameListEditor {

    /**
     * Set to true by accepted item edits, by deletions and by every successful database call in
     * acceptChanges; only cancelChanges sets it back to false.
     */
    private boolean locIsModified = false;
    /**
     * The working list. Every index passed to the public methods is a position in this list, and
     * the list is kept in name order after construction and after each accepted edit.
     */
    private ArrayList<IUnitName> tmpTab = new ArrayList<IUnitName>();
    //skasowane jednostki miary trzyma w buforze do zatwierdzenia zmian
    private ArrayList<IUnitName> delTab = new ArrayList<IUnitName>();

    private IUnitNameListEditor.UnitNameListActions locActions = null;
    private boolean locIsListReadOnly = false;
    private boolean locIsExternalIdSupported = false;

    /**
     * Konstruktor edytora listy jednostek miary
     *
     * @param szablonIteratora iterator jednostek miary
     * @param actions          definicja akcji operacji
     * @param isReadOnly       odzwierciedla wlasnosc readonly listy
     */
    TUnitNameListEditor(UdrClosableIterator szablonIteratora, IUnitNameListEditor.UnitNameListActions actions,
            boolean isReadOnly, boolean isExternalIdSupported)
            throws UnitNameInvalidParameterException {
        // A UdrException while reading aborts construction with an exception that carries it as
        // the cause, so no partly loaded editor is ever returned.
        try {
            while (szablonIteratora.next()) {
                IUnitName un = TRetailUnitNameFactory.createUnitName(szablonIteratora.getCurrentValue());
                tmpTab.add(un);
            }
        }
        catch (UdrException ex) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_odczytu_iteratora_jednostek_miary"), ex);
        }
        // Case is ignored, so source names "kg", "Box", "szt" end up in the order Box, kg, szt.
        Collections.sort(tmpTab, new UnitNameComparator());
        locActions = actions;
        locIsListReadOnly = isReadOnly;
        locIsExternalIdSupported = isExternalIdSupported;
    }

    @Override
    public int getCount() {
        return tmpTab.size();
    }

    @Override
    public UdrIdentifier getIdAt(int index) throws UnitNameInvalidParameterException {
        // Valid indexes run from 0 to getCount()-1; negative or too-large values raise the "no
        // unit selected" exception.
        if (index >= 0 && index < tmpTab.size()) {
            return tmpTab.get(index).getId();
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public String getNameAt(int index) throws UnitNameInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            return new String(tmpTab.get(index).getName());
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }
    
    @Override
    public int getPrecissionAt(int index) throws UnitNameInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            return tmpTab.get(index).getPrecision();
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    /**
     * Metoda pobierajaca edytor jednostki miary z listy.
     */
    @Override
    public IUnitNameEditor getItemEditor(final int index, boolean forWrite) throws UnitNameInvalidParameterException {
        //sprawdza, czy lista i jednostka miary moze byc edytowana
        if (forWrite) {
            // Write access is refused for a read-only list first and a read-only record second.
            // The record check sits behind the range test because isUnitNameReadOnly indexes
            // tmpTab without checking; an out-of-range index instead falls through to the
            // exception at the end.
            if (isListReadOnly()) {
                throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
            }
            if (index >= 0 && index < tmpTab.size() && isUnitNameReadOnly(index)) {
                throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana"));
            }
        }

        if (index >= 0 && index < tmpTab.size()) {

            // The editor is built on the object taken from tmpTab itself, not on a duplicate of
            // it.
            return new IUnitNameEditor() {

                // The position is fixed when the editor is created and is not updated when tmpTab
                // is re-sorted or shrinks.
                private int inx = index;
                //objekt jednostki miary z listy
                private IUnitName un = tmpTab.get(inx);
                //objekt edytora
                private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

                public String getName() {
                    return une.getName();
                }

                public void setName(String value) {
                    une.setName(value);
                }

                @Override
                public IPropertyEnumDef getPrecisionDefinition() {
                    return une.getPrecisionDefinition();
                }

                public void cancelChanges() {
                    une.cancelChanges();
                }

                // The pending name from une is compared, ignoring case, with every other entry
                // before une.acceptChanges runs. Renaming the entry at 2 to "KG" fails when entry
                // 0 is "kg". Renaming "kg" to "KG" passes, because its own position is skipped.
                public void acceptChanges() throws UnitNameInvalidParameterException {
                    //sprawdzenie na unikalnosc nazwy na liscie
                    for (int i = 0; i < tmpTab.size(); i++) {
                        if (i == inx) {
                            continue;
                        }
                        if (tmpTab.get(i).getName().compareToIgnoreCase(une.getName()) == 0) {
                            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje"));
                        }
                    }
                    //jesli nazwa jest unikalna, to aktualizuj dane jednostki miary w kolekcji
                    une.acceptChanges();

                    // Re-sorting after a rename can move the edited record to another index.
                    Collections.sort(tmpTab, new UnitNameComparator());
                    //jednostka miary byla modyfikowana
                    locIsModified = true;
                }

                public boolean isModified() {
                    return une.isModified();
                }

                @Override
                public String getExternalId() {
                    return une.getExternalId();
                }

                @Override
                public boolean isExternalIdSupported() {
                    return une.isExternalIdSupported();
                }

                @Override
                public void setExternalId(String externalId) {
                    une.setExternalId(externalId);
                }
            };
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    /**
     * Wykonuje usuniecie jednostki miary z listy na podstawie jej indeksu.
     */
    @Override
    public void deleteItem(int index) throws UnitNameInvalidParameterException {
        if (isListReadOnly()) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
        }

        // The same two guards as in getItemEditor apply, read-only list first and read-only record
        // second.
        if (index >= 0 && index < tmpTab.size() && isUnitNameReadOnly(index)) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana"));
        }

        if (index >= 0 && index < tmpTab.size()) {
            //dodaj do tablicy skasowanych jednostek miary
            if (!tmpTab.get(index).getId().isNull()) {
                delTab.add(tmpTab.get(index));
            }
            //usun z listy
            tmpTab.remove(index);
            //jednostka miary byla zmodyfikowana
            locIsModified = true;
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    /**
     * Tworzy edytor nowej jednostki miary.
     */
    @Override
    public IUnitNameEditor createNewItemEditor() throws UnitNameInvalidParameterException {
        //sprawdza, czy lista moze byc edytowana
        if (isListReadOnly()) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
        }

        // The new record is created by the factory and stays outside tmpTab until this editor's
        // acceptChanges succeeds.
        return new IUnitNameEditor() {

            //nowy objekt jednostki miary
            private IUnitName un = TRetailUnitNameFactory.createUnitName();
            //objekt edytora
            private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

            public String getName() {
                return une.getName();
            }

            public void setName(String value) {
                une.setName(value);
            }
            
            @Override
            public IPropertyEnumDef getPrecisionDefinition() {
                return une.getPrecisionDefinition();
            }

            public void cancelChanges() {
                une.cancelChanges();
            }

            // Unlike the edit path, une.acceptChanges runs before the check, and the name is then
            // read from un. On a duplicate, un is not added. Calling this again on the same editor
            // after a success finds un already in the list and throws.
            public void acceptChanges() throws UnitNameInvalidParameterException {
                une.acceptChanges();

                //sprawdzenie na unikalnosc nazwy na liscie
                for (int i = 0; i < tmpTab.size(); i++) {
                    if (tmpTab.get(i).getName().compareToIgnoreCase(un.getName()) == 0) {
                        throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje"));
                    }
                }

                //jesli dane sa ok, to dodaje jednostke miary do listy
                tmpTab.add(un);

                Collections.sort(tmpTab, new UnitNameComparator());
                //jednostka miary byla modyfikowana
                locIsModified = true;
            }

            public boolean isModified() {
                return une.isModified();
            }

            @Override
            public String getExternalId() {
                return une.getExternalId();
            }

            @Override
            public boolean isExternalIdSupported() {
                return une.isExternalIdSupported();
            }

            @Override
            public void setExternalId(String externalId) {
                une.setExternalId(externalId);
            }
        };
    }

    /**
     * Only the flag is cleared; tmpTab and delTab keep their current contents.
     */
    @Override
    public void cancelChanges() {
        //zeruj status, ze jednostka miary byla modyfikowana
        locIsModified = false;

        dispose();
    }

    @Override
    public void acceptChanges() throws UnitNameActionException {
        // Deletions run before writes, and every record in tmpTab is written, changed or not, via
        // its asUdr form. The first failure stops the loop and is rethrown, and calls made before
        // it are not undone.
        int i = 0;
        //najpierw usun z bazy skasowane jednostki miary
        while (i < delTab.size()) {
            try {
                locActions.deleteUnitName(delTab.get(i).getId());
                locIsModified = true;
                i++;
            }
            catch (UnitNameActionException ex) {
                // The delete error message appends the cause's message, while the write error
                // below passes only the cause.
                throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_usuwania_listy_jednostek_miary_z_bazy") + ex.getMessage(), ex);
            }
        }

        //zapisz wszystkie istniejace jednostki miary, kazda z nich
        //po kolei wzgledem informacji o tym czy jest to jednostka miary nowa, czy istniejaca itp.
        i = 0;
        while (i < tmpTab.size()) {
            try {
                locActions.writeUnitName(tmpTab.get(i).asUdr());
                locIsModified = true;
                i++;
            }
            catch (UnitNameActionException ex) {
                throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_zapisu_listy_jednostek_miary_do_bazy"), ex);
            }
        }

        dispose();
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    /**
     * Has no body, so the calls from cancelChanges and acceptChanges have no effect.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean isListReadOnly() {
        return locIsListReadOnly;
    }

    @Override
    public boolean isUnitNameReadOnly(int index) {
        // Has no range check, so an out-of-range index surfaces as ArrayList's
        // IndexOutOfBoundsException; the callers in this class test the range first.
        return tmpTab.get(index).isReadOnly();
    }

    /**
     * Names that differ only in case compare as 0, the same equality the uniqueness checks reject
     * when an edit is accepted.
     */
    private class UnitNameComparator implements Comparator<IUnitName> {

        public int compare(IUnitName t1, IUnitName t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    }
}
