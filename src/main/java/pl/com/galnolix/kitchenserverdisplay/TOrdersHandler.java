/*
 * Keeps the kitchen's list of open order documents in the static orders list and saves it as
 * orders.xml in ordersDirectory. initializeOrders must run once ordersDirectory is set: it creates
 * the directory or reloads the saved list. After that, each incoming document goes through
 * prepareDocToPrint. That method matches the document against a stored order by document id,
 * merges or removes it, rewrites the file and returns what should be printed, or null.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.DokumentDisplayType;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TOrdersHandler {

	/**
	 * Must be set before initializeOrders, since new File(null) throws NullPointerException.
	 */
	public static String ordersDirectory = null;
	/**
	 * Static, so every handler instance shares it; the whole list is rewritten to orders.xml after
	 * each prepareDocToPrint call that gets past the copy step.
	 */
	public static ArrayList<IDocDisplay> orders = new ArrayList<IDocDisplay>();
	private ArrayList<IDocDisplay> ordersNumbers = new ArrayList<IDocDisplay>();
	
	/**
	 * When true, prepareDocToPrint returns the markChanges copy holding only the differences; when
	 * false, it returns the whole merged stored document.
	 */
	public static boolean fiscalPrintOnlyChanges = false;
	
	IUdrIdentifierConverter converter = UdrChannelFactory.createIdConverter();

	
	/**
	 * mkdir creates only the last directory level; a freshly created directory has no file to
	 * load.
	 */
	public void initializeOrders(){
		File f = new File(ordersDirectory);
		if (!f.exists()) {
			f.mkdir();
		}else{
			listFromXmlFile("orders.xml", orders, true);
		}
	}
	
	private void listFromXmlFile(String XmlFileName, ArrayList<IDocDisplay> list, boolean removeOldStuff){
		IDateTime sc1 = TDateTimeFactory.createDateTime();
		try {
			// The built date is not kept; if building it throws, loading stops and the list is
			// left untouched.
			TDateTimeFactory.createDateTime(sc1.getYear(), sc1.getMonth(), sc1.getDay());
		} catch (EInvalidDateTimeException e1) {
			e1.printStackTrace();
			return;
		}
		synchronized(list){
			File fil = new File(TTools.prepareDir(ordersDirectory) + XmlFileName);
			// A missing file leaves the list unchanged.
			if(!fil.exists())return;
			try {
				FileInputStream fis = new FileInputStream(fil);
				try {
					// Expects a root struct whose "data" field is a table of structs, the layout
					// listToXmlFile writes.
					UdrTable table = UdrChannelFactory.importUdr(converter, fis).getFieldTableValue("data");
					for(int i = 0; i < table.getCount(); i++){
						IDocDisplay doc = TDocDisplayFactory.createDocDisplay((UdrStruct) table.getValue(i));
						// Entries are appended without clearing the list first, so loading twice
						// into the same list duplicates them.
						if (doc.isLiveTime(-1L) || !removeOldStuff) {
							list.add(doc);
						}
					}
				} catch (UdrChannelException e) {
					e.printStackTrace();
				} catch (UdrException e) {
					e.printStackTrace();
				} finally {
					if(fis != null) fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void listToXmlFile(String XmlFileName, ArrayList<IDocDisplay> list){
		File fil = new File(TTools.prepareDir(ordersDirectory) + XmlFileName);
		// The old file is deleted before the new one is written, so a failure after this point
		// leaves no previous copy.
		if(fil.exists())fil.delete();
		try {
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < list.size(); i ++){
				table.addElement(list.get(i).toUdr());
			}
			TBasicUdrStruct udrStruct = new TBasicUdrStruct();
			udrStruct.addTableValue("data", table);
			fil.createNewFile();
			FileOutputStream fos = new FileOutputStream(fil, true);
			try {
				UdrChannelFactory.exportUdr(udrStruct, converter, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fos != null) fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		}	
	}
	
	public IDocDisplay prepareDocToPrint(IDocDisplay doc){
		IDocDisplay resultDoc = null;
		IDocDisplay docWithoutPrinter;

		try {
			// Round-tripping through toUdr gives a separate object, so merges and flag changes
			// below do not touch the caller's doc.
			docWithoutPrinter = TDocDisplayFactory.createDocDisplay(doc.toUdr());
		} catch (UdrException e) {
			e.printStackTrace();
			return null;
		}
		int index = findDoc(docWithoutPrinter);
		if (index >= 0 && index < orders.size()) {
			docWithoutPrinter.setGastroTableChange(changeGastroTableNo(doc.getGastroTableNo(), index));
			// For a deleted document, the stored order is removed only if no item remains with a
			// positive quantity that is not storno. Example: one item with quantity 2 that is not
			// storno keeps the order; if all items are storno, it is dropped.
			if (docWithoutPrinter.isDeleted()) {
				IDocDisplay workingDocCopy = orders.get(index);
				workingDocCopy.setGastroTableChange(docWithoutPrinter.isGastroTableChange());
				workingDocCopy.setKitchenCommentChanged(docWithoutPrinter.isKitchenCommentChanged());
				workingDocCopy.compareTo(docWithoutPrinter);
				IDocDisplay changedCopy = workingDocCopy.markChanges(docWithoutPrinter);//whole document storned for kitchen
				changedCopy.setGastroTableChange(docWithoutPrinter.isGastroTableChange());
				changedCopy.setKitchenCommentChanged(docWithoutPrinter.isKitchenCommentChanged());

				workingDocCopy.mergeDocs(docWithoutPrinter);
				boolean canRemoveDoc = true;
				for (int i = 0; i < workingDocCopy.getItemCount(); i++) {
					IDocDisplay.IDocDisplayItem item = workingDocCopy.getItem(i);
					if (!item.isItemStorno() && item.getQuantity().compareTo(TNumbersFactory.ZERO) > 0) {
						canRemoveDoc = false;
						break;
					}
				}
				if(canRemoveDoc)
					orders.remove(index);
				if(fiscalPrintOnlyChanges)
					resultDoc = changedCopy;
				else
					resultDoc = workingDocCopy;
			} else {
				// For an already known order, DOC_WRITE_NORMAL means the stored entry is removed
				// after printing is handled.
				boolean markedAsDeleted = docWithoutPrinter.getType() == DokumentDisplayType.DOC_WRITE_NORMAL;
				// Nothing is returned unless the content differs or the table changed, and
				// docWithoutPrinter.isChanged() holds after the merge.
				if (!orders.get(index).compareTo(docWithoutPrinter) || docWithoutPrinter.isGastroTableChange()) {
					//REPRINT ANY WAY IF REQUIRED
					IDocDisplay workingDocCopy = orders.get(index);
					workingDocCopy.setGastroTableChange(docWithoutPrinter.isGastroTableChange());//obecne wydruk przy zmianie stolika gastronomicznego
					workingDocCopy.setKitchenCommentChanged(docWithoutPrinter.isKitchenCommentChanged());
					IDocDisplay changedCopy = docWithoutPrinter.markChanges(workingDocCopy);
					changedCopy.setGastroTableChange(docWithoutPrinter.isGastroTableChange());//obecne wydruk przy zmianie stolika gastronomicznego
					changedCopy.setKitchenCommentChanged(docWithoutPrinter.isKitchenCommentChanged());

					// Copies the stored day counter and time into the incoming document, so
					// merging keeps the order's original values.
					docWithoutPrinter.setDocDayCounter(workingDocCopy.getDocDayCounter());
					docWithoutPrinter.setTime(workingDocCopy.getTime());
					workingDocCopy.mergeDocs(docWithoutPrinter);
					if (docWithoutPrinter.isChanged()) {
						if(fiscalPrintOnlyChanges)
							resultDoc = changedCopy;
						else
							resultDoc = workingDocCopy;
					}
				}
				if(markedAsDeleted){
					orders.remove(index);
				}
			}
		} else {
			// For a new document: DOC_CANCELED is neither stored nor printed, DOC_WRITE_NORMAL is
			// printed but not stored, and any other type is stored and printed.
			if (docWithoutPrinter.getType() != DokumentDisplayType.DOC_WRITE_NORMAL && docWithoutPrinter.getType() != DokumentDisplayType.DOC_CANCELED) {
				orders.add(docWithoutPrinter);
			}
			if (docWithoutPrinter.getType() != DokumentDisplayType.DOC_CANCELED) {
				resultDoc = docWithoutPrinter;
			}
		}
		listToXmlFile("orders.xml", orders);
		return resultDoc;
	}

	/**
	 * Linear search using compareDokid; returns -1 when no stored order matches.
	 */
	private int findDoc(IDocDisplay docWithoutPrinter){
		for(int i = 0; i < orders.size(); i++){
			if(orders.get(i).compareDokid(docWithoutPrinter.getDocId())){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Stores the new number and reports true only when the stored number is non-null and differs.
	 * A stored null never counts as a change.
	 */
	private boolean changeGastroTableNo(String gastroTableNo, int index) {
		if (orders.size() > index) {
			String oldTableNo = orders.get(index).getGastroTableNo();
			if (oldTableNo != null && !oldTableNo.equals(gastroTableNo)) {
				orders.get(index).setGastroTableNo(gastroTableNo);
				return true;
			}
		}
		return false;
	}
}
