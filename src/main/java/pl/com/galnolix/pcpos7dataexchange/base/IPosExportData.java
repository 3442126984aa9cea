/*
 * Declares the source of an export. Boolean "IsRequested" queries tell which data groups are
 * wanted. "GetData" calls return request structures. "Send" calls take one document as a UdrStruct
 * and most return a UdrStruct reply. "initDb" calls handle base dictionaries. Completion has its
 * own calls: receiptDetailedListFinished, exportCompleted and executeFiscalReportCompleted. The
 * boolean queries and isFormulaUpdatePrice throw no checked exception. Calls that move UdrStruct
 * or UdrTable data all declare EDataExchangeException.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public interface IPosExportData {
	
	/**
	 * Boolean request queries pair with GetData calls that have different word order, e.g.
	 * fiscalDailyReportDocListIsRequested with fiscalReportDailyDocListGetData, so pairs must be
	 * matched by meaning, not by exact prefix.
	 */
	boolean receiptListIsRequested();
	UdrStruct shiftClearingDocListGetData() throws EDataExchangeException;
	boolean shiftClearingDocListIsRequested();
	boolean partClearingDocListIsRequested();
	boolean fiscalDailyReportDocListIsRequested();
	UdrStruct fiscalReportDailyDocListGetData() throws EDataExchangeException;
	UdrStruct rcpDataGetData() throws EDataExchangeException;
	UdrStruct receiptDetailedListGetData() throws EDataExchangeException;
	UdrStruct receiptSend(UdrStruct receipt) throws EDataExchangeException;
	UdrStruct lotClearSend(UdrStruct lotclear) throws EDataExchangeException;
	UdrStruct receiptRefundSend(UdrStruct refund) throws EDataExchangeException;
	UdrStruct receiptRefundInvoiceSend(UdrStruct receiptRefundInvoice) throws EDataExchangeException;
	/**
	 * receiptBillSend returns nothing. So do vignetteDocumentSend, sendShiftState, sendStanStacji
	 * and aktualizacjaCzasuEksportu. The other document sends return a UdrStruct.
	 */
	void receiptBillSend(UdrStruct receiptBill) throws EDataExchangeException;
	UdrStruct invoiceSend(UdrStruct invoice) throws EDataExchangeException;
	UdrStruct externalReleaseSend(UdrStruct externalRelease) throws EDataExchangeException;
	UdrStruct domesticReleaseSend(UdrStruct domesticRelease) throws EDataExchangeException;
	/**
	 * Shift and part clearing sends return ICashierClearingReturnData instead of a plain
	 * UdrStruct, so the caller gets both an external id and the part-clearing info in one result.
	 */
	ICashierClearingReturnData shiftClearingDocSend(UdrStruct document) throws EDataExchangeException;
	ICashierClearingReturnData partClearingDocSend(UdrStruct document) throws EDataExchangeException;
	UdrStruct fiscalReportDailySend(UdrStruct document) throws EDataExchangeException;
	/**
	 * updatePrice is passed per call here, while isFormulaUpdatePrice exposes a flag on its own.
	 * The shown contract does not link the two values.
	 */
	UdrStruct formulaSend(UdrStruct formula, boolean updatePrice) throws EDataExchangeException;
	void aktualizacjaCzasuEksportu(UdrStruct formula) throws EDataExchangeException;
	UdrStruct formulaCorrectionSend(UdrStruct formula) throws EDataExchangeException;
	void receiptDetailedListFinished() throws EDataExchangeException;
	void exportCompleted() throws EDataExchangeException;
	void sendShiftState(UdrStruct state) throws EDataExchangeException;
	boolean shiftStateIsRequested();
	/**
	 * executeFiscalReport is a boolean query; executeFiscalReportCompleted is the matching
	 * completion call, and neither declares a checked exception.
	 */
	boolean executeFiscalReport();
	void executeFiscalReportCompleted();
	UdrStruct customerListGetData() throws EDataExchangeException;
	boolean customerListIsRequested();
	UdrStruct customerSend(UdrStruct customer) throws EDataExchangeException;
	UdrStruct operatorSend(UdrStruct operator) throws EDataExchangeException;
	boolean operatorListIsRequsted();
	boolean productListIsRequested();
	UdrStruct productSend(UdrStruct product) throws EDataExchangeException;
	void vignetteDocumentSend(UdrStruct receipt) throws EDataExchangeException;
	void sendStanStacji(UdrStruct state) throws EDataExchangeException;
	boolean rcpDataIsRequested();
	UdrStruct rcpEventSend(UdrStruct event) throws EDataExchangeException;
	boolean monitoringIsRequested();
	UdrStruct monitoringTypeDefSend(UdrStruct monTypeDef) throws EDataExchangeException;
	UdrStruct monitoringOperationSend(UdrStruct monOper) throws EDataExchangeException;
	UdrStruct monitoringValChangeSend(UdrStruct monValChange) throws EDataExchangeException;
	boolean isFormulaUpdatePrice();
	UdrStruct initDbVatRate(UdrStruct vatRate)  throws EDataExchangeException;
	UdrStruct initDbUnitName(UdrStruct unitName) throws EDataExchangeException;
	UdrStruct initDbProductGroup(UdrStruct productGroup) throws EDataExchangeException;
	UdrStruct initDbProductGroupTree(UdrStruct productGroupTree) throws EDataExchangeException;
	UdrStruct initDbCurrency(UdrStruct currency) throws EDataExchangeException;
	UdrStruct initDbPaymentForm(UdrStruct paymentForm) throws EDataExchangeException;
	UdrStruct initDbBarcodeFormat(UdrStruct barcodeFormat) throws EDataExchangeException;
	UdrStruct initDbCustomerCardFormat(UdrStruct custCardFormat) throws EDataExchangeException;
	/**
	 * Unlike the other initDb calls, which take and return one UdrStruct, this one takes a whole
	 * UdrTable and returns nothing.
	 */
	void initDbDiscountLevel(UdrTable discountLevel) throws EDataExchangeException;
	UdrStruct initDbFrazy(UdrStruct frazy) throws EDataExchangeException;
	boolean isExportConnectedRuleToDocument();
	public UdrStruct invoiceVATSend(UdrStruct inInvoice) throws EDataExchangeException;
	public UdrStruct sendExternalIssue(UdrStruct aIssue) throws EDataExchangeException;
	UdrStruct sendZamowienieOdOdbiorcy(UdrStruct aUdrDoc) throws EDataExchangeException; 
	/**
	 * These three document calls take and return UdrStruct values in both directions;
	 * odczytajDokumenty takes a query structure instead of a document.
	 */
	UdrStruct zapiszDokument(UdrStruct aUdrDoc) throws EDataExchangeException;
	UdrStruct odczytajDokumenty(UdrStruct aUdrQuery) throws EDataExchangeException;
	UdrStruct aktualizujDokument(UdrStruct aUdrDocumentUpdate) throws EDataExchangeException;
	
	/**
	 * Result of a cashier clearing send: an external id string plus a UdrStruct with the
	 * part-clearing details.
	 */
	public  interface ICashierClearingReturnData
	{		
		String getExternalId();
		UdrStruct getPartClearingInfo();
	}
}
