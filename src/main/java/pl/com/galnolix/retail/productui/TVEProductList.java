/*
 * Modal dialog that lets the user pick several products from an IProductTableView, shown as a
 * one-column table of product names. create builds the table, preselects rows whose id is already
 * chosen, and wires the OK and Cancel buttons. OK passes the selected row indices to accept, which
 * replaces the parallel id and name lists, and then closes the container. The lists live in this
 * object, so a later create starts from the previous choice, and callers read the choice through
 * the two getters.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.ProductInvalidParameterException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Wybór wielu towarów z widoku tabeli towarów. Wybrane id i nazwy (listy równoległe) zostają w obiekcie
 * między otwarciami; OK zastępuje je zaznaczonymi wierszami, Anuluj zostawia bez zmian.
 */
public class TVEProductList implements IVisualEditor {

    private final IUiToolkit locUiToolkit;
    private final IProductTableView locView;
    private final TKbdContext locContext = new TKbdContext();
    /**
     * selectedIds and selectedNames are kept parallel: position i in both lists describes the same
     * product.
     */
    private final List<UdrIdentifier> selectedIds = new ArrayList<>();
    private final List<String> selectedNames = new ArrayList<>();
    private IVisualEditorContainer locCont;
    private JTable locTable;

    public TVEProductList(IUiToolkit toolkit, IProductTableView view) {
        locUiToolkit = toolkit;
        locView = view;
    }

    /** Id wybranych towarów (lista modyfikowalna, równoległa do getSelectProductIdName). */
    public List<UdrIdentifier> getSelectProductIdList() {
        // Returns the live list, so changes the caller makes alter the preselection on the next
        // create.
        return selectedIds;
    }

    /** Nazwy wybranych towarów. */
    public List<String> getSelectProductIdName() {
        return selectedNames;
    }

    /** Zastępuje wybór towarami z podanych wierszy widoku. */
    void accept(int[] rows) throws ProductInvalidParameterException {
        // Rows are read into temporary lists first, so if the view throws for any row the stored
        // selection stays as it was.
        List<UdrIdentifier> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int r : rows) {
            ids.add(locView.getProductId(r));
            names.add(locView.getProductName(r));
        }
        selectedIds.clear();
        selectedIds.addAll(ids);
        selectedNames.clear();
        selectedNames.addAll(names);
    }

    @Override
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        locCont = container;
        final String title = Messages.getInstance().getString("TVEProductList.Wybor_towarow");
        locTable = new JTable(new AbstractTableModel() {
            // The row count and names are read from the view on every call, so the table follows
            // the view's current contents; a row whose name cannot be read shows as an empty
            // string.
            public int getRowCount() { return locView.getCount(); }
            public int getColumnCount() { return 1; }
            public String getColumnName(int c) { return title; }
            public Object getValueAt(int r, int c) {
                try {
                    return locView.getProductName(r);
                } catch (ProductInvalidParameterException e) {
                    return "";
                }
            }
        });
        locTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Preselection matches by List.contains, which uses equals on UdrIdentifier. If ids A and
        // C were chosen and the view now holds A, B, C, rows 0 and 2 are selected.
        for (int r = 0; r < locView.getCount(); r++) {
            try {
                if (selectedIds.contains(locView.getProductId(r)))
                    locTable.addRowSelectionInterval(r, r);
            } catch (ProductInvalidParameterException e) {
                // wiersz zniknął z widoku
            }
        }
        TIconedKeyButton ok = locUiToolkit.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        ok.setText("OK");
        ok.addActionListener(e -> {
            try {
                // On failure the error is shown and the dialog stays open, with the earlier
                // selection untouched.
                accept(locTable.getSelectedRows());
                locCont.close();
            } catch (ProductInvalidParameterException ex) {
                locUiToolkit.showErrorMessage(title, ex.getMessage(), ex);
            }
        });
        TIconedKeyButton back = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        back.setText(Messages.getInstance().getString("TVEProductList.Anuluj"));
        // Cancel closes without calling accept, so the previous selection is kept.
        back.addActionListener(e -> locCont.close());
        JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btns.add(ok);
        btns.add(back);
        locCont.setTitle(title);
        locCont.getContentPane().setLayout(new BorderLayout());
        locCont.getContentPane().add(new JScrollPane(locTable), BorderLayout.CENTER);
        locCont.getContentPane().add(btns, BorderLayout.SOUTH);
    }

    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        // Closes only after create has set the container; force is not consulted.
        if (locCont != null)
            locCont.close();
    }

    @Override
    public void setKeyboardContext() { locUiToolkit.getKeyboard().setContext(locContext); }

    @Override
    public void clearKeyboardContext() { locUiToolkit.getKeyboard().clearContext(); }

    /**
     * Fixed preferred size of 600 by 500; the window is modal and resizable.
     */
    @Override
    public Dimension getHintSize() { return new Dimension(600, 500); }

    @Override
    public Point getHintLocation() { return null; }

    @Override
    public Component getHintStickyComponent() { return null; }

    @Override
    public boolean getHintModal() { return true; }

    @Override
    public boolean getHintResizable() { return true; }

    @Override
    public boolean getHintUndecorated() { return false; }

    @Override
    public Component getFocusedComponent() { return locTable; }

    @Override
    public void onVisibilitySet(boolean visible) { }
}
