package pl.com.galnolix.appbasegui;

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
import java.util.HashMap;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.templates.ATableFormat;
import pl.com.galnolix.documentprinting.templates.ITableFormat;
import pl.com.galnolix.documentprinting.templates.TPrintTemplatesFactory;
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableComposite;

public class TVEDocumentList implements IVisualEditor {
	/**
	 * wrapper dla zwracania obiektu IPropertyCustomerDef
	 *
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

	protected final IDocumentListSelectionAccepter	listListener;
	protected IUiToolkit					locUiToolkit									= null;
	private IDocumentList					documentList;
	private TableProperties					tableProperties;
	private boolean							multiChoose										= false;
	protected boolean						isVisibleAcceptButton							= false;
	/**
	 * Keyed by the document identifier's toString, as built in the summary model.
	 */
	private HashMap<String, TDocumentSelected> docSelectedMap								= new HashMap<String, TDocumentSelected>();
	private IPropertyCustomerDef			propCustDef										= null;
	private IVECustomerListConfig			listConfig										= null;
	private IVECustomerListColumnConfig		customerConfig									= null;
	private TDocumentListFilter				filter											= null;
	private IShopInfo						shopInfo										= null;
	private IVisualEditorDBSelectionList	locOperatorSelectionList						= null;
	private IDocumentList.TDocumentListType	listType;
	private JComboBox<String>				cbDateType										= null;
	/**
	 * The order of this array must match the order of the items in cbDateType, because the
	 * selected index is used directly as the array index.
	 */
	private IDocumentList.DocumentListDateType[]	cbDateValue								= { IDocumentList.DocumentListDateType.OperationDate, IDocumentList.DocumentListDateType.IssueDateTime, IDocumentList.DocumentListDateType.DeliveryDateTime, IDocumentList.DocumentListDateType.LastUpdate };
	private IDocumentList.DocumentListDateType	documentListDateType		= IDocumentList.DocumentListDateType.OperationDate;
	private JTableComposite									tbl												= null;

	protected HashMap<String, String> printedParamsData = new HashMap<String, String>();
	protected HashMap<String, String> printedHeaderData = new HashMap<String, String>();
	private TVEProductList								tveProductList;
	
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
			// Only the selection column in multiChoose mode is editable. Every other cell follows
			// the default, which is not editable.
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

		@Override
		public void sortByColumnNr(int columnNr) {
		}

		/**
		 * The structure event is needed because the column count depends on multiChoose. The data
		 * event then refreshes the totals.
		 */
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
			// The summary table always has exactly one row, holding the totals.
			return 1;
		}

		@Override
		public Object getValueAt(final int rowIndex, int columnIndex) {
			// With no documents, every summary cell is empty, so none of the sums below runs.
			if (documentList.getCount() == 0) {
				return "";
			}
			try {
				// In multiChoose mode, column 0 is the selection column, so every index is shifted
				// down by one. After the shift, -1 means the selection column and 0 means the
				// first field in tableProperties.
				if (multiChoose)
					--columnIndex;
				String fieldName = "";

				// The selection column never shows a total. It returns an empty string whether or
				// not the document is in docSelectedMap, because fieldName stays empty.
				if (columnIndex == -1) {
					// Documents are identified by DocId when the list has that field, otherwise by
					// ReceiptId. The key used in docSelectedMap is the identifier's toString.
					String fldId = documentList.hasField("DocId") ? "DocId" : "ReceiptId";
					Object docIdValue = documentList.getValueAsIdentifier(rowIndex, fldId).toString();
					if (docSelectedMap.containsKey(docIdValue)) {
						return "";
					}
				} else {
					fieldName = tableProperties.getFieldsName()[columnIndex];
				}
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
				// The text "UdrException" is shown in the cell instead of a total, so a read
				// failure is visible in the summary row rather than thrown.
				return "UdrException";
			}
			return "";
		}

		@Override
		public String getColumnName(int columnIndex) {

			// The selection column has an empty header.
			if (multiChoose)
				--columnIndex;
			if (columnIndex == -1)
				return "";
			return tableProperties.getColumnNames()[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column class follows whatever getValueAt returns for row 0, so getValueAt must
			// never return null here.
			return getValueAt(0, columnIndex).getClass();
		}

	}

	

	private class TblMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent e) {
			// A double click acts as Accept only while the accept button is visible.
			if (e.getClickCount() == 2 && isVisibleAcceptButton) {
				onBtnAccept();
			}
		}
	}
	private class TLocCbDateTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent aEvent) {
			// Changing the date type reloads the list straight away with the new date field.
			documentListDateType = cbDateValue[cbDateType.getSelectedIndex()];
			reloadByFiltr();
		}
	}
	
	private class TDocumentListFilter implements IDocumentList.IDocumentListFilter {
		
		private IDocumentList.OrderInternalStatusType[] internalOrderStatusType = {};
		private List<UdrIdentifier> selectedCashierId = new ArrayList<UdrIdentifier>();
		private int[] docTypes = {};
		private int[] statusType = {};
		
		TDocumentListFilter(){
			// listListener must already be set when the filter is built, since document types are
			// taken from its list here.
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
			// Without a product list, the product filter is an empty list rather than null.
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
			if (listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_DO_ZWROTU) {
				return true;
			}
			return false;
		}
		
		public void setDefaultStatusType() {
			// With no listType, statusType stays an empty array.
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
					// The first element of each default complaint status entry is parsed as an
					// int. A non-numeric value throws NumberFormatException.
					statusType[i] = Integer.valueOf(defaultStatusReklamacji.get(i)[0]);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public boolean isServiceExport(){
			return listType == IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW;
		}
	}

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

		public TDocumentListFormat(int[] aColumnWidth, String[] aLokValues, String[] aLokDepiction) {
			locColumnWidth = aColumnWidth;
			lokValues = aLokValues;
			lokDepiction = aLokDepiction;
		}

		public IDocumentFormatSection createReportHeaderSection() {
			IDocumentFormatSection section = TShopInfoFormat.getSection();
			TShopInfoFormat.fillFields(section.getName(), printedHeaderData, shopInfo);
			return section;
		}


		public IDocumentFormatSection createReportTitleSection() {
			IDocumentFormatFieldBase[] sectionFields = new IDocumentFormatFieldBase[1];
			Font headerFont = new Font("Tahoma", Font.BOLD, 12);
			sectionFields[0] = TDocumentFormatFactory.createTextDynamic(fldNameReportTitle, new Point(0, 40), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, headerFont, stdPaperWidth,
					IDocumentFormatFieldText.EDocFormatTextJustify.Center);
			return TDocumentFormatFactory.createSection(secNameReportTitle, sectionFields, 130, IDocumentFormatSection.ESectionType.Basic);
		}

		public IDocumentFormatSection createReportParamsSection() {
			String labelName, dataName, key;
			int positionOfPrintedParam = 50;
			String vPrintedParamsData = "";
			// Each printed parameter takes two fields: a label at x 0 and its value at x 165, with
			// rows 50 apart. Parameter 2, for example, sits at y 100. lokDepiction must be at
			// least as long as lokValues.
			IDocumentFormatFieldBase[] sectionFields = new IDocumentFormatFieldBase[lokValues.length * 2];
			for (int i = 0; i < lokValues.length; i++) {
				// dodanie nagæówka do wydruku
				labelName = "uf_label" + String.valueOf(i);
				sectionFields[i * 2] = TDocumentFormatFactory.createTextDynamic(labelName, new Point(0, i * positionOfPrintedParam), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, DataFont,
						stdPaperWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left);
				key = labelName;
				vPrintedParamsData = lokDepiction[i];
				// Building the section also fills printedParamsData under the field names.
				// TDocumentListPrintData reads these values back, so this section must be created
				// before its fields are printed.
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
			return TPrintTemplatesFactory.createBasicDynamicTableSection(new TableFormat());
		}

		@Override
		public IDocumentFormatSection[] getSections() {
			IDocumentFormatSection[] dataSection = createReportDataTableSection();
			// Three fixed sections come first, in this order: shop header, title, parameters. The
			// data table sections follow, so the array needs room for dataSection.length + 3
			// entries.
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
				// Printed widths are three times the on-screen width, so a column 80 wide on
				// screen prints 240 wide.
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
				// In multiChoose mode, the index is shifted by one so it lines up with
				// tableProperties.getColumnJustifies, which has no entry for the selection column.
				if (multiChoose){
					--columnIndex;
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

	protected class TDocumentListPrintData implements IDocumentPrintData {
		public String getHeaderFieldValue(String aFieldName) {
			return printedHeaderData.get(aFieldName);
		}
		public String getParamsFieldValue(String aFieldName) {
			return printedParamsData.get(aFieldName);
		}

		@Override
		public String getField(String aEntryID, String aFieldName) {
			String result = "";
			// Shop header values are looked up under the section id, an underscore and the field
			// name. Unknown entries or fields give an empty string, or null when a map has no such
			// key.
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
		 * BigDecimal values always print with two decimals. Double values print with at most two
		 * decimals and no trailing zeros. A null value prints as an empty string, because of the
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
			// The last character of aFieldName is read as a decimal digit and used as the column
			// index, so a name ending in 3 reads column 3. Only columns 0 to 9 can be reached this
			// way, and a name ending in a non-digit throws NumberFormatException.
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
			return 1;
		}

		/*
		 * Metoda zwracaj¹ ca iloæ powtórzeñ sekcji da Y (przesuniêcie w
		 * dó³)
		 */
		@Override
		public int getSectionRepetitionY(String aEntryID) {
			// Only the data line section is repeated, once per row of the data table. Every other
			// section is printed once.
			if (aEntryID.equals(TDocumentListFormat.secNameDataLine))
				return tbl.getDataColumnsTable().getRowCount();
			return 1;
		}

		/*
		 * Metoda zwracaj¹ ca info czy jest wywietlana podsekcja
		 */
		@Override
		public boolean isSubsectionVisible(String aEntryID) {
			return false;
		}

		@Override
		public Image getImage(String aEntryID, String aFieldName) {
			return null;
		}
	}

	protected class TLocPropertyLengthListener implements PropertyChangeListener {

		int	columnNr	= 0;

		TLocPropertyLengthListener(int aColumnNr) {
			columnNr = aColumnNr;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// This keeps the summary column as wide as the matching data column, so the totals
			// stay under their columns.
			int aWidth = tbl.getDataColumnsTable().getColumnModel().getColumn(columnNr).getPreferredWidth();
			tbl.getSummaryColumnsTable().getColumnModel().getColumn(columnNr).setPreferredWidth(aWidth);

		}
	};


	class TBtnChooseCashierListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent aEvent) {
			// The dialog is modal, so the check below runs only after it closes. The cashier
			// filter changes only when the selection is accepted.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperatorSelectionList, true);
			if (locOperatorSelectionList.isAccepted()) {
				filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
				// The list is reloaded before the filter parameters are refreshed.
				reloadByFiltr();
				refreshFilterParams();
			}
		}
	}

}
