package pl.com.galnolix.retail.vatrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Edytor listy stawek VAT. Dane wczytane z iteratora sa przechowywane
 * w pamieci i wszelkie operacje zwiazane z edycja listy sa wykonywane
 * na zbiorze tymczasowym. Zmiany moga zostac utrwalone w bazie lub anulowane.
 *
 */
class TVatRateListEditor implements IVatRateListEditor {

    private boolean locIsModified = false;        //atrybut modyfikacji
    private ArrayList<IVatRate> delTab = new ArrayList<IVatRate>(); //usuniete stawki VAT do skasowania w bazie
    private ArrayList<IVatRate> tmpTab = new ArrayList<IVatRate>(); //biezaca lista stawek VAT
    private VatRateListActions locAction = null;        //definicja akcji zwiazanych z obsluga listy : usun, write itp.
    private boolean locIsListReadOnly = false;//czy lista jest tylko do odczytu
    private boolean locIsExternalIdSupported=false;

    /**
     * Konstruktor edytora listy stawek VAT.
     *
     * @param aVatRateIterator iterator UDR ze stawkami VAT
     * @param aVatRateActions  definicja akcji obslugi stawek VAT
     * @param isListReadOnly   czy obiekt bedzie read only
     * @param isExternalIdSupported czy obsluguje External ID
     * @throws VatRateInvalidParameterException
     *                         blad odczytu z iteratora stawek VAT
     */
    TVatRateListEditor(UdrClosableIterator aVatRateIterator, VatRateListActions aVatRateActions, boolean isListReadOnly,boolean isExternalIdSupported)
            throws VatRateInvalidParameterException {

        // Reads the iterator to its end but never closes it. A UdrException on any row aborts
        // construction, so no partly filled editor is returned.
        try {
            //zaladuj wszystkie stawki VAT do pamieci
            while (aVatRateIterator.next()) {
                IVatRate vr = TRetailVatRateFactory.createVatRate(
                        aVatRateIterator.getCurrentValue());

                tmpTab.add(vr);
            }
        } catch (UdrException ex) {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_odczytu_z_iteratora_stawek_vat"), ex);
        }

        // Sorting right after loading means every index passed to the other methods refers to the
        // descending order of VatRateComparator, not to the iterator's order.
        Collections.sort(tmpTab, new VatRateComparator());

        locAction = aVatRateActions;
        locIsListReadOnly = isListReadOnly;
        this.locIsExternalIdSupported=isExternalIdSupported;
    }

    /**
     * Metoda pobierajaca edytor dla wskazanej indeksem stawki
     * VAT.
     *
     * @param aRateIndex  indeks wskazywanej stawki VAT z listy
     * @param forEditPurpose okresla czy edytor bedzie uzywany do
     *                    modyfikacji czy tylko do odczytu
     * @return referencja do edytora stawki VAT
     * @throws VatRateInvalidParameterException
     *                         stawka VAT nie moze byc edytowana lub nie ma takiej stawki VAT
     */
    public IVatRateEditor getItemEditor(final int aRateIndex, boolean forEditPurpose)
            throws VatRateInvalidParameterException {

        //sprawdza, czy lista i stawka VAT moze byc edytowana
        if (forEditPurpose) {
            if (isListReadOnly()) {
                throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana"));
            }
            // The range guard keeps isVatRateReadOnly inside the list bounds; an out-of-range
            // index falls through to the "none selected" exception below. With forEditPurpose
            // false neither read-only check runs.
            if (aRateIndex >= 0 && aRateIndex < tmpTab.size() && isVatRateReadOnly(aRateIndex)) {
                throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Ta_stawka_vat_nie_moze_byc_modyfikowana"));
            }
        }
        //edytor dziala na kopii stawki VAT z listy
        if (aRateIndex >= 0 && aRateIndex < tmpTab.size()) {
            return new IVatRateEditor() {

                // The index is fixed when the editor is created. A later sort, add or delete
                // shifts positions, so the editor should be finished before the list changes;
                // acceptChanges checks and replaces the slot at inx.
                private int inx = aRateIndex; //sobie zapamietajmy indeks stawki VAT z listy
                // vre edits vr, the result of duplicate(true). Slot inx takes vr only in
                // acceptChanges, once the uniqueness check passes.
                private IVatRate vr =
                        tmpTab.get(inx).duplicate(true);//objekt stawki VAT do edycji, zduplikowany
                private IVatRateEditor vre =
                        TRetailVatRateFactory.createVatRateEditor(vr,locIsExternalIdSupported); //objekt edytora

                /**
                 * Daj nazwe stawki VAT.
                 *
                 * @return wskazana nazwa stawki VAT
                 */
                public String getName() {
                    return (vre.getName());
                }

                /**
                 * Ustaw nazwe stawki VAT.
                 *
                 * @param aName proponowana nazwa stawki VAT
                 * @throws VatRateInvalidParameterException
                 *                         jezeli wskazywana nazwa stawki VAT jest nieprawidlowa
                 */
                public void setName(String aName)
                        throws VatRateInvalidParameterException {
                    vre.setName(aName);
                }

                /**
                 * Zwraca czy stawka jest zwolniona z VAT.
                 *
                 * @return true jezeli stawka jest zwolniona z VAT
                 */
                public boolean isTaxFree() {
                    return (vre.isTaxFree());
                }

                /**
                 * Ustawia zwolnienie z VAT
                 *
                 * @param aTaxFree true - stawka zwolniona z VAT
                 */
                public void setTaxFree(boolean aTaxFree) {
                    vre.setTaxFree(aTaxFree);
                }

                /**
                 * Zwraca wartosc stawki VAT
                 *
                 * @return wartosc biezacej definicji stawki VAT jako liczba
                 */
                public INumber getNumericValue() {
                    return (vre.getNumericValue());
                }

                /**
                 * Ustanawia wartosc stawki VAT
                 *
                 * @param aNumericValue wartosc nowej stawki VAT jako liczba
                 * @throws VatRateInvalidParameterException
                 *                         nieprawidlowa wartosc stawki VAT
                 */
                public void setNumericValue(INumber aNumericValue)
                        throws VatRateInvalidParameterException {
                    vre.setNumericValue(aNumericValue);
                }

                /**
                 * Metoda wycofująca ostatnie zmiany, dokonane podczas edycji.
                 */
                public void cancelChanges() {
                    vre.cancelChanges();
                }

                /**
                 * Metoda zatwierdzająca zmiany, dokonane podczas edycji.
                 *
                 * @throws VatRateActionException
                 *                         stawka VAT o podanej wartosci juz istnieje
                 */
                public void acceptChanges()
                        throws VatRateActionException {
                    // vre.acceptChanges() runs first because the check below compares vr, which
                    // must hold the edited values by then. A duplicate throws before set, so slot
                    // inx keeps its previous object.
                    vre.acceptChanges();
                    //sprawdzenie na unikalnosc wartosci na liscie
                    for (int i = 0; i < tmpTab.size(); i++) {
                        // Skipping its own slot lets a rate be saved unchanged. Any other entry
                        // that compareTo ranks equal, returning 0, counts as a duplicate.
                        if (i == inx) {
                            continue;
                        }
                        if (tmpTab.get(i).compareTo(vr) == 0) {
                            throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Stawka_vat_o_podanej_wartosci_juz_istnieje"));
                        }
                    }
                    //jesli dane sa ok, to zastap stawke VAT na liscie edytowana kopia
                    tmpTab.set(inx, vr);

                    // A changed value can move the rate, so the list is re-sorted to restore
                    // descending order.
                    Collections.sort(tmpTab, new VatRateComparator());
                    //stawka VAT byla modyfikowana
                    locIsModified = true;
                }

                /**
                 * Metoda zwraca czy dane obiektu byly modyfikowane.
                 *
                 * @return <tt>true</tt> jezeli obiekt byl modyfikowany.
                 */
                public boolean isModified() {
                    return (vre.isModified());
                }

                @Override
                public String getExternalId() {
                    return vre.getExternalId();
                }

                @Override
                public boolean isExternalIdSupported() {
                    return vre.isExternalIdSupported();
                }

                @Override
                public void setExternalId(String externalId) {
                    vre.setExternalId(externalId);
                }
            };
        } else {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana"));
        }
    }

    /**
     * Usuwanie z kontrola.
     *
     * @param aRateIndex indeks stawki VAT z listy
     * @throws VatRateInvalidParameterException
     *                         stawka VAT nie moze byc usunieta lub zle indeksowanie
     */
    public void deleteItem(int aRateIndex)
            throws VatRateInvalidParameterException {

        if (isListReadOnly()) {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana"));
        }

        if (aRateIndex >= 0 && aRateIndex < tmpTab.size() && isVatRateReadOnly(aRateIndex)) {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Ta_stawka_vat_nie_moze_byc_modyfikowana"));
        }

        if (aRateIndex >= 0 && aRateIndex < tmpTab.size()) {
            //dodaj do tablicy skasowanych stawek VAT
            if (!tmpTab.get(aRateIndex).getId().isNull()) {
                delTab.add(tmpTab.get(aRateIndex));
            }
            //usun z listy
            tmpTab.remove(aRateIndex);
            //stawka VAT byla zmodyfikowana
            locIsModified = true;
        } else {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana"));
        }
    }

    /**
     * Tworzy edytor nowej stawki VAT.
     *
     * @return referencja do edytora nowej stawki VAT
     * @throws VatRateInvalidParameterException
     *                       lista nie moze byc modyfikowana
     */
    public IVatRateEditor createNewItemEditor()
            throws VatRateInvalidParameterException {

        if (isListReadOnly()) {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana"));
        }

        //edytor nowej stawki VAT
        return new IVatRateEditor() {

            //nowy objekt stawki VAT
            private IVatRate vr = TRetailVatRateFactory.createVatRate();
            //interfejs objektu edytora
            private IVatRateEditor vre =
                    TRetailVatRateFactory.createVatRateEditor(vr,locIsExternalIdSupported);

            /**
             * Daj nazwe stawki VAT.
             *
             * @return wskazana nazwa stawki VAT
             */
            public String getName() {
                return (vre.getName());
            }

            /**
             * Ustaw nazwe stawki VAT.
             *
             * @param aName proponowana nazwa stawki VAT
             * @throws VatRateInvalidParameterException
             *                         jezeli wskazywana nazwa stawki VAT jest nieprawidlowa
             */
            public void setName(String aName)
                    throws VatRateInvalidParameterException {
                vre.setName(aName);
            }

            /**
             * Zwraca czy stawka jest zwolniona z VAT.
             *
             * @return true jezeli stawka jest zwolniona z VAT
             */
            public boolean isTaxFree() {
                return (vre.isTaxFree());
            }

            /**
             * Ustawia zwolnienie z VAT
             *
             * @param aTaxFree true - stawka zwolniona z VAT
             */
            public void setTaxFree(boolean aTaxFree) {
                vre.setTaxFree(aTaxFree);
            }

            /**
             * Zwraca wartosc stawki VAT
             *
             * @return wartosc biezacej definicji stawki VAT jako liczba
             */
            public INumber getNumericValue() {
                return (vre.getNumericValue());
            }

            /**
             * Ustanawia wartosc stawki VAT
             *
             * @param aNumericValue wartosc nowej stawki VAT jako liczba
             * @throws VatRateInvalidParameterException
             *                         nieprawidlowa wartosc stawki VAT
             */
            public void setNumericValue(INumber aNumericValue)
                    throws VatRateInvalidParameterException {
                vre.setNumericValue(aNumericValue);
            }

            /**
             * Metoda wycofująca ostatnie zmiany, dokonane podczas edycji.
             */
            public void cancelChanges() {
                vre.cancelChanges();
            }

            /**
             * Metoda zatwierdzająca zmiany, dokonane podczas edycji.
             *
             * @throws VatRateActionException
             *                         stawka VAT o podanej wartosci juz istnieje
             */
            public void acceptChanges()
                    throws VatRateActionException {
                // vr gets its values first and is then compared with every entry. No slot is
                // skipped because vr is not in the list yet, and a duplicate throws before the
                // add.
                vre.acceptChanges();
                //sprawdzenie na unikalnosc wartosci na liscie
                for (int i = 0; i < tmpTab.size(); i++) {
                    if (tmpTab.get(i).compareTo(vr) == 0) {
                        throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Stawka_vat_o_podanej_wartosci_juz_istnieje"));
                    }
                }

                //jesli dane sa ok, to dodaje stawke VAT do listy
                tmpTab.add(vr);

                Collections.sort(tmpTab, new VatRateComparator());
                //stawka VAT byla modyfikowana
                locIsModified = true;
            }

            /**
             * Metoda zwraca czy dane obiektu byly modyfikowane.
             *
             * @return <tt>true</tt> jezeli obiekt byl modyfikowany.
             */
            public boolean isModified() {
                return (vre.isModified());
            }

            @Override
            public String getExternalId() {
                return vre.getExternalId();
            }

            @Override
            public boolean isExternalIdSupported() {
                return vre.isExternalIdSupported();
            }

            @Override
            public void setExternalId(String externalId) {
                vre.setExternalId(externalId);
            }
        };
    }

    /**
     * Anuluje zmiany.
     */
    public void cancelChanges() {
        //zeruj status, ze stawka VAT byla modyfikowana
        locIsModified = false;

        //uwolnij zasoby
        dispose();
    }

    /**
     * Zatwierdza zmiany listy: usuwa z bazy skasowane stawki VAT
     * i zapisuje wszystkie stawki VAT z listy.
     *
     * @throws VatRateActionException
     *                         blad usuwania lub zapisu stawek VAT w bazie
     */
    public void acceptChanges()
            throws VatRateActionException {
        // Deletes go first, then every rate in tmpTab is written, changed or not. The first
        // failure stops the run and is wrapped with its cause. Calls already made stay done, and
        // nothing in this class clears delTab, so a repeat sends every delete again.
        int i = 0;
        //najpierw usun z bazy skasowane stawki VAT
        while (i < delTab.size()) {
            try {
                locAction.deleteVatRate(delTab.get(i).getId());
                locIsModified = true;
                i++;
            } catch (VatRateActionException ex) {
                throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_usuwania_listy_stawek_vat_z_bazy"), ex);
            }
        }

        //zapisz wszystkie istniejace stawki VAT, kazda z nich
        //po kolei wzgledem informacji o tym czy jest to stawka VAT nowa, czy istniejaca itp.
        i = 0;
        while (i < tmpTab.size()) {
            try {
                locAction.writeVatRate(tmpTab.get(i).asUdr());
                locIsModified = true;
                i++;
            } catch (VatRateActionException ex) {
                throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_zapisu_listy_stawek_vat_do_bazy"), ex);
            }
        }

        dispose();
    }

    /**
     * Czy lista stawek VAT byla modyfikowana.
     *
     * @return true - lista byla zmieniana lub false - jezeli nie
     */
    public boolean isModified() {
        // Set by every accepted edit, add or delete, and again by each successful call in
        // acceptChanges, so it stays true after a save. Only cancelChanges resets it, and that
        // leaves tmpTab and delTab as they are.
        return (locIsModified);
    }

    public int getCount() {
        return (tmpTab.size());
    }

    public UdrIdentifier getIdAt(int aRateIndex)
            throws VatRateInvalidParameterException {
        if (aRateIndex >= 0 && aRateIndex < tmpTab.size()) {
            return (tmpTab.get(aRateIndex).getId());
        } else {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana"));
        }
    }

    public String getNameAt(int aRateIndex)
            throws VatRateInvalidParameterException {
        if (aRateIndex >= 0 && aRateIndex < tmpTab.size()) {
            return (new String(tmpTab.get(aRateIndex).getName()));
        } else {
            throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana"));
        }
    }

    /**
     * Dispose dowolnych zasobow edytora
     */
    public void dispose() {
    }

    /**
     * Daje wlasnosc read-only dla listy
     *
     * @return true - lista nie moze byc edytowana lub false - jezeli moze
     */
    public boolean isListReadOnly() {
        return (locIsListReadOnly);
    }

    /**
     * Daje wlasnosc read-only wskazanej stawki VAT
     *
     * @param rateIndex indeks wskazywanej stawki VAT
     * @return true - stawka VAT nie moze byc modyfikowana
     */
    public boolean isVatRateReadOnly(int rateIndex) {
        // No range check: an index outside 0..getCount()-1 raises the ArrayList bounds exception,
        // not VatRateInvalidParameterException.
        return (tmpTab.get(rateIndex).isReadOnly());
    }

    /**
     * Wewnetrzna klasa porownujaca obiekty stawki VAT (porzadek malejacy)
     */
    private class VatRateComparator
            implements Comparator<IVatRate> {

        public int compare(IVatRate o1, IVatRate o2) {
            // Negating reverses compareTo: if o1.compareTo(o2) is -1, this returns 1 and o1 sorts
            // after o2. compareTo must never return Integer.MIN_VALUE, since -1 times it overflows
            // back to itself and the order would not flip.
            return (-1 * (o1.compareTo(o2)));
        }
    }
}
