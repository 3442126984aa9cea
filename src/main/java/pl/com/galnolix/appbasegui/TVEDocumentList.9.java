package pl.com.galnolix.appbasegui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;

/**
 * Document list editor whose button listeners edit the shared filter and reload the list.
 */
public class TVEDocumentList implements IVisualEditor {

    protected IUiToolkit locUiToolkit = null;

    private TDocumentListFilter filter = null;

    protected TDocumentListButton locBtnDocList = null;

    // Lets the user pick the statuses the list is filtered by
    class TBtnChooseStatusListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<String[]> DefaultWybraneStatusy = null;
            if (isListTypeReclamation()) {
                DefaultWybraneStatusy = getDefaultStatusReklamacji();
            } else if (isListTypeZamowienieOdOdbiorcy()) {
                DefaultWybraneStatusy = getDefaultStatusZamowieniaOdOdbiorcy();
            }
            // Each entry becomes one selection row; element 0 of an entry is the key matched
            // against the chosen statuses.
            String[][] data = new String[DefaultWybraneStatusy.size()][2];

            for (int i = 0; i < DefaultWybraneStatusy.size(); i++) {
                data[i] = DefaultWybraneStatusy.get(i);
            }

            // With no status chosen yet all available statuses are preselected
            String[] defaultKeys = null;
            if (filter.statusType.length == 0) {
                defaultKeys = new String[DefaultWybraneStatusy.size()];
                for (int i = 0; i < DefaultWybraneStatusy.size(); i++) {
                    defaultKeys[i] = DefaultWybraneStatusy.get(i)[0].toString();
                }
            } else {
                defaultKeys = new String[filter.statusType.length];
                for (int i = 0; i < filter.statusType.length; i++) {
                    defaultKeys[i] = String.valueOf(filter.statusType[i]);
                }
            }
            String iconPath = "";
            String title;
            if (isListTypeReclamation()) {
                title = "Wybierz status reklamacji";
            } else {
                title = "Wybierz status zamówienia";
            }
            String keysName = "Status";

            TSelectionWindowEditor ve = new TSelectionWindowEditor(locUiToolkit, data, defaultKeys, false, false,
                    title, keysName,
                    locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(), locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(), locBtnDocList.getAddIcon(), locBtnDocList.getClearIcon(), locBtnDocList.getYesIcon(), locBtnDocList.getCancelIcon(), true);
            ve.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
            // Confirming with nothing selected returns early: the old filter stays and no reload
            // happens. Cancelling keeps the old filter but still reloads.
            if (ve.isPotwierdzono()) {
                if (ve.getSelectedKeys().length == 0) {
                    return;
                }
                // Keys are parsed with Integer.valueOf, so a non-numeric key throws
                // NumberFormatException and leaves the filter as a new, partly filled array.
                filter.statusType = new int[ve.getSelectedKeys().length];
                for (int i = 0; i < ve.getSelectedKeys().length; i++) {
                    filter.statusType[i] = Integer.valueOf(ve.getSelectedKeys()[i]);
                }
            }

            reloadByFiltr();
        }
    }

    // Lets the user pick the document types the list is filtered by
    class TBtnChooseDocTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList <String[]> DefaultWybraneStatusy = getDefaultDocTypeZamowieniaOdOdbiorcy();

            String[][] data = new String[DefaultWybraneStatusy.size()][2];

            for (int i = 0; i < DefaultWybraneStatusy.size(); i++) {
                data[i] = DefaultWybraneStatusy.get(i);
            }

            // With no document type chosen yet all available types are preselected
            String[] defaultKeys = null;
            // Keys are read from element 0 of each entry, as in the status chooser.
            if (filter.docTypes.length == 0) {
                defaultKeys = new String[DefaultWybraneStatusy.size()];
                for (int i = 0; i < DefaultWybraneStatusy.size(); i++) {
                    defaultKeys[i] = DefaultWybraneStatusy.get(i)[0].toString();
                }
            } else {
                defaultKeys = new String[filter.docTypes.length];
                for (int i = 0; i < filter.docTypes.length; i++) {
                    defaultKeys[i] = String.valueOf(filter.docTypes[i]);
                }
            }
            String iconPath = "";
            String title = "Wybierz typ dokumentu";
            String keysName = "Typ dokumentu";

            TSelectionWindowEditor ve = new TSelectionWindowEditor(locUiToolkit, data, defaultKeys, false, false,
                    title, keysName,
                    locBtnDocList.getListDeleteKey(), locBtnDocList.getOkKey(), locBtnDocList.getCancelKey(),
                    locBtnDocList.getListInsertKey(), locBtnDocList.getAddIcon(), locBtnDocList.getClearIcon(), locBtnDocList.getYesIcon(), locBtnDocList.getCancelIcon(), true);
            ve.setShowDeselectAll(true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
            // Same rules as the status chooser: an empty confirmed selection keeps the old types
            // without reloading, and cancelling still reloads.
            if (ve.isPotwierdzono()) {
                if (ve.getSelectedKeys().length == 0) {
                    return;
                }
                filter.docTypes = new int[ve.getSelectedKeys().length];
                for (int i = 0; i < ve.getSelectedKeys().length; i++) {
                    filter.docTypes[i] = Integer.valueOf(ve.getSelectedKeys()[i]);
                }
            }

            reloadByFiltr();
        }
    }

    class TBtnClearStatusZamowieniaWewnListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // An empty array clears the internal order status filter rather than setting it to a
            // default.
            filter.internalOrderStatusType = new IDocumentList.OrderInternalStatusType[0];
            reloadByFiltr();
        }
    }

    class TBtnClearStatusListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The status filter goes back to whatever setDefaultStatusType sets, not necessarily
            // to empty.
            filter.setDefaultStatusType();
            reloadByFiltr();
        }
    }

    class TBtnClearDocTypeZamowieniaOdOdbiorcyListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
                // Resetting gives the fixed pair 33 and 37, not an empty array. The next chooser
                // therefore preselects only these two types instead of all types.
                filter.docTypes = new int[]{33, 37};
            reloadByFiltr();
        }
    }

}
