package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.JTableComposite;

/**
 * Visual editor for a document list: day, week or month navigation, a filter button, column
 * configuration, search and optional barcode search.
 */
public class TVEDocumentList implements IVisualEditor {

    protected final IDocumentListSelectionAccepter listListener;
    private final TKbdContext locContext = new TKbdContext();
    protected IVisualEditorContainer locCont;
    /**
     * The date the navigation buttons move from. Day and week steps shift this object through
     * addDays/subtractDays; month steps replace it with the date returned by
     * getPrevMonthDate/getNextMonthDate.
     */
    private IDateTime currentDate = TDateTimeFactory.createDateTime();
    protected IUiToolkit locUiToolkit = null;
    private TableProperties tableProperties;
    private boolean multiChoose = false;
    /**
     * True means the navigation buttons step by day and week; false means they step by month. It
     * only changes through the cbDni combo.
     */
    private boolean dayChoose = true;
    private JComboBox<String> cbDni;
    private boolean showDateTypeOptions = false;
    private IVEColumnsEditor locColumnConfig = null;
    private TSelectFiltrData filtrData = null;
    private IDocumentList.IColumnConfigurator columnConfig;
    protected boolean withBarcodeSearch = false;
    private TDocumentListFont locFontDocList = null;
    protected TDocumentListButton locBtnDocList = null;
    private TIconedKeyButton btnConfig = null;
    private TIconedKeyButton btnFind = null;
    private TIconedKeyButton btnNextDay = null;
    private TIconedKeyButton btnPrevDay = null;
    private TIconedKeyButton btnNextWeek = null;
    private TIconedKeyButton btnPrevWeek = null;
    private TUdrDataSourceDynamicTableFilter filterData = null;
    private IDocumentList.TDocumentListType listType;
    private JComboBox<String> cbDateType = null;
    /**
     * The combo's selected index is used directly on cbDateValue, so these labels must keep the
     * same order and count as that array.
     */
    private String[] cbDateValueStr = {Messages.getInstance().getString("TVEDocumentList.Czas_utworzenia"),
            Messages.getInstance().getString("TVEDocumentList.Czas_wystawienia"),
            Messages.getInstance().getString("TVEDocumentList.Czas_realizacji"),
            Messages.getInstance().getString("TVEDocumentList.Czas_modyfikacji")};
    private TIconedKeyButton lbDayOfWeek = null;
    private IVirtualIcon locFindDateRangeIcon = null;
    private JTableComposite tbl = null;
    private TLocTableModel tblModel;
    private TLocSummaryTableModel tblSummaryModel;

    /**
     * Four parallel per-column arrays: titles, field names, widths and justifications. They are
     * stored without copying, so later changes to the caller's arrays show here too.
     */
    class TableProperties {

        private String[] columnNames;
        private int[] columnJustifies;
        private int[] columnWidths;
        private String[] fieldsName;

        TableProperties(String[] newTitles, String[] newNames, int[] newSizes, int[] newJustifies) {
            columnNames = newTitles;
            fieldsName = newNames;
            columnWidths = newSizes;
            columnJustifies = newJustifies;
        }

        public String[] getColumnNames() {
            return columnNames;
        }

        public int[] getColumnJustifies() {
            return columnJustifies;
        }

        public int[] getColumnWidths() {
            return columnWidths;
        }

        public String[] getFieldsName() {
            return fieldsName;
        }
    }

    private class TLocCbDateTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The combo index selects the matching entry of cbDateValue, and the list then reloads
            // with the current filter.
            documentListDateType = cbDateValue[cbDateType.getSelectedIndex()];
            reloadByFiltr();
        }
    }

    private TIconedKeyButton getBtnAdditional() {
        TIconedKeyButton result = null;

        result = locUiToolkit.createIconedKeyButton(locBtnDocList.getPrintIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        result.setText(this.listListener.getTitleAdditionalButton());
        result.setVirtualKey(locBtnDocList.getAdditionalKey().getKeyDefinitions(), locContext, locBtnDocList.getAdditionalKey().getKeyText());
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnAdditional();
            }
        });

        return result;
    }

    private TIconedKeyButton getBtnPrint() {
        TIconedKeyButton result = null;

        result = locUiToolkit.createIconedKeyButton(locBtnDocList.getPrintIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        result.setText(Messages.getInstance().getString("TVEDocumentList.Drukuj_liste"));
        result.setVirtualKey(locBtnDocList.getPrintKey().getKeyDefinitions(), locContext, locBtnDocList.getPrintKey().getKeyText());
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnPrint();
            }
        });
        return result;
    }

    private TIconedKeyButton getBtnConfig() {
        btnConfig = locUiToolkit.createIconedKeyButton(locBtnDocList.getConfigIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnConfig.setText(Messages.getInstance().getString("TVEDocumentList.Konfiguracja_kolumn"));
        btnConfig.setVirtualKey(locBtnDocList.getConfigKey().getKeyDefinitions(), locContext, locBtnDocList.getConfigKey().getKeyText());
        btnConfig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locColumnConfig, true);

                // The columns are rebuilt only when the dialog was accepted and a configurator
                // exists. Otherwise the table keeps its layout.
                if (locColumnConfig.isAccepted() && columnConfig != null) {
                    columnConfig.revalidate();

                    // The properties are replaced first and the models updated next, because the
                    // width loop below reads its column count and widths from tblModel.
                    tableProperties = new TableProperties(columnConfig.getTitles(),
                            columnConfig.getNames(), columnConfig.getSizes(), columnConfig.getJustifies());

                    tblModel.update();
                    tblSummaryModel.update();

                    // With multiChoose, column 0 is fixed at 20. For example, widths 100 and 80 in
                    // columns 1 and 2 give w = 200, so the table becomes 210 x 295.
                    int w = 0;
                    for (int i = 0; i < tblModel.getColumnCount(); i++) {
                        if (multiChoose && i == 0) {
                            w += 20;
                            tbl.getDataColumnsTable().getColumnModel().getColumn(i).setPreferredWidth(20);
                        } else {
                            // One renderer is shared by the data and summary columns so both align
                            // the same way.
                            TCellRenderer cellRenderer = new TCellRenderer((tblModel.getColumnJustify(i)));
                            tbl.getDataColumnsTable().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
                            tbl.getSummaryColumnsTable().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
                            tbl.getDataColumnsTable().getColumnModel().getColumn(i).setResizable(true);

                            tbl.getDataColumnsTable().getColumnModel().getColumn(i).setPreferredWidth(tblModel.getColumnWidth(i));
                            tbl.getSummaryColumnsTable().getColumnModel().getColumn(i).setPreferredWidth(tblModel.getColumnWidth(i));

                            w += tblModel.getColumnWidth(i);
                        }
                    }

                    tbl.setPreferredSize(new Dimension(w + 10, 295));
                }
            }
        });
        return btnConfig;
    }

    private TIconedKeyButton getBtnFind() {
        btnFind = locUiToolkit.createIconedKeyButton(locBtnDocList.getSearchIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnFind.setVirtualKey(locBtnDocList.getFindKey().getKeyDefinitions(), locContext, locBtnDocList.getFindKey().getKeyText());
        btnFind.setText("Wyszukaj");
        btnFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // filtr domyślny
                if (filterData == null) {
                    // With no filter yet, the search starts on the DocNumber column.
                    filterData = new TUdrDataSourceDynamicTableFilter("", getDefaultFilterColumnName());
                }

                TVEDocumentListSearch search = new TVEDocumentListSearch(locUiToolkit, locBtnDocList, tableProperties, filterData);
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(search, true);
                if (search.isAccepted()) {
                    // The accepted filter is kept, so the next search dialog opens with it.
                    filterData = search.getFilter();
                    tblModel.filtr(filterData);
                }
            }

            // Returns the first field name equal to "DocNumber", ignoring case, with its original
            // spelling. It returns an empty array if no field matches.
            private String[] getDefaultFilterColumnName() {
                String[] names = tableProperties.getFieldsName();
                for (int x = 0; x < names.length; x++) {
                    String name = names[x];
                    if (name.equalsIgnoreCase("DocNumber")) {
                        return new String[]{name};
                    }
                }
                return new String[0];
            }
        });
        return btnFind;
    }

    /**
     * Must run before getPanDateBtns and changeButtonsNames, which use all four buttons without a
     * null check.
     */
    public void initializeBtnPrevNext() {
        btnPrevWeek = locUiToolkit.createIconedKeyButton(locBtnDocList.getUpIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnPrevDay = locUiToolkit.createIconedKeyButton(locBtnDocList.getUpIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnNextDay = locUiToolkit.createIconedKeyButton(locBtnDocList.getDownIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnNextWeek = locUiToolkit.createIconedKeyButton(locBtnDocList.getDownIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    }

    /**
     * Day mode shows the week buttons and reloads the day of currentDate. Month mode hides them
     * and reloads the month of currentDate.
     */
    private void changeButtonsNames() {
        if (dayChoose) {
            btnPrevDay.setText(Messages.getInstance().getString("TVEDocumentList.Poprz_dzien"));
            btnPrevWeek.setVisible(true);
            btnNextWeek.setVisible(true);
            btnNextDay.setText(Messages.getInstance().getString("TVEDocumentList.Nast_dzien"));
            reloadToDay(currentDate);
        } else {
            btnPrevWeek.setVisible(false);
            btnPrevDay.setText(Messages.getInstance().getString("TVEDocumentList.Poprzedni_miesiac"));
            btnNextDay.setText(Messages.getInstance().getString("TVEDocumentList.Nastepny_miesiac"));
            btnNextWeek.setVisible(false);
            reloadToMonth(currentDate);
        }
    }

    protected JPanel getPanDateBtns() {

        btnPrevWeek.setText(Messages.getInstance().getString("TVEDocumentList.Poprz_tydzien"));
        btnPrevWeek.setVirtualKey(locBtnDocList.getPrevDayKey().getKeyDefinitions(), locContext, locBtnDocList.getPrevDayKey().getKeyText());
        btnPrevWeek.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // After the shift, Time1 and Time2 get the same date, so the Between filter covers
                // that one day. filtrData must be set before any of these buttons is pressed.
                currentDate.subtractDays(7);

                filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                filtrData.setTime1(currentDate);
                filtrData.setTime2(currentDate);
                reloadByFiltr();

            }
        });

        btnPrevDay.setText(Messages.getInstance().getString("TVEDocumentList.Poprz_dzien"));
        btnPrevDay.setVirtualKey(locBtnDocList.getPrevDayKey().getKeyDefinitions(), locContext, locBtnDocList.getPrevDayKey().getKeyText());
        btnPrevDay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (dayChoose) {
                    currentDate.subtractDays(1);
                    filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                    filtrData.setTime1(currentDate);
                    filtrData.setTime2(currentDate);
                    reloadByFiltr();
                } else {
                    try {
                        // If getPrevMonthDate throws, currentDate keeps its old value and the
                        // error is only printed.
                        IDateTime date = getPrevMonthDate(currentDate);
                        currentDate = date;
                        getNextMonthDate(date).subtractDays(1);
                        reloadToMonth(currentDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // This runs in both modes, and also after a caught exception, so the title always
                // shows currentDate as yyyy-MM-dd.
                reloadTitleWindow(currentDate.toStringFormatted("yyyy-MM-dd"));
            }
        });

        btnNextDay.setText(Messages.getInstance().getString("TVEDocumentList.Nast_dzien"));
        btnNextDay.setVirtualKey(locBtnDocList.getNextDayKey().getKeyDefinitions(), locContext, locBtnDocList.getNextDayKey().getKeyText());
        btnNextDay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (dayChoose) {
                    currentDate.addDays(1);
                    filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                    filtrData.setTime1(currentDate);
                    filtrData.setTime2(currentDate);
                    reloadByFiltr();
                } else {
                    try {
                        // Only EInvalidDateTimeException is caught here. Any other exception
                        // propagates out of the listener.
                        IDateTime currentDate1 = getNextMonthDate(currentDate);
                        currentDate = currentDate1;
                        reloadToMonth(currentDate1);
                    } catch (EInvalidDateTimeException ex) {
                        ex.printStackTrace();
                    }
                }
                reloadTitleWindow(currentDate.toStringFormatted("yyyy-MM-dd"));
            }
        });

        btnNextWeek.setText(Messages.getInstance().getString("TVEDocumentList.Nast_tydzien"));
        btnNextWeek.setVirtualKey(locBtnDocList.getNextWeekKey().getKeyDefinitions(), locContext, locBtnDocList.getNextWeekKey().getKeyText());
        btnNextWeek.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currentDate.addDays(7);
                filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                filtrData.setTime1(currentDate);
                filtrData.setTime2(currentDate);
                reloadByFiltr();
            }
        });

        Font odl = locFontDocList.getFontLabel();
        // Bold copy of the configured label font, at the same size and family.
        Font f = new Font(odl.getName(), Font.BOLD, odl.getSize());

        // panel z dniem tygodnia
        JPanel panDayOfWeek = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The yes icon is only a default. An icon set earlier is kept.
        if (locFindDateRangeIcon == null) {
            locFindDateRangeIcon = locBtnDocList.getYesIcon();
        }
        lbDayOfWeek = locUiToolkit.createIconedKeyButton(locFindDateRangeIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
        lbDayOfWeek.setFont(f);
        lbDayOfWeek.setText(Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr"));
        panDayOfWeek.add(lbDayOfWeek);
        lbDayOfWeek.addActionListener(new TBtnFilterActionListener());

        JPanel panBtns = new JPanel(new BorderLayout());
        panBtns.add(lbDayOfWeek, BorderLayout.CENTER);

        JPanel pan = new JPanel(new SpringLayout());
        pan.add(btnPrevWeek);
        pan.add(btnPrevDay);
        pan.add(panBtns);
        pan.add(btnNextDay);
        pan.add(btnNextWeek);

        // wybór typu czasu wyboru dokumentu
        if (showDateTypeOptions) {
            // cbDateType exists only when showDateTypeOptions is set, and stays null otherwise.
            cbDateType = new JComboBox<String>(cbDateValueStr);
            cbDateType.addActionListener(new TLocCbDateTypeListener());
            pan.add(cbDateType);
        }

        pan.add(getBtnConfig());

        // The row count is taken from the components added so far, giving one column. Anything
        // added to pan after this call is not placed in the grid.
        TSpringUtilities.makeCompactGrid(pan, pan.getComponentCount(), 1, 6, 5, 5, 5);
        // The day/month combo appears only for multi-select lists that are not
        // SERWISOWY_EKSPORT_DOKUMENTOW. This branch takes precedence over barcode search, so the
        // two never appear together.
        if (multiChoose && listType != IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
            final String[] days = new String[]{Messages.getInstance().getString("TVEDocumentList.Wyswietl_wedlug_dnia"), Messages.getInstance().getString("TVEDocumentList.Wyswietl_wedlug_miesiaca")};
            cbDni = new JComboBox<String>(days);
            cbDni.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Index 0 is day mode; any other index is month mode.
                    dayChoose = cbDni.getSelectedIndex() == 0;
                    changeButtonsNames();
                }
            });

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(cbDni, BorderLayout.NORTH);

            panel.add(pan, BorderLayout.CENTER);
            return panel;
        } else if (withBarcodeSearch) {
            TIconedKeyButton btnBarcodeSearch = locUiToolkit.createIconedKeyButton(locBtnDocList.getBarcodeSearchIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnBarcodeSearch.setText("Szukaj po kodzie");
            btnBarcodeSearch.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Precondition: with withBarcodeSearch set, listListener must implement
                    // IMinimarketDocumentListSelectionAccepter, or this cast throws
                    // ClassCastException. The editor closes only when the search returns true, a
                    // container is set and the listener asks for closing.
                    if (((IMinimarketDocumentListSelectionAccepter) listListener).showSearchByBarcode()) {
                        if (locCont != null && listListener.isCloseOnClick()) {
                            locCont.close();
                        }
                    }
                }
            });

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(pan, BorderLayout.CENTER);
            panel.add(btnBarcodeSearch, BorderLayout.SOUTH);

            return panel;
        } else {
            return pan;
        }
    }
}
