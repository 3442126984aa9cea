/*
 * Presents a modal product search form and selects matching rows in a shared product table. create
 * fills the container with a text field, a contains/equals choice with a pattern help panel, an
 * optional virtual keypad, and search and cancel buttons. The search button calls accept, which
 * either scans the configured model columns into a list of matching row indexes or, when the query
 * is unchanged, steps to the next stored index. Each hit is shown by selecting its row in the
 * JTableComposite passed to the constructor. create must run before the buttons or cancel are
 * used, because it sets the container and builds the text field that every search reads.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter.ColumnFilterConditionType;
import pl.com.galnolix.retail.product.TProductTable;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 *
 * Ekran wyszukiwania produktu w tabeli
 *
 */
public class TVESearchProduct implements IVisualEditor {

    private IVisualKeypad virtKeyPad = null;     // Klawiatura wirtualna    
    private IVEProductListConfig locProdCfg = null;
    private JTableComposite mainTable = null;
    /**
     * Model row indexes from the latest search, ordered by column and then by row. While it is
     * empty, the next accept starts a new search.
     */
    private ArrayList<Integer> productFounded = null; //rzedy produktow wyszukanych
    private String lastSearchedValue = ""; //moze zostac uzyte zeby nie zaczynac od poczatku jesli wyszukując naciśniemy ENTER
    /**
     * Null until the first search runs, which keeps the repeat branch of accept from firing before
     * any search.
     */
    private ColumnFilterConditionType lastSearchedType = null; //moze zostac uzyte zeby nie zaczynac od poczatku jesli wyszukując naciśniemy ENTER
    /**
     * Index into productFounded of the row currently selected; it is -1 before any result is
     * shown.
     */
    private int lastShowedItem = -1; //moze zostac uzyte do przechodzenia do kolejnych pasujacych wierszy po wcisnicu enter
    // Formatka nie ma fokusa, wiec przynajmniej tu beda ustawiane:
    private Component focusedComp = null; // komponent ktory ma fokus
    private JTextField tf_filtrTxt = new JTextField(10);
    private ButtonGroup warunek = new ButtonGroup();
    private JRadioButton rowny = new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.rowny"));
    private JRadioButton zawiera = new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.zawiera_tekst"));
    private ITableModelExtended tableModel = null;
    /**
     * Must start as CONTAINS to agree with zawiera being preselected in create, because
     * setSelected does not fire the radio button's action listener.
     */
    private ColumnFilterConditionType type = ColumnFilterConditionType.CONTAINS;    // Typ warunku
    private IVirtualKey locStdOk = null;
    private IVirtualKey locStdCancel = null;
    private IUiToolkit locUiToolkit = null;
    private IVisualEditorContainer locCont = null;
    /**
     * Model column indexes scanned by each search; an empty array makes every search report no
     * match.
     */
    private int[] columnsToSearch;

    /**
     * The text is trimmed, so input made only of spaces counts as empty in accept.
     */
    public String getFiltrTxt() {
        return tf_filtrTxt.getText().trim();
    }

    public ColumnFilterConditionType getFiltType() {
        return type;
    }
    private TKbdContext locContext = new TKbdContext();

    /**
     * Tworzy nowy obiekt okna wyszukiwania produktu
     *
     * @param locUiToolkit Toolkit interfejsu uzytkownika
     *
     */
    public TVESearchProduct(IUiToolkit locUiToolkit, JTableComposite mainTable, ITableModelExtended tableModel,
            IVEProductListConfig locProdCfg, int[] columnsToSearch) {
        // Only stores references and builds no component until create. The OK and cancel key
        // definitions are read from the config here, so the config must be non-null.
        this.locUiToolkit = locUiToolkit;
        this.locProdCfg = locProdCfg;
        this.tableModel = tableModel;
        this.mainTable = mainTable;
        this.columnsToSearch = columnsToSearch;

        locStdOk = this.locProdCfg.getStdOk();
        locStdCancel = this.locProdCfg.getStdCancel();

        productFounded = new ArrayList<Integer>();
    }

    /**
     * Metoda tworzaca ekran
     *
     * @param locCont Kontener (okno) to ktorego ma zostac dolozony ekran
     *
     * @exception EVisualEditingException przy bledzie podczas tworzenia ekranu
     */
    @Override
    public void create(final IVisualEditorContainer locCont) throws EVisualEditingException {
        this.locCont = locCont;
        this.locCont.getContentPane().setLayout(new BorderLayout());
        tf_filtrTxt = locUiToolkit.createRightAlignedNonFocusableTextField();
        tf_filtrTxt.setBackground(Color.WHITE);
        tf_filtrTxt = new JTextField(20);
        tf_filtrTxt.setFont(locProdCfg.getTextFieldFont());

        // panel filtrowanie po nazwie
        JLabel label = new JLabel(Messages.getInstance().getString("TVESearchProduct.Nazwa_produktu_kod_kreskowy"), SwingConstants.RIGHT);
        label.setFont(locProdCfg.getLabelFont());

        JPanel panel = new JPanel(new SpringLayout());
        panel.add(label);

        panel.add(tf_filtrTxt);
        // The keypad below is created while focusedComp still holds the text field, so the keypad
        // gets the field even though focusedComp is later switched to the search button.
        focusedComp = tf_filtrTxt;

        if (locProdCfg.useVirtualKeyboardOnProductFiltr()) {
            try {
                virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, focusedComp, false, false, false);
            } catch (Exception ex) {
                // Any keypad creation failure is rethrown as EVisualEditingException with the
                // original cause kept.
                throw new EVisualEditingException(ex.getMessage(), ex);
            }
            // The keyboard context carries the keypad only when one exists; setKeyboardContext
            // installs whichever context is built here.
            locContext = new TKbdContext(virtKeyPad);
        } else {
            locContext = new TKbdContext();
        }

        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        mainPanel.setLayout(new BorderLayout());
        // Przyciski umieszczone na dole
        JPanel btnPannel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        TIconedKeyButton bWyszukaj = locUiToolkit.createIconedKeyButton(locProdCfg.getIconYes(), ButtonAlignment.ICON_ON_LEFT);
        bWyszukaj.setText(Messages.getInstance().getString("TVESearchProduct.Wyszukaj"));
        // Binds the search button to the configured OK virtual key within this screen's keyboard
        // context.
        bWyszukaj.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        bWyszukaj.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                accept();
            }
        });

        btnPannel.add(bWyszukaj);
        // Declared final because the radio button listeners below show and hide it.
        final JPanel panInfoRegex = new JPanel(new SpringLayout());
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.Ponizsze_objasnienia")));
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.dowolny_ciag_znakow")));
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.jeden_znak")));
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.lub")));
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.rozpoczyna_sie_od")));
        panInfoRegex.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.konczy_sie_na")));
        // Six rows by one column, one per help label added above; the grid size must change
        // whenever the label count changes.
        TSpringUtilities.makeCompactGrid(panInfoRegex, 6, 1, 1, 1, 1, 1);

        TIconedKeyButton bAnuluj = locUiToolkit.createIconedKeyButton(locProdCfg.getIconCancel(), ButtonAlignment.ICON_ON_LEFT);
        bAnuluj.setText(Messages.getInstance().getString("TVEFiltrProduct.Anuluj"));
        bAnuluj.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        bAnuluj.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    // A failure to close is shown in an error dialog instead of escaping the
                    // listener.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                    locUiToolkit.showErrorMessage("", ex.getMessage(), ex);
                }
            }
        });
        btnPannel.add(bAnuluj);

        mainPanel.add(btnPannel, BorderLayout.SOUTH);
        this.locCont.getContentPane().add(mainPanel, BorderLayout.SOUTH);


        rowny.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                type = ColumnFilterConditionType.EQ;
                // The help panel only explains pattern syntax for the contains mode, so it is
                // hidden for exact matching.
                panInfoRegex.setVisible(false);
            }
        });
        zawiera.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                type = ColumnFilterConditionType.CONTAINS;
                panInfoRegex.setVisible(true);
            }
        });

        zawiera.setSelected(true);
        warunek.add(rowny);
        warunek.add(zawiera);
        JPanel panWarunek = new JPanel(new SpringLayout());
        panWarunek.add(zawiera);
        panWarunek.add(rowny);

        TSpringUtilities.makeCompactGrid(panWarunek, 2, 1, 1, 1, 1, 1);

        
        // The search button gets the initial focus, which getFocusedComponent returns.
        focusedComp = bWyszukaj;

        JPanel warunki = new JPanel(new FlowLayout(FlowLayout.CENTER));
        warunki.add(panWarunek);
        warunki.add(panInfoRegex);

        if (locProdCfg.useVirtualKeyboardOnProductFiltr()) {
            // Guarded by the same config check that created virtKeyPad, so the keypad is non-null
            // here.
            mainPanel.add(virtKeyPad.getKeypadComponent(), BorderLayout.NORTH);
        }

        // One row holding the label and the text field.
        TSpringUtilities.makeCompactGrid(panel, 1, 2, 10, 10, 10, 10);
        this.locCont.getContentPane().add(warunki, BorderLayout.CENTER);
        // The input row sits at the top, the condition choice and help in the centre, and the
        // keypad above the buttons at the bottom.
        this.locCont.getContentPane().add(panel, BorderLayout.NORTH);
        this.locCont.setTitle(Messages.getInstance().getString("TVESearchProduct.Wyszukaj_produkt"));
    }

    private void accept() {
        // An empty query shows an error and leaves the previous search state untouched.
        if (getFiltrTxt().length() == 0) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Blad"), Messages.getInstance().getString("TVESearchProduct.Pole") + " '" + Messages.getInstance().getString("TVESearchProduct.Nazwa_produktu_kod_kreskowy") + "' \n" + Messages.getInstance().getString("TVESearchProduct.nie_moze_byc_puste"));
        } else if (productFounded.size() != 0 && getFiltrTxt().equalsIgnoreCase(lastSearchedValue) && lastSearchedType != null && type == lastSearchedType) {
            //jesli ostatnie wyszukiwanie to to samo uzytkownik uruchomil jeszcze raz - najprawdobodobniej go nie bylo widac, zaznaczamy nastepny pasujacy wiersz
            if ((lastShowedItem + 1) >= productFounded.size()) {
                lastShowedItem = -1; //wracamy do pierwszego jesli koniec
            }
            // The same text (ignoring case) and the same condition as the stored search advance
            // through the stored rows, wrapping to the start. With three matches, lastShowedItem
            // goes 0, 1, 2, then resets to -1 and increments back to 0.
            lastShowedItem++;
            selectRowItem(productFounded.get(lastShowedItem));
        } else { //inaczej rozpoczynamy nowe szukanie
            // A changed query starts over. searchInColumn sets lastShowedItem to 0 only when it
            // finds something, so after a failed search the list is empty and the next accept
            // searches again.
            lastShowedItem = -1;
            lastSearchedType = type;
            lastSearchedValue = getFiltrTxt();
            searchInColumn(getFiltrTxt());
        }
    }

    /**
     * The filtracja argument is used only for exact matching. The contains case rereads the text
     * field, which holds the same trimmed value when accept calls this method.
     */
    private void searchInColumn(String filtracja) {
        Pattern p = null;
        productFounded.clear();
        // Columns form the outer loop, so a row that matches in two columns is stored twice and is
        // visited twice while cycling.
        for (int i = 0; i < columnsToSearch.length; i++) {
            int column = columnsToSearch[i];
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                switch (type) {
                    case CONTAINS:
                        // Any exception, such as an invalid pattern or a null cell value, only
                        // skips that cell.
                        try {
                            // The pattern is built from the query through
                            // TProductTable.przygotujDlaPattern and lowercased, and the cell text
                            // is lowercased too, so case is ignored. matches() requires the whole
                            // cell text to fit the pattern, not just a part of it.
                            p = Pattern.compile(TProductTable.przygotujDlaPattern(getFiltrTxt()).toLowerCase());
                            String z = tableModel.getValueAt(row, column).toString().toLowerCase();
                            Matcher matcher = p.matcher(z);

                            if (matcher.matches()) {
                                productFounded.add(row);
                            }
                        } catch (Exception ex) {
                        }
                        break;

                    case EQ:
                        try {
                            // Exact matching compares the cell's string form with the query,
                            // ignoring case; a cell that throws is skipped in the same way.
                            if (tableModel.getValueAt(row, column).toString().equalsIgnoreCase(filtracja)) {
                                productFounded.add(row);
                            }
                        } catch (Exception ex) {
                        }
                }

            }
        }
        // jesli znalezlismy pozycje to wskakujemy pierwsza
        if (productFounded.size() > 0) {
            // The first hit is selected at once, and the state is recorded so that pressing search
            // again moves to the second hit.
            selectRowItem(productFounded.get(0));
            lastShowedItem = 0;
            lastSearchedType = type;
            lastSearchedValue = getFiltrTxt();

        } else { // w przeciwnym wypadku informujemy ze nie znaleziono
            // When nothing matches, the query is repeated in the error message.
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVESearchProduct.Brak_produktow_zgodnych_z_podana_wartoscia"), Messages.getInstance().getString("TVESearchProduct.Brak_produktow_zgodnych_z_podana_wartoscia") + ":\n" + getFiltrTxt());
        }
    }

    private void selectRowItem(int rowToSelect) {
        // Row indexes come from the table model and are used directly on the displayed data table.
        // A missing table, or an index at or beyond its row count, selects nothing.
        if (mainTable != null && mainTable.getDataColumnsTable() != null && rowToSelect < mainTable.getDataColumnsTable().getRowCount()) {
            mainTable.getDataColumnsTable().setRowSelectionInterval(rowToSelect, rowToSelect);
        }
    }

    /**
     * Metoda informuje edytor ze ma ustawic swoj kontekst klawiatury: {@link TKbdContext}
     */
    @Override
    public void setKeyboardContext() {
        // Installs the context built in create, which carries the keypad when one exists.
        locUiToolkit.getKeyboard().setContext(locContext);
    }

    /**
     * Metoda czysci kontekst klawiatury z kontekstu tego ekranu
     */
    @Override
    public void clearKeyboardContext() {
        // Drops whatever keyboard context is active, not only this screen's.
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Zamyka kontener (okno) ekranu.
     */
    @Override
    public void cancel(boolean explicit) throws EVisualEditingException {
        // The explicit flag is ignored. Closing goes through the container passed to create, so
        // this fails if create has not run.
        locCont.close();
    }

    /**
     * Metoda zwraca komponent, ktory ma byc domyslnie na uwadze uzytkownika.
     *
     * @return Komponent, ktory ma miec fokus klawiatury/myszki albo null
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return focusedComp;
    }

    
    @Override
    public Point getHintLocation() {
        // Formatka zawsze jest sztywna, wiec nie musimy podpowiadaz pozycji
        return null;
    }

    
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // Together with the resizable and undecorated hints, asks for a modal, fixed-size,
        // decorated window.
        return true;
    }

    
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Always throws, so a caller asking for a size hint must handle the exception.
        throw new EVisualEditingException("");
    }

    
    /**
     * Nothing is done when visibility changes.
     */
    @Override
    public void onVisibilitySet(boolean visible) {
    }

    
    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    
    @Override
    public Component getHintStickyComponent() {
        // No component is given to position the window against.
        return null;
    }
}
