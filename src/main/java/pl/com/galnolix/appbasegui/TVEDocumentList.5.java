package pl.com.galnolix.appbasegui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.pos72db.TLibConstans;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.table.TableFactory;

public class TVEDocumentList implements IVisualEditor {

    
    private class TblMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // A double click accepts the row only while the accept button is visible, so a list
            // opened without accepting cannot be closed this way.
            if (e.getClickCount() == 2 && isVisibleAcceptButton == true) {
                onBtnAccept();
            }
        }
    }
    
    /**
     * Keeps each summary column as wide as the data column at the same index. The summary table
     * must have at least as many columns as the data table.
     */
    protected class TLocPropertyLengthListener implements PropertyChangeListener {

        int columnNr = 0;

        TLocPropertyLengthListener(int columnNr) {
            this.columnNr = columnNr;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the preferred width, not the current width, so only changes to the preferred
            // width carry over.
            int newWidth = tbl.getDataColumnsTable().getColumnModel().getColumn(columnNr).getPreferredWidth();
            tbl.getSummaryColumnsTable().getColumnModel().getColumn(columnNr).setPreferredWidth(newWidth);
        }
    }
    protected IVisualEditorContainer locCont;
    private IDocumentList documentList;
    private boolean multiChoose = false;
    private HashMap<String, TDocumentSelected> docSelectedMap = new HashMap<String, TDocumentSelected>();
  
    private TSelectFiltrData filtrData = null;
    private String mainTitle = "";
    private TDocumentListFilter filter = null;
 
    private IVisualEditorDBSelectionList locOperatorSelectionList = null;
    private TDocumentListFont locFontDocList = null;
 
    private TIconedKeyButton btnNextDay = null;
    private TIconedKeyButton btnPrevDay = null;
    private TIconedKeyButton btnNextWeek = null;
    private TIconedKeyButton btnPrevWeek = null;

    private TUdrDataSourceDynamicTableFilter filterData = null;
   
    TPropertyCustomerDefContainer custDefContainer = null;
    private IDocumentList.TDocumentListType listType;
    private JTextField tfKasjer = createTextField();
    private JTextField tfCustomer = createTextField();
    private JTextField tfProducts = createTextField();
    private JTextField tfDocuments = createTextField();
    private JTextField tfData = createTextField();
    private JTextField tfStatusZamowieniaWewnetrznego = createTextField();
    private JTextField tfStatusDocumentInPcMarket = createTextField();
    private JTextField tfStatus = createTextField();
    private JTextField tfDocType = createTextField();
    
    private JTableComposite tbl = null;
    private TLocTableModel tblModel;
    private TLocSummaryTableModel tblSummaryModel;
    private TVEProductList tveProductList;

    /**
     * Builds new data and summary models and a new composite table on every call, replacing the
     * previous ones. multiChoose and listType must be set first because they shape the table, and
     * locFontDocList must be non-null.
     */
    private JTableComposite getTable() {
        tblModel = new TLocTableModel();
        tblSummaryModel = new TLocSummaryTableModel();
        tbl = TableFactory.createJTableCompositeWithSummary(tblModel, tblSummaryModel, 0, multiChoose);
        tbl.getDataColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getSummaryColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getDataColumnsTable().setOwnSortin(false);
        // Service export lists get no double-click listener, so double clicks there never accept.
        if (listType != IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
            tbl.getDataColumnsTable().addMouseListener(new TblMouseListener());
        }
        tbl.getDataColumnsTable().setFont(locFontDocList.getFontTable());
        // The row height leaves extra room around the font, e.g. a 14 pt font with 6 extra gives
        // 20 px rows.
        tbl.getDataColumnsTable().setRowHeight(locFontDocList.getFontTable().getSize() + locFontDocList.getRowExtraSize());
        tbl.getDataColumnsTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getDataColumnsTable().getTableHeader().setFont(locFontDocList.getFontTextField());
        tbl.getDataScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tbl.getDataScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The initial viewport is the sum of the model column widths and exactly 10 rows tall.
        int viewportWidth = 0;
        for (int col = 0; col < tbl.getDataColumnsTable().getColumnCount(); col++) {
            viewportWidth += tblModel.getColumnWidth(col);
            // keeps the summary column width in step with the data column
            tbl.getDataColumnsTable().getColumnModel().getColumn(col)
                    .addPropertyChangeListener(new TLocPropertyLengthListener(col));
        }
        tbl.getDataColumnsTable().setPreferredScrollableViewportSize(
                new Dimension(viewportWidth, tbl.getDataColumnsTable().getRowHeight() * 10));
        tbl.getDataColumnsTable().getTableHeader().setReorderingAllowed(false);
        int tableWidth = 0;
        // In multi-choice mode column 0 is the 20 px selection column. It keeps its default
        // renderer and is skipped by the loop below.
        if (multiChoose) {
            // selection column
            tableWidth += 20;
            tbl.getDataColumnsTable().getColumnModel().getColumn(0).setPreferredWidth(20);
        }
        for (int col = multiChoose ? 1 : 0; col < tblModel.getColumnCount(); col++) {
            TCellRenderer renderer = new TCellRenderer(tblModel.getColumnJustify(col));
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setCellRenderer(renderer);
            tbl.getSummaryColumnsTable().getColumnModel().getColumn(col).setCellRenderer(renderer);
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setResizable(true);
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setPreferredWidth(tblModel.getColumnWidth(col));
            tableWidth += tblModel.getColumnWidth(col);
        }
        // Adds 10 px to the column total, e.g. columns of 20 + 100 + 80 give a preferred width of
        // 210; the height is fixed at 295.
        tbl.setPreferredSize(new Dimension(tableWidth + 10, 295));
        return tbl;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Turns the chosen filter into a date range and reloads. Afterwards it refreshes the title,
     * the filter summary fields and the day buttons, in that order. Those steps read filtrData and
     * filter, so both must be set.
     */
    public void reloadByFiltr() {
        IDateTime currentDate;
        IDateTime toDate;

        switch (filtrData.getFiltrType()) {
            case All:
                try {
                    // "All" spans from year 2000 up to the far-future maximum date.
                    reloadToDay(TDateTimeFactory.createDateTime(2000, 1, 1), getMaxDate(), false);
                } catch (EInvalidDateTimeException ex) {
                    ex.printStackTrace();
                }
                break;
            case Today:
                currentDate = TDateTimeFactory.createDateTime();
                // With the after-today option, today's list is extended to the maximum date
                // instead of today only.
                if (filtrData.isAfterTodayDate()) {
                    reloadToDay(currentDate, getMaxDate(), false);
                } else {
                    reloadToDay(currentDate);
                }
                break;
            case Beetwen:
                reloadToDay(filtrData.getTime1(), filtrData.getTime2(), true);
                break;
            case LastDay:
                currentDate = TDateTimeFactory.createDateTime();
                // LastDay counts back getLastDay() days from now, e.g. 7 on the 10th starts on the
                // 3rd.
                currentDate.subtractDays(filtrData.getLastDay());
                if (filtrData.isAfterTodayDate()) {
                    // getMaxDate() returns null if the date cannot be built, and that null is
                    // passed on.
                    toDate = getMaxDate();
                } else {
                    toDate = TDateTimeFactory.createDateTime();
                }
                reloadToDay(currentDate, toDate, false);
                break;
            case FromDate:
                currentDate = filtrData.getTime1();
                if (filtrData.isAfterTodayDate()) {
                    toDate = getMaxDate();
                } else {
                    toDate = TDateTimeFactory.createDateTime();
                }
                reloadToDay(currentDate, toDate, false);
                break;
            default:
                break;
        }
        refreshData();
        refreshFilterParams();
        setEnableBtnDay();
        // The table may not have been built yet, so its columns are refreshed only if it exists.
        if (tbl != null) {
            tbl.getDataColumnsTable().refreshColumn();
        }
    }

    private void refreshFilterParams() {
        if (locOperatorSelectionList != null) {
            IVisualEditorDBSelectionList.ISelectedItem items = locOperatorSelectionList.getSelected();
            List locList = items.getSelectedIds();
            boolean isAll = items.isSelectedAll();
            // A selection reported as "all" shows the all-cashiers text only when its id list is
            // non-empty. An empty list falls through and shows a count of 0.
            if (locList.size() > 0 && isAll) {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wszyscy_kasjerzy"));
            } else if (locList.size() == 1) {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybrany_kasjer") + (String) items.getSelectedNames().get(0));
            } else {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybranych_kasjerow") + locList.size());
            }
        }
        if (tveProductList != null) {
            // No selected products means no product restriction, so the field reads all products.
            if (tveProductList.getSelectProductIdName().size() == 0) {
                tfProducts.setText("Wszystkie produkty");
            } else if (tveProductList.getSelectProductIdName().size() == 1) {
                tfProducts.setText((String) tveProductList.getSelectProductIdName().get(0));
            } else {
                tfProducts.setText("Wybrano towar\u00f3w: " + tveProductList.getSelectProductIdName().size());
            }
        }
        // A customer name is shown only when a customer id is set. Otherwise the "all" wording
        // depends on the list type, and unlisted types keep the generic customers text.
        if (custDefContainer != null && custDefContainer.getPropCustDef().getCustomerId() != null) {
            tfCustomer.setText(custDefContainer.getPropCustDef().getCustomerName());
        } else {
            String txt = "Wszyscy odbiorcy";
            
            if (listType != null) {
                switch (listType) {
                    case PZ_AKTUALIZACJA:
                    case PZ_ZWROT:
                    case PZ_ROZBIEZNOSC:
                    case PZ_AKCEPTACJA:
                    case PZ:
                    case MP_AKTUALIZACJA:
                    case MP_ZWROT:
                    case MP_ROZBIEZNOSC:
                    case MP_AKCEPTACJA:
                    case MP:
                    case ZAMOWIENIE_ZEWNETRZNE_AKCEPTACJA:
                    case ZAMOWIENIE_ZEWNETRZNE:
                        // lista dokumentów dostaw
                        txt = "Wszyscy dostawcy";
                        break;
                    case ZAMOWIENIE_WEWNETRZNE_AKTUALIZACJA:
                    case ZAMOWIENIE_WEWNETRZNE_AKCEPTACJA:
                    case ZAMOWIENIE_WEWNETRZNE:
                        // lista dokumentów do uzupełnienia stanów w sklepie
                        txt = "Wszystkie sklepy";
                        break;
                    case OBROT_OPAKOWANIAMI_AKTUALIZACJA:
                    case OBROT_OPAKOWANIAMI_AKCEPTACJA:
                    case OBROT_OPAKOWANIAMI:
                        // Obrót palet i opakowań
                        txt = "Wszyscy kontrahenci";
                        break;
                    case PARAGONY:
                    case WZ:
                    case WZ_PARAGONOWE:
                    case FAKTURA_DO_PARAGONU:
                    case ZWROT_DO_PARAGONU:
                    case KOREKTA_FAKTURY_DO_ZWROTU:
                        // lista dokumentów wydania
                        txt = "Wszyscy kontrahenci";
                        break;
                    case REKLAMACJA:
                    case REKLAMACJA_STATUS_AKTYWNE:
                    case REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE:
                    case REKLAMACJA_STATUS_ODRZUCONE:
                    case REKLAMACJA_STATUS_DO_ZWROTU:
                    case REKLAMACJA_AKCEPTACJA:
                        txt = "Wszyscy klienci";
                        break;
                    default:
                        break;
                }
            }
            tfCustomer.setText(txt);
        }

        // Only the counts are compared: selecting as many types as the list offers reads as all
        // types.
        if (filter.docTypes.length == documentList.getDocumentTypes().length) {
            tfDocuments.setText("Wszystkie typy dokument\u00f3w");
        } else if (filter.docTypes.length == 1) {
            tfDocuments.setText(getDocumentName(filter.docTypes[0]));
        } else if (filter.docTypes.length == 2) {
            tfDocuments.setText(getDocumentName(filter.docTypes[0]) + "," + getDocumentName(filter.docTypes[1]));
        } else {
            tfDocuments.setText("Wybrano typy: " + filter.docTypes.length);
        }
            // Search value "1" means the document exists, "2" that it does not. Any other value or
            // a null filterData shows both.
            if (filterData != null &&
                    filterData.getSearch().equals(String.valueOf(1))){
                tfStatusDocumentInPcMarket.setText("Istnieje");
            }else if (filterData != null &&
                    filterData.getSearch().equals(String.valueOf(2))){
                tfStatusDocumentInPcMarket.setText("Nie istnieje");
            }else {
                tfStatusDocumentInPcMarket.setText("Istnieje i nie istnieje");
            }
            // An empty status selection and a full one are both shown as all statuses.
            if (filter.internalOrderStatusType.length == 0 ||
                    filter.internalOrderStatusType.length == IDocumentList.OrderInternalStatusType.values().length) {
                tfStatusZamowieniaWewnetrznego.setText("Wszystkie");
            }else if (filter.internalOrderStatusType.length == 1) {
                tfStatusZamowieniaWewnetrznego.setText(getStatusZamowieniaName(filter.internalOrderStatusType[0]));
            }else{
                tfStatusZamowieniaWewnetrznego.setText("Wybrano status\u00f3w: " + filter.internalOrderStatusType.length);
            }
            
            boolean isListTypeReclamacja = isListTypeReclamation();
            boolean isListTypeZamowienieOdOdbiorcy = isListTypeZamowienieOdOdbiorcy();
            
        // For complaint and order-from-customer lists, 7 selected statuses count as all. With one
        // status on any other list type the status field keeps its previous text.
        if (filter.statusType.length == 0 ||
                ( isListTypeReclamacja && filter.statusType.length == 7) ||
                ( isListTypeZamowienieOdOdbiorcy && filter.statusType.length == 7) ) {
            tfStatus.setText("Wszystkie");
        } else if (filter.statusType.length == 1) {
            if (isListTypeReclamacja){
                tfStatus.setText(TLibConstans.convertStatusToName(1006, filter.statusType[0]));
            }else if (isListTypeZamowienieOdOdbiorcy){
                // 33 is the code getDocumentName shows as an order from a customer.
                tfStatus.setText(TLibConstans.convertStatusToName(33, filter.statusType[0]));
            }
        } else {
            tfStatus.setText("Wybrano status\u00f3w: " + filter.statusType.length);
        }

        if (isListTypeZamowienieOdOdbiorcy){
            // On order-from-customer lists, 0 or 2 selected types read as all. With one type, 33
            // is the order from a customer and any other code gets the other label. More than 2
            // types leave the field unchanged.
            if (filter.docTypes.length == 2 || filter.docTypes.length == 0) {
                tfDocType.setText("Wszystkie");
            } else if (filter.docTypes.length == 1) {
                if (filter.docTypes[0] == 33)
                    tfDocType.setText("Zam. od odb.");
                else
                    tfDocType.setText("Zam. int. od odb.");
            }
        }
    }

    /**
     * Czy lista dotyczy reklamacji
     *
     * @return
     */
    public boolean isListTypeReclamation() {
        if (listType == null) {
            return false;
        }
        switch (listType) {
            case REKLAMACJA:
            case REKLAMACJA_STATUS_AKTYWNE:
            case REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE:
            case REKLAMACJA_STATUS_ODRZUCONE:
            case REKLAMACJA_STATUS_DO_ZWROTU:
            case REKLAMACJA_AKCEPTACJA:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * True only for the order-from-customer list and its acceptance variant. A null list type
     * gives false.
     */
    public boolean isListTypeZamowienieOdOdbiorcy() {
        if (listType == null) {
            return false;
        }
        switch (listType) {
            case ZAMOWIENIE_OD_ODBIORCY:
            case ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the period text for the window title and the date field from the same filter. The
     * date field gets its first letter upper-cased.
     */
    private void refreshData() {
        String titleOfPeriod = "";
        String header = "";
        switch (filtrData.getFiltrType()) {
            case All:
                titleOfPeriod = Messages.getInstance().getString("TVEDocumentList.Wszystkie");
                header = titleOfPeriod;
                break;
            case Today:
                titleOfPeriod = TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd");
                header = Messages.getInstance().getString("TVEDocumentSelectDate.Dzis") + " " + titleOfPeriod;
                break;
            case Beetwen:
                String aux = filtrData.getTime1().toStringFormatted("yyyy-MM-dd");
                // A range is compared by its yyyy-MM-dd text, so two times on the same day show as
                // a single date.
                if (aux.equalsIgnoreCase(filtrData.getTime2().toStringFormatted("yyyy-MM-dd"))) {
                    titleOfPeriod = aux;
                    header = "Z dnia: " + aux;
                } else {
                    titleOfPeriod = Messages.getInstance().getString("TVEDocumentList.Z_okresu_od") + " "
                            + filtrData.getTime1().toStringFormatted("yyyy-MM-dd") + " " + Messages.getInstance().getString("TVEDocumentList.Do") + ": "
                            + filtrData.getTime2().toStringFormatted("yyyy-MM-dd");
                    header = titleOfPeriod;
                }
                break;
            case LastDay:
                titleOfPeriod = Messages.getInstance().getString("TVEDocumentList.Z_ostatnich_dni") + " " + filtrData.getLastDay().toString();
                header = titleOfPeriod;
                break;
            case FromDate:
                titleOfPeriod = Messages.getInstance().getString("TVEDocumentList.Od") + " " + filtrData.getTime1().toStringFormatted("yyyy-MM-dd");
                header = titleOfPeriod;
                break;
            default:
                break;
        }
        reloadTitleWindow(titleOfPeriod);
        tfData.setText(header.substring(0, 1).toUpperCase() + header.substring(1));
    }

    /**
     * Gives the open upper bound used for "up to any date", or null if it cannot be created.
     */
    private IDateTime getMaxDate() {
        try {
            return TDateTimeFactory.createDateTime(9999, 1, 1);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void reloadTitleWindow(String titleOfPeriod) {
        // The title takes the form "main title [period]".
        locCont.setTitle(mainTitle + " [" + titleOfPeriod + "]");
    }

    public void setTVEProductList(TVEProductList tveProductList) {
        this.tveProductList = tveProductList;
    }

    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
    }

    /**
     * Adds entries keyed by document id text to the existing map without clearing it. A repeated
     * id keeps the last entry given.
     */
    public void setDocSelectedList(List<TDocumentSelected> docSelectedMap) {
        for (TDocumentSelected doc : docSelectedMap) {
            this.docSelectedMap.put(doc.getDocId().toString(), doc);
        }
    }

    /**
     * Returns an empty string for any code not listed.
     */
    private String getDocumentName(int docId) {
        String s = "";
        switch (docId) {
            case -5:
                s = "Raport fiskalny";
                break;
            case -4:
                s = "Paragon z kartą";
                break;
            case 1:
                s = "Paragon";
                break;
            case 5:
                s = "Otwarcie zmiany";
                break;
            case 6:
                s = "Zamknięcie zmiany";
                break;
            case 8:
                s = "Zwrot do paragonu";
                break;
            case 9:
                s = "Faktura do paragonu";
                break;
            case 12:
                s = "Faktura do zwrotu do paragonu";
                break;
            case 13:
                s = "WZ Paragonowa";
                break;
            case 14:
                s = "WZ";
                break;
            case 15:
                s = "RW";
                break;
            case 31:
                s = "Faktura VAT";
                break;
            case 33:
                s = "Zamówienie od odbiorcy";
                break;
            case 1001:
                s = "Dostawa zewnętrzna";
                break;
            case 1002:
                s = "Dostawa wewnętrzna";
                break;
            case 1003:
                s = "Zamówienie wewnętrzne";
                break;
            case 1004:
                s = "Rozb. dostawy wewnętrznej";
                break;
            case 1005:
                s = "Remanent";
                break;
            case 1007:
                s = "Strata";
                break;
            case 1008:
                s = "Rozb. dostawy zewnętrznej";
                break;
            case 1009:
                s = "Wydanie wewnętrzne";
                break;
            case 1012:
                s = "Zamówienie zewnętrzne";
                break;
            case 1015:
                s = "Wydanie zewnętrzne";
                break;
        }
        return s;
    }

    /**
     * Returns the first day of the previous month, date only. Month 1 of year Y gives month 12 of
     * year Y-1.
     */
    public IDateTime getPrevMonthDate(IDateTime startDate) throws EInvalidDateTimeException {
        IDateTime currentDate = TDateTimeFactory.createDateTime();
        if (startDate.getMonth() > 1) {
            currentDate.setDate(startDate.getYear(), startDate.getMonth() - 1, 1);
        } else {
            currentDate.setDate(startDate.getYear() - 1, 12, 1);
        }
        return currentDate.asDateOnly();
    }

    /**
     * Returns the first day of the next month, date only. Month 12 of year Y gives month 1 of year
     * Y+1.
     */
    public IDateTime getNextMonthDate(IDateTime startDate) throws EInvalidDateTimeException {
        IDateTime currentDate = TDateTimeFactory.createDateTime();
        if (startDate.getMonth() < 12) {
            currentDate.setDate(startDate.getYear(), startDate.getMonth() + 1, 1);
        } else {
            currentDate.setDate(startDate.getYear() + 1, 1, 1);
        }
        return currentDate.asDateOnly();
    }

    
    /**
     * Builds a read-only display field. It is disabled so it cannot be edited, and its disabled
     * text is blue so it stays readable.
     */
    public JTextField createTextField() {
        JTextField tf = new JTextField(20);
        tf.setHorizontalAlignment(SwingConstants.CENTER);
        tf.setEnabled(false);
        tf.setDisabledTextColor(Color.BLUE);
        return tf;
    }

    
    /**
     * Day and week stepping buttons are enabled only for the Today filter. Buttons that were never
     * created are skipped.
     */
    private void setEnableBtnDay() {
        boolean value = false;
        if (filtrData.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.Today) {
            value = true;
        }
        if (btnPrevDay != null) {
            btnPrevDay.setEnabled(value);
        }
        if (btnPrevWeek != null) {
            btnPrevWeek.setEnabled(value);
        }
        if (btnNextDay != null) {
            btnNextDay.setEnabled(value);
        }
        if (btnNextWeek != null) {
            btnNextWeek.setEnabled(value);
        }
    }
    
    /**
     * Returns an empty string for a status without a case here.
     */
    String getStatusZamowieniaName(IDocumentList.OrderInternalStatusType value) {
        switch (value) {
            case Oczekujaca:
                return Messages.getInstance().getString("TVEDocumentList.Oczekujace");
            case Odrzucona:
                return Messages.getInstance().getString("TVEDocumentList.Odrzucone");
            case Potwierdzona:
                return Messages.getInstance().getString("TVEDocumentList.Potwierdzone");
            case WRealizacji:
                return Messages.getInstance().getString("TVEDocumentList.WRealizacji");
            case CzesciowoZrealizowana:
                return Messages.getInstance().getString("TVEDocumentList.Czesciowo_zrealizowane");
            case Zrealizowana:
                return Messages.getInstance().getString("TVEDocumentList.Zrealizowane");
        }
        return "";
    }
    
    /**
     * Returns an empty string for a status without a case here. The last two statuses use fixed
     * text instead of message keys.
     */
    String getStatusZamowieniaName(IDocumentList.OrderFromCustomerStatusType value) {
        switch (value) {
            case Oczekujace:
                return Messages.getInstance().getString("TVEDocumentList.Oczekujace");
            case Odrzucone:
                return Messages.getInstance().getString("TVEDocumentList.Odrzucone");
            case Potwierdzone:
                return Messages.getInstance().getString("TVEDocumentList.Potwierdzone");
            case WRealizacji:
                return Messages.getInstance().getString("TVEDocumentList.WRealizacji");
            case RealizowaneCzesciowo:
                return Messages.getInstance().getString("TVEDocumentList.Czesciowo_zrealizowane");
            case Zrealizowane:
                return Messages.getInstance().getString("TVEDocumentList.Zrealizowane");
            case Przygotowane:
                return "Przygotowane";
            case ZrealizowanePDFEmail:
                return "Zrealizowane PDF email";
        }
        return "";
    }
    
}
