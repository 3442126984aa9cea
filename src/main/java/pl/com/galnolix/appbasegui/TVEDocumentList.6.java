package pl.com.galnolix.appbasegui;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import pl.com.galnolix.pos72db.TLibConstans;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;

/**
 * Klasa wizualizacji listy dokumentow.
 * 
 */
public class TVEDocumentList implements IVisualEditor{
	private IDocumentList documentList;
	
	private TableProperties tableProperties;
	private boolean multiChoose = false;
	private HashMap<String, TDocumentSelected > docSelectedMap = new HashMap<String, TDocumentSelected>();

	private boolean showDateTypeOptions = false;
    private TDocumentListFilter filter = null;
    private IDocumentList.TDocumentListType listType;
	
	private TLocSummaryTableModel tblSummaryModel;
	
	/**
	 * Zwraca domyslna liste statusow reklamacji (lub zamowien) dla biezacego typu listy.
	 */
	public ArrayList<String[]> getDefaultStatusReklamacji(){
		// Each entry is {status code as text, display name}. Complaint types use status group
		// 1006, and order types only status 0 of group 33. Any other list type gets an empty list.
		ArrayList<String[]> status = new ArrayList<String[]>();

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
        // Each entry is {document type code as text, label}.
        ArrayList<String[]> doctype = new ArrayList<String[]>();

        doctype.add(new String[] {String.valueOf(33), "Zam\u00f3wienia od odbiorc\u00f3w"});
        doctype.add(new String[] {String.valueOf(37), "Zam\u00f3wienia internetowe od odbiorc\u00f3w"});

        return doctype;
    }

	public void setShowDateTypeOptions(boolean showDateTypeOptions) {
		this.showDateTypeOptions = showDateTypeOptions;
	}
	
	/**
	 * Klasa przechowujaca wlasciwosci wizualizacji tabeli dokumentow.
	 */
	class TableProperties{
		private String[] columnNames;
		private int[] columnJustifies;
		private int[] columnWidths;
		private String[] fieldsName;
	
		TableProperties(String[] columnNames, String[] fieldsName, int[] columnWidths,  int[] columnJustifies){
			this.columnNames = columnNames;
			this.fieldsName = fieldsName;
			this.columnWidths = columnWidths;
			this.columnJustifies = columnJustifies;
		}
	
		public String[] getColumnNames(){
			return columnNames;
		}
	
		public int[] getColumnJustifies(){
			return columnJustifies;
		}
		public int[] getColumnWidths(){
			return columnWidths;
		}
	
		public String[] getFieldsName(){
			return fieldsName;
		}
	}
	
	/**
	 * Klasa modelu tabeli listy dokumentow
	 */
	private class TLocTableModel extends AbstractTableModel implements ITableModelExtended{
		private static final long serialVersionUID = -8368925456354073583L;
		private String sortCol = null;
		private boolean direction;//kierunek sortowania
		
		  TLocTableModel(){}
	
		  @Override
		public int getColumnDataOrdering(int column) {
		    // Every column reports ordering 0.
		    return 0;
		  }
	
		  @Override
		public boolean isCellEditable(int row, int column) {
			  // Only the checkbox column is editable. Other cells fall back to AbstractTableModel,
			  // which makes them read-only.
			  if (multiChoose && column == 0){
				  return true;
			  }else{
				  return super.isCellEditable(row, column);
			  }
		  }
		  
			@Override
			public IBasicColumn getBasicColumn(final int nr) {
				// Columns report no decimal separator, summary or group name.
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
	
		  @Override
		public void sortByColumnNr(int nr){
			String[] fieldsName = tableProperties.getFieldsName();
			if(nr >= fieldsName.length)
				return;
			// On a first sort, column 0 gets direction false and any other column gets true.
			// Clicking the same field again flips the direction, and switching to another field
			// resets it to true.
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
	
			// The field is recorded even when the sort itself is skipped below, so the next click
			// on it still toggles the direction.
			sortCol = fieldsName[nr];
	
			if(documentList.getRowCount() <= 1){
				return;
			}
			
			try{
				documentList.sortByColumn(fieldsName[nr], direction);
			}
			catch (UdrException e) {
				// If sorting by TotalBrutto fails, the list is sorted by ReceiptTotal instead,
				// matching the fallback in getValueAt.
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
		 * The summary model is refreshed too, so its table is redrawn along with the filtered
		 * list.
		 */
		public void filtr(TUdrDataSourceDynamicTableFilter filter){
			documentList.setFiltr(filter);
			fireTableDataChanged();
			tblSummaryModel.fireTableDataChanged();
		}
	
		/**
		 * The structure event comes first because the column count depends on multiChoose and
		 * tableProperties.
		 */
		public void update(){
			fireTableStructureChanged();
			fireTableDataChanged();
		}
	
		@Override
		public int getColumnCount() {
			// In multi-choice mode an extra checkbox column is added in front of the configured
			// columns.
			return multiChoose ? tableProperties.getColumnNames().length + 1 : tableProperties.getColumnNames().length;
		}
	
		@Override
		public int getRowCount() {
			return documentList.getCount();
		}
	
		@Override
		public void setValueAt(Object object, int rowIndex, int columnIndex) {
			// After the one-column shift in multi-choice mode, index -1 is the checkbox column.
			// Ticking it stores the row under its id, unticking removes it, and every other column
			// goes to the default handler.
			if (multiChoose ? columnIndex - 1 == -1 : columnIndex == -1){
				UdrIdentifier docId = null;
				
				try {
					// Lists without a DocId field are keyed by ReceiptId. The same choice is
					// repeated in getValueAt, so both methods must stay in step or ticks will not
					// show up.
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
						// The map is keyed by the id's string form, not by row index, so a tick
						// follows its document through sorting and filtering. Ticking the same id
						// again replaces the stored entry. Type and StanWPcm stay 0 when the list
						// lacks those fields.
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
	
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			try {
				// Shift the index past the checkbox column so it addresses fieldsName. After the
				// shift, -1 means the checkbox itself.
				columnIndex = multiChoose ? columnIndex - 1 : columnIndex;
						
				if(columnIndex == -1){
					String idColName = documentList.hasField("DocId") ? "DocId" : "ReceiptId";
					// A row shows as ticked if its id string is in docSelectedMap.
					if (docSelectedMap.containsKey(documentList.getValueAsIdentifier(rowIndex, idColName).toString())){
						return true;
					}
					else{
						return false;
					}
				}else{
					// fieldsName is read with the display column index, so it must be at least as
					// long as columnNames.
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
						// Some lists have no TotalBrutto, so a failed read falls back to the
						// ReceiptTotal field.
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
						// A shop number of zero or less is shown as a blank cell.
						if(documentList.getValueAsInteger(rowIndex,colName)>0)
							return documentList.getValueAsInteger(rowIndex,colName);
						else
							return "";
					}
					if(colName.compareToIgnoreCase("IssueDateTime")==0){
						return TDateTimeFactory.createDateTime(documentList.getValueAsDate(rowIndex,colName)).toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					}
	
					if(colName.compareToIgnoreCase("Additional")==0){
						// updatedbypcm 1 and 2 map to message texts. 0 and any other value show as
						// blank.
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
					
					// Types 1003, 33 and 1006 have their Status code turned into a name. Any other
					// type, or any failure reading Type, gives the raw Status value.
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
					
					if (colName.compareToIgnoreCase("PaymentFormNames")==0){
						try{
							UdrTable payments = documentList.getValueAsTable(rowIndex,"PaymentForm");
							if (payments==null) return "";
							// A set removes repeated payment form names, so three payments in two
							// forms list two names. The set does not keep any order. The trailing
							// ", " is cut off, and an empty table gives "".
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
					if (colName.compareToIgnoreCase("CurrencyNames")==0){
						try{
							UdrTable payments = documentList.getValueAsTable(rowIndex,"PaymentForm");
							if (payments==null) return "";
							HashSet<String> hs = new HashSet<String>();
							for(int i= 0; i<payments.getCount(); i++){
								UdrStruct paymentStruct = (UdrStruct)payments.getValue(i);
								// Only currencies with a positive payment value are listed. Zero
								// and negative amounts are left out.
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
						// Codes 0, 1 and 2 get fixed labels, and anything else is shown as "Stan
						// nieznany".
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
				// Read errors turn into a text marker in the cell instead of an exception, so one
				// bad value does not stop the table from painting.
				return "NumberFormatException";
			} catch (UdrException e) {
				return "UdrException";
			}
		}
		
		int getColumnJustify(int column) {
			column = multiChoose ? column - 1 : column;
			
			// The checkbox column is centred, has an empty header and a width of 10, and comes
			// from no tableProperties entry.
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
			// The column class is the runtime class of the value in row 0, so it can differ
			// between loads. ShopNumber, for example, gives Integer when row 0 holds a positive
			// number and String when it is blank.
			return getValueAt(0, columnIndex).getClass();
		}
	}
}
