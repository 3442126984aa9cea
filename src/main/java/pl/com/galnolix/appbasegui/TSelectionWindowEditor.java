package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;

/**
 * Standardowe okno selekcji elementow.
 */
public class TSelectionWindowEditor implements IVisualEditor {

    private IUiToolkit localUiToolkit = null;									//obiekt do komunikacji z systemem
    private IVisualEditorContainer localContainer = null;
    private TKbdContext locKbdContext = null;
    private List<TElement> elementsList = null;																//lista wszystkich elementow do wyboru
    private List<String> blockedList = null;																//lista wszystkich elementow zablokowanych
    private JPanel elementsPanel = null;
    private String windowTitle = "";																			//tytul okna
    private String elementsDescription = "";																	//opis elementow
    private boolean singleSelection = false;																	//single/multiple selection
    private boolean atLeastOneSelected = false;																//pole okresla, czy oprocz singleSelection nalezy co najmniej jeden element zawryc
    private boolean potwierdzono = false;
    private IVirtualKey stdDelete = null;
    private IVirtualKey stdAcceptAll = null;
    private IVirtualKey stdCancel = null;
    private IVirtualKey stdListInsert = null;
    private IVirtualIcon iconSelectAll = null;
    private IVirtualIcon iconUnSelectAll = null;
    private IVirtualIcon iconOk = null;
    private IVirtualIcon iconBack = null;
    private boolean isEnable = false;
    private boolean showDeselectAll = false;

    /**
     * Tworzy obiekt okna selekcji elementow.
     *
     * @param localUiToolkit interfejs do aplikacji
     * @param elementData [[klucz, wartosc]...] lista wszystkich elementow
     * @param selectedKeys [klucze] - lista kluczy wybranych elementow
     * @param singleSelection - czy ma byc mozliwy wybor tylko jednego elementu
     * @param atLeastOneSelected - czy musi byc co najmniej jeden zaznaczony element
     * @param windowTitle - tytul okna
     * @param elementsDescription - opis do checkbox-ow
     */
    public TSelectionWindowEditor(IUiToolkit localUiToolkit, String[][] elementData,
            String[] selectedKeys, boolean singleSelection, boolean atLeastOneSelected,
            String windowTitle, String elementsDescription, IVirtualKey stdDelete,
            IVirtualKey stdAcceptAll, IVirtualKey stdCancel, IVirtualKey stdListInsert,
            IVirtualIcon iconSelectAll, IVirtualIcon iconUnSelectAll, IVirtualIcon iconOk,
            IVirtualIcon iconBack, boolean isEnable) {
        this.stdDelete = stdDelete;
        this.stdAcceptAll = stdAcceptAll;
        this.stdCancel = stdCancel;
        this.stdListInsert = stdListInsert;
        this.iconSelectAll = iconSelectAll;
        this.iconUnSelectAll = iconUnSelectAll;
        this.iconOk = iconOk;
        this.iconBack = iconBack;

        this.localUiToolkit = localUiToolkit;
        this.isEnable = isEnable;

        //wypelnienie listy wszystkich elementow
        elementsList = new ArrayList<>();
        // Each row needs at least two entries: [0] is the key and [1] is the displayed text. Keys
        // must not be null, since they are compared with equalsIgnoreCase().
        for (int i = 0; i < elementData.length; i++) {
            elementsList.add(new TElement(elementData[i][0], elementData[i][1]));						//niezaznaczony
        }//for (int i = 0; i < elementData.length; i++)

        this.singleSelection = singleSelection;
        this.atLeastOneSelected = atLeastOneSelected;
        this.windowTitle = windowTitle;
        this.elementsDescription = elementsDescription;

        //(opcjonalnie) ustawienie elementow zaznaczonych na liscie
        if (selectedKeys != null) {
            // Keys are matched case-insensitively, and only the first element with a matching key
            // is marked. A key with no match is ignored. Only the confirmed flag is set here;
            // create() later copies it into the working flag.
            for (String selectedKey1 : selectedKeys) {
                for (TElement element : this.elementsList) {
                    if (element.getKey().equalsIgnoreCase(selectedKey1)) {
                        element.setSelected(true);		//zaznaczony
                        break;
                    }
                }
            }//for (String selectedKey1 : selectedKeys)
        } else {
            // With no keys given, single selection checks the first element and multiple selection
            // checks all of them, in both flag sets. In single mode elementData must then hold at
            // least one row, otherwise get(0) throws.
            if (singleSelection) {
                elementsList.get(0).setSelected(true);
                elementsList.get(0).setSelectedTemp(true);
            } else {
                for (int i = 0; i < elementData.length; i++) {
                    elementsList.get(i).setSelected(true);
                    elementsList.get(i).setSelectedTemp(true);
                }
            }
        }//if (selectedKeys != null)
    }

    /**
     * Tworzy obiekt okna selekcji elementow.
     *
     * @param localUiToolkit interfejs do aplikacji
     * @param elementData [[klucz, wartosc]...] lista wszystkich elementow
     * @param selectedKeys [klucze] - lista kluczy wybranych elementow
     * @param singleSelection - czy ma byc mozliwy wybor tylko jednego elementu
     * @param atLeastOneSelected - czy musi byc co najmniej jeden zaznaczony
     * element
     * @param windowTitle - tytul okna
     * @param elementsDescription - opis do checkbox-ow
     * @param blockedList - lista elementow zablokowanych
     */
    public TSelectionWindowEditor(IUiToolkit localUiToolkit, String[][] elementData,
            String[] selectedKeys, boolean singleSelection, boolean atLeastOneSelected,
            String windowTitle, String elementsDescription, IVirtualKey stdDelete,
            IVirtualKey stdAcceptAll, IVirtualKey stdCancel, IVirtualKey stdListInsert,
            IVirtualIcon iconSelectAll, IVirtualIcon iconUnSelectAll, IVirtualIcon iconOk,
            IVirtualIcon iconBack, boolean isEnable, List<String> blockedList) {
        this(localUiToolkit, elementData, selectedKeys, singleSelection, atLeastOneSelected, windowTitle, elementsDescription, stdDelete, stdAcceptAll, stdCancel, stdListInsert, iconSelectAll, iconUnSelectAll, iconOk, iconBack, isEnable);
        this.blockedList = blockedList;
        // blockedList must not be null. A blocked element keeps whatever selection the keys gave
        // it, but its checkbox cannot be edited and its text is drawn grey.
        for (String blocked : blockedList) {
            for (TElement element : elementsList) {
                if (element.getKey().equalsIgnoreCase(blocked)) {
                    element.setEnable(false);		//zablokowany
                    break;
                }
            }
        }//for (String blocked : blockedList)
    }

    /**
     * Tworzy zawartosc okna wyboru elementow w przekazanym kontenerze.
     *
     * @param container kontener, w ktorym budowane jest okno
     * @throws EVisualEditingException blad podczas zamykania okna
     */
    @Override
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        //referencja do kontenera okna
        this.localContainer = container;

        //tworzenie wygladu ekranu
        this.localContainer.getContentPane().setLayout(new BorderLayout());

        //stworzenie obiekty wirtualnej klawiatury
        IVisualKeypad kbd = null;
        try {
            // The listener ignores every keypad event. The keypad only backs the keyboard context
            // that the buttons' virtual keys are bound to.
            kbd = localUiToolkit.createAlfaNumKeypad(new TNumKeypadListener(), null, false, false, false);
        } catch (VisualKeypadException ex) {
            //logowanie bledu
            localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_tworzenia_klawiatury_alfanumerycznej"), ex);
            //ostrzezenie dla uzytkownika
            localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczast_tworzenia_klawiatury_alfanumerycznej"), ex);
            cancel(true);
        }//try {...}
        locKbdContext = new TKbdContext(kbd);

        //tworzy panel listy wyboru elementow
        elementsPanel = new JPanel();
        elementsPanel.setLayout(new BorderLayout());
        // Bottom padding is 10 when the window is editable and 0 otherwise.
        elementsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, isEnable ? 10 : 0, 10), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(elementsDescription), BorderFactory.createEmptyBorder(10, 10, 10, 10))));

        //ustawia dla kazdego elementu flage zaznaczenia tymczasowego
        TElement element;
        // Each build resets the working flags to the confirmed state, so edits left behind by Back
        // are dropped when the window is opened again.
        Iterator<TElement> iterator = elementsList.iterator();
        while (iterator.hasNext()) {
            element = iterator.next();
            if (element.isSelected) {
                element.setSelectedTemp(true);
            } else {
                element.setSelectedTemp(false);
            }
        }//while(iterator.hasNext())

        this.localContainer.getContentPane().add(elementsPanel, BorderLayout.CENTER);

        //tworzy panel buttonow w dolnej czesci okna
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BorderLayout());
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 15, 10));

        //tworzy buttony do zaznaczenia/odznaczenia wszystkich elementow
        // The panel outlives create(), so the buttons of an earlier create() are taken out first;
        // otherwise a reopened window shows each of them twice.
        for (Component c : ownSelectionButtons) {
            selectionButtonsPanel.remove(c);
        }
        ownSelectionButtons.clear();
        if (!singleSelection && isEnable) {
            TIconedKeyButton btnAll = localUiToolkit.createIconedKeyButton(iconSelectAll, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnAll.setText(Messages.getInstance().getString("TSelectionWindowEditor.Zaznacz_wszytsko"));
            btnAll.setVirtualKey(stdListInsert.getKeyDefinitions(), locKbdContext,
                    stdListInsert.getKeyText());
            btnAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    selectAll();
                }
            });
            selectionButtonsPanel.add(btnAll);
            ownSelectionButtons.add(btnAll);
        }
        // setShowDeselectAll(true) forces this button whatever the other flags say. Otherwise it
        // appears only when an empty selection is allowed on an editable multi-selection list.
        if (showDeselectAll || (!atLeastOneSelected && !singleSelection && isEnable)) {
            TIconedKeyButton btnDel = localUiToolkit.createIconedKeyButton(iconUnSelectAll, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnDel.setText(Messages.getInstance().getString("TSelectionWindowEditor.Odznacz_wszystko"));
            btnDel.setVirtualKey(stdDelete.getKeyDefinitions(), locKbdContext,
                    stdDelete.getKeyText());
            btnDel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    deselectAll();
                }
            });
            selectionButtonsPanel.add(btnDel);
            ownSelectionButtons.add(btnDel);
        }
        // The row of selection buttons is added only when it holds at least one button.
        if (this.selectionButtonsPanel.getComponentCount() > 0) {
            buttonsPanel.add(selectionButtonsPanel, BorderLayout.NORTH);
        }

        //tworzy buttony do zatwierdzenia i powrotu
        JPanel panelOkCancel = new JPanel();
        //button zatwierdzenia wyboru
        if (isEnable) {
            // Without isEnable there is no OK button, so the window can only be left through Back
            // and potwierdzono stays false.
            TIconedKeyButton btnOK = localUiToolkit.createIconedKeyButton(iconOk, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnOK.setText(Messages.getInstance().getString("TSelectionWindowEditor.OK"));
            btnOK.setVirtualKey(stdAcceptAll.getKeyDefinitions(), locKbdContext,
                    stdAcceptAll.getKeyText());
            btnOK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        TElement element = null;
                        Iterator<TElement> iterator = elementsList.iterator();
                        while (iterator.hasNext()) {
                            element = iterator.next();
                            // Confirms the working flag of every row, blocked rows included.
                            element.setSelected(element.isSelectedTemp);
                        }//while(iterator.hasNext())
                        potwierdzono = true;
                        cancel(false);
                    } catch (EVisualEditingException ex) {
                        //logowanie bledu
                        localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_zatwierdzania_listy_elementow"), ex);
                        //ostrzezenie dla uzytkownika
                        localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_zatwierdzania_listy_elementow"), ex);
                    }//try
                }//public void actionPerformed(ActionEvent event)
            });
            panelOkCancel.add(btnOK);
        }//if(isEnable)

        //button "powrot"
        TIconedKeyButton btnCancel = localUiToolkit.createIconedKeyButton(iconBack, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCancel.setText(Messages.getInstance().getString("TSelectionWindowEditor.Wroc"));
        btnCancel.setVirtualKey(stdCancel.getKeyDefinitions(), locKbdContext,
                stdCancel.getKeyText());
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // The confirmed flags stay untouched. The working flags keep the user's edits
                    // until the next create().
                    potwierdzono = false;
                    cancel(false);
                } catch (EVisualEditingException ex) {
                    //logowanie bledu
                    localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_obslugi_okna_wyboru_elementow"), ex);
                    //ostrzezenie dla uzytkownika
                    localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_obslugi_okna_wyboru_elementow"), ex);
                }//try
            }//public void actionPerformed(ActionEvent event)
        });
        panelOkCancel.add(btnCancel);
        buttonsPanel.add(panelOkCancel, BorderLayout.SOUTH);

        //panel ten dodaje do ekranu okna selekcji
        this.localContainer.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        //ustawia tytul okna
        this.localContainer.setTitle(windowTitle);
        this.localContainer.getContentPane().repaint();

        //wywolanie odmalowania listy tej samej listy
        refreshList();
    }

    protected JPanel selectionButtonsPanel = new JPanel();
    private final List<Component> ownSelectionButtons = new ArrayList<>();
    private JTable elementsTable = null;

    /**
     * Metoda przerysowuje liste elementow do zaznaczenia.
     */
    private void refreshList() {
        //czysci panel elementow
        elementsPanel.removeAll();

        //tworzy liste wszystkich elementow
        elementsTable = new JTable(new TElementsTableModel());
        elementsTable.setEnabled(isEnable);
        // Column 0 is the checkbox column and is kept narrow; column 1 holds the element text.
        elementsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        elementsTable.setRowHeight(30);
        // The listener gets every bound property change of the table and acts only while a row is
        // being edited, which covers the start and end of a checkbox edit. The single-selection
        // and at-least-one rules are enforced there, on the working flags only.
        elementsTable.addPropertyChangeListener(new SelectionListener());
        //rodzajowanie wygladu pola
        TChangeRowColorRenderer rowColorRenderer = new TChangeRowColorRenderer();
        if (elementsTable.getColumnCount() > 1) {
            elementsTable.getColumnModel().getColumn(1).setCellRenderer(rowColorRenderer);
        }
        JScrollPane scrollPane = new JScrollPane(elementsTable);
        elementsPanel.add(scrollPane, BorderLayout.CENTER);
        elementsPanel.validate();
    }//refreshList()

    /**
     * Zwraca klucze zaznaczonych systemow
     *
     * @return klucze zaznaczonych systemow
     */
    public String[] getSelectedKeys() {
        ArrayList<String> keys = new ArrayList<>();
        TElement element = null;
        Iterator<TElement> iterator = elementsList.iterator();
        while (iterator.hasNext()) {
            element = iterator.next();
            // This reads the working flags, not the confirmed ones, so after Back the result still
            // holds the unconfirmed checkbox state until create() runs again. isPotwierdzono()
            // tells whether OK closed the window.
            if (element.isSelectedTemp) {
                keys.add(element.getKey());
            }//if(element.isSelectedTemp)
        }//while(iterator.hasNext())
        return keys.toArray(new String[0]);
    }

    /**
     * Zwraca liczbe wszystkich elementow
     *
     * @return liczba elementow
     */
    public int getElementsCount() {
        // Blocked elements are counted too.
        return this.elementsList.size();
    }

    /**
     * Metoda ustawia jako zaznaczone wszystkie elementy.
     */
    private void selectAll() {
        TElement element = null;
        Iterator<TElement> iterator = this.elementsList.iterator();
        // isEnable is not checked here, so blocked elements are checked as well.
        while (iterator.hasNext()) {
            element = iterator.next();
            element.setSelectedTemp(true);
        }//while(iterator.hasNext())
        //metoda przerysowuje liste elementow do zaznaczenia
        refreshList();
    }

    /**
     * Metoda odznacza wszystkie elementy.
     */
    private void deselectAll() {
        TElement element = null;
        Iterator<TElement> iterator = this.elementsList.iterator();
        // isEnable is not checked here, so blocked elements are cleared as well.
        while (iterator.hasNext()) {
            element = iterator.next();
            element.setSelectedTemp(false);
        }//while(iterator.hasNext())
        //metoda przerysowuje liste elementow do zaznaczenia
        refreshList();
    }

    /**
     * Metoda zwraca informacje o tym, czy potwierdzono wybor.
     *
     * @return true - potwierdzono wybor
     */
    public boolean isPotwierdzono() {
        // True only after OK. Back sets it to false.
        return this.potwierdzono;
    }

    /**
     * Metoda zgodna z interfejsem IVisualEditor
     *
     * @return false
     */
    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    /**
     * Metoda konczy edycje.
     *
     * @param error true - z bledem, false - normalnie
     * @throws EVisualEditingException blad podczas zamykania okna
     */
    @Override
    public void cancel(boolean error) throws EVisualEditingException {
        // A second call finds no container and only clears the keyboard context again.
        if (this.localContainer != null) {
            this.localContainer.close();
        }
        this.localContainer = null;
        clearKeyboardContext();
    }

    /**
     * Przywraca kontekst wirtualnej klawiatury okna wyboru.
     */
    @Override
    public void setKeyboardContext() {
        this.localUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    /**
     * Procedura czysci kontekst wirtualnej klawiatury okna wyboru.
     */
    @Override
    public void clearKeyboardContext() {
        this.localUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Okno okresla swoje wymiary
     *
     * @return wymiary okna
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // The size is fixed, since getHintResizable() returns false.
        return new Dimension(500, 500);
    }

    /**
     * Procedura nie robi nic.
     *
     * @param visible nieuzywany
     */
    @Override
    public void onVisibilitySet(boolean visible) {
    }

    /**
     * Metoda zgodna z IVisualEditor
     *
     * @return null
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return null;
    }

    /**
     * Metoda standardowa dla edytorow IVisualEditor
     *
     * @return false
     */
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * Metoda dla edytorow jako IVisualEditor.
     *
     * @return null
     */
    @Override
    public Point getHintLocation() {
        return null;
    }

    /**
     * Metoda wyspecyfikowna przez interfejs IVisualEditor.
     *
     * @return null
     */
    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Metoda wyspecyfikowna przez interfejs IVisualEditor
     *
     * @return true
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    /**
     * The flag is read only in create(), so it must be set before the window is built.
     */
    public void setShowDeselectAll(boolean showDeselectAll) {
        this.showDeselectAll = showDeselectAll;
    }

    /**
     * ****************************************************************************
     * Obsluga wygladu listy elementow do wyboru z innym kolorem, gdy
     * element jest zablokowany.
     */
    class TChangeRowColorRenderer implements TableCellRenderer {

        //domyslny renderer bazowy
        final TDefaultCellRendererer defaultCellRenderer = new TDefaultCellRendererer();

        /**
         * Fixed colours replace the default selection highlight, so column 1 shows only whether an
         * element is blocked. row is used as the list index, which holds because no sorter is
         * installed.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            //uzyskuje domyslny styl dla tego typu danych
            JLabel newLabelEditor = (JLabel) this.defaultCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            //tlo komorki ma byc rysowane
            newLabelEditor.setOpaque(true);

            //zablokowane elementy sa wyszarzone
            newLabelEditor.setForeground(elementsList.get(row).isEnable ? Color.BLACK : Color.GRAY);
            newLabelEditor.setBackground(elementsList.get(row).isEnable ? Color.WHITE : Color.LIGHT_GRAY);

            return newLabelEditor;
        }//public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
    }//class TChangeRowColorRenderer implements TableCellRenderer

    //domyslny renderer komorek tabeli
    private class TDefaultCellRendererer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        /**
         * DefaultTableCellRenderer is a JLabel and returns itself, which the cast to JLabel in
         * TChangeRowColorRenderer relies on.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }//class TDefaultCellRendererer

    //*************************************************************************
    //wewnetrzna klasa reprezentujaca elementy wybierane (ze wszystkich mozliwych)
    private class TElement {

        private String key, value;					//klucz i wartosc elementu
        private boolean isSelected;					//czy wybrany w checkbox'ie
        /**
         * isSelected holds the confirmed choice and isSelectedTemp the working copy shown in the
         * checkboxes. create() copies the first into the second, OK copies it back, and Back
         * leaves isSelected as it is.
         */
        private boolean isSelectedTemp;				//tymczasowa wartosc wybrany w checkboxie
        private boolean isEnable;					//czy element mozna zmieniac (nie jest zablokowany)

        /**
         * Tworzy element o podanym kluczu i wartosci.
         *
         * @param key - klucz
         * @param value - wartosc
         */
        public TElement(String key, String value) {
            this.key = key;
            this.value = value;
            this.isSelected = false;
            this.isSelectedTemp = false;
            this.isEnable = true;
        }

        /**
         * @return the isEnable
         */
        public boolean isEnable() {
            return isEnable;
        }

        /**
         * @param isEnable the isEnable to set
         */
        public void setEnable(boolean isEnable) {
            this.isEnable = isEnable;
        }

        /**
         * Metoda zwraca klucz wybranego elementu.
         *
         * @return klucz systemu
         */
        public String getKey() {
            return key;
        }

        /**
         * Metoda zwraca wartosc wybranego elementu.
         *
         * @return wartosc systemu
         */
        public String getValue() {
            return value;
        }

        /**
         * Metoda ustawia flage wyboru elementu.
         *
         * @param selected - czy wybrany
         */
        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }

        /**
         * Metoda zwraca flage tymczasowego zaznaczenia elementu.
         *
         * @return isSelectedTemp
         */
        public boolean isSelectedTemp() {
            return this.isSelectedTemp;
        }

        /**
         * Metoda ustawia flage zaznaczenia tymczasowego dla obiektu.
         *
         * @param selected - true - ustawia jako zaznaczone tymczasowe
         */
        public void setSelectedTemp(boolean selected) {
            this.isSelectedTemp = selected;
        }

    }//class TElement

    //*******************************************************************************
    //model danych tabeli elementow
    private class TElementsTableModel implements TableModel {

        /**
         * No listener is stored, so the table is never told about model changes. Rebuilding the
         * table in refreshList() or repainting the panel is what makes a change visible.
         */
        @Override
        public void addTableModelListener(TableModelListener l) {

        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Boolean.class;
            }//if(columnIndex==0)
            else {
                return String.class;
            }
        }//public Class<?> getColumnClass(int columnIndex)

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // All names are empty, so the column header shows no text.
            return "";
        }

        @Override
        public int getRowCount() {
            return elementsList.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Only columns 0 and 1 exist, so this placeholder is never returned for them.
            Object returnObj = new Object();
            if (columnIndex == 0) {
                returnObj = new Boolean(elementsList.get(rowIndex).isSelectedTemp());
            }
            if (columnIndex == 1) {
                returnObj = elementsList.get(rowIndex).getValue();
            }
            return returnObj;
        }//public Object getValueAt(int rowIndex,int columnIndex)

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox of a non-blocked element is editable, and the text column never
            // is. When isEnable is false the whole table is disabled as well.
            if (columnIndex == 0 && elementsList.get(rowIndex).isEnable) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {

        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Because getColumnClass() reports Boolean for column 0, the table edits it with a
                // checkbox and passes a Boolean here.
                elementsList.get(rowIndex).setSelectedTemp((Boolean) aValue);
            }//if(columnIndex==0)
        }//public void setValueAt(Object aValue,int rowIndex,int columnIndex)
    }

    //klasa nasluchujaca na zmiany w liscie elementow
    private class SelectionListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent event) {
            //uzyskuje wskaznik do wybranej tabeli
            JTable tempTable = (JTable) event.getSource();
            // The editing row is used directly as the list index, which holds because the table
            // has no sorter.
            if (tempTable.getEditingRow() >= 0 && singleSelection) {
                //zaznacza jako wybrany tylko te wiersz ktory jest aktywny
                for (int i = 0; i < elementsList.size(); i++) {
                    TElement tempElement = elementsList.get(i);
                    // The edited row is forced to selected and every other row is cleared, blocked
                    // rows included. Exactly one row stays checked, whatever the clicked checkbox
                    // now holds.
                    if (i == tempTable.getEditingRow()) {
                        tempElement.setSelectedTemp(true);
                    } else {
                        tempElement.setSelectedTemp(false);
                    }
                }//for(int i=0;i<elementsList.size();i++)

                //przerysowuje panel z Checkbox-ami
                elementsPanel.repaint();
            }//if(tempTable.getEditingRow()>=0 && singleSelection)

            //gdy dodatkowo wymagany jest zawsze co najmniej jeden wybrany element
            if (tempTable.getEditingRow() >= 0 && atLeastOneSelected) {
                //szuka aktualnie wybranych elementow i jesli jest to co najmniej jeden, to koniec
                boolean isAnySelected = false;
                // All rows are scanned, blocked ones included, so a checked blocked row is enough
                // to allow the edit.
                for (TElement element : elementsList) {
                    if (element.isSelectedTemp) {
                        isAnySelected = true;
                        break;
                    }
                }//for (TElement element : elementsList)

                // At least one row is still checked after the edit, so there is nothing to undo
                // and no message.
                if (isAnySelected) {
                    return;
                }

                //nie ma zadnego zaznaczonego elementu, wiec edytowany wiersz zostaje ponownie zaznaczony
                elementsList.get(tempTable.getEditingRow()).setSelectedTemp(true);

                //przerysowuje panel z Checkbox-ami
                elementsPanel.repaint();

                //wyswietla komunikat
                localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Przynajmniej_jeden_element_musi_byc_wybrany"));
            }//if(tempTable.getEditingRow()>=0 && atLeastOneSelected)
        }//public void propertyChange(java.beans.PropertyChangeEvent event)
    }//private class SelectionListener implements java.beans.PropertyChangeListener

    //listener ekranowej klawiatury (nie reaguje na zadne zdarzenia)
    private class TNumKeypadListener implements IVisualKeypad.IKeypadListener {

        @Override
        public void virtualCodeEntered(IVisualKeypad.KeypadKeyCode code, boolean shift, boolean ctrl, String text) {
        }

        @Override
        public void cursorUp() {
        }

        @Override
        public void cursorDown() {
        }

        @Override
        public void cursorLeft() {
        }

        @Override
        public void cursorRight() {
        }

        @Override
        public void accept() {
        }

        @Override
        public void cancel() {
        }
    }
}//class TSelectionWindowEditor
