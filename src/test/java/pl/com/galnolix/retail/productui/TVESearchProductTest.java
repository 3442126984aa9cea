/*
 * Builds TVESearchProduct on a JTableComposite over a five-row name/code model. IUiToolkit and
 * IVEProductListConfig are dynamic proxies, and a JPanel serves as the content pane. After
 * create(), the test finds the search text field and the search button in the panel's component
 * tree, types patterns, clicks, and reads the table's selected row. Messages sent to
 * showErrorMessage are collected in errors. The checks cover contains-search ignoring case,
 * cycling and wrapping when the same text is repeated, the * and ? wildcards with regex characters
 * kept literal, search over both columns, and the equals mode.
 */
package pl.com.galnolix.retail.productui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.table.TableFactory;

/** G7: find a product in the shown table (wildcards * and ?, exact match, Enter cycles the hits). */
class TVESearchProductTest {

    /**
     * Messages passed to showErrorMessage, in order; the equals-mode checks count them.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * The content pane that create() fills and that find() searches.
     */
    private final JPanel pane = new JPanel();

    /**
     * A two-column DefaultTableModel whose extension methods do nothing.
     */
    static class TModel extends DefaultTableModel implements ITableModelExtended {
        TModel(Object[][] rows) { super(rows, new Object[] { "Nazwa", "Kod" }); }
        public IBasicColumn getBasicColumn(int c) { return null; }
        public void sortByColumnNr(int c) { }
        public int getColumnDataOrdering(int c) { return 0; }
    }

    /**
     * Only three toolkit calls are handled, each using the call's second argument where needed;
     * all others return null.
     */
    private final IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
            new Class<?>[] { IUiToolkit.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "createIconedKeyButton": return new TIconedKeyButton(null, (TIconedKeyButton.ButtonAlignment) a[1]);
                case "createRightAlignedNonFocusableTextField": return new JTextField();
                case "showErrorMessage": errors.add((String) a[1]); return null;
                default: return null;
                }
            });

    /**
     * Only getContentPane matters here; it hands the editor the shared pane.
     */
    private final IVisualEditorContainer container = new IVisualEditorContainer() {
        public Container getContentPane() { return pane; }
        public void close() { }
        public void setVisible(boolean v) { }
        public boolean getHintResetInsteadClose() { return false; }
        public void repaint() { }
        public void validate(boolean r) { }
        public void setTitle(String t) { }
        public void setIcon(Icon i) { }
        public void requestFocus() { }
        public Component prevFocus() { return null; }
        public Component nextFocus() { return null; }
    };

    /**
     * Builds a virtual key whose single definition is the given key name.
     */
    private static IVirtualKey key(String def) throws Exception {
        return TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] { TCommonVirtualKeys.createKeyDefinition(def) }, def, "");
    }

    /**
     * Enter confirms, Escape cancels and the filter uses no virtual keyboard; every other config
     * call returns null.
     */
    private final IVEProductListConfig cfg = (IVEProductListConfig) Proxy.newProxyInstance(IVEProductListConfig.class.getClassLoader(),
            new Class<?>[] { IVEProductListConfig.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "getStdOk": return key("VK_ENTER");
                case "getStdCancel": return key("VK_ESCAPE");
                case "useVirtualKeyboardOnProductFiltr": return false;
                default: return null;
                }
            });

    /**
     * Depth-first search for the first component of the given type. A non-null text is only valid
     * for button types, because the match casts to AbstractButton to compare labels.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component comp : c.getComponents()) {
            if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText()))) return type.cast(comp);
            if (comp instanceof Container) {
                T t = find((Container) comp, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    void searchesWithWildcardsAndCyclesHits() throws Exception {
        TModel model = new TModel(new Object[][] { { "Mleko 2% 1l", "5900001" }, { "Masło extra", "5900002" },
                { "Chleb (duży)", "5900003" }, { "Serek mlekowy", "5900004" }, { "mleko", "5900005" } });
        // The summary table gets a single empty row.
        JTableComposite table = TableFactory.createJTableCompositeWithSummary(model, new TModel(new Object[][] { { "", "" } }), 0, false);
        // Columns 0 and 1 are searched.
        TVESearchProduct search = new TVESearchProduct(toolkit, table, model, cfg, new int[] { 0, 1 });
        search.create(container);
        JTextField text = find(pane, JTextField.class, null);
        // The button is found by its localized label, so it follows whatever the message bundle
        // holds.
        AbstractButton ok = find(pane, TIconedKeyButton.class, Messages.getInstance().getString("TVESearchProduct.Wyszukaj"));

        // Rows 0 "Mleko 2% 1l", 3 "Serek mlekowy" and 4 "mleko" contain "mlek" ignoring case;
        // "Masło extra" does not.
        text.setText("MLEK");                                      // no wildcard: contains, any case
        ok.doClick();
        assertEquals(0, table.getDataColumnsTable().getSelectedRow());
        ok.doClick();                                              // same text again: next hit
        assertEquals(3, table.getDataColumnsTable().getSelectedRow());
        ok.doClick();
        assertEquals(4, table.getDataColumnsTable().getSelectedRow());
        ok.doClick();                                              // past the last hit: back to the first
        assertEquals(0, table.getDataColumnsTable().getSelectedRow());

        // Only "mleko" both starts with m and ends with o; "Mleko 2% 1l" ends with l, so the new
        // text selects row 4.
        text.setText("m*o");                                       // starts with m, ends with o
        ok.doClick();
        assertEquals(4, table.getDataColumnsTable().getSelectedRow());
        // ? stands for the ż in "duży" and the parentheses match themselves, so row 2 is found.
        text.setText("*(du?y)");                                   // regex characters are literal
        ok.doClick();
        assertEquals(2, table.getDataColumnsTable().getSelectedRow());
        text.setText("5900002");                                   // second column searched too
        ok.doClick();
        assertEquals(1, table.getDataColumnsTable().getSelectedRow());
        assertTrue(errors.isEmpty(), errors.toString());

        // Switches from contains-search to the equals mode.
        find(pane, JRadioButton.class, Messages.getInstance().getString("TVEFiltrProduct.rowny")).doClick();
        // "mleko 2%" is only part of "Mleko 2% 1l", so there is no hit and one error is reported.
        text.setText("mleko 2%");                                  // EQ: the whole cell, any case
        ok.doClick();
        assertEquals(1, errors.size());
        // "MLEKO" equals the whole cell "mleko" ignoring case, so row 4 is chosen, not row 0.
        text.setText("MLEKO");
        ok.doClick();
        assertEquals(4, table.getDataColumnsTable().getSelectedRow());
        // Text made only of spaces is reported as an error too.
        text.setText("  ");
        ok.doClick();
        assertEquals(2, errors.size());
    }
}
