/*
 * Declares what the Fiscaltrust code needs from a data store: shop name, POS number, receipt items
 * and not-yet-sent receipts, plus calls that mark receipts as sent, update printer numbers, store
 * signatures and close the connection.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

public interface IFiscaltrustServiceDataProvider {

	String getShopName();

	Integer getPosNumber();

	UdrStruct getFieldChargeItem(String paragonId);

	ArrayList<UdrStruct> getNotSendedReceipts();
	
	void markReceiptIsSendedToFiscaltrustService(String receiptId, int extPrinterId, int posnum);

	void updateExtPrinterNumber(int posnum, int posprinterId, String docId);
	
	/**
	 * Store fiscaltrust signatures
	 * 
	 * @param signatures
	 * @param printer
	 * @param posNumber 
	 */
	void storeFtSignatures(List<String> signatures, int printer, int posNumber);

	/**
	 * Close open connection.
	 */
	void closeConnection();
}
