package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.documentprinting.templates.ATableFormat;
import pl.com.galnolix.documentprinting.templates.ITableFormat;
import pl.com.galnolix.documentprinting.templates.TPrintTemplatesFactory;
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.pos72db.TLibConstans;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.table.TableFactory;

/**
 * Edytor wizualny listy dokumentów: wybór, wydruk i przeładowanie listy dla zadanego zakresu dat.
 */
public class TVEDocumentList implements IVisualEditor {

	/**
	 * Holds four arrays taken from the column configurator, indexed by configured data column with
	 * the checkbox column excluded. The table models, the print table format and the search dialog
	 * index them after removing the multiChoose shift, so all four must have the same length and
	 * the same column order.
	 */
	class TableProperties {
		private String[] columnNames;
		private int[] columnJustifies;
		private int[] columnWidths;
		private String[] fieldsName;

		/**
		 * Stores the four array references as given; after the column dialog is accepted
		 * getBtnConfig builds a fresh instance rather than altering this one.
		 */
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

	/**
	 * Bundles the three customer-list objects the customer chooser needs. The constructor creates
	 * it only when all three are non-null, so a null container means customer selection through
	 * the filter panel and filter dialog is not configured, and TBtnChooseCustomerListener must
	 * not run.
	 */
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

	/**
	 * Source of the document list, the dialog and print titles, the button captions and the
	 * callbacks for single, multiple and additional selection.
	 */
	protected final IDocumentListSelectionAccepter listListener;
	/**
	 * Keyboard context that every button's virtual key is registered in; setKeyboardContext
	 * installs it while the editor is active.
	 */
	private final TKbdContext locContext = new TKbdContext();
	protected IVisualEditorContainer locCont;
	/**
	 * Anchor day for stepping by day, week or month. The step handlers change it in place with
	 * addDays or subtractDays and then hand it to filtrData as both ends of a one-day range; month
	 * mode replaces it with the first day of a month.
	 */
	private IDateTime currentDate = TDateTimeFactory.createDateTime();
	protected IUiToolkit locUiToolkit = null;
	/**
	 * The object the listener returns from getList; every reload, count, sort and cell value goes
	 * through it.
	 */
	private IDocumentList documentList;
	private TableProperties tableProperties;
	/**
	 * Message shown when accept or the additional action is pressed with no row highlighted;
	 * setInfo can replace the default text.
	 */
	private String info;
	/**
	 * When true the data and summary tables get an extra first column of checkboxes, so model
	 * column n maps to configured column n-1, and accept works on docSelectedMap. It is read while
	 * the tables and the date panel are built, so it must be set before create.
	 */
	private boolean multiChoose = false;
	/**
	 * Chooses between day mode and month mode for the step buttons; only the day/month combo built
	 * in getPanDateBtns changes it.
	 */
	private boolean dayChoose = true;
	protected boolean isVisibleAcceptButton = false;
	protected boolean isVisiblePrintButton = false;
	private JComboBox<String> cbDni;
	/**
	 * Used only when the date panel is hidden: create then loads this single day through
	 * reloadForChangePaymentMethod; with it null nothing is loaded at start.
	 */
	private IDateTime startDate = null;
	/**
	 * Controls both whether the date stepping panel is added to the east side and which first load
	 * create performs.
	 */
	private boolean locIsVisiblePanDate = true;
	/**
	 * Checked documents keyed by the identifier's string form, so checking the same document twice
	 * keeps one entry; the checkbox column reports true when its row's id is a key here.
	 */
	private HashMap<String, TDocumentSelected> docSelectedMap = new HashMap<>();
	private JTextField searchFld = null;
	/**
	 * Mirrors the pending-list preference; it is initialised from the config when the panel is
	 * built and written back in clearKeyboardContext.
	 */
	private JCheckBox onlyIfNewDoc = new JCheckBox();
	private TIconedKeyButton btnChooseKontrahent = null;
	private boolean showDateTypeOptions = false;
	/**
	 * Customer restriction passed to every reload; null sends no customer restriction.
	 */
	private UdrIdentifier customerId = null;
	private IPropertyCustomerDef propCustDef = null;
	private IVECustomerListConfig listConfig = null;
	private IVECustomerListColumnConfig customerConfig = null;
	private IVEColumnsEditor locColumnConfig = null;
	private IDocumentList.ISelectDateController selectDateController = null;
	/**
	 * Date filter (type, bounds, days back and the after-today flag) that reloadByFiltr turns into
	 * a load range. The filter dialog edits a duplicate and this field is replaced only on accept.
	 */
	private TSelectFiltrData filtrData = null;
	/**
	 * Dialog title from the listener with a trailing space; the window title appends the current
	 * period to it.
	 */
	private String mainTitle = "";
	private IDocumentList.IColumnConfigurator columnConfig;
	/**
	 * Non-date criteria passed with each reload: document types, cashiers, statuses and products.
	 */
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
	/**
	 * In-memory table filter applied through tblModel.filtr without reloading; the search dialog
	 * and the state selector both replace it, so applying one discards the other.
	 */
	private TUdrDataSourceDynamicTableFilter filterData = null;
	TPropertyCustomerDefContainer custDefContainer = null;
	private IDocumentPendingListCheckBoxConfig documentPendingListCheckBoxConfig = null;
	/**
	 * Document list category. When non-null, getPanMain builds the filter panel and
	 * createPanelParams picks its groups by this value; when null the simpler customer bar is used
	 * instead.
	 */
	private IDocumentList.TDocumentListType listType;
	/**
	 * Read-only texts describing the current filter, rewritten by refreshFilterParams after each
	 * reload. Each instance can sit in only one container, so each createPanel helper that adds
	 * one of them must be used once per panel.
	 */
	private JTextField tfKasjer = createTextField();
	private JTextField tfCustomer = createTextField();
	private JTextField tfProducts = createTextField();
	private JTextField tfDocuments = createTextField();
	private JTextField tfData = createTextField();
	private JTextField tfStatusZamowieniaWewnetrznego = createTextField();
	private JTextField tfStatusDocumentInPcMarket = createTextField();
	private JTextField tfStatus = createTextField();
	private JTextField tfDocType = createTextField();
	/**
	 * Root panel: filter area north, table center, stepping panel east, buttons south.
	 */
	private JPanel panMain = new JPanel(new BorderLayout());
	/**
	 * Full filter panel; refreshNorthPanel swaps it with northPanelFilter, which holds only the
	 * show-filter checkbox.
	 */
	private JPanel northPanel = new JPanel(new SpringLayout());
	private JPanel northPanelFilter = new JPanel(new FlowLayout(2, 75, 10));
	/**
	 * Two checkboxes that show the same on/off state, one in each variant of the north area; each
	 * handler brings the other in line.
	 */
	private JCheckBox cbShowNorthPanel = new JCheckBox();
	private JCheckBox cbShowNorthPanelFilter = new JCheckBox();
	/**
	 * Set while one show-filter handler updates the other checkbox, so the other handler's body is
	 * skipped and the panel is swapped once.
	 */
	private boolean disableListener = false;
	private JComboBox<String> cbDateType = null;
	/**
	 * Combo labels; position i here corresponds to cbDateValue[i], which TLocCbDateTypeListener
	 * looks up by the selected index, so both arrays must keep the same order and length.
	 */
	private String[] cbDateValueStr = { Messages.getInstance().getString("TVEDocumentList.Czas_utworzenia"),
			Messages.getInstance().getString("TVEDocumentList.Czas_wystawienia"),
			Messages.getInstance().getString("TVEDocumentList.Czas_realizacji"),
			Messages.getInstance().getString("TVEDocumentList.Czas_modyfikacji") };
	private IDocumentList.DocumentListDateType[] cbDateValue = { IDocumentList.DocumentListDateType.OperationDate,
			IDocumentList.DocumentListDateType.IssueDateTime, IDocumentList.DocumentListDateType.DeliveryDateTime,
			IDocumentList.DocumentListDateType.LastUpdate };
	/**
	 * Date field the reload filters on; it starts at the operation date and changes only through
	 * the date type combo.
	 */
	private IDocumentList.DocumentListDateType documentListDateType = IDocumentList.DocumentListDateType.OperationDate;
	/**
	 * Button in the middle of the date panel that opens the date filter dialog.
	 */
	private TIconedKeyButton lbDayOfWeek = null;
	private IVirtualIcon locFindDateRangeIcon = null;
	/**
	 * Composite of the data table and the one-row summary table; null until getTable runs inside
	 * getPanMain, which is why the reload methods check it.
	 */
	private JTableComposite tbl = null;
	private TLocTableModel tblModel;
	private TLocSummaryTableModel tblSummaryModel;
	/**
	 * Filled by TDocumentListFormat while the print manager asks for sections and read back by
	 * TDocumentListPrintData through getField; entries from earlier prints stay and are
	 * overwritten by key.
	 */
	protected HashMap<String, String> printedParamsData = new HashMap<>();
	protected HashMap<String, String> printedHeaderData = new HashMap<>();
	/**
	 * Product chooser supplied by setTVEProductList; its id list feeds the filter and its name
	 * list feeds the products text.
	 */
	private TVEProductList tveProductList;

	/**
	 * Copies the configuration, derives the column properties and the non-date filter, and decides
	 * which optional buttons appear. No UI is built and nothing is loaded here; that happens in
	 * create.
	 */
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
		// A date controller supplies the remembered date selection; without one the filter starts
		// from a null selection.
		filtrData = new TSelectFiltrData(selectDateController != null ? selectDateController.readSelectDate() : null);
		mainTitle = this.listListener.getTitleDialog() + " ";
		// locBtnDocList is dereferenced here, before it is stored further down, so it must not be
		// null.
		locFindDateRangeIcon = locBtnDocList.getFindDateRangeIcon();
		this.columnConfig = columnConfig;
		// columnConfig is dereferenced here, so a null configurator fails construction.
		tableProperties = new TableProperties(this.columnConfig.getTitles(), this.columnConfig.getNames(),
				this.columnConfig.getSizes(), this.columnConfig.getJustifies());
		// listType must be assigned before the filter is constructed, because
		// TDocumentListFilter's constructor calls setDefaultStatusType, which switches on
		// listType.
		listType = this.listListener.getList().getDocListType();
		filter = new TDocumentListFilter();
		// For this list type setDefaultStatusType leaves the status set empty; here it is replaced
		// by the single status key 0, so such lists open restricted to that status and
		// refreshFilterParams shows its name.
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
		// Only the first entry of the list's document types is tested, so that array must have at
		// least one element; either a matching code or the caller's request turns the button on.
		if (acceptButtonVisible || firstDocumentType == 1 || firstDocumentType == 13 || firstDocumentType == 14
				|| firstDocumentType == 15 || firstDocumentType == 3 || firstDocumentType == 4) {
			isVisibleAcceptButton = true;
		}
		// The print button appears only with a print manager, shop info for the printed header,
		// and the listener's consent.
		if (this.locPrintManager != null && shopInfo != null && this.listListener.isPrintAvailable()) {
			isVisiblePrintButton = true;
		}
		// All three customer objects are needed together; with any one missing custDefContainer
		// stays null.
		if (propCustDef != null && listConfig != null && customerConfig != null) {
			custDefContainer = new TPropertyCustomerDefContainer(propCustDef, listConfig, customerConfig);
		}
	}

	/**
	 * Read by getPanDateBtns; when true, and the day/month combo is not shown, a barcode search
	 * button is added, and listListener must then implement
	 * IMinimarketDocumentListSelectionAccepter because its click handler casts to it.
	 */
	public void setWithBarcodeSearch(boolean withBarcodeSearch) {
		this.withBarcodeSearch = withBarcodeSearch;
	}

	/**
	 * When set, getPanMain adds a checkbox under the table initialised from this config, and
	 * clearKeyboardContext writes the checkbox state back.
	 */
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
			// Routes virtual key presses to the buttons registered in locContext.
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		// The keyboard context is released first, then the pending-list checkbox state is stored
		// so the choice outlives the dialog.
		locUiToolkit.getKeyboard().clearContext();
		if (documentPendingListCheckBoxConfig != null) {
			documentPendingListCheckBoxConfig.setValue(onlyIfNewDoc.isSelected());
		}
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * The editor offers no focused component: the call throws with an empty message.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		// Shown as a modal dialog.
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		// The dialog may be resized; the table keeps its own scroll pane.
		return true;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// No size hint is given: the call throws; getPanMain caps the panel's preferred width
		// instead.
		throw new EVisualEditingException("");
	}

	@Override
	public Point getHintLocation() {
		// No location hint.
		return null;
	}

	/**
	 * Detaches the customer list definition's data change listener and disposes it before closing
	 * the container; force is not consulted, and the exit button passes false.
	 */
	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		if (propCustDef != null) {
			propCustDef.getCustomerListEditor().getListDefinition().setTableDataChangeListener(null);
			propCustDef.getCustomerListEditor().getListDefinition().dispose();
		}
		if (locCont != null) {
			locCont.close();
		}
	}

	/**
	 * In multi-choose mode with checked documents, all of them go to onMultiSelect and the list
	 * reloads when it returns true; with none checked it falls back to the highlighted row. In
	 * single mode the current column widths are saved to the configurator before onSelected. In
	 * both modes the container closes afterwards when the listener asks for close on click; a
	 * missing highlight only shows the info message and returns.
	 */
	private void onBtnAccept() {
		if (multiChoose) {
			if (docSelectedMap.size() > 0) {
				ArrayList list = new ArrayList<>();
				for (TDocumentSelected selected : docSelectedMap.values()) {
					list.add(selected);
				}
				list.toArray(new TDocumentSelected[list.size()]);
				// The array follows HashMap iteration order, not the table's row order.
				if (listListener.onMultiSelect((TDocumentSelected[]) list.toArray(new TDocumentSelected[list.size()]))) {
					reloadByFiltr();
				}
			} else {
				// getSelectedRow returns -1 when no row is highlighted.
				int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
				if (selectedRow < 0) {
					locUiToolkit.showInfoMessage("", info);
					return;
				}
				listListener.onSelected(selectedRow);
			}
			if (locCont != null && listListener.isCloseOnClick()) {
				locCont.close();
			}
		} else {
			int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
			if (selectedRow < 0) {
				locUiToolkit.showInfoMessage("", info);
				return;
			}
			// Saves each column's on-screen width by column model index; this branch has no
			// checkbox column, so index i is configured column i.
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

	/**
	 * Same flow as single-mode accept, but the highlighted row index goes to
	 * onSelectedAdditionalButton.
	 */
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

	/**
	 * Prints the loaded list. An empty list only shows an error; otherwise a blocking progress
	 * dialog is created, the current width of every data column is captured, and the print manager
	 * receives a format with those widths and one parameter line pairing a label with the date
	 * filter text, together with print data that reads the tables. Any exception is printed and
	 * swallowed, so the user gets no message on a print failure.
	 */
	private void onBtnPrint() {
		try {
			if (documentList.getCount() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDocumentList.Brak_pozycji_do_wydruku"),
						Messages.getInstance().getString("TVEDocumentList.Brak_pozycji_do_wydruku") + ".");
				return;
			}
			BlockingProgressListener listener = locUiToolkit.createBlockingProgressDialog(
					Messages.getInstance().getString("TVEDocumentList.Wydruk_listy_dokumentow"), 0, true, true, true, true);
			listener.setOperationMainDescription(Messages.getInstance().getString("TVEDocumentList.Drukowanie"));
			// Widths are read from the view at this moment, so the printout follows the user's
			// current column sizes; TableFormat later scales each by three.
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
		// Uses the same wording as refreshData for the range types, with dates formatted
		// year-month-day; Today formats the current date, and an unknown type leaves an empty
		// string.
		switch (filtrData.getFiltrType()) {
		case All:
			result = Messages.getInstance().getString("TVEDocumentList.Wszystkie");
			break;

		case Today:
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

		default:
			break;
		}
		return result;
	}

	private void reloadToDay(IDateTime time) {
		// Loads one whole day and remembers it as the stepping anchor.
		reloadToDay(time, time, true);
	}

	/**
	 * Wczytuje dokumenty od początku dnia currentDate do końca dnia time.
	 */
	private void reloadToDay(IDateTime currentDate, IDateTime time, boolean rememberDate) {
		try {
			// Both ends are rebuilt at midnight from their calendar fields, dropping any time of
			// day, and the end is moved one day on, so the range runs from the first day's
			// midnight to the midnight after the last day. Passing the same day twice gives a
			// 24-hour window.
			IDateTime time1 = TDateTimeFactory.createDateTime(currentDate.getYear(), currentDate.getMonth(),
					currentDate.getDay(), 0, 0);
			IDateTime time2 = TDateTimeFactory.createDateTime(time.getYear(), time.getMonth(), time.getDay(), 0, 0);
			time2.addDays(1);
			// The progress dialog, the date type from the combo, the customer restriction and the
			// non-date filter go with every reload.
			documentList.reload(time1, time2,
					locUiToolkit.createBlockingProgressDialog("Wczytywanie listy dokument\u00f3w", 0, true, false, false, true),
					documentListDateType, customerId, filter);
			// The models are still null during the first load inside create, because the table is
			// built after it; later calls fire data events so both tables reread documentList.
			if (tblModel != null) {
				tblModel.fireTableDataChanged();
			}
			if (tblSummaryModel != null) {
				tblSummaryModel.fireTableDataChanged();
			}
			if (tbl != null) {
				tbl.revalidate();
				// Highlights the first row after each reload so accept has a row to act on when
				// the list is not empty.
				if (tbl.getDataColumnsTable().getRowCount() > 0) {
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
				}
			}
			// Open-ended loads such as All, last days and from-date pass false, so the stepping
			// anchor keeps its previous day.
			if (rememberDate) {
				this.currentDate = currentDate;
			}
		} catch (Exception e) {
			// Any failure, from the date factory or the reload, is shown to the user and the rest
			// of the refresh is skipped.
			locUiToolkit.showErrorMessage("", e.getMessage(), e);
		}
		// Runs even after an error; locCont must already be set, so these reload methods can run
		// only after create has stored the container.
		locCont.repaint();
	}

	/**
	 * Loads one calendar month, from the first of its month to the first of the next, then records
	 * the anchor and shows year-month in the title. Example: month 12 of year Y ends on January 1
	 * of year Y+1; month 5 ends on the first of month 6.
	 */
	private void reloadToMonth(IDateTime currentDate) {
		try {
			IDateTime time = TDateTimeFactory.createDateTime(currentDate.getYear(), currentDate.getMonth(), 1, 0, 0);
			int year = currentDate.getYear();
			int month = currentDate.getMonth();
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

	/**
	 * Loads a single day from the given date-time itself, not from midnight, to 23:59 of that day,
	 * then shows year-month in the title. It is reached only from create when the date panel is
	 * hidden, before getTable has run, so tbl is still null and no table events are fired.
	 */
	private void reloadForChangePaymentMethod(IDateTime currentDate) {
		try {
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

	/**
	 * Order matters: the container and title come first, because every reload repaints and
	 * retitles it; the step buttons next, since the date panel and setEnableBtnDay work on them;
	 * then the first load; the panel last, so getTable builds its models over the loaded list.
	 * With the date panel visible the first load is today, or the remembered filter when a date
	 * controller exists; with it hidden only a start date triggers a load.
	 */
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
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

	/**
	 * Builds the whole editor panel. With a list type it wires the two show-filter checkboxes and
	 * the filter panel; without one it offers a simpler customer bar, but only when all three
	 * customer config objects are present. The table then goes in the center (with the
	 * pending-list checkbox under it when configured), the date panel east when visible and the
	 * button bar south.
	 */
	private JPanel getPanMain() {
		if (listType != null) {
			cbShowNorthPanel.setText("Pokaż filtr");
			cbShowNorthPanelFilter.setText("Pokaż filtr");
			cbShowNorthPanel.setSelected(true);
			cbShowNorthPanelFilter.setSelected(true);

			cbShowNorthPanel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggle in the full filter panel: it swaps to the collapsed strip or back and
					// updates the other box.
					boolean isSelected = cbShowNorthPanel.isSelected();
					if (!disableListener) {
						disableListener = true;
						refreshNorthPanel(isSelected);
						cbShowNorthPanelFilter.setSelected(isSelected);
						disableListener = false;
					}
				}
			});

			cbShowNorthPanelFilter.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggle in the collapsed strip; it rewrites its own caption from the new
					// state before swapping.
					boolean isSelected = cbShowNorthPanelFilter.isSelected();
					if (isSelected) {
						cbShowNorthPanelFilter.setText("Pokaż filtr");
					} else {
						cbShowNorthPanelFilter.setText("Ukryj filtr");
					}
					if (!disableListener) {
						disableListener = true;
						refreshNorthPanel(isSelected);
						cbShowNorthPanel.setSelected(isSelected);
						disableListener = false;
					}
				}
			});
			northPanelFilter.add(cbShowNorthPanelFilter);
			createPanelParams();
		} else {
			if (propCustDef != null && listConfig != null
					&& customerConfig != null) {
				JPanel panel = new JPanel(new BorderLayout());
				searchFld = locUiToolkit.createRightAlignedNonFocusableTextField();
				searchFld.setHorizontalAlignment(JTextField.LEFT);
				btnChooseKontrahent = locUiToolkit.createIconedKeyButton(
						locBtnDocList.getCustomerIcon(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
				btnChooseKontrahent.setText(Messages.getInstance().getString(
						"TVEDocumentList.Wybierz_kontrahenta"));
				btnChooseKontrahent.setVirtualKey(locBtnDocList.getCustomerKey()
						.getKeyDefinitions(), locContext, locBtnDocList
						.getCustomerKey().getKeyText());
				btnChooseKontrahent.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Customer chooser built with every check set to NO and adding allowed.
						// After the modal dialog closes, the id and name are read from propCustDef
						// whether or not a customer was picked, and the current day is reloaded.
						final IVECustomerParams customerListParams = TVECustomerFactory
								.createVECustomerParams(IVECustomerParams.CheckType.NO, false,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckUniqueTIN.NO, IVECustomerParams.AllowType.YES);
						final ICheckChooseCustomer customerListChooseChecker = TCheckChooseCustomerFactory
								.createDefault();
						final IVisualEditor customerSelectEditor = TVECustomerFactory.createVECustomerList(
								locUiToolkit, propCustDef, false, listConfig, customerConfig,
								true, false, true, false, false,
								false, null, null,
								customerListParams, customerListChooseChecker,
								null);
						locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(customerSelectEditor, true);
						// propCustDef is the shared object the dialog edits, so its id is the
						// customer just chosen.
						customerId = propCustDef.getCustomerId();
						searchFld.setText(propCustDef.getCustomerName());
						// This bar reloads one day through reloadToDay rather than reloadByFiltr,
						// so the filter texts and step buttons are not refreshed here.
						reloadToDay(currentDate);
					}
				});
				TIconedKeyButton btnClear = locUiToolkit
						.createIconedKeyButtonWithScale(
								locBtnDocList.getCancelIcon(),
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT,
								75);
				btnClear.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Clears the shown name and the restriction, then reloads the same day.
						searchFld.setText("");
						customerId = null;
						reloadToDay(currentDate);
					}
				});
				panel.add(searchFld, BorderLayout.CENTER);
				JPanel buttonPanel = new JPanel(new SpringLayout());
				buttonPanel.add(btnChooseKontrahent);
				buttonPanel.add(btnClear);
				TSpringUtilities.makeCompactGrid(buttonPanel, 1,
						buttonPanel.getComponentCount(), 0, 0, 5, 0);
				panel.add(buttonPanel, BorderLayout.EAST);
				panel.setBorder(BorderFactory.createTitledBorder(Messages
						.getInstance().getString("TVEDocumentList.Nazwa")));
				panMain.add(panel, BorderLayout.NORTH);
			}
		}
		if (documentPendingListCheckBoxConfig != null) {
			onlyIfNewDoc.setSelected(documentPendingListCheckBoxConfig
					.getValue());
			// The table and the checkbox share one wrapper so the checkbox sits directly under the
			// table.
			JPanel checkBoxPanel = new JPanel(new FlowLayout(
					FlowLayout.LEFT));
			checkBoxPanel.add(onlyIfNewDoc);
			checkBoxPanel.add(new JLabel("Pokazuj tylko przy aktualizacji"));
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.add(getTable(), BorderLayout.CENTER);
			southPanel.add(checkBoxPanel, BorderLayout.SOUTH);
			panMain.add(southPanel, BorderLayout.CENTER);
		} else {
			panMain.add(getTable(), BorderLayout.CENTER);
		}
		if (locIsVisiblePanDate) {
			panMain.add(getPanDateBtns(), BorderLayout.EAST);
		}
		panMain.add(getPanBtns(), BorderLayout.SOUTH);
		// keep the panel no wider than the screen
		Double screenWidth = locUiToolkit.getScreenSize().getWidth();
		Double panelHeight = panMain.getPreferredSize().getHeight();
		Double panelWidth = panMain.getPreferredSize().getWidth();
		// Example: a 1280-wide screen and a 1400-wide panel give a preferred width of 1260 with
		// the height kept; a panel narrower than the screen is left alone.
		if (screenWidth < panelWidth) {
			panMain.setPreferredSize(new Dimension(screenWidth.intValue() - 20, panelHeight.intValue()));
		}
		return panMain;
	}

	private void refreshNorthPanel(boolean isSelected) {
		// BorderLayout keeps one component per region, so the current variant is removed before
		// the other is added at NORTH; the container is then validated and repainted so the swap
		// shows at once.
		if (!isSelected) {
			panMain.remove(northPanel);
			panMain.add(northPanelFilter, BorderLayout.NORTH);
		} else {
			panMain.remove(northPanelFilter);
			panMain.add(northPanel, BorderLayout.NORTH);
		}
		locCont.validate(true);
		locCont.repaint();
	}

	/**
	 * Lays out the filter groups for the current list type in three columns; each branch picks
	 * which groups appear and where, and several fix a group's size at 340 by 98. A type matching
	 * no branch leaves all three columns empty. The columns sit side by side above a row holding
	 * the show-filter checkbox, and the result becomes the north area.
	 */
	private void createPanelParams() {
		JPanel panColumnLeft = new JPanel(new SpringLayout());
		JPanel panColumnCenter = new JPanel(new SpringLayout());
		JPanel panColumnRight = new JPanel(new SpringLayout());
		// The group helpers add shared text fields, and a Swing component moves to the last
		// container it is added to, so no branch calls the same helper twice.
		if (listType == IDocumentList.TDocumentListType.ZBIORCZA) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_odbiorce"));
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel docStatusInfo = createPanelDokumenty();
			docStatusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(docStatusInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
			JPanel docStatusInfo = createPanelDokumenty();
			docStatusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel statusInfo = createPanelStatusDokumentow();
			statusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(docStatusInfo);
			panColumnCenter.add(statusInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.PZ
				|| listType == IDocumentList.TDocumentListType.PZ_AKTUALIZACJA || listType == IDocumentList.TDocumentListType.PZ_ZWROT
				|| listType == IDocumentList.TDocumentListType.PZ_ROZBIEZNOSC
				|| listType == IDocumentList.TDocumentListType.MP || listType == IDocumentList.TDocumentListType.MP_AKTUALIZACJA
				|| listType == IDocumentList.TDocumentListType.MP_ZWROT
				|| listType == IDocumentList.TDocumentListType.MP_ROZBIEZNOSC 
				|| listType == IDocumentList.TDocumentListType.ZAMOWIENIE_ZEWNETRZNE) {
			JPanel dealerInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz dostawce:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(dealerInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.WYDANIE_WEWNETRZNE || listType == IDocumentList.TDocumentListType.WYDANIE_ZEWNETRZNE || listType == IDocumentList.TDocumentListType.FAKTURA_VAT) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz odbiorce:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI 
				|| listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI_AKTUALIZACJA
				|| listType == IDocumentList.TDocumentListType.PARAGONY
				|| listType == IDocumentList.TDocumentListType.WZ
				|| listType == IDocumentList.TDocumentListType.WZ_PARAGONOWE 
				|| listType == IDocumentList.TDocumentListType.FAKTURA_DO_PARAGONU
				|| listType == IDocumentList.TDocumentListType.ZWROT_DO_PARAGONU
				|| listType == IDocumentList.TDocumentListType.KOREKTA_FAKTURY_DO_ZWROTU) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz kontrahenta:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.REKLAMACJA
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_AKTYWNE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_ODRZUCONE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_DO_ZWROTU) {
			JPanel dealerInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Klient:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			JPanel statusComplaintInfo = createPanelStatusReklamacji();
			panColumnLeft.add(dealerInfo);
			panColumnLeft.add(statusComplaintInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.REKLAMACJA_AKCEPTACJA) {
			JPanel dealerInfo = createPanelCustomer("Klient:");
			dealerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			JPanel statusComplaintInfo = createPanelStatusReklamacji();
			panColumnLeft.add(summInfo);
			panColumnLeft.add(statusComplaintInfo);
			panColumnCenter.add(dealerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI_AKCEPTACJA) {
			JPanel cusomerInfo = createPanelCustomer("Wybierz kontrahenta:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(cusomerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE
				|| listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE_AKTUALIZACJA) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Zamówienie do:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaWewnetrznego();
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(statusOrderInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_OD_ODBIORCY) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Odbiorca:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaOdOdbiorcy();
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(statusOrderInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA) {
			JPanel customerInfo = createPanelCustomer("Odbiorca:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaOdOdbiorcy();
			JPanel typeOrderInfo = null;
			// The document type group appears only when the filter holds more than one document
			// type; otherwise the products group takes the fixed size instead.
			if (filter.docTypes.length > 1) {
				typeOrderInfo = createPanelTypDokumentuZamowieniaOdOdbiorcy();
			}
			panColumnLeft.add(statusOrderInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
			if (typeOrderInfo != null) {
				panColumnCenter.add(typeOrderInfo);
			} else {
				summInfo.setPreferredSize(new Dimension(340, 98));
			}
		} else if (listType == IDocumentList.TDocumentListType.REMANENT || listType == IDocumentList.TDocumentListType.REMANENT_AKTUALIZACJA || listType == IDocumentList.TDocumentListType.STRATA || listType == IDocumentList.TDocumentListType.STRATA_AKTUALIZACJA 
				|| listType == IDocumentList.TDocumentListType.PRZESUNIECIE_TOWAROW || listType == IDocumentList.TDocumentListType.RECEPTURA 
				|| listType == IDocumentList.TDocumentListType.RW_PARAGONOWE) {
			JPanel cashInfo = createPanelKasjer();
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(cashInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE_AKCEPTACJA) {
			JPanel customerInfo = createPanelCustomer("Zamówienie do:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);

		} else if (listType == IDocumentList.TDocumentListType.PZ_AKCEPTACJA || listType == IDocumentList.TDocumentListType.ZAMOWIENIE_ZEWNETRZNE_AKCEPTACJA) {
			JPanel dealerInfo = createPanelCustomer("Wybierz dostawce:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(dealerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);

		} else if (listType == IDocumentList.TDocumentListType.MP_AKCEPTACJA || 
				listType == IDocumentList.TDocumentListType.REMANENT_AKCEPTACJA || 
				listType == IDocumentList.TDocumentListType.STRATA_AKCEPTACJA) {
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(summInfo);
			panColumnCenter.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.PW || listType == IDocumentList.TDocumentListType.RW) {
			JPanel summInfo = createPanelTowar();
			panColumnLeft.add(summInfo);
		}

		// Each column becomes a single-column grid with as many rows as groups it received.
		TSpringUtilities.makeCompactGrid(panColumnLeft, panColumnLeft.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(panColumnCenter, panColumnCenter.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(panColumnRight, panColumnRight.getComponentCount(), 1, 0, 0, 0, 0);

		JPanel createPanDate = new JPanel(new FlowLayout(FlowLayout.LEFT));
		createPanDate.add(panColumnLeft);
		createPanDate.add(panColumnCenter);
		createPanDate.add(panColumnRight);
		JPanel onOffPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 75, 0));
		onOffPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		onOffPanel.add(cbShowNorthPanel);
		// The north panel stacks the row of filter columns above the toggle row.
		northPanel.add(createPanDate);
		northPanel.add(onOffPanel);
		TSpringUtilities.makeCompactGrid(northPanel, northPanel.getComponentCount(), 1, 0, 0, 0, 0);
		panMain.add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Zakres dat
	 * 
	 * @return panel zakres dat
	 */
	public JPanel createPanelData() {
		JPanel panNewDataSelectDate = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataSelectDate2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataSelectDate2.add(new JLabel("Wybierz zakres dat:"));

		JPanel panNewDataSelectDate3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// tfData shows the period text that refreshData writes.
		panNewDataSelectDate3.add(tfData);

		JPanel panelBtnsFiltrData = new JPanel(new SpringLayout());

		TIconedKeyButton btnFiltrData = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getConfigIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// This button opens the same date filter dialog as the button in the date panel; the
		// cancel-icon button next to it resets the filter to today.
		btnFiltrData.addActionListener(new TBtnFilterActionListener());
		panelBtnsFiltrData.add(btnFiltrData);

		TIconedKeyButton btnClearFiltrData = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearFiltrData.addActionListener(new TBtnClearDataChooseListener());
		panelBtnsFiltrData.add(btnClearFiltrData);
		TSpringUtilities.makeCompactGrid(panelBtnsFiltrData, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataSelectDate4 = new JPanel(new BorderLayout());
		panNewDataSelectDate4.add(panNewDataSelectDate2, BorderLayout.NORTH);
		panNewDataSelectDate4.add(panNewDataSelectDate3, BorderLayout.CENTER);

		panNewDataSelectDate.add(panNewDataSelectDate4);
		panNewDataSelectDate.add(panelBtnsFiltrData);

		return panNewDataSelectDate;
	}

	/**
	 * Wybierz dokumenty
	 * 
	 * @return panel typów dokumentów
	 */
	public JPanel createPanelDokumenty() {
		JPanel panNewDataDocuments = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocuments2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocuments2.add(new JLabel("Wybierz dokumenty:"));

		JPanel panNewDataDocuments3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		// tfDocuments shows the document type summary from refreshFilterParams.
		panNewDataDocuments3.add(tfDocuments);

		JPanel panelBtnsDocuments = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseDocuments = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Choosing opens the document type selector; clearing restores every type the list
		// supports.
		btnChooseDocuments.addActionListener(new TBtnChooseDocumentsListener());
		panelBtnsDocuments.add(btnChooseDocuments);

		TIconedKeyButton btnClearDocuments = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocuments.addActionListener(new TBtnClearDocumentChooseListener());
		panelBtnsDocuments.add(btnClearDocuments);
		TSpringUtilities.makeCompactGrid(panelBtnsDocuments, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocuments4 = new JPanel(new BorderLayout());
		panNewDataDocuments4.add(panNewDataDocuments2, BorderLayout.NORTH);
		panNewDataDocuments4.add(panNewDataDocuments3, BorderLayout.CENTER);

		panNewDataDocuments.add(panNewDataDocuments4);
		panNewDataDocuments.add(panelBtnsDocuments);

		return panNewDataDocuments;
	}

	/**
	 * Stan dokumentów w PC-MARKET
	 * 
	 * @return panel stan dokumentu w PC-market
	 */
	public JPanel createPanelStatusDokumentow() {
		JPanel panNewDataDocumentType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocumentType2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocumentType2.add(new JLabel("Stan w PC-Market:"));

		JPanel panNewDataDocumentType3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		// Shows which of the two StanWPCM states the in-memory filter keeps.
		panNewDataDocumentType3.add(tfStatusDocumentInPcMarket);

		JPanel panelBtnsDocType = new JPanel(new SpringLayout());

		TIconedKeyButton btnDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Choosing opens the two-state selector; clearing resets the in-memory state filter
		// without a reload.
		btnDocType.addActionListener(new TBtnChooseStateInPcMarketListener());
		panelBtnsDocType.add(btnDocType);

		TIconedKeyButton btnClearDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocType.addActionListener(new TBtnClearStateInPCMarketChooseListener());
		panelBtnsDocType.add(btnClearDocType);
		TSpringUtilities.makeCompactGrid(panelBtnsDocType, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocumentType4 = new JPanel(new BorderLayout());
		panNewDataDocumentType4.add(panNewDataDocumentType2, BorderLayout.NORTH);
		panNewDataDocumentType4.add(panNewDataDocumentType3, BorderLayout.CENTER);

		panNewDataDocumentType.add(panNewDataDocumentType4);
		panNewDataDocumentType.add(panelBtnsDocType);

		return panNewDataDocumentType;
	}

	/**
	 * Wybierz towary
	 * 
	 * @return panel towarów
	 */
	public JPanel createPanelTowar() {
		JPanel panNewDataProduct = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataProduct2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataProduct2.add(new JLabel("Wybierz towary:"));

		JPanel panNewDataProduct3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataProduct3.add(tfProducts);

		JPanel panelBtnsNewDataProduct = new JPanel(new SpringLayout());

		// The choose button uses the barcode-search icon but opens the product chooser;
		// tveProductList must be set before it is clicked.
		TIconedKeyButton btnPNewDataProduct = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getBarcodeSearchIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnPNewDataProduct.addActionListener(new TBtnChooseProductsListener());
		panelBtnsNewDataProduct.add(btnPNewDataProduct);

		TIconedKeyButton btnClearNewDataProduct = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearNewDataProduct.addActionListener(new TBtnClearProductsListener());
		panelBtnsNewDataProduct.add(btnClearNewDataProduct);
		TSpringUtilities.makeCompactGrid(panelBtnsNewDataProduct, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataProduct4 = new JPanel(new BorderLayout());
		panNewDataProduct4.add(panNewDataProduct2, BorderLayout.NORTH);
		panNewDataProduct4.add(panNewDataProduct3, BorderLayout.CENTER);

		panNewDataProduct.add(panNewDataProduct4);
		panNewDataProduct.add(panelBtnsNewDataProduct);

		return panNewDataProduct;
	}

	/**
	 * Kasjerzy
	 * 
	 * @return panel kasjer
	 */
	public JPanel createPanelKasjer() {
		JPanel panNewDataCashier = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataCashier2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataCashier2.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_kasjera")));

		JPanel panNewDataCashier3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataCashier3.add(tfKasjer);

		JPanel panelBtnsCashier = new JPanel(new SpringLayout());

		TIconedKeyButton btnWybierzKasjera = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCashierIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Cashier selection needs locOperatorSelectionList; clearing empties the cashier id list.
		btnWybierzKasjera.addActionListener(new TBtnChooseCashierListener());

		TIconedKeyButton btnClearCashier = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearCashier.addActionListener(new TBtnClearCashierListener());

		panelBtnsCashier.add(btnWybierzKasjera);
		panelBtnsCashier.add(btnClearCashier);
		TSpringUtilities.makeCompactGrid(panelBtnsCashier,
				1, panelBtnsCashier.getComponentCount(), 0, 0, 5, 0);

		JPanel panNewDataCashier4 = new JPanel(new BorderLayout());
		panNewDataCashier4.add(panNewDataCashier2, BorderLayout.NORTH);
		panNewDataCashier4.add(panNewDataCashier3, BorderLayout.CENTER);

		panNewDataCashier.add(panNewDataCashier4);
		panNewDataCashier.add(panelBtnsCashier);

		return panNewDataCashier;
	}

	/**
	 * Klient
	 * 
	 * @param title tytuł panelu
	 * @return panel klient
	 */
	public JPanel createPanelCustomer(String title) {
		JPanel panNewDataCustomer = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataCustomer2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataCustomer2.add(new JLabel(title));

		JPanel panNewDataCustomer3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataCustomer3.add(tfCustomer);

		JPanel panelBtnsCustomer = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseCustomer = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCustomerIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// TBtnChooseCustomerListener dereferences custDefContainer, so this group works only when
		// the constructor received all three customer config objects.
		btnChooseCustomer.addActionListener(new TBtnChooseCustomerListener());
		panelBtnsCustomer.add(btnChooseCustomer);

		TIconedKeyButton btnClearCustomer = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearCustomer.addActionListener(new TBtnClearCustomerListener());
		panelBtnsCustomer.add(btnClearCustomer);
		TSpringUtilities.makeCompactGrid(panelBtnsCustomer, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataCustomer4 = new JPanel(new BorderLayout());
		panNewDataCustomer4.add(panNewDataCustomer2, BorderLayout.NORTH);
		panNewDataCustomer4.add(panNewDataCustomer3, BorderLayout.CENTER);

		panNewDataCustomer.add(panNewDataCustomer4);
		panNewDataCustomer.add(panelBtnsCustomer);

		return panNewDataCustomer;
	}

	/**
	 * Status zamówienia wewnętrznego
	 * 
	 * @return panel status zamówienia wewnętrznego
	 */
	public JPanel createPanelStatusZamowieniaWewnetrznego() {
		JPanel panNewDataOrderStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataOrderStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus2.add(new JLabel("Status zamówienia:"));

		JPanel panNewDataOrderStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus3.add(tfStatusZamowieniaWewnetrznego);

		JPanel panelBtnsOrderStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseOrderStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Choosing offers the internal order statuses; clearing empties the status array, which
		// counts as all statuses.
		btnChooseOrderStatus.addActionListener(new TBtnChooseStatusZamowieniaWewnListener());
		panelBtnsOrderStatus.add(btnChooseOrderStatus);

		TIconedKeyButton btnClearOrderStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearOrderStatus.addActionListener(new TBtnClearStatusZamowieniaWewnListener());
		panelBtnsOrderStatus.add(btnClearOrderStatus);
		TSpringUtilities.makeCompactGrid(panelBtnsOrderStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataOrderStatus4 = new JPanel(new BorderLayout());
		panNewDataOrderStatus4.add(panNewDataOrderStatus2, BorderLayout.NORTH);
		panNewDataOrderStatus4.add(panNewDataOrderStatus3, BorderLayout.CENTER);

		panNewDataOrderStatus.add(panNewDataOrderStatus4);
		panNewDataOrderStatus.add(panelBtnsOrderStatus);

		return panNewDataOrderStatus;
	}

	/**
	 * Status reklamacji
	 * 
	 * @return panel stan reklamacji
	 */
	public JPanel createPanelStatusReklamacji() {
		JPanel panNewDataComplaintStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataComplaintStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataComplaintStatus2.add(new JLabel("Status reklamacji:"));

		JPanel panNewDataComplaintStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataComplaintStatus3.add(tfStatus);

		JPanel panelComplaintStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseComplaintStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Reclamation and customer order status groups share tfStatus and the same listener pair;
		// TBtnChooseStatusListener decides from the list type which status set to offer.
		btnChooseComplaintStatus.addActionListener(new TBtnChooseStatusListener());
		panelComplaintStatus.add(btnChooseComplaintStatus);

		TIconedKeyButton btnClearComplaintStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearComplaintStatus.addActionListener(new TBtnClearStatusListener());
		panelComplaintStatus.add(btnClearComplaintStatus);
		TSpringUtilities.makeCompactGrid(panelComplaintStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataComplaintStatus4 = new JPanel(new BorderLayout());
		panNewDataComplaintStatus4.add(panNewDataComplaintStatus2, BorderLayout.NORTH);
		panNewDataComplaintStatus4.add(panNewDataComplaintStatus3, BorderLayout.CENTER);

		panNewDataComplaintStatus.add(panNewDataComplaintStatus4);
		panNewDataComplaintStatus.add(panelComplaintStatus);

		return panNewDataComplaintStatus;
	}

	/**
	 * Status zamówienia od odbiorcy
	 * 
	 * @return panel
	 */
	public JPanel createPanelStatusZamowieniaOdOdbiorcy() {
		JPanel panNewDataOrderStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataOrderStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus2.add(new JLabel("Status zamówienia:"));

		JPanel panNewDataOrderStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus3.add(tfStatus);

		JPanel panelBtnsOrderStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseStatusZamowieniaOdOdbiorcy = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Same listeners as the reclamation status group; the list type selects the customer order
		// statuses.
		btnChooseStatusZamowieniaOdOdbiorcy.addActionListener(new TBtnChooseStatusListener());
		panelBtnsOrderStatus.add(btnChooseStatusZamowieniaOdOdbiorcy);

		TIconedKeyButton btnClearStatusZamowieniaOdOdbiorcy = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearStatusZamowieniaOdOdbiorcy.addActionListener(new TBtnClearStatusListener());
		panelBtnsOrderStatus.add(btnClearStatusZamowieniaOdOdbiorcy);
		TSpringUtilities.makeCompactGrid(panelBtnsOrderStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataOrderStatus4 = new JPanel(new BorderLayout());
		panNewDataOrderStatus4.add(panNewDataOrderStatus2, BorderLayout.NORTH);
		panNewDataOrderStatus4.add(panNewDataOrderStatus3, BorderLayout.CENTER);

		panNewDataOrderStatus.add(panNewDataOrderStatus4);
		panNewDataOrderStatus.add(panelBtnsOrderStatus);

		return panNewDataOrderStatus;
	}

	/**
	 * Typ dokumentu zamówienia od odbiorcy
	 * 
	 * @return panel typu dokumentu zamówienia od odbiorcy
	 */
	public JPanel createPanelTypDokumentuZamowieniaOdOdbiorcy() {
		JPanel panNewDataDocType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocType2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocType2.add(new JLabel("Typ dokumentu:"));

		JPanel panNewDataDocType3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocType3.add(tfDocType);

		JPanel panelBtnsDocType = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Offers the two customer order document types; clearing restores both.
		btnChooseDocType.addActionListener(new TBtnChooseDocTypeListener());
		panelBtnsDocType.add(btnChooseDocType);

		TIconedKeyButton btnClearDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocType.addActionListener(new TBtnClearDocTypeZamowieniaOdOdbiorcyListener());
		panelBtnsDocType.add(btnClearDocType);
		TSpringUtilities.makeCompactGrid(panelBtnsDocType, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocType4 = new JPanel(new BorderLayout());
		panNewDataDocType4.add(panNewDataDocType2, BorderLayout.NORTH);
		panNewDataDocType4.add(panNewDataDocType3, BorderLayout.CENTER);

		panNewDataDocType.add(panNewDataDocType4);
		panNewDataDocType.add(panelBtnsDocType);

		return panNewDataDocType;
	}

	private JPanel getPanBtns() {
		// Action bar: accept when enabled, additional when the listener supplies a caption, print
		// when enabled, and exit, in that order; the search button sits apart on the east side.
		JPanel panBtns = new JPanel(new FlowLayout());

		if (this.isVisibleAcceptButton) {
			panBtns.add(getBtnAccept());
		}
		if (!(listListener.getTitleAdditionalButton() == null)) {
			panBtns.add(getBtnAdditional());
		}

		if (this.isVisiblePrintButton) {
			panBtns.add(getBtnPrint());
		}

		panBtns.add(getBtnExit());

		JPanel panResult = new JPanel(new BorderLayout());
		panResult.add(panBtns, BorderLayout.CENTER);

		JPanel panFindBtn = new JPanel(new FlowLayout());
		panFindBtn.add(getBtnFind());
		if (panFindBtn.getComponentCount() > 0)
			panResult.add(panFindBtn, BorderLayout.EAST);

		return panResult;
	}

	/**
	 * Przycisk wyjścia z wybierania dokumentów
	 */
	private TIconedKeyButton getBtnExit() {
		// Exit button bound to the cancel key; it cancels without force and ignores a cancel
		// failure.
		btnExit = locUiToolkit.createIconedKeyButton(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnExit.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
		btnExit.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(), locContext,
				locBtnDocList.getCancelKey().getKeyText());
		btnExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(false);
				} catch (EVisualEditingException ex) {
				}
			}
		});
		return btnExit;
	}

	/**
	 * Przycisk zatwierdzenia; przy zamianie na drukowanie ma ikonę drukarki
	 */
	private TIconedKeyButton getBtnAccept() {
		TIconedKeyButton btnAccept = locUiToolkit.createIconedKeyButton(listListener.isReplaceOkButtonPrintButton()
				? locBtnDocList.getPrintIcon() : locBtnDocList.getYesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Caption comes from the listener; the OK key triggers the same accept action as
		// double-clicking a row.
		btnAccept.setText(listListener.getTitleAcceptButton());
		btnAccept.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(), locContext,
				locBtnDocList.getOkKey().getKeyText());
		btnAccept.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnAccept();
			}
		});
		return btnAccept;
	}

	/**
	 * Shows the operator selector; only an accepted choice replaces the cashier ids, after which
	 * the list reloads and the cashier text is rewritten.
	 */
	class TBtnChooseCashierListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperatorSelectionList, true);

			if (locOperatorSelectionList.isAccepted()) {
				filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
				reloadByFiltr();
				refreshFilterParams();
			}
		}
	}

	/**
	 * Empties the cashier ids and pushes the empty list back into the selector, so it reopens with
	 * nothing selected.
	 */
	class TBtnClearCashierListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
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
	 * Clears the customer in the shared customer object and the local id; errors are printed, and
	 * the reload runs either way.
	 */
	class TBtnClearCustomerListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				custDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
				customerId = null;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

	/**
	 * The product chooser keeps its own selection, which the filter reads through
	 * getSelectedProductId, so the list reloads after the dialog whether it was accepted or not.
	 */
	class TBtnChooseProductsListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveProductList, true);
			reloadByFiltr();
		}
	}

	/**
	 * Both the id list, fed to the filter, and the name list, fed to the products text, are
	 * emptied so they stay in step.
	 */
	class TBtnClearProductsListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				tveProductList.getSelectProductIdList().clear();
				tveProductList.getSelectProductIdName().clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

    /**
     * Akcja przycisku usuwania filtru typu dokumentów
     */
    class TBtnClearDocumentChooseListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Restores every type the list supports, copied into a new array; refreshFilterParams
            // reports all types when the lengths match.
            filter.docTypes = new int[documentList.getDocumentTypes().length];
            for (int i = 0; i < documentList.getDocumentTypes().length; i++) {
                filter.docTypes[i] = documentList.getDocumentTypes()[i];
            }
            reloadByFiltr();
        }
    }

	/**
	 * Replaces the state filter with an empty search on the StanWPCM column and reapplies it in
	 * memory; nothing is reloaded from the data source.
	 */
	class TBtnClearStateInPCMarketChooseListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			filterData = new TUdrDataSourceDynamicTableFilter("", new String[] {"StanWPCM"});
			tblModel.filtr(filterData);
		}
	}

	/**
	 * Resets the anchor to today's date without time and the filter type to Today, then reloads;
	 * if today's date cannot be built the anchor stays as it was.
	 */
	class TBtnClearDataChooseListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				currentDate = TDateTimeFactory.createDateTime().asDateOnly();

			} catch (EInvalidDateTimeException e1) {
				e1.printStackTrace();
			}
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Today);
			reloadByFiltr();
		}
	}

	/**
	 * An empty status array is shown as all internal order statuses.
	 */
	class TBtnClearStatusZamowieniaWewnListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			filter.internalOrderStatusType = new IDocumentList.OrderInternalStatusType[0];
			reloadByFiltr();
		}
	}

	/**
	 * Restores the list type's default statuses, then reloads.
	 */
	class TBtnClearStatusListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			filter.setDefaultStatusType();
			reloadByFiltr();
		}
	}

    /**
     * The selected combo index picks the matching date type from the parallel array, then the list
     * reloads on that date field.
     */
    private class TLocCbDateTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            documentListDateType = cbDateValue[cbDateType.getSelectedIndex()];
            reloadByFiltr();
        }
    }

    /**
     * Additional action button with the print icon, its caption from the listener, bound to the
     * additional key.
     */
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

    /**
     * Print-list button bound to the print key.
     */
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

    /**
     * Column configuration button. After the dialog is accepted the configurator is revalidated,
     * the column properties are rebuilt from it and both models fire a structure change, after
     * which renderers, resizability and preferred widths are set again for every column. The
     * checkbox column, when present, gets a fixed 20 pixels.
     */
    private TIconedKeyButton getBtnConfig() {
        btnConfig = locUiToolkit.createIconedKeyButton(locBtnDocList.getConfigIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnConfig.setText(Messages.getInstance().getString("TVEDocumentList.Konfiguracja_kolumn"));
        btnConfig.setVirtualKey(locBtnDocList.getConfigKey().getKeyDefinitions(), locContext, locBtnDocList.getConfigKey().getKeyText());
        btnConfig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locColumnConfig, true);

                if (locColumnConfig.isAccepted() && columnConfig != null) {
                    columnConfig.revalidate();

                    tableProperties = new TableProperties(columnConfig.getTitles(),
                            columnConfig.getNames(), columnConfig.getSizes(), columnConfig.getJustifies());

                    tblModel.update();
                    tblSummaryModel.update();

                    // Running table width. Example: widths 100, 80 and 60 under multi-choose give
                    // 20 + 240 = 260, and the table's preferred size becomes 270 by 295.
                    int w = 0;
                    for (int i = 0; i < tblModel.getColumnCount(); i++) {
                        if (multiChoose && i == 0) {
                            w += 20;
                            tbl.getDataColumnsTable().getColumnModel().getColumn(i).setPreferredWidth(20);
                        } else {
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

    /**
     * Search button. The first use starts with a filter on the DocNumber column when that column
     * is configured; the search dialog edits the filter, and an accepted result replaces
     * filterData and is applied in memory to the loaded rows.
     */
    private TIconedKeyButton getBtnFind() {
        btnFind = locUiToolkit.createIconedKeyButton(locBtnDocList.getSearchIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnFind.setVirtualKey(locBtnDocList.getFindKey().getKeyDefinitions(), locContext, locBtnDocList.getFindKey().getKeyText());
        btnFind.setText("Wyszukaj");
        btnFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // filtr domyślny
                if (filterData == null) {
                    filterData = new TUdrDataSourceDynamicTableFilter("", getDefaultFilterColumnName());
                }

                TVEDocumentListSearch search = new TVEDocumentListSearch(locUiToolkit, locBtnDocList, tableProperties, filterData);
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(search, true);
                if (search.isAccepted()) {
                    filterData = search.getFilter();
                    tblModel.filtr(filterData);
                }
            }

            // Case-insensitive match that returns the name as configured; an empty array when no
            // such column exists.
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
     * Creates the four step buttons with icons only; captions, keys and listeners are added in
     * getPanDateBtns. create calls it before any reload so that getPanDateBtns, changeButtonsNames
     * and setEnableBtnDay find the buttons.
     */
    public void initializeBtnPrevNext() {
        btnPrevWeek = locUiToolkit.createIconedKeyButton(locBtnDocList.getUpIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnPrevDay = locUiToolkit.createIconedKeyButton(locBtnDocList.getUpIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnNextDay = locUiToolkit.createIconedKeyButton(locBtnDocList.getDownIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnNextWeek = locUiToolkit.createIconedKeyButton(locBtnDocList.getDownIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    }

    /**
     * Applies the day or month mode: day mode restores the day captions, shows the week buttons
     * and reloads the anchor day; month mode hides the week buttons, relabels the day buttons for
     * months and reloads the anchor's month.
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

    /**
     * Builds the stepping column: previous week, previous day, the filter button, next day, next
     * week, the optional date type combo and the column config button. Multi-choose lists other
     * than service export get a day/month combo on top; otherwise a barcode search button may be
     * added below.
     */
    protected JPanel getPanDateBtns() {

        btnPrevWeek.setText(Messages.getInstance().getString("TVEDocumentList.Poprz_tydzien"));
        btnPrevWeek.setVirtualKey(locBtnDocList.getPrevDayKey().getKeyDefinitions(), locContext, locBtnDocList.getPrevDayKey().getKeyText());
        btnPrevWeek.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Moves the anchor back seven days and turns the filter into a one-day Between
                // range, so stepping back a week from day D loads only day D-7, not the whole
                // week.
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
                // Day mode steps one day back through a one-day Between range; month mode moves
                // the anchor to the first of the previous month and loads that month.
                if (dayChoose) {
                    currentDate.subtractDays(1);
                    filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                    filtrData.setTime1(currentDate);
                    filtrData.setTime2(currentDate);
                    reloadByFiltr();
                } else {
                    try {
                        IDateTime date = getPrevMonthDate(currentDate);
                        currentDate = date;
                        getNextMonthDate(date).subtractDays(1);
                        reloadToMonth(currentDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Puts the anchor's year-month-day into the title after either mode.
                reloadTitleWindow(currentDate.toStringFormatted("yyyy-MM-dd"));
            }
        });

        btnNextDay.setText(Messages.getInstance().getString("TVEDocumentList.Nast_dzien"));
        btnNextDay.setVirtualKey(locBtnDocList.getNextDayKey().getKeyDefinitions(), locContext, locBtnDocList.getNextDayKey().getKeyText());
        btnNextDay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Mirror of previous day: one day forward, or the first of the next month in month
                // mode.
                if (dayChoose) {
                    currentDate.addDays(1);
                    filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                    filtrData.setTime1(currentDate);
                    filtrData.setTime2(currentDate);
                    reloadByFiltr();
                } else {
                    try {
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
                // Moves the anchor forward seven days and loads that single day through a one-day
                // Between range.
                currentDate.addDays(7);
                filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
                filtrData.setTime1(currentDate);
                filtrData.setTime2(currentDate);
                reloadByFiltr();
            }
        });

        // The filter button uses a bold version of the configured label font at the same size.
        Font odl = locFontDocList.getFontLabel();
        Font f = new Font(odl.getName(), Font.BOLD, odl.getSize());

        // panel z dniem tygodnia
        JPanel panDayOfWeek = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Falls back to the yes icon when the button config supplies no date range icon.
        if (locFindDateRangeIcon == null) {
            locFindDateRangeIcon = locBtnDocList.getYesIcon();
        }
        lbDayOfWeek = locUiToolkit.createIconedKeyButton(locFindDateRangeIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
        lbDayOfWeek.setFont(f);
        lbDayOfWeek.setText(Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr"));
        panDayOfWeek.add(lbDayOfWeek);
        // Opens the same date filter dialog as the config button in the filter panel's date group.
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
            cbDateType = new JComboBox<String>(cbDateValueStr);
            cbDateType.addActionListener(new TLocCbDateTypeListener());
            pan.add(cbDateType);
        }

        // The column config button closes the stack.
        pan.add(getBtnConfig());

        // Stacks all controls in one column.
        TSpringUtilities.makeCompactGrid(pan, pan.getComponentCount(), 1, 6, 5, 5, 5);
        if (multiChoose && listType != IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
            final String[] days = new String[]{Messages.getInstance().getString("TVEDocumentList.Wyswietl_wedlug_dnia"), Messages.getInstance().getString("TVEDocumentList.Wyswietl_wedlug_miesiaca")};
            cbDni = new JComboBox<String>(days);
            cbDni.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Index 0 is the day entry; the other entry selects month mode.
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
                    // The container closes only when the barcode search reports success, and then
                    // only if the listener asks for close on click.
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


    
    /**
     * Double-clicking a row acts like the accept button, but only when that button is shown;
     * getTable does not attach this listener for service export lists.
     */
    private class TblMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && isVisibleAcceptButton == true) {
                onBtnAccept();
            }
        }
    }
    
    /**
     * Keeps summary columns as wide as the data columns: on any property change of data column
     * columnNr, the summary column at the same index takes its preferred width.
     */
    protected class TLocPropertyLengthListener implements PropertyChangeListener {

        int columnNr = 0;

        TLocPropertyLengthListener(int columnNr) {
            this.columnNr = columnNr;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            int newWidth = tbl.getDataColumnsTable().getColumnModel().getColumn(columnNr).getPreferredWidth();
            tbl.getSummaryColumnsTable().getColumnModel().getColumn(columnNr).setPreferredWidth(newWidth);
        }
    }

    /**
     * Builds the data table and its summary. Auto-resize is off so configured widths hold; the
     * vertical scrollbar is always shown and the horizontal one never; selection is a single row;
     * header reordering is off so view column i stays model column i.
     */
    private JTableComposite getTable() {
        tblModel = new TLocTableModel();
        tblSummaryModel = new TLocSummaryTableModel();
        tbl = TableFactory.createJTableCompositeWithSummary(tblModel, tblSummaryModel, 0, multiChoose);
        tbl.getDataColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getSummaryColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getDataColumnsTable().setOwnSortin(false);
        if (listType != IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
            tbl.getDataColumnsTable().addMouseListener(new TblMouseListener());
        }
        tbl.getDataColumnsTable().setFont(locFontDocList.getFontTable());
        // Row height is the table font size plus the configured extra. Example: a 12-point font
        // with 6 extra gives 18-pixel rows, and the viewport below is 180 pixels high for ten
        // rows.
        tbl.getDataColumnsTable().setRowHeight(locFontDocList.getFontTable().getSize() + locFontDocList.getRowExtraSize());
        tbl.getDataColumnsTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getDataColumnsTable().getTableHeader().setFont(locFontDocList.getFontTextField());
        tbl.getDataScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tbl.getDataScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Viewport width sums the model widths for every view column, counting the checkbox column
        // at the model's 10 pixels.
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
        if (multiChoose) {
            // selection column
            tableWidth += 20;
            tbl.getDataColumnsTable().getColumnModel().getColumn(0).setPreferredWidth(20);
        }
        // Renderers, widths and resizability are set for data columns only; the checkbox column
        // keeps the 20 pixels just set, and the preferred size adds 10 to the total and fixes the
        // height at 295.
        for (int col = multiChoose ? 1 : 0; col < tblModel.getColumnCount(); col++) {
            TCellRenderer renderer = new TCellRenderer(tblModel.getColumnJustify(col));
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setCellRenderer(renderer);
            tbl.getSummaryColumnsTable().getColumnModel().getColumn(col).setCellRenderer(renderer);
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setResizable(true);
            tbl.getDataColumnsTable().getColumnModel().getColumn(col).setPreferredWidth(tblModel.getColumnWidth(col));
            tableWidth += tblModel.getColumnWidth(col);
        }
        tbl.setPreferredSize(new Dimension(tableWidth + 10, 295));
        return tbl;
    }

    @Override
    public boolean getHintUndecorated() {
        // Shown with window decorations and without a sticky component.
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Reloads according to filtrData and then refreshes everything that depends on it: the title
     * and period text, the filter texts, the step buttons' enabled state and the table columns.
     * Between always makes its start day the stepping anchor, Today only without the after-today
     * flag. A type not listed skips the reload but still refreshes the texts.
     */
    public void reloadByFiltr() {
        IDateTime currentDate;
        IDateTime toDate;

        switch (filtrData.getFiltrType()) {
            case All:
                try {
                    // All: from a fixed early lower bound up to getMaxDate, without touching the
                    // anchor.
                    reloadToDay(TDateTimeFactory.createDateTime(2000, 1, 1), getMaxDate(), false);
                } catch (EInvalidDateTimeException ex) {
                    ex.printStackTrace();
                }
                break;
            case Today:
                currentDate = TDateTimeFactory.createDateTime();
                // With the after-today flag set, the range runs from today up to the far-future
                // bound so later-dated documents are included; otherwise only today loads.
                if (filtrData.isAfterTodayDate()) {
                    reloadToDay(currentDate, getMaxDate(), false);
                } else {
                    reloadToDay(currentDate);
                }
                break;
            case Beetwen:
                // From time1's day through time2's day; time1 becomes the anchor.
                reloadToDay(filtrData.getTime1(), filtrData.getTime2(), true);
                break;
            case LastDay:
                // Example: with 7 last days and no after-today flag, the range starts at midnight
                // seven days ago and ends at midnight after today, covering eight calendar days.
                currentDate = TDateTimeFactory.createDateTime();
                currentDate.subtractDays(filtrData.getLastDay());
                if (filtrData.isAfterTodayDate()) {
                    toDate = getMaxDate();
                } else {
                    toDate = TDateTimeFactory.createDateTime();
                }
                reloadToDay(currentDate, toDate, false);
                break;
            case FromDate:
                // From time1's day through today, or through the far-future bound with the
                // after-today flag.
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
        if (tbl != null) {
            // Refreshes the data table's columns after the reload and text updates.
            tbl.getDataColumnsTable().refreshColumn();
        }
    }

    /**
     * Rewrites the read-only filter texts from the current state. Cashiers: a non-empty selection
     * flagged as all shows all cashiers, exactly one id shows that name, anything else a count,
     * e.g. three ids show 3. Products: none shows all products, one shows its name, more show a
     * count.
     */
    private void refreshFilterParams() {
        if (locOperatorSelectionList != null) {
            IVisualEditorDBSelectionList.ISelectedItem items = locOperatorSelectionList.getSelected();
            List locList = items.getSelectedIds();
            boolean isAll = items.isSelectedAll();
            if (locList.size() > 0 && isAll) {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wszyscy_kasjerzy"));
            } else if (locList.size() == 1) {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybrany_kasjer") + items.getSelectedNames().get(0));
            } else {
                tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybranych_kasjerow") + locList.size());
            }
        }
        if (tveProductList != null) {
            if (tveProductList.getSelectProductIdName().size() == 0) {
                tfProducts.setText("Wszystkie produkty");
            } else if (tveProductList.getSelectProductIdName().size() == 1) {
                tfProducts.setText(tveProductList.getSelectProductIdName().get(0));
            } else {
                tfProducts.setText("Wybrano towar\u00f3w: " + tveProductList.getSelectProductIdName().size());
            }
        }
        // The customer text shows the chosen customer's name when one is set; otherwise a generic
        // all-text picked by list type, such as the supplier wording for receiving and external
        // order lists.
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

        // Document types are compared by count only: when the filter holds as many types as the
        // list supports it shows all types; one shows its name, two show both names joined by a
        // comma, more show a count. Example: a list of five types with two chosen shows the two
        // names.
        if (filter.docTypes.length == documentList.getDocumentTypes().length) {
            tfDocuments.setText("Wszystkie typy dokument\u00f3w");
        } else if (filter.docTypes.length == 1) {
            tfDocuments.setText(getDocumentName(filter.docTypes[0]));
        } else if (filter.docTypes.length == 2) {
            tfDocuments.setText(getDocumentName(filter.docTypes[0]) + "," + getDocumentName(filter.docTypes[1]));
        } else {
            tfDocuments.setText("Wybrano typy: " + filter.docTypes.length);
        }
            // Search keys 1 and 2 are the two states the state selector offers; any other search,
            // or none, shows the combined text.
            if (filterData != null &&
                    filterData.getSearch().equals(String.valueOf(1))){
                tfStatusDocumentInPcMarket.setText("Istnieje");
            }else if (filterData != null &&
                    filterData.getSearch().equals(String.valueOf(2))){
                tfStatusDocumentInPcMarket.setText("Nie istnieje");
            }else {
                tfStatusDocumentInPcMarket.setText("Istnieje i nie istnieje");
            }
            // An empty array and one holding every enum value both read as all internal order
            // statuses.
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
            
        // Status text: empty, or seven entries on reclamation or customer order lists, shows all;
        // one entry is named through convertStatusToName with the code matching the list type;
        // more show a count. For other list types a single entry leaves the text unchanged.
        if (filter.statusType.length == 0 ||
                ( isListTypeReclamacja && filter.statusType.length == 7) ||
                ( isListTypeZamowienieOdOdbiorcy && filter.statusType.length == 7) ) {
            tfStatus.setText("Wszystkie");
        } else if (filter.statusType.length == 1) {
            if (isListTypeReclamacja){
                tfStatus.setText(TLibConstans.convertStatusToName(1006, filter.statusType[0]));
            }else if (isListTypeZamowienieOdOdbiorcy){
                tfStatus.setText(TLibConstans.convertStatusToName(33, filter.statusType[0]));
            }
        } else {
            tfStatus.setText("Wybrano status\u00f3w: " + filter.statusType.length);
        }

        // Customer order lists: none or both order document types read as all; a single entry of
        // 33 gets the first short label, any other single value the second.
        if (isListTypeZamowienieOdOdbiorcy){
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
        // Switching on a null enum throws NullPointerException, so a null list type is answered
        // first.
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
     * True only for the two customer order list types; the same null guard applies.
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
     * Builds two texts from the date filter: titleOfPeriod goes into the window title in brackets,
     * header into the date field with its first letter upper-cased. Today gets a prefix before the
     * date; Between collapses to one date when both ends format the same, e.g. both ends on day D
     * give a title of D and a header of the day prefix followed by D.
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
     * Far-future upper bound for open-ended ranges; null is returned only if the factory rejects
     * the date, after printing the error.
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
        // mainTitle already ends with a space, so the title reads the dialog title, spaces, then
        // the period in brackets.
        locCont.setTitle(mainTitle + " [" + titleOfPeriod + "]");
    }

    /**
     * Must be set before the product buttons are used and before refreshFilterParams can show any
     * product text.
     */
    public void setTVEProductList(TVEProductList tveProductList) {
        this.tveProductList = tveProductList;
    }

    /**
     * Read while the tables and the date panel are built; set it before create.
     */
    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
    }

    /**
     * Pre-checks documents: each is keyed by its id's string form, the key the checkbox column
     * looks up; a later entry with the same id replaces an earlier one, and entries already
     * present stay.
     */
    public void setDocSelectedList(List<TDocumentSelected> docSelectedMap) {
        for (TDocumentSelected doc : docSelectedMap) {
            this.docSelectedMap.put(doc.getDocId().toString(), doc);
        }
    }

    /**
     * Display name for a document type code, used by the document type text and by the type
     * selector, which sorts by it; a code not listed gives an empty string.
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
     * First day of the month before startDate with the time dropped. Example: month 1 of year Y
     * gives December 1 of year Y-1; month 7 gives day 1 of month 6.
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
     * First day of the month after startDate with the time dropped; month 12 of year Y gives
     * January 1 of year Y+1.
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
     * Read-only display field, 20 columns wide, centred, disabled and drawn with blue disabled
     * text. It runs from field initialisers before the constructor body and uses no instance
     * state.
     */
    public JTextField createTextField() {
        JTextField tf = new JTextField(20);
        tf.setHorizontalAlignment(SwingConstants.CENTER);
        tf.setEnabled(false);
        tf.setDisabledTextColor(Color.BLUE);
        return tf;
    }

    
    /**
     * Day and week stepping buttons are enabled only for the Today and Between filters. Buttons
     * that were never created are skipped.
     */
    private void setEnableBtnDay() {
        boolean value = false;
        // The step handlers switch the filter to Between themselves, so from Today the buttons
        // also move the list into Between mode.
        if (filtrData.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.Today
                || filtrData.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.Beetwen) {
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
     * Message text for an internal order status; a value without a case returns an empty string.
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
     * Same lookup for customer order statuses; two of them use literal texts instead of the
     * message bundle.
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

	
	/**
	 * Zwraca domyslna liste statusow reklamacji (lub zamowien) dla biezacego typu listy.
	 */
	public ArrayList<String[]> getDefaultStatusReklamacji(){
		ArrayList<String[]> status = new ArrayList<String[]>();

		// Switches on listType, so a null list type throws here; setDefaultStatusType checks for
		// null first. Each row is a key and its label. The broad reclamation types list keys 0 to
		// 6, the per-status types fixed subsets, and both customer order types only key 0.
		// Example: the active-status type yields keys 0, 1 and 2, so setDefaultStatusType makes
		// the filter {0, 1, 2} and the status text shows a count of 3.
		switch(listType){
			case REKLAMACJA:
			case REKLAMACJA_AKCEPTACJA:{
				status.add(new String[] {String.valueOf(0), TLibConstans.convertStatusToName(1006, 0)});
				status.add(new String[] {String.valueOf(1), TLibConstans.convertStatusToName(1006, 1)});
				status.add(new String[] {String.valueOf(2), TLibConstans.convertStatusToName(1006, 2)});
				status.add(new String[] {String.valueOf(3), TLibConstans.convertStatusToName(1006, 3)});
				status.add(new String[] {String.valueOf(4), TLibConstans.convertStatusToName(1006, 4)});
				status.add(new String[] {String.valueOf(5), TLibConstans.convertStatusToName(1006, 5)});
				status.add(new String[] {String.valueOf(6), TLibConstans.convertStatusToName(1006, 6)});
			} break;

			case REKLAMACJA_STATUS_AKTYWNE:{
				status.add(new String[] {String.valueOf(0), TLibConstans.convertStatusToName(1006, 0)});
				status.add(new String[] {String.valueOf(1), TLibConstans.convertStatusToName(1006, 1)});
				status.add(new String[] {String.valueOf(2), TLibConstans.convertStatusToName(1006, 2)});
			} break;

			case REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE:{
				status.add(new String[] {String.valueOf(3), TLibConstans.convertStatusToName(1006, 3)});
				status.add(new String[] {String.valueOf(4), TLibConstans.convertStatusToName(1006, 4)});
				status.add(new String[] {String.valueOf(5), TLibConstans.convertStatusToName(1006, 5)});
			} break;

			case REKLAMACJA_STATUS_ODRZUCONE:{
				status.add(new String[] {String.valueOf(6), TLibConstans.convertStatusToName(1006, 6)});
			} break;

			case REKLAMACJA_STATUS_DO_ZWROTU:{
				status.add(new String[] {String.valueOf(4), TLibConstans.convertStatusToName(1006, 4)});
			} break;

			case ZAMOWIENIE_OD_ODBIORCY:
			case ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA:{
				status.add(new String[] {String.valueOf(0), TLibConstans.convertStatusToName(33, 0)});
			} break;

			default: break;
		}
		
		return status;
	}
	
	/**
	 * Zwraca domyslna liste statusow zamowien od odbiorcy
	 */
	public ArrayList<String[]> getDefaultStatusZamowieniaOdOdbiorcy(){
		ArrayList<String[]> status = new ArrayList<String[]>();

		// Eight keys, 0 to 7, each with its label; TBtnChooseStatusListener offers them on
		// customer order lists.
		status.add(new String[] {String.valueOf(0), TLibConstans.convertStatusToName(33, 0)});
		status.add(new String[] {String.valueOf(1), TLibConstans.convertStatusToName(33, 1)});
		status.add(new String[] {String.valueOf(2), TLibConstans.convertStatusToName(33, 2)});
		status.add(new String[] {String.valueOf(3), TLibConstans.convertStatusToName(33, 3)});
		status.add(new String[] {String.valueOf(4), TLibConstans.convertStatusToName(33, 4)});
		status.add(new String[] {String.valueOf(5), TLibConstans.convertStatusToName(33, 5)});
		status.add(new String[] {String.valueOf(6), TLibConstans.convertStatusToName(33, 6)});
		status.add(new String[] {String.valueOf(7), TLibConstans.convertStatusToName(33, 7)});
		
		return status;
	}
	
    /**
     * Zwraca domyslna liste typow dokumentow zamowien od odbiorcy
     */
    public ArrayList<String[]> getDefaultDocTypeZamowieniaOdOdbiorcy(){
        ArrayList<String[]> doctype = new ArrayList<String[]>();

        // These two keys are the ones TBtnClearDocTypeZamowieniaOdOdbiorcyListener restores and
        // refreshFilterParams treats as all types.
        doctype.add(new String[] {String.valueOf(33), "Zam\u00f3wienia od odbiorc\u00f3w"});
        doctype.add(new String[] {String.valueOf(37), "Zam\u00f3wienia internetowe od odbiorc\u00f3w"});

        return doctype;
    }

	public void setShowDateTypeOptions(boolean showDateTypeOptions) {
		// Read only when the date panel is built; set it before create.
		this.showDateTypeOptions = showDateTypeOptions;
	}
	
	/**
	 * Klasa modelu tabeli listy dokumentow
	 */
	private class TLocTableModel extends AbstractTableModel implements ITableModelExtended{
		private static final long serialVersionUID = -8368925456354073583L;
		/**
		 * Field last sorted by; null before the first sort.
		 */
		private String sortCol = null;
		/**
		 * Flag passed to documentList.sortByColumn for the current sort.
		 */
		private boolean direction;//kierunek sortowania
		
		  TLocTableModel(){}
	
		  @Override
		public int getColumnDataOrdering(int column) {
		    // No ordering hint for any column.
		    return 0;
		  }
	
		  @Override
		public boolean isCellEditable(int row, int column) {
			  // Only the checkbox column can be edited; other columns defer to AbstractTableModel,
			  // which refuses edits.
			  if (multiChoose && column == 0){
				  return true;
			  }else{
				  return super.isCellEditable(row, column);
			  }
		  }
		  
			/**
			 * Column descriptor with just the visible name; no group, summary or decimal
			 * separator.
			 */
			@Override
			public IBasicColumn getBasicColumn(final int nr) {
				return new IBasicColumn() {
					@Override
					public String getVisibleName() {return getColumnName(nr);}
					@Override
					public boolean isDecimalSeparator() {return false;}
					
					@Override
					public String getSummary(int col) {return "";}
					@Override
					public String getGroupName(int col) {return "";}
				};
			}
	
		  /**
		   * Sorts documentList by the configured field at nr. The first sort uses false for field
		   * 0 and true for any other field; sorting the same field again flips the flag, and a
		   * different field resets it to true. Example: field 2, then field 2, then field 3 give
		   * true, false, true.
		   */
		  @Override
		public void sortByColumnNr(int nr){
			String[] fieldsName = tableProperties.getFieldsName();
			if(nr >= fieldsName.length)
				return;
			if(sortCol == null){
				if(nr == 0){
					direction = false;
				}else{
					direction = true;
				}
			}else{
				if(sortCol.equalsIgnoreCase(fieldsName[nr])){
					direction = !direction;
				}else{
					direction = true;
				}
			}
	
			// The field is remembered even when the list has too few rows to sort, so the next
			// click still toggles.
			sortCol = fieldsName[nr];
	
			if(documentList.getRowCount() <= 1){
				return;
			}
			
			try{
				documentList.sortByColumn(fieldsName[nr], direction);
			}
			catch (UdrException e) {
				if (fieldsName[nr].equalsIgnoreCase("TotalBrutto")){
					try {
						documentList.sortByColumn("ReceiptTotal", direction);
					} catch (UdrException e1) {
						e.printStackTrace();
					}
				}else{
					e.printStackTrace();
				}
			}
			
			fireTableDataChanged();
		}
	
		/**
		 * Hands the in-memory filter to documentList and refreshes both the data and the summary
		 * table.
		 */
		public void filtr(TUdrDataSourceDynamicTableFilter filter){
			documentList.setFiltr(filter);
			fireTableDataChanged();
			tblSummaryModel.fireTableDataChanged();
		}
	
		/**
		 * Structure change first so the table rebuilds its columns, then a data change.
		 */
		public void update(){
			fireTableStructureChanged();
			fireTableDataChanged();
		}
	
		@Override
		public int getColumnCount() {
			// One more column than configured when the checkbox column is on.
			return multiChoose ? tableProperties.getColumnNames().length + 1 : tableProperties.getColumnNames().length;
		}
	
		@Override
		public int getRowCount() {
			return documentList.getCount();
		}
	
		/**
		 * A write to the checkbox column adds or removes the row's document in docSelectedMap;
		 * other columns go to the default handler. The id comes from DocId when the list has that
		 * field, else from ReceiptId. A checked row stores its number plus Type and StanWPcm, each
		 * 0 when the list lacks that field; read errors are printed and the map is left as it was.
		 */
		@Override
		public void setValueAt(Object object, int rowIndex, int columnIndex) {
			if (multiChoose ? columnIndex - 1 == -1 : columnIndex == -1){
				UdrIdentifier docId = null;
				
				try {
					String idColName = documentList.hasField("DocId") ? "DocId" : "ReceiptId";
					docId = documentList.getValueAsIdentifier(rowIndex, idColName);
					
					if ((Boolean)object){
						String docNumber = documentList.getValueAsString(rowIndex, "DocNumber");
						int type = 0;
						if (documentList.hasField("Type")){
							type = documentList.getValueAsInteger(rowIndex, "Type");
						}
						int stanWPcm = 0;
						if (documentList.hasField("StanWPcm")){
							stanWPcm = documentList.getValueAsInteger(rowIndex, "StanWPcm");
						}
						docSelectedMap.put(docId.toString(),new TDocumentSelected(docId, type, docNumber, stanWPcm));
					}
					else{
						docSelectedMap.remove(docId.toString());
					}
					
				} catch (UdrException e) {
					e.printStackTrace();
				}
			}else{
				super.setValueAt(object, rowIndex, columnIndex);
			}
		}
	
		/**
		 * Turns the configured field of a cell into display form, matching names without regard to
		 * case. Date fields become day.month.year with time, some with a leading space and Data
		 * without time; Total and ReceiptTotal become two-decimal text; TotalBrutto falls back to
		 * ReceiptTotal; ShopNumber shows blank for zero or less; Additional and StanWPcm map small
		 * codes to texts; unlisted fields return the raw object.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			try {
				columnIndex = multiChoose ? columnIndex - 1 : columnIndex;
						
				// The checkbox column returns a Boolean from docSelectedMap membership, so
				// getColumnClass reports Boolean for it.
				if(columnIndex == -1){
					String idColName = documentList.hasField("DocId") ? "DocId" : "ReceiptId";
					if (docSelectedMap.containsKey(documentList.getValueAsIdentifier(rowIndex, idColName).toString())){
						return true;
					}
					else{
						return false;
					}
				}else{
					String colName = tableProperties.getFieldsName()[columnIndex];
					
					if(colName.compareToIgnoreCase("ShiftStart")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("ShiftStop")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("SysNumber")==0){
						return documentList.getValueAsInteger(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("ReportDate")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("OperationDate")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("Total")==0){
						return TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(rowIndex,colName)).toStringFormatted("0.00");
					}
				
					if(colName.compareToIgnoreCase("TotalValue")==0){					
							return documentList.getValueAsString(rowIndex,colName);		
					}	
					
					if(colName.compareToIgnoreCase("TotalBrutto")==0){
						try{
							return documentList.getValueAsBigDecimal(rowIndex, colName);
						}catch(Exception ex){
							return  documentList.getValueAsBigDecimal(rowIndex,"ReceiptTotal");
						}
						
					}
					
					if(colName.compareToIgnoreCase("TotalNetto")==0){
						return documentList.getValueAsBigDecimal(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("TotalVat")==0){
						return documentList.getValueAsBigDecimal(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("DocNumber")==0){
						return documentList.getValueAsString(rowIndex,colName);		
					}
					
					if(colName.compareToIgnoreCase("Type")==0){
						return documentList.getValueAsString(rowIndex,colName);		
					}
					
					if(colName.compareToIgnoreCase("OperatorName")==0){
						return documentList.getValueAsString(rowIndex,colName);		
					}
					
					if(colName.compareToIgnoreCase("DocTime")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("ReceiptDate")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					}
					if(colName.compareToIgnoreCase("ReceiptTotal")==0){		
						return TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(rowIndex,colName)).toStringFormatted("0.00");
					}
					
					if(colName.compareToIgnoreCase("Comment")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					if(colName.compareToIgnoreCase("ShopNumber")==0){
						if(documentList.getValueAsInteger(rowIndex,colName)>0)
							return documentList.getValueAsInteger(rowIndex,colName);
						else
							return "";
					}
					if(colName.compareToIgnoreCase("IssueDateTime")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					}
	
					if(colName.compareToIgnoreCase("Additional")==0){
						switch(documentList.getValueAsInteger(rowIndex,"updatedbypcm")){
							case 0:
								return "";
							case 1:
								return Messages.getInstance().getString("TVEDocumentList.Nowa_zmiana_w_PC_MARKET");				
							case 2:
								return Messages.getInstance().getString("TVEDocumentList.Zmieniony_w_PC_Market");
						}
						return "";
					}
					
					if(colName.compareToIgnoreCase("LastUpdate")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if (colName.compareToIgnoreCase("ExternalDocNumber")==0){
						return documentList.getValueAsString(rowIndex, colName);
					}
					
					// Status becomes a name through the row's Type code for three codes; any other
					// type, or a failure, returns the raw status value.
					if (colName.compareToIgnoreCase("Status")==0){
						try{
							if(documentList.getValueAsInteger(rowIndex,"Type").intValue() == 1003){
								return TLibConstans.convertStatusToName(1003, documentList.getValueAsInteger(rowIndex,"Status"));				
							}
							if(documentList.getValueAsInteger(rowIndex,"Type").intValue() == 33){
								return TLibConstans.convertStatusToName(33, documentList.getValueAsInteger(rowIndex,"Status"));				
							}
							if(documentList.getValueAsInteger(rowIndex,"Type").intValue() == 1006){
								return TLibConstans.convertStatusToName(1006, documentList.getValueAsInteger(rowIndex,"Status"));
							}
							return documentList.getValueAsObject(rowIndex,colName);
						}catch(Exception ex){
							return documentList.getValueAsObject(rowIndex,colName);
						}
	
					}
					
					// Distinct payment form names from the row's PaymentForm table, joined by ", "
					// with the final separator cut; the HashSet gives no fixed order. Example:
					// forms A, B and A give "A, B" or "B, A".
					if (colName.compareToIgnoreCase("PaymentFormNames")==0){
						try{
							UdrTable payments = documentList.getValueAsTable(rowIndex,"PaymentForm");
							if (payments==null) return "";
							HashSet<String> hs = new HashSet<String>();
							for(int i= 0; i<payments.getCount(); i++){
								UdrStruct paymentStruct = (UdrStruct)payments.getValue(i);
								hs.add(paymentStruct.getFieldStringValue("paymentformname"));
							}
							String paymentNames="";
							Iterator<String> i = hs.iterator();
							while(i.hasNext())
								paymentNames +=i.next() + ", "; 
							if(paymentNames.length()>0)
								paymentNames=paymentNames.substring(0, paymentNames.length()-2);
							return paymentNames;
						}catch(Exception ex){
							return "";
						}
					}
					// Like the payment names, but only entries with a positive value contribute
					// their currency name, so a zero or negative entry adds nothing.
					if (colName.compareToIgnoreCase("CurrencyNames")==0){
						try{
							UdrTable payments = documentList.getValueAsTable(rowIndex,"PaymentForm");
							if (payments==null) return "";
							HashSet<String> hs = new HashSet<String>();
							for(int i= 0; i<payments.getCount(); i++){
								UdrStruct paymentStruct = (UdrStruct)payments.getValue(i);
								if(TNumbersFactory.createNumber(paymentStruct.getFieldBigDecimalValue("value")).isPositive()){
									hs.add(paymentStruct.getFieldStringValue("currencyname"));
								}
							}
							String currencyNames="";
							Iterator<String> i = hs.iterator();
							while(i.hasNext())
								currencyNames +=i.next() + ", "; 
							if(currencyNames.length()>0)
								currencyNames=currencyNames.substring(0, currencyNames.length()-2);
							return currencyNames;
						}catch(Exception ex){
							return "";
						}
					}
					
					if (colName.compareToIgnoreCase("FiscalReportTotalVat")==0){
						return documentList.getValueAsBigDecimal(rowIndex,colName);
					}
					
					if (colName.compareToIgnoreCase("FiscalReportNumber")==0){
						return documentList.getValueAsInteger(rowIndex, colName);
					}
	
					if (colName.compareToIgnoreCase("ReceiptCount")==0){
						return documentList.getValueAsInteger(rowIndex, colName);
					}
					
					if(colName.compareToIgnoreCase("FiscalReportDate")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					}
					
					if(colName.compareToIgnoreCase("TaxPayerName")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("Text1")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("Text2")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("Text3")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("Text4")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("RoomReservationId")==0){
						return documentList.getValueAsString(rowIndex,colName);
					}
					
					if(colName.compareToIgnoreCase("Data")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted("dd.MM.yyyy");
					}
					
					if(colName.compareToIgnoreCase("StanWPcm")==0){
						switch(documentList.getValueAsInteger(rowIndex,"StanWPcm")){
							case 0:
								return "Nie sprawdzono";
							case 1:
								return "Istnieje";
							case 2:
								return "Nie istnieje";
						}
						return "Stan nieznany";
					}
					
					return  documentList.getValueAsObject(rowIndex,colName);
				}
			}
			catch(NumberFormatException ex){
				// Read failures become the exception's name as cell text instead of reaching the
				// table.
				return "NumberFormatException";
			} catch (UdrException e) {
				return "UdrException";
			}
		}
		
		/**
		 * The checkbox column is centred; the others use the configured justification.
		 */
		int getColumnJustify(int column) {
			column = multiChoose ? column - 1 : column;
			
			if(column == -1){
				return SwingConstants.CENTER;  
			}
			else{
				return tableProperties.getColumnJustifies()[column];
			}
		}
	
		@Override
		public String getColumnName(int column) {
			column = multiChoose ? column - 1 : column;
			
			if(column == -1){
				return "";  
			}
			else{
				return tableProperties.getColumnNames()[column];
			}
		}
	
		/**
		 * The checkbox column reports 10 here, which the viewport sum uses, while getTable sets
		 * its preferred width to 20.
		 */
		public int getColumnWidth(int column) {
			column = multiChoose ? column - 1 : column;
			
			if(column == -1){
				return 10;  
			}
			else{
				return tableProperties.getColumnWidths()[column];
			}
		}
	
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column class is the class of row 0's value, which decides the renderer and
			// editor the table picks.
			return getValueAt(0, columnIndex).getClass();
		}
	}

	
	/**
	 * One-row model of column totals under the data table; only the money columns get a total,
	 * every other cell is blank.
	 */
	private class TLocSummaryTableModel extends AbstractTableModel implements ITableModelExtended {

		private static final long	serialVersionUID	= 7544067295610681780L;

		TLocSummaryTableModel() {
		}


		@Override
		public int getColumnDataOrdering(int columnIdx) {
			return 0;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Mirrors the data model: only the checkbox column is editable.
			if (multiChoose && columnIndex == 0)
				return true;
			return super.isCellEditable(rowIndex, columnIndex);
		}

		@Override
		public IBasicColumn getBasicColumn(final int columnNr) {
			return new IBasicColumn() {
				@Override
				public String getGroupName(int level) {
					return "";
				}

				@Override
				public String getSummary(int level) {
					return "";
				}

				@Override
				public String getVisibleName() {
					return TLocSummaryTableModel.this.getColumnName(columnNr);
				}

				@Override
				public boolean isDecimalSeparator() {
					return false;
				}
			};
		}

		/**
		 * The summary row is never sorted.
		 */
		@Override
		public void sortByColumnNr(int columnNr) {
		}

		public void update() {
			fireTableStructureChanged();
			fireTableDataChanged();
		}

		@Override
		public int getColumnCount() {
			return multiChoose ? tableProperties.getColumnNames().length + 1 : tableProperties.getColumnNames().length;
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public Object getValueAt(final int rowIndex, int columnIndex) {
			// No documents means every summary cell is blank.
			if (documentList.getCount() == 0) {
				return "";
			}
			try {
				if (multiChoose)
					--columnIndex;
				String fieldName = "";

				// For the checkbox column the first row's id is looked up, but the cell stays
				// blank either way because fieldName remains empty.
				if (columnIndex == -1) {
					String fldId = documentList.hasField("DocId") ? "DocId" : "ReceiptId";
					Object docIdValue = documentList.getValueAsIdentifier(rowIndex, fldId).toString();
					if (docSelectedMap.containsKey(docIdValue)) {
						return "";
					}
				} else {
					fieldName = tableProperties.getFieldsName()[columnIndex];
				}
				// TotalBrutto: sum over every row with two decimals; if any row cannot be read as
				// TotalBrutto the whole sum is taken again from ReceiptTotal.
				if (fieldName.compareToIgnoreCase("TotalBrutto") == 0) {
					try {
						INumber sum = TNumbersFactory.ZERO;
						for (int i = 0; i < documentList.getCount(); ++i) {
							INumber rowVal = TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(i, fieldName));
							sum = sum.add(rowVal);
						}
						return sum.toStringFormatted("0.00");
					} catch (Exception e) {
						INumber sum = TNumbersFactory.ZERO;
						for (int i = 0; i < documentList.getCount(); ++i) {
							INumber rowVal = TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(i, "ReceiptTotal"));
							sum = sum.add(rowVal);
						}
						return sum.toStringFormatted("0.00");
					}
				} else if (fieldName.compareToIgnoreCase("TotalVat") == 0) {
					INumber sum = TNumbersFactory.ZERO;
					INumber sumNetto = TNumbersFactory.ZERO;
					for (int i = 0; i < documentList.getCount(); ++i) {
						INumber rowValBrut = TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(i, "TotalBrutto"));
						sum = sum.add(rowValBrut);
						INumber rowValNet = TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(i, "TotalNetto"));
						sumNetto = sumNetto.add(rowValNet);
					}
					return sum.subtract(sumNetto).toStringFormatted("0.00");
				} else if (fieldName.compareToIgnoreCase("Total") == 0 || fieldName.compareToIgnoreCase("TotalValue") == 0 || fieldName.compareToIgnoreCase("TotalNetto") == 0
						|| fieldName.compareToIgnoreCase("ReceiptTotal") == 0) {
					INumber sum = TNumbersFactory.ZERO;
					for (int i = 0; i < documentList.getCount(); ++i) {
						INumber rowVal = TNumbersFactory.createNumber(documentList.getValueAsBigDecimal(i, fieldName));
						sum = sum.add(rowVal);
					}
					return sum.toStringFormatted("0.00");
				}

			} catch (UdrException e) {
				return "UdrException";
			}
			return "";
		}

		@Override
		public String getColumnName(int columnIndex) {

			// Same checkbox shift as the data model, so both tables show matching headers.
			if (multiChoose)
				--columnIndex;
			if (columnIndex == -1)
				return "";
			return tableProperties.getColumnNames()[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

	}
	
	/**
	 * Non-date filter handed to documentList.reload. Each criterion starts empty and is changed by
	 * the filter buttons; document types start as every type the list supports.
	 */
	private class TDocumentListFilter implements IDocumentList.IDocumentListFilter {
		
		/**
		 * Empty reads as all internal order statuses in the filter text.
		 */
		private IDocumentList.OrderInternalStatusType[] internalOrderStatusType = {};
		private List<UdrIdentifier> selectedCashierId = new ArrayList<UdrIdentifier>();
		private int[] docTypes = {};
		private int[] statusType = {};
		
		TDocumentListFilter(){
			docTypes = listListener.getList().getDocumentTypes();
			setDefaultStatusType();
		}
		
		@Override
		public List<UdrIdentifier> getSelectedCashierId() {
			return selectedCashierId;
		}

		@Override
		public IDocumentList.OrderInternalStatusType[] getInternalOrderStatusType() {
			return internalOrderStatusType;
		}

		@Override
		public int[] getStatusType() {
			return statusType;
		}

		@Override
		public List<UdrIdentifier> getSelectedProductId() {
			// Product ids come live from the chooser; without one a new empty list is returned on
			// each call.
			if (tveProductList != null) {
				return tveProductList.getSelectProductIdList();
			}
			return new ArrayList<UdrIdentifier>();
		}

		@Override
		public int[] getDocTypes() {
			return docTypes;
		}
		
		@Override
		public boolean isReclamationStatusToRefundNotCreatedDocument() {
			// True only for the to-refund reclamation list type.
			if (listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_DO_ZWROTU) {
				return true;
			}
			return false;
		}
		
		/**
		 * Sets the starting status set for the list type: empty for the broad reclamation and
		 * customer order lists, the fixed keys from getDefaultStatusReklamacji for the per-status
		 * reclamation lists, unchanged for any other type or a null type.
		 */
		public void setDefaultStatusType() {
			if (listType == null)
				return;
			
			switch (listType) {
			case REKLAMACJA:
			case REKLAMACJA_AKCEPTACJA:
			case ZAMOWIENIE_OD_ODBIORCY:
			case ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA:
				statusType = new int[0];
				break;
			case REKLAMACJA_STATUS_AKTYWNE:
			case REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE:
			case REKLAMACJA_STATUS_ODRZUCONE:
			case REKLAMACJA_STATUS_DO_ZWROTU:
				ArrayList<String[]> defaultStatusReklamacji = getDefaultStatusReklamacji();
				statusType = new int[defaultStatusReklamacji.size()];
				for (int i = 0; i < defaultStatusReklamacji.size(); i++) {
					statusType[i] = Integer.valueOf(defaultStatusReklamacji.get(i)[0]);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public boolean isServiceExport(){
			// True only for the service export list type.
			return listType == IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW;
		}
	}

	/**
	 * Print layout for the list: shop header, centred title, parameter lines, then the dynamic
	 * table. TDocumentListPrintData compares section names against these same constants, so both
	 * sides must keep them equal. stdPaperWidth is the full page width in the format's units.
	 */
	protected class TDocumentListFormat implements IDocumentFormat {
		protected final static String	secNameReportTitle			= "ds_reportDescription";
		protected final static String	fldNameReportTitle			= "uf_reportName";

		protected final static String	secNameReportParams			= "ds_reportParams";
		
		protected final static String	secNameReportHeader			= "ds_ShopInfo";
		protected final static String	secNameDataLine				= "Data_abstract_TableLine";
		protected final static String	secNameDataHeader			= "Data_abstract_TableHeader";
		protected final static String	secNameDataFooter			= "Data_abstract_TableFooter";
		protected final static int		stdPaperWidth				= 1945;
		private int[]					locColumnWidth				= null;
		private String[]				lokValues					= null;
		private String[]				lokDepiction				= null;
		/**
		 * Bold font for table header and footer, plain font for table rows and parameter lines.
		 */
		protected Font					HeaderFooterFont			= new Font("Tahoma", Font.BOLD, 8);
		protected Font					DataFont					= new Font("Tahoma", Font.PLAIN, 8);

		@Override
		public String[] getCopiesNames() {
			return new String[] { "..." };
		}

		@Override
		public boolean getFitToPageWidth() {
			return true;
		}

		/**
		 * aLokValues holds the values and aLokDepiction their labels; they are read in parallel,
		 * so aLokDepiction needs at least as many entries.
		 */
		public TDocumentListFormat(int[] aColumnWidth, String[] aLokValues, String[] aLokDepiction) {
			locColumnWidth = aColumnWidth;
			lokValues = aLokValues;
			lokDepiction = aLokDepiction;
		}

		/**
		 * Uses the shared shop info section; its texts go into printedHeaderData, which getField
		 * reads under the section name, an underscore and the field name.
		 */
		public IDocumentFormatSection createReportHeaderSection() {
			IDocumentFormatSection section = TShopInfoFormat.getSection();
			TShopInfoFormat.fillFields(section.getName(), printedHeaderData, shopInfo);
			return section;
		}


		/**
		 * One full-width centred text field 40 units from the top of a 130-high section; its text
		 * comes from listener.getPrintTitle through getField.
		 */
		public IDocumentFormatSection createReportTitleSection() {
			IDocumentFormatFieldBase[] sectionFields = new IDocumentFormatFieldBase[1];
			Font headerFont = new Font("Tahoma", Font.BOLD, 12);
			sectionFields[0] = TDocumentFormatFactory.createTextDynamic(fldNameReportTitle, new Point(0, 40), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, headerFont, stdPaperWidth,
					IDocumentFormatFieldText.EDocFormatTextJustify.Center);
			return TDocumentFormatFactory.createSection(secNameReportTitle, sectionFields, 130, IDocumentFormatSection.ESectionType.Basic);
		}

		/**
		 * Two fields per parameter: the label at x 0 and the value at x 165, rows 50 apart, with
		 * texts stored in printedParamsData under uf_labelN and uf_dataN. Example: the one
		 * parameter onBtnPrint passes puts the label under uf_label0 and the filter text under
		 * uf_data0, both on the first row.
		 */
		public IDocumentFormatSection createReportParamsSection() {
			String labelName, dataName, key;
			int positionOfPrintedParam = 50;
			String vPrintedParamsData = "";
			IDocumentFormatFieldBase[] sectionFields = new IDocumentFormatFieldBase[lokValues.length * 2];
			for (int i = 0; i < lokValues.length; i++) {
				// dodanie nagæówka do wydruku
				labelName = "uf_label" + String.valueOf(i);
				sectionFields[i * 2] = TDocumentFormatFactory.createTextDynamic(labelName, new Point(0, i * positionOfPrintedParam), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, DataFont,
						stdPaperWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left);
				key = labelName;
				vPrintedParamsData = lokDepiction[i];
				printedParamsData.put(key, vPrintedParamsData);
				// dodanie danych do wydruku
				dataName = "uf_data" + String.valueOf(i);
				sectionFields[i * 2 + 1] = TDocumentFormatFactory.createTextDynamic(dataName, new Point(165, i * positionOfPrintedParam), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
						DataFont, stdPaperWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left);
				key = dataName;
				vPrintedParamsData = lokValues[i];
				printedParamsData.put(key, vPrintedParamsData);
			}

			return TDocumentFormatFactory.createSection(secNameReportParams, sectionFields, 100, IDocumentFormatSection.ESectionType.Basic);
		}

		
		public IDocumentFormatSection[] createReportDataTableSection() {
			// Table sections come from the template factory, driven by TableFormat.
			return TPrintTemplatesFactory.createBasicDynamicTableSection(new TableFormat());
		}

		@Override
		public IDocumentFormatSection[] getSections() {
			// Order: header, title, parameters, then every section the table template returns; the
			// array is sized for the table sections plus those three.
			IDocumentFormatSection[] dataSection = createReportDataTableSection();
			IDocumentFormatSection[] reportElements = new IDocumentFormatSection[dataSection.length + 3];
			int separator = 0;
			
			reportElements[separator++] = createReportHeaderSection();
			reportElements[separator++] = createReportTitleSection();	
			reportElements[separator++] = createReportParamsSection();
			for (int i = 0; i < dataSection.length; i++) {
				reportElements[separator++] = dataSection[i];
			}
			return reportElements;
		}

		@Override
		public int getWidth() {
			return stdPaperWidth;
		}

		@Override
		public int getFormatVersion() {
			return 1;
		}

		/**
		 * Table template over the on-screen data table; only Data columns exist, and each column
		 * prints three times its captured screen width, e.g. 120 pixels print as 360.
		 */
		protected class TableFormat extends ATableFormat {
			@Override
			public int getColumnCount(ITableFormat.PrintColumnType aType) {
				if (aType == ITableFormat.PrintColumnType.Data) {
					return tbl.getDataColumnsTable().getColumnCount();
				}
				return 0;
			}

			@Override
			public int getColumnWidth(int aColumnIndex, ITableFormat.PrintColumnType aType) {
				return 3 * locColumnWidth[aColumnIndex];
			}

			@Override
			public int getDataRowsDistance() {
				return 0;
			}

			@Override
			public int getFooterBorder(int columnIndex, ITableFormat.PrintColumnType aType) {
				return 0;
			}


			@Override
			public IDocumentFormatFieldText.EDocFormatTextJustify getDataTextOrientation(int columnIndex, ITableFormat.PrintColumnType aType) {
				// Under multiChoose the checkbox column is centred; the others map their
				// configured Swing justification, and anything except left or right prints
				// centred.
				if (multiChoose){
					--columnIndex;
				}
				if (columnIndex == -1) {
					return IDocumentFormatFieldText.EDocFormatTextJustify.Center;
				}
				switch (tableProperties.getColumnJustifies()[columnIndex]) {
				case SwingConstants.LEFT:
					return IDocumentFormatFieldText.EDocFormatTextJustify.Left;
				case SwingConstants.RIGHT:
					return IDocumentFormatFieldText.EDocFormatTextJustify.Right;
				default:
					return IDocumentFormatFieldText.EDocFormatTextJustify.Center;
				}
			}


			@Override
			public IDocumentFormatFieldText.EDocFormatTextJustify getFooterTextOrientation(int columnIndex, ITableFormat.PrintColumnType aType) {
				// Footer cells align like the data above them.
				return getDataTextOrientation(columnIndex, aType);
			}

			@Override
			public Font getDataFont(int aColumnIndex, ITableFormat.PrintColumnType aType) {
				return DataFont;
			}

			@Override
			public Font getFooterFont(int aColumnIndex, ITableFormat.PrintColumnType aType) {
				return HeaderFooterFont;
			}

			@Override
			public Font getHeaderFont(int aColumnIndex, ITableFormat.PrintColumnType aType) {
				return HeaderFooterFont;
			}
		}
	}

	/**
	 * Feeds field values to the print manager: fixed sections from the shared maps or the
	 * listener, repeated table sections from the on-screen tables.
	 */
	protected class TDocumentListPrintData implements IDocumentPrintData {
		public String getHeaderFieldValue(String aFieldName) {
			return printedHeaderData.get(aFieldName);
		}
		public String getParamsFieldValue(String aFieldName) {
			return printedParamsData.get(aFieldName);
		}

		@Override
		public String getField(String aEntryID, String aFieldName) {
			// An unknown section yields an empty string; a missing map key yields null.
			String result = "";
			if (aEntryID.equals(TDocumentListFormat.secNameReportHeader))
				result = getHeaderFieldValue(aEntryID + "_" + aFieldName);
			if (aEntryID.equals(TDocumentListFormat.secNameReportTitle)) {
				if (aFieldName.equals(TDocumentListFormat.fldNameReportTitle))
					result = listListener.getPrintTitle();
			}
			if (aEntryID.equals(TDocumentListFormat.secNameReportParams)) {
				result = getParamsFieldValue(aFieldName);
			}
			return result;
		}

		/**
		 * BigDecimal prints with two decimals, Double with at most two decimals and trailing zeros
		 * dropped, anything else with toString; a null value prints as an empty string through the
		 * caught NullPointerException.
		 */
		private String convertToText(Object aValue) {
			try {
				if (aValue.getClass().equals(BigDecimal.class))
					return TNumbersFactory.createNumber((BigDecimal) aValue).toStringFormatted("0.00");
				else {
					if (aValue.getClass().equals(Double.class)) {
						return TNumbersFactory.createNumber(((Double) aValue).doubleValue()).toStringFormattedNoTrailingZeros(2);
					} else {
						return aValue.toString();
					}
				}
			} catch (java.lang.NullPointerException e) {
			}
			return "";
		}

		/*
		 * Metoda zwracaj¹ ca wartoci pola dla naszej sekcji powtarzanej
		 * zale¿nie od wysokoci
		 */
		@Override
		public String getFieldRepeatable(String aEntryID, int aX, int aY, String aFieldName) {
			// The column index is the last character of the field name read as a decimal digit,
			// e.g. a name ending in 4 reads column 4. aX serves as the row index for data and
			// footer lines.
			int col = Integer.parseInt(aFieldName.substring(aFieldName.length() - 1, aFieldName.length()), 10);

			if (aEntryID.equals(TDocumentListFormat.secNameDataHeader)) {
				return tbl.getDataColumnsTable().getColumnName(col);
			}
			if (aEntryID.equals(TDocumentListFormat.secNameDataLine)) {
				return convertToText(tbl.getDataColumnsTable().getValueAt(aX, col));
			}
			if (aEntryID.equals(TDocumentListFormat.secNameDataFooter)) {
				return convertToText(tbl.getSummaryColumnsTable().getValueAt(aX, col));
			}

			return "";
		}

		/*
		 * Metoda zwracaj¹ ca iloæ powtórzeñ sekcji da X (przesuniêcie w
		 * prawo)
		 */
		@Override
		public int getSectionRepetitionX(String aEntryID) {
			// Sections never repeat sideways.
			return 1;
		}

		/*
		 * Metoda zwracaj¹ ca iloæ powtórzeñ sekcji da Y (przesuniêcie w
		 * dó³)
		 */
		@Override
		public int getSectionRepetitionY(String aEntryID) {
			// The data line repeats once per table row; every other section prints once.
			if (aEntryID.equals(TDocumentListFormat.secNameDataLine))
				return tbl.getDataColumnsTable().getRowCount();
			return 1;
		}

		/*
		 * Metoda zwracaj¹ ca info czy jest wywietlana podsekcja
		 */
		@Override
		public boolean isSubsectionVisible(String aEntryID) {
			// No subsections are shown.
			return false;
		}

		@Override
		public Image getImage(String aEntryID, String aFieldName) {
			// The printout has no images.
			return null;
		}
	}

    /**
     * Obsługa zdarzenie przycisku
     */
     private class TBtnFilterActionListener implements ActionListener {

        /**
         * Opens the date filter dialog on a duplicate of filtrData; only an accepted dialog copies
         * it back, picks up the cashier selection and the customer id, and reloads. With a list
         * type the dialog gets no cashier selector or customer container, since the filter panel
         * handles those.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Utworzenie kopii aktualnego filtru w celu umożliwienia anulowania zmian dokonywanych na rzeczywistym filtrze
            TSelectFiltrData locFiltrData = filtrData.duplicate();

            TVEDocumentListSelectDate locWyborStanuWPcMarket = null;
            if (listType != null) {
                locWyborStanuWPcMarket = new TVEDocumentListSelectDate(selectDateController, locFiltrData, null, null, locBtnDocList, locUiToolkit);
            } else {
                locWyborStanuWPcMarket = new TVEDocumentListSelectDate(selectDateController, locFiltrData, locOperatorSelectionList, custDefContainer, locBtnDocList, locUiToolkit);
            }

            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locWyborStanuWPcMarket, true);
            if (locWyborStanuWPcMarket.isAccepted()) {
                filtrData = locFiltrData.duplicate();
                // The cashier selector is shared with the cashier group, so its last accepted
                // state is read here.
                if (locOperatorSelectionList != null && locOperatorSelectionList.isAccepted()) {
                    filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
                }
                if (custDefContainer != null) {
                    // Reads the customer id from the shared customer object, as chosen or cleared
                    // in the dialog.
                    customerId = custDefContainer.propCustDef.getCustomerId();
                }
                if (filtrData != null) {
                    reloadByFiltr();
                }
            }

        }
    }

    /**
     * Opens the customer list over the shared customer object and reloads with its id whether or
     * not the dialog was accepted. It needs custDefContainer, and propCustDef is the same object
     * the container holds.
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
            customerId = propCustDef.getCustomerId();
            reloadByFiltr();

        }
    }

    /**
     * Akcja przycisku "Dokumenty"
     */
    class TBtnChooseDocumentsListener implements ActionListener {
        /**
         * Offers the list's document types sorted by display name, preselecting the current
         * filter. A confirmed empty selection shows an error and keeps the old filter; any other
         * confirmed selection replaces it and reloads. A cancelled dialog changes nothing.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            final int[] documentTypes = listListener.getList().getDocumentTypes();
            ArrayList<String[]> sortDocuments = new ArrayList<>();
            for (int i = 0; i < documentTypes.length; i++) {
                String[] l = new String[2];
                l[0] = String.valueOf(documentTypes[i]);
                l[1] = getDocumentName(documentTypes[i]);
                sortDocuments.add(l);
            }
            // Sorting by display name puts codes without a name, whose label is empty, first.
            Collections.sort(sortDocuments, new Comparator<String[]>() {
                @Override
                public int compare(String[] p1, String[] p2) {
                    return p1[1].compareTo(p2[1]);
                }
            });
            final String[][] items = new String[documentTypes.length][2];
            for (int i = 0; i < sortDocuments.size(); i++) {
                items[i] = sortDocuments.get(i);
            }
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
                if (sel.getSelectedKeys().length == 0) {
                    locUiToolkit.showErrorMessage("Nie wybrano żadnego typu dokumentu", "Nie wybrano żadnego typu dokumentu");
                    return;
                }
                filter.docTypes = new int[sel.getSelectedKeys().length];
                for (int i = 0; i < sel.getSelectedKeys().length; i++) {
                    filter.docTypes[i] = Integer.valueOf(sel.getSelectedKeys()[i]);
                }
                reloadByFiltr();
            }
        }
    }

    /**
     * Reakcja na naciśnięcie przycisku Stan w PC-Market
     */
    class TBtnChooseStateInPcMarketListener implements ActionListener {
        /**
         * Offers the two states, keys 1 and 2. With no state filter or an empty search both start
         * checked, else only the current key. A confirmed single choice filters on that key; none
         * or both give an empty search. The result is applied in memory and the texts refreshed
         * without a reload.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            final String[][] items = new String[2][2];
            items[0] = new String[]{String.valueOf(1), "Istnieje"};
            items[1] = new String[]{String.valueOf(2), "Nie istnieje"};
            String[] selected = null;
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
            filterData = new TUdrDataSourceDynamicTableFilter(state, new String[]{"StanWPCM"});
            tblModel.filtr(filterData);
            refreshFilterParams();

        }
    }

    /**
     * Reakcja na naciśnięcie przycisku wyboru filtru po statusie zamówienia wewnętrznego
     */
    class TBtnChooseStatusZamowieniaWewnListener implements ActionListener {
        /**
         * Offers the six internal order statuses keyed by enum name; an empty filter preselects
         * all. A confirmed empty choice returns without reloading; a confirmed choice is mapped
         * back to enum values by name. A cancelled dialog still reloads with the filter unchanged.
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

    /**
     * Reakcja na naciśnięcie przycisku wyboru filtru po statusie zamówienia od odbiorcy
     */
    class TBtnChooseStatusZamowieniaOdObiorcyWewnListener implements ActionListener {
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

    // Lets the user pick the statuses the list is filtered by
    class TBtnChooseStatusListener implements ActionListener {

        /**
         * Status chooser shared by reclamation and customer order lists, offering the status set
         * that matches the list type. A confirmed empty choice returns without a reload; otherwise
         * the chosen keys are parsed as ints into the filter. The list reloads after a confirmed
         * choice and also after a cancel.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<String[]> DefaultWybraneStatusy = null;
            if (isListTypeReclamation()) {
                DefaultWybraneStatusy = getDefaultStatusReklamacji();
            } else if (isListTypeZamowienieOdOdbiorcy()) {
                DefaultWybraneStatusy = getDefaultStatusZamowieniaOdOdbiorcy();
            }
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
            if (ve.isPotwierdzono()) {
                if (ve.getSelectedKeys().length == 0) {
                    return;
                }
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

        /**
         * Offers the two customer order document types; it works like the status chooser but
         * writes the parsed keys into filter.docTypes, and a cancel still reloads.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList <String[]> DefaultWybraneStatusy = getDefaultDocTypeZamowieniaOdOdbiorcy();

            String[][] data = new String[DefaultWybraneStatusy.size()][2];

            for (int i = 0; i < DefaultWybraneStatusy.size(); i++) {
                data[i] = DefaultWybraneStatusy.get(i);
            }

            // With no document type chosen yet all available types are preselected
            String[] defaultKeys = null;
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

    class TBtnClearDocTypeZamowieniaOdOdbiorcyListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
                // Restores both order document types, which refreshFilterParams shows as all.
                filter.docTypes = new int[]{33, 37};
            reloadByFiltr();
        }
    }
}
