package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.table.JTableComposite;

/**
 * Edytor wizualny listy dokumentów: wybór, wydruk i przeładowanie listy dla zadanego zakresu dat.
 */
public class TVEDocumentList implements IVisualEditor {

	/**
	 * Column titles, field names, widths and justifications are parallel arrays indexed by column;
	 * they are stored as passed in.
	 */
	class TableProperties {
		private String[] columnNames;
		private int[] columnJustifies;
		private int[] columnWidths;
		private String[] fieldsName;

		TableProperties(String[] columnNames, String[] fieldsName, int[] columnWidths, int[] columnJustifies) {
			this.columnNames = columnNames;
			this.fieldsName = fieldsName;
			this.columnWidths = columnWidths;
			this.columnJustifies = columnJustifies;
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

	class TPropertyCustomerDefContainer {
		private IPropertyCustomerDef propCustDef = null;
		private IVECustomerListConfig listConfig = null;
		private IVECustomerListColumnConfig customerConfig = null;

		public TPropertyCustomerDefContainer(IPropertyCustomerDef propCustDef, IVECustomerListConfig listConfig, IVECustomerListColumnConfig customerConfig) {
			this.propCustDef = propCustDef;
			this.listConfig = listConfig;
			this.customerConfig = customerConfig;
		}

		public IPropertyCustomerDef getPropCustDef() {
			return propCustDef;
		}

		public IVECustomerListConfig getListConfig() {
			return listConfig;
		}

		public IVECustomerListColumnConfig getCustomerConfig() {
			return customerConfig;
		}

	}

	protected final IDocumentListSelectionAccepter listListener;
	private final TKbdContext locContext = new TKbdContext();
	protected IVisualEditorContainer locCont;
	private IDateTime currentDate = TDateTimeFactory.createDateTime();
	protected IUiToolkit locUiToolkit = null;
	private IDocumentList documentList;
	private TableProperties tableProperties;
	private String info;
	private boolean multiChoose = false;
	private boolean dayChoose = true;
	protected boolean isVisibleAcceptButton = false;
	protected boolean isVisiblePrintButton = false;
	private JComboBox<String> cbDni;
	private IDateTime startDate = null;
	private boolean locIsVisiblePanDate = true;
	private HashMap<String, TDocumentSelected> docSelectedMap = new HashMap<>();
	private JTextField searchFld = null;
	private JCheckBox onlyIfNewDoc = new JCheckBox();
	private TIconedKeyButton btnChooseKontrahent = null;
	private boolean showDateTypeOptions = false;
	private UdrIdentifier customerId = null;
	private IPropertyCustomerDef propCustDef = null;
	private IVECustomerListConfig listConfig = null;
	private IVECustomerListColumnConfig customerConfig = null;
	private IVEColumnsEditor locColumnConfig = null;
	private IDocumentList.ISelectDateController selectDateController = null;
	private TSelectFiltrData filtrData = null;
	private String mainTitle = "";
	private IDocumentList.IColumnConfigurator columnConfig;
	private TDocumentListFilter filter = null;
	private IDocumentPrintManager locPrintManager = null;
	private IShopInfo shopInfo = null;
	private IVisualEditorDBSelectionList locOperatorSelectionList = null;
	protected boolean withBarcodeSearch = false;
	private TDocumentListFont locFontDocList = null;
	protected TDocumentListButton locBtnDocList = null;
	private TIconedKeyButton btnConfig = null;
	private TIconedKeyButton btnExit = null;
	private TIconedKeyButton btnFind = null;
	private TIconedKeyButton btnNextDay = null;
	private TIconedKeyButton btnPrevDay = null;
	private TIconedKeyButton btnNextWeek = null;
	private TIconedKeyButton btnPrevWeek = null;
	private TUdrDataSourceDynamicTableFilter filterData = null;
	TPropertyCustomerDefContainer custDefContainer = null;
	private IDocumentPendingListCheckBoxConfig documentPendingListCheckBoxConfig = null;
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
	private JPanel panMain = new JPanel(new BorderLayout());
	private JPanel northPanel = new JPanel(new SpringLayout());
	/**
	 * Alignment 2 is FlowLayout.RIGHT, with a horizontal gap of 75 and a vertical gap of 10
	 * pixels.
	 */
	private JPanel northPanelFilter = new JPanel(new FlowLayout(2, 75, 10));
	private JCheckBox cbShowNorthPanel = new JCheckBox();
	private JCheckBox cbShowNorthPanelFilter = new JCheckBox();
	private boolean disableListener = false;
	private JComboBox<String> cbDateType = null;
	private String[] cbDateValueStr = { Messages.getInstance().getString("TVEDocumentList.Czas_utworzenia"),
			Messages.getInstance().getString("TVEDocumentList.Czas_wystawienia"),
			Messages.getInstance().getString("TVEDocumentList.Czas_realizacji"),
			Messages.getInstance().getString("TVEDocumentList.Czas_modyfikacji") };
	private IDocumentList.DocumentListDateType[] cbDateValue = { IDocumentList.DocumentListDateType.OperationDate,
			IDocumentList.DocumentListDateType.IssueDateTime, IDocumentList.DocumentListDateType.DeliveryDateTime,
			IDocumentList.DocumentListDateType.LastUpdate };
	private IDocumentList.DocumentListDateType documentListDateType = IDocumentList.DocumentListDateType.OperationDate;
	private TIconedKeyButton lbDayOfWeek = null;
	private IVirtualIcon locFindDateRangeIcon = null;
	private JTableComposite tbl = null;
	private TLocTableModel tblModel;
	private TLocSummaryTableModel tblSummaryModel;
	protected HashMap<String, String> printedParamsData = new HashMap<>();
	protected HashMap<String, String> printedHeaderData = new HashMap<>();
	private TVEProductList tveProductList;

	public TVEDocumentList(IUiToolkit locUiToolkit, IDocumentListSelectionAccepter listListener, boolean acceptButtonVisible,
			boolean showDateTypeOptions, IPropertyCustomerDef propCustDef, IVECustomerListConfig listConfig,
			IVECustomerListColumnConfig customerConfig, IVEColumnsEditor locColumnConfig,
			IDocumentList.ISelectDateController selectDateController, IDocumentList.IColumnConfigurator columnConfig,
			IDocumentPrintManager locPrintManager, IShopInfo shopInfo,
			IVisualEditorDBSelectionList locOperatorSelectionList, TDocumentListFont locFontDocList,
			TDocumentListButton locBtnDocList) {
		this.locUiToolkit = locUiToolkit;
		this.listListener = listListener;
		documentList = this.listListener.getList();
		info = Messages.getInstance().getString("TVEDocumentList.Musisz_zaznaczyc_jakis_dokument");
		this.showDateTypeOptions = showDateTypeOptions;
		this.propCustDef = propCustDef;
		this.listConfig = listConfig;
		this.customerConfig = customerConfig;
		this.locColumnConfig = locColumnConfig;
		this.selectDateController = selectDateController;
		// Without a date controller the filter is built from null instead of a stored selection.
		filtrData = new TSelectFiltrData(selectDateController != null ? selectDateController.readSelectDate() : null);
		// A trailing space is kept so that later text can be appended directly to the title.
		mainTitle = this.listListener.getTitleDialog() + " ";
		// locBtnDocList and columnConfig are dereferenced here, so both must be non-null when the
		// editor is constructed.
		locFindDateRangeIcon = locBtnDocList.getFindDateRangeIcon();
		this.columnConfig = columnConfig;
		tableProperties = new TableProperties(this.columnConfig.getTitles(), this.columnConfig.getNames(),
				this.columnConfig.getSizes(), this.columnConfig.getJustifies());
		listType = this.listListener.getList().getDocListType();
		filter = new TDocumentListFilter();
		// Both arrays must stay parallel: entry i of cbDateValueStr is the label shown for entry i
		// of cbDateValue, so adding, removing or reordering one requires the same change in the
		// other.
		if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA) {
			filter.statusType = new int[] { 0 };
		}
		this.locPrintManager = locPrintManager;
		this.shopInfo = shopInfo;
		this.locOperatorSelectionList = locOperatorSelectionList;
		this.locFontDocList = locFontDocList;
		this.locBtnDocList = locBtnDocList;
		// przycisk akceptacji jest widoczny na życzenie lub dla wybranych typów dokumentów
		int firstDocumentType = this.listListener.getList().getDocumentTypes()[0];
		if (acceptButtonVisible || firstDocumentType == 1 || firstDocumentType == 13 || firstDocumentType == 14
				|| firstDocumentType == 15 || firstDocumentType == 3 || firstDocumentType == 4) {
			isVisibleAcceptButton = true;
		}
		// Printing is offered only when a print manager and shop info are both supplied and the
		// listener allows printing.
		if (this.locPrintManager != null && shopInfo != null && this.listListener.isPrintAvailable()) {
			isVisiblePrintButton = true;
		}
		// The container is built only when all three customer settings are present; otherwise
		// custDefContainer stays null.
		if (propCustDef != null && listConfig != null && customerConfig != null) {
			custDefContainer = new TPropertyCustomerDefContainer(propCustDef, listConfig, customerConfig);
		}
	}

	public void setWithBarcodeSearch(boolean withBarcodeSearch) {
		this.withBarcodeSearch = withBarcodeSearch;
	}

	public void setDocumentPendingListCheckBoxConfig(IDocumentPendingListCheckBoxConfig documentPendingListCheckBoxConfig) {
		this.documentPendingListCheckBoxConfig = documentPendingListCheckBoxConfig;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setStartDate(IDateTime startDate) {
		this.startDate = startDate;
	}

	public void setVisiblePanDate(boolean locIsVisiblePanDate) {
		this.locIsVisiblePanDate = locIsVisiblePanDate;
	}

	@Override
	public void setKeyboardContext() {
		if (locContext != null) {
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
		// The state of the new-documents checkbox is stored when the keyboard context is released,
		// so it survives reopening the list.
		if (documentPendingListCheckBoxConfig != null) {
			documentPendingListCheckBoxConfig.setValue(onlyIfNewDoc.isSelected());
		}
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Always throws with an empty message; this editor offers no focused component.
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Always throws with an empty message; this editor offers no size hint.
		throw new EVisualEditingException("");
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		// The table data listener is detached before the list definition is disposed.
		if (propCustDef != null) {
			propCustDef.getCustomerListEditor().getListDefinition().setTableDataChangeListener(null);
			propCustDef.getCustomerListEditor().getListDefinition().dispose();
		}
		if (locCont != null) {
			locCont.close();
		}
	}

	private void onBtnAccept() {
		// In multi-choice mode the documents collected in docSelectedMap take precedence; the
		// highlighted row is used only when that map is empty.
		if (multiChoose) {
			if (docSelectedMap.size() > 0) {
				ArrayList list = new ArrayList<>();
				// The array follows HashMap iteration order, so the accepter must not depend on
				// the order in which the documents were selected.
				for (TDocumentSelected selected : docSelectedMap.values()) {
					list.add(selected);
				}
				list.toArray(new TDocumentSelected[list.size()]);
				// The list is reloaded only when the accepter returns true.
				if (listListener.onMultiSelect((TDocumentSelected[]) list.toArray(new TDocumentSelected[list.size()]))) {
					reloadByFiltr();
				}
			} else {
				int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
				if (selectedRow < 0) {
					locUiToolkit.showInfoMessage("", info);
					return;
				}
				listListener.onSelected(selectedRow);
			}
			// The dialog is closed only when a container exists and the accepter asks for closing
			// on click.
			if (locCont != null && listListener.isCloseOnClick()) {
				locCont.close();
			}
		} else {
			int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
			if (selectedRow < 0) {
				locUiToolkit.showInfoMessage("", info);
				return;
			}
			// Current on-screen widths are written back by view column index before the selection
			// is reported, so resized columns are kept for the next opening.
			if (columnConfig != null) {
				for (int i = 0; i < tbl.getDataColumnsTable().getColumnModel().getColumnCount(); i++) {
					int width = tbl.getDataColumnsTable().getColumnModel().getColumn(i).getWidth();
					columnConfig.setSizes(i, width);
				}
			}
			listListener.onSelected(selectedRow);
			if (locCont != null && listListener.isCloseOnClick()) {
				locCont.close();
			}
		}
	}

	private void onBtnAdditional() {
		int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
		if (selectedRow < 0) {
			locUiToolkit.showInfoMessage("", info);
			return;
		}
		if (columnConfig != null) {
			for (int i = 0; i < tbl.getDataColumnsTable().getColumnModel().getColumnCount(); i++) {
				int width = tbl.getDataColumnsTable().getColumnModel().getColumn(i).getWidth();
				columnConfig.setSizes(i, width);
			}
		}
		listListener.onSelectedAdditionalButton(selectedRow);
		if (locCont != null && listListener.isCloseOnClick()) {
			locCont.close();
		}
	}

	private void onBtnPrint() {
		try {
			// An empty list is reported before any progress dialog is created, so nothing is sent
			// to the printer.
			if (documentList.getCount() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDocumentList.Brak_pozycji_do_wydruku"),
						Messages.getInstance().getString("TVEDocumentList.Brak_pozycji_do_wydruku") + ".");
				return;
			}
			BlockingProgressListener listener = locUiToolkit.createBlockingProgressDialog(
					Messages.getInstance().getString("TVEDocumentList.Wydruk_listy_dokumentow"), 0, true, true, true, true);
			listener.setOperationMainDescription(Messages.getInstance().getString("TVEDocumentList.Drukowanie"));
			// Column widths are taken from the table as currently displayed, so the printout
			// follows the user's resizing.
			int[] columnWidths = new int[tbl.getDataColumnsTable().getColumnCount()];
			for (int i = 0; i < tbl.getDataColumnsTable().getColumnCount(); i++) {
				columnWidths[i] = tbl.getDataColumnsTable().getColumnModel().getColumn(i).getWidth();
			}
			String[] columnsNames = { "Dokumenty:" };
			String[] filterDescription = { getFilterDataAsString() };
			locPrintManager.printDocument(new TDocumentListFormat(columnWidths, filterDescription, columnsNames),
					new TDocumentListPrintData(), false, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zwraca stringa - opis filtra na liście dokumentów.
	 */
	private String getFilterDataAsString() {
		String result = "";
		switch (filtrData.getFiltrType()) {
		case All:
			result = Messages.getInstance().getString("TVEDocumentList.Wszystkie");
			break;

		case Today:
			// Uses the current system date at the time of printing, not a date stored in
			// filtrData.
			result = TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd");
			break;

		case Beetwen:
			result = Messages.getInstance().getString("TVEDocumentList.Z_okresu_od") + " " + filtrData.getTime1().toStringFormatted("yyyy-MM-dd") + " "
					+ Messages.getInstance().getString("TVEDocumentList.Do") + ": " + filtrData.getTime2().toStringFormatted("yyyy-MM-dd");
			break;

		case LastDay:
			result = Messages.getInstance().getString("TVEDocumentList.Z_ostatnich_dni") + " " + filtrData.getLastDay().toString();
			break;

		case FromDate:
			result = Messages.getInstance().getString("TVEDocumentList.Od") + " " + filtrData.getTime1().toStringFormatted("yyyy-MM-dd");
			break;

		// Unrecognised filter types give an empty description.
		default:
			break;
		}
		return result;
	}

	private void reloadToDay(IDateTime time) {
		reloadToDay(time, time, true);
	}

	/**
	 * Wczytuje dokumenty od początku dnia currentDate do końca dnia time.
	 */
	private void reloadToDay(IDateTime currentDate, IDateTime time, boolean rememberDate) {
		try {
			IDateTime time1 = TDateTimeFactory.createDateTime(currentDate.getYear(), currentDate.getMonth(),
					currentDate.getDay(), 0, 0);
			IDateTime time2 = TDateTimeFactory.createDateTime(time.getYear(), time.getMonth(), time.getDay(), 0, 0);
			// Moving the end one day forward makes the last day fully included; without it the end
			// day itself would be cut off at midnight.
			time2.addDays(1);
			documentList.reload(time1, time2,
					locUiToolkit.createBlockingProgressDialog("Wczytywanie listy dokument\u00f3w", 0, true, false, false, true),
					documentListDateType, customerId, filter);
			if (tblModel != null) {
				tblModel.fireTableDataChanged();
			}
			if (tblSummaryModel != null) {
				tblSummaryModel.fireTableDataChanged();
			}
			if (tbl != null) {
				tbl.revalidate();
				if (tbl.getDataColumnsTable().getRowCount() > 0) {
					// After each reload the first row is selected when the list is not empty, so
					// accept and print act on a row without a click.
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
				}
			}
			// With rememberDate false the list is reloaded but currentDate keeps its earlier
			// value.
			if (rememberDate) {
				this.currentDate = currentDate;
			}
		} catch (Exception e) {
			locUiToolkit.showErrorMessage("", e.getMessage(), e);
		}
		// Runs even when reloading failed, and requires locCont to be set already, so this may
		// only be called after create has assigned the container.
		locCont.repaint();
	}

	private void reloadToMonth(IDateTime currentDate) {
		try {
			IDateTime time = TDateTimeFactory.createDateTime(currentDate.getYear(), currentDate.getMonth(), 1, 0, 0);
			int year = currentDate.getYear();
			int month = currentDate.getMonth();
			// December rolls over to January of the next year, so the range is always the first of
			// this month to the first of the next, e.g. month 12 of year Y gives Y-12-01 to
			// (Y+1)-01-01.
			if (month < 12) {
				month++;
			} else {
				year++;
				month = 1;
			}
			IDateTime time1 = TDateTimeFactory.createDateTime(year, month, 1, 0, 0);
			documentList.reload(time, time1,
					locUiToolkit.createBlockingProgressDialog("Wczytywanie listy dokument\u00f3w", 0, true, false, false, true),
					documentListDateType, customerId, filter);
			this.currentDate = currentDate;
			if (tblModel != null) {
				tblModel.fireTableDataChanged();
			}
			if (tblSummaryModel != null) {
				tblSummaryModel.fireTableDataChanged();
			}
			if (tbl != null) {
				tbl.revalidate();
				if (tbl.getDataColumnsTable().getRowCount() > 0) {
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
				}
			}
			locCont.setTitle(mainTitle + " " + this.currentDate.toStringFormatted("yyyy-MM"));
		} catch (Exception e) {
			locUiToolkit.showErrorMessage("", e.getMessage(), e);
		}
		locCont.repaint();
	}

	private void reloadForChangePaymentMethod(IDateTime currentDate) {
		try {
			// The start is used as given, without truncation to midnight, and the end is 23:59 of
			// the same day, so only the remainder of that single day is loaded.
			IDateTime time = TDateTimeFactory.createDateTime(currentDate.getYear(), currentDate.getMonth(),
					currentDate.getDay(), 23, 59);
			documentList.reload(currentDate, time,
					locUiToolkit.createBlockingProgressDialog("Wczytywanie listy dokument\u00f3w", 0, true, false, false, true),
					documentListDateType, customerId, filter);
			this.currentDate = currentDate;
			if (tbl != null) {
				tbl.revalidate();
				if (tbl.getDataColumnsTable().getRowCount() > 0) {
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
				}
			}
			locCont.setTitle(mainTitle + " " + this.currentDate.toStringFormatted("yyyy-MM"));
		} catch (Exception e) {
			locUiToolkit.showErrorMessage("", e.getMessage(), e);
		}
		locCont.repaint();
	}

	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
		// The container is assigned first because every reload method below calls locCont for its
		// title or repaint.
		this.locCont = locCont;
		this.locCont.setTitle(mainTitle);
		initializeBtnPrevNext();
		if (locIsVisiblePanDate) {
			if (selectDateController == null) {
				reloadToDay(TDateTimeFactory.createDateTime());
			} else {
				reloadByFiltr();
			}
		} else if (startDate != null) {
			reloadForChangePaymentMethod(startDate);
		}
		this.locCont.getContentPane().add(getPanMain());
	}

}
