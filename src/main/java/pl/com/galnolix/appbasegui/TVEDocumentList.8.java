package pl.com.galnolix.appbasegui;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Visual editor for the document list. Its buttons edit the filter state held here and reload the
 * list through reloadByFiltr.
 */
public class TVEDocumentList
        implements IVisualEditor {

    protected final IDocumentListSelectionAccepter listListener;
    private IDateTime currentDate = TDateTimeFactory.createDateTime();
    protected IUiToolkit locUiToolkit = null;
    private IDocumentList documentList;
    private UdrIdentifier customerId = null;
    private IPropertyCustomerDef propCustDef = null;

    private IDocumentList.ISelectDateController selectDateController = null;
    private TSelectFiltrData filtrData = null;
    private TDocumentListFilter filter = null;

    private IVisualEditorDBSelectionList locOperatorSelectionList = null;
    protected TDocumentListButton locBtnDocList = null;
    private TUdrDataSourceDynamicTableFilter filterData = null;
    TPropertyCustomerDefContainer custDefContainer = null;

    private IDocumentList.TDocumentListType listType;
    private TLocTableModel tblModel;
    private TVEProductList tveProductList;
    /**
     * Obsługa zdarzenie przycisku
     */
     private class TBtnFilterActionListener implements ActionListener {

        /**
         * Opens the date/filter dialog on a copy of the current filter, so cancelling leaves the
         * stored filter intact.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Utworzenie kopii aktualnego filtru w celu umożliwienia anulowania zmian dokonywanych na rzeczywistym filtrze
            TSelectFiltrData locFiltrData = filtrData.duplicate();

            TVEDocumentListSelectDate locWyborStanuWPcMarket = null;
            // With a list type set, the dialog gets no operator list and no customer container, so
            // the cashier and customer parts below have nothing new to pick up.
            if (listType != null) {
                locWyborStanuWPcMarket = new TVEDocumentListSelectDate(selectDateController, locFiltrData, null, null, locBtnDocList, locUiToolkit);
            } else {
                locWyborStanuWPcMarket = new TVEDocumentListSelectDate(selectDateController, locFiltrData, locOperatorSelectionList, custDefContainer, locBtnDocList, locUiToolkit);
            }

            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locWyborStanuWPcMarket, true);
            if (locWyborStanuWPcMarket.isAccepted()) {
                // Copies the edited filter again instead of keeping the dialog's object, so the
                // stored filter is not shared with the dialog that edited it. If the dialog is
                // cancelled, the stored filter is left untouched.
                filtrData = locFiltrData.duplicate();
                // Cashier ids are taken only when the operator list itself was confirmed.
                // Otherwise the previous cashier selection stays in the filter.
                if (locOperatorSelectionList != null && locOperatorSelectionList.isAccepted()) {
                    filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
                }
                if (custDefContainer != null) {
                    customerId = custDefContainer.propCustDef.getCustomerId();
                }
                // Reloads only when the accepted copy is present.
                if (filtrData != null) {
                    reloadByFiltr();
                }
            }

        }
    }

    /**
     * Czyszczenie filtru daty - przywrócenie filtru na dzień bieżący
     */
    class TBtnClearDataChooseListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // If the date cannot be built, currentDate keeps its previous value, but the
                // filter type is still reset to Today and the list reloaded.
                currentDate = TDateTimeFactory.createDateTime().asDateOnly();
            } catch (EInvalidDateTimeException e1) {
                e1.printStackTrace();
            }
            filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Today);
            reloadByFiltr();
        }

    }

    /**
     * Removes the cashier restriction and refreshes the filter description.
     */
    class TBtnClearCashierListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Clears the cashier selection with an empty id list. If any step throws, the
                // later steps are skipped, so the list may not be reloaded.
                filter.selectedCashierId = new ArrayList<>();
                locOperatorSelectionList.setSelectedByIds(filter.selectedCashierId);
                reloadByFiltr();
                refreshFilterParams();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Opens the customer list and then applies whichever customer ends up set.
     */
    class TBtnChooseCustomerListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            IVECustomerParams locParams = TVECustomerFactory.createVECustomerParams(IVECustomerParams.CheckType.NO, false, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckUniqueTIN.NO, IVECustomerParams.AllowType.YES);
            ICheckChooseCustomer locCheck = TCheckChooseCustomerFactory.createDefault();
            IVisualEditor locVeCustList = TVECustomerFactory.createVECustomerList(
                    locUiToolkit,
                    custDefContainer.getPropCustDef(),
                    false,
                    custDefContainer.getListConfig(),
                    custDefContainer.getCustomerConfig(),
                    true,
                    false,
                    true,
                    false,
                    false,
                    false,
                    null,
                    null,
                    locParams, locCheck, null);

            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locVeCustList, true);
            // Reads the customer from the propCustDef field, not from the container passed to the
            // dialog. It runs whether the dialog was confirmed or cancelled, and the list is
            // always reloaded.
            customerId = propCustDef.getCustomerId();
            reloadByFiltr();

        }
    }

    /**
     * Removes the customer restriction.
     */
    class TBtnClearCustomerListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // If clearing the customer throws, customerId keeps its old value, yet the list is
                // still reloaded.
                custDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
                customerId = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            reloadByFiltr();
        }

    }

    /**
     * Opens the product picker and reloads the list after it closes, whether or not anything was
     * chosen.
     */
    class TBtnChooseProductsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveProductList, true);
            reloadByFiltr();

        }
    }

    /**
     * Removes every selected product, both ids and names, and reloads.
     */
    class TBtnClearProductsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Both product lists are cleared in place. If the first call throws, the second is
                // skipped.
                tveProductList.getSelectProductIdList().clear();
                tveProductList.getSelectProductIdName().clear();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            reloadByFiltr();

        }

    }

    /**
     * Akcja przycisku "Dokumenty"
     */
    class TBtnChooseDocumentsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Each entry pairs a type code with its display name, and entries are sorted by name.
            // For example, codes {3, 1} named "B" and "A" end up as [["1","A"], ["3","B"]].
            final int[] documentTypes = listListener.getList().getDocumentTypes();
            ArrayList<String[]> sortDocuments = new ArrayList<>();
            for (int i = 0; i < documentTypes.length; i++) {
                String[] l = new String[2];
                l[0] = String.valueOf(documentTypes[i]);
                l[1] = getDocumentName(documentTypes[i]);
                sortDocuments.add(l);
            }
            Collections.sort(sortDocuments, new Comparator<String[]>() {
                @Override
                public int compare(String[] p1, String[] p2) {
                    return p1[1].compareTo(p2[1]);
                }
            });
            // Sized by the type count, which equals the sorted list's size, so every row is
            // filled.
            final String[][] items = new String[documentTypes.length][2];
            for (int i = 0; i < sortDocuments.size(); i++) {
                items[i] = sortDocuments.get(i);
            }
            // The current types are turned into strings so they match the item keys built above.
            String[] selected = new String[filter.docTypes.length];
            for (int i = 0; i < filter.docTypes.length; i++) {
                selected[i] = String.valueOf(filter.docTypes[i]);
            }
            TSelectionWindowEditor sel = new TSelectionWindowEditor(locUiToolkit, items, selected, false, true,
                    "Wybierz typy dokumentów", "Dokumenty", locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(),
                    locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(),
                    locBtnDocList.getAddIcon(),
                    locBtnDocList.getClearIcon(),
                    locBtnDocList.getYesIcon(),
                    locBtnDocList.getCancelIcon(),
                    true);
            sel.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(sel, true);
            if (sel.isPotwierdzono()) {
                // A confirmed empty selection is rejected with an error. The filter keeps its
                // previous types and no reload happens.
                if (sel.getSelectedKeys().length == 0) {
                    locUiToolkit.showErrorMessage("Nie wybrano żadnego typu dokumentu", "Nie wybrano żadnego typu dokumentu");
                    return;
                }
                filter.docTypes = new int[sel.getSelectedKeys().length];
                for (int i = 0; i < sel.getSelectedKeys().length; i++) {
                    // Keys were made with String.valueOf, so parsing them back gives the original
                    // type codes.
                    filter.docTypes[i] = Integer.valueOf(sel.getSelectedKeys()[i]);
                }
                reloadByFiltr();
            }
        }
    }

    /**
     * Akcja przycisku usuwania filtru typu dokumentów
     */
    class TBtnClearDocumentChooseListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Restores every type offered by documentList, which undoes any narrowing made with
            // the documents button.
            filter.docTypes = new int[documentList.getDocumentTypes().length];
            for (int i = 0; i < documentList.getDocumentTypes().length; i++) {
                filter.docTypes[i] = documentList.getDocumentTypes()[i];
            }
            reloadByFiltr();
        }
    }

    /**
     * Reakcja na naciśnięcie przycisku Stan w PC-Market
     */
    class TBtnChooseStateInPcMarketListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Item keys are "1" for existing and "2" for not existing in PC-Market.
            final String[][] items = new String[2][2];
            items[0] = new String[]{String.valueOf(1), "Istnieje"};
            items[1] = new String[]{String.valueOf(2), "Nie istnieje"};
            String[] selected = null;
            // With no state filter yet, both options ("1" and "2") start ticked. Otherwise only
            // the one stored key is shown as ticked.
            if (filterData == null || filterData.getSearch().equals("")) {
                selected = new String[2];
                selected[0] = String.valueOf(1);
                selected[1] = String.valueOf(2);
            } else {
                selected = new String[1];
                selected[0] = filterData.getSearch();
            }
            TSelectionWindowEditor sel = new TSelectionWindowEditor(locUiToolkit, items, selected, false, true,
                    "Wybierz Stan w PC-Market", "Stan w PC-Market", locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(),
                    locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(),
                    locBtnDocList.getAddIcon(),
                    locBtnDocList.getClearIcon(),
                    locBtnDocList.getYesIcon(),
                    locBtnDocList.getCancelIcon(),
                    true);
            sel.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(sel, true);
            if (!sel.isPotwierdzono()) return;
            String state = "";
            if (sel.getSelectedKeys().length == 1) {
                state = sel.getSelectedKeys()[0];
            }
            // An empty search string is what the clear button also sets. So ticking both states,
            // or none, leaves the column unfiltered, and only a single tick narrows it. For
            // example, ticking only "Nie istnieje" gives the filter "2".
            filterData = new TUdrDataSourceDynamicTableFilter(state, new String[]{"StanWPCM"});
            // This filter is applied through the table model and does not go through
            // reloadByFiltr.
            tblModel.filtr(filterData);
            refreshFilterParams();

        }
    }

    /**
     * Reakcja na naciśnięcie przycisku czyszczenia filtru stanu w PC-Market
     */
    class TBtnClearStateInPCMarketChooseListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Resets the PC-Market state filter to the same empty search used when both states are
            // ticked.
            filterData = new TUdrDataSourceDynamicTableFilter("", new String[]{"StanWPCM"});
            tblModel.filtr(filterData);
        }

    }

    /**
     * Reakcja na naciśnięcie przycisku wyboru filtru po statusie zamówienia wewnętrznego
     */
    class TBtnChooseStatusZamowieniaWewnListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<String[]> selected = new ArrayList<>();
            // Each entry pairs the status's toString() key with its display name. The keys are
            // matched back to enum values after confirmation.
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Oczekujaca.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Oczekujaca)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Odrzucona.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Odrzucona)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Potwierdzona.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Potwierdzona)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.WRealizacji.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.WRealizacji)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.CzesciowoZrealizowana.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.CzesciowoZrealizowana)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Zrealizowana.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Zrealizowana)});
            final String[][] items = new String[selected.size()][2];
            for (int i = 0; i < selected.size(); i++) {
                items[i] = selected.get(i);
            }

            String[] selectedPom = null;
            // An empty status filter is shown with every status ticked.
            if (filter.internalOrderStatusType.length == 0) {
                selectedPom = new String[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    selectedPom[i] = selected.get(i)[0].toString();
                }
            } else {
                selectedPom = new String[filter.internalOrderStatusType.length];
                for (int i = 0; i < filter.internalOrderStatusType.length; i++) {
                    selectedPom[i] = filter.internalOrderStatusType[i].toString();
                }
            }

            TSelectionWindowEditor sel = new TSelectionWindowEditor(locUiToolkit, items, selectedPom, false, false,
                    "Wybierz status zamówienia", "Status", locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(),
                    locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(),
                    locBtnDocList.getAddIcon(),
                    locBtnDocList.getClearIcon(),
                    locBtnDocList.getYesIcon(),
                    locBtnDocList.getCancelIcon(),
                    true);

            sel.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(sel, true);
            if (sel.isPotwierdzono()) {
                // A confirmed empty selection returns without reloading and keeps the old
                // statuses. A cancelled dialog still falls through to the reload below with the
                // filter unchanged.
                if (sel.getSelectedKeys().length == 0) return;

                ArrayList<IDocumentList.OrderInternalStatusType> locList = new ArrayList<>();
                // Selected keys are mapped back to enum values by toString(). Keys matching no
                // value are dropped, and the resulting order follows the order of the selected
                // keys.
                for (String s : sel.getSelectedKeys()) {
                    for (IDocumentList.OrderInternalStatusType status : IDocumentList.OrderInternalStatusType.values()) {
                        if (status.toString().equals(s)) {
                            locList.add(status);
                            break;
                        }
                    }
                }
                filter.internalOrderStatusType = locList.toArray(new
                        IDocumentList.OrderInternalStatusType[locList.size()]);
            }
            reloadByFiltr();
        }

    }

    /**
     * Reakcja na naciśnięcie przycisku wyboru filtru po statusie zamówienia od odbiorcy
     */
    class TBtnChooseStatusZamowieniaOdObiorcyWewnListener implements ActionListener {
        /**
         * Builds the same choices and writes the same internalOrderStatusType field as the
         * internal-order status button.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<String[]> selected = new ArrayList<>();
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Oczekujaca.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Oczekujaca)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Odrzucona.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Odrzucona)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Potwierdzona.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Potwierdzona)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.WRealizacji.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.WRealizacji)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.CzesciowoZrealizowana.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.CzesciowoZrealizowana)});
            selected.add(new String[]{IDocumentList.OrderInternalStatusType.Zrealizowana.toString(), getStatusZamowieniaName(IDocumentList.OrderInternalStatusType.Zrealizowana)});
            final String[][] items = new String[selected.size()][2];
            for (int i = 0; i < selected.size(); i++) {
                items[i] = selected.get(i);
            }

            String[] selectedPom = null;
            if (filter.internalOrderStatusType.length == 0) {
                selectedPom = new String[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    selectedPom[i] = selected.get(i)[0].toString();
                }
            } else {
                selectedPom = new String[filter.internalOrderStatusType.length];
                for (int i = 0; i < filter.internalOrderStatusType.length; i++) {
                    selectedPom[i] = filter.internalOrderStatusType[i].toString();
                }
            }

            TSelectionWindowEditor sel = new TSelectionWindowEditor(locUiToolkit, items, selectedPom, false, false,
                    "Wybierz status zamówienia", "Status", locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(),
                    locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(),
                    locBtnDocList.getAddIcon(),
                    locBtnDocList.getClearIcon(),
                    locBtnDocList.getYesIcon(),
                    locBtnDocList.getCancelIcon(),
                    true);

            sel.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(sel, true);
            if (sel.isPotwierdzono()) {
                if (sel.getSelectedKeys().length == 0) return;

                ArrayList<IDocumentList.OrderInternalStatusType> locList = new ArrayList<>();
                for (String s : sel.getSelectedKeys()) {
                    for (IDocumentList.OrderInternalStatusType status : IDocumentList.OrderInternalStatusType.values()) {
                        if (status.toString().equals(s)) {
                            locList.add(status);
                            break;
                        }
                    }
                }
                filter.internalOrderStatusType = locList.toArray(new
                        IDocumentList.OrderInternalStatusType[locList.size()]);
            }
            reloadByFiltr();
        }

    }

}
