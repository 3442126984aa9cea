/*
 * Contract for a selection window over a database list. A caller can preselect items by id, then
 * check isAccepted once the window closes. getSelected then gives the chosen ids and names, or the
 * flag that everything was selected.
 */
package pl.com.galnolix.selection;

import java.util.List;

import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Okno wyboru pozycji (np. kasjerów) z listy z bazy danych.
 */
public interface IVisualEditorDBSelectionList extends IVisualEditor {

    /** Wybrane pozycje. */
    interface ISelectedItem {

        List<UdrIdentifier> getSelectedIds();

        List<String> getSelectedNames();

        /** Czy wybrano wszystkie pozycje listy. */
        boolean isSelectedAll();
    }

    /** Czy okno zamknięto akceptacją wyboru. */
    boolean isAccepted();

    ISelectedItem getSelected();

    void setSelectedByIds(List<UdrIdentifier> ids) throws Exception;
}
