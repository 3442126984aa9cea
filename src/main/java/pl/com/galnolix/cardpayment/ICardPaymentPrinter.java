/*
 * Declares the contract that card payment code uses to print terminal receipts, card payment daily
 * reports and free-form card payment documents, and to query or release the printer. Receipt data
 * and report data reach the printer through the two nested read-only interfaces, so a caller fills
 * an IEFTPrintableData or IEFTDailyReportPrintableData and passes it to the matching print method.
 * Line-length getters tell callers how many characters fit per line in normal and bold font before
 * they build text for the document printing overloads.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The six receipt methods below share one shape: the printable data plus a flag marking the
 * printout as a copy, with failures reported as ECardPaymentPrinterException.
 */
public interface ICardPaymentPrinter {

	
	// Drukowanie paragonów
	public void printRTAS(
		IEFTPrintableData printData,
        boolean isCopy
    ) throws ECardPaymentPrinterException;

	public void printRTAP(
		IEFTPrintableData printData,
        boolean isCopy
    ) throws ECardPaymentPrinterException;

	public void printRTAN(
		IEFTPrintableData printData,
        boolean isCopy
    ) throws ECardPaymentPrinterException;
	
	public void printRTD(
		IEFTPrintableData printData,
	    boolean isCopy
    )  throws ECardPaymentPrinterException;	
	
	public void printRTE(
		IEFTPrintableData printData,
		boolean isCopy
	) throws ECardPaymentPrinterException;
	
	public void printRTC(
		IEFTPrintableData printData,
	    boolean isCopy
    ) throws ECardPaymentPrinterException;
	
	
	/**
	 * REPORT_MODE picks the level of detail for the report and also has an UNKNOWN value, so an
	 * implementation receives it alongside the three named levels.
	 */
	public void printCardPaymentDailyReport(
        IEFTDailyReportPrintableData printData, 
       	REPORT_MODE reportMode
	) throws ECardPaymentPrinterException;

    
	/**
	 * Takes the document as plain text lines with a separate record line, whereas the overload
	 * below takes ready formatted TFPPrintLine entries.
	 */
	public void printCardPaymentDocument(String[] lines, String recordLine) throws ECardPaymentPrinterException;
	
	
	public void printCardPaymentDocument(TFPPrintLine[] lines) throws ECardPaymentPrinterException;
	
	
	/**
	 * Zwraca dlugosc jednej linii tekstu w znakach dla czcionki normalnej (standardowej)
	 * @return
	 */
	public int getCardPaymentDocumentNormalLineLenght();
	
	
	/**
	 * Zwraca dlugosc jednej linii tekstu w znakach dla czcionki pogrubionej (bold)
	 * @return
	 */
	public int getCardPaymentDocumentBoldLineLenght();
	
	
	/**
	 * Both flags and the error code arrive in one call, so releasing the printer, cancelling the
	 * transaction and powering it off are decided together by the implementation.
	 */
	public void freePrinter(boolean cancelTransaction, boolean powerOffPrinter, String errorCode) throws ECardPaymentPrinterException;	
	
	
	/**
	 * Unlike the other printer methods here, this query reports failures as
	 * EFiscalPrinterException rather than ECardPaymentPrinterException.
	 */
	public boolean isInTransaction() throws EFiscalPrinterException;
	
	
	// Available print quality (simplyfied eft receipt / normal eft receipt / extended eft receipt) 
	public static enum REPORT_MODE {SIMPLIFIED, NORMAL, EXTENDED, UNKNOWN}
	public static enum PRINT_MODE {ORIGINAL_AND_COPY, ORIGINAL_AND_ASK_FOR_COPY, ORGINAL_ONLY, NO_ORIGINAL_AND_ASK_FOR_COPY, SCO, NONE}
	public static enum PRINT_TYPE {SIGNATURE, PIN, NON_APPROVAL, DECLINE, ERROR, CANCEL}
	
	/**
	 * Read-only view of one card transaction that supplies every field a receipt printer may place
	 * on the slip.
	 */
	public interface IEFTPrintableData {
		public enum AUTORIZATION_METHOD {SIGNATURE, PIN, CONTACTLESS, BLIK, MOBILE, UNKNOWN};

		public String getTransactionType();
		public GregorianCalendar getDateTimeTransaction();
		public String getCardAcceptorTerminalIdentification();
		public String getCardAcceptorIdentificationCodeMID();
		
		public int getTransactionNumber();
		public int getBatchNumber();
		public int getSTAN();
		
		public String getCardName();
		public String getCommercialCode();
		public String getCardDataInputModeIndicator();
		public String getPrimaryAccountNumber_Receipt();
		public GregorianCalendar getDateExpiration();
		/**
		 * The main transaction amount is an int, while the DCC and cashback amounts below are
		 * INumber values.
		 */
		public int getAmountTransaction();
		public String getCardHolderVerificationIndicator();
		public String getApprovalCode();
		public String getAuthorizationSourceCode();
		public String getMessageReceipt();
		public String getResponseCode();
		
		public String getEMV_AID();
		public String getEMV_TC();
		public String getEMV_ATC();
		public String getEMV_AAC();
		public String getEMV_ARQC();
		
		public int getPOSNumber();
		public int getPOSTransactionNumber();
		public String getPOSCashierName();
		public IShopInfo getPOSShopInfo();
		
		public String getDCC_CurrencyShortcut();
		public INumber getDCC_CurrencyAmount();
		public INumber getDCC_ConversionRate();
		public INumber getDCC_ConversionCommision();
		public String getDCC_Statement();
		public String getDCC_ConversionMarkUp();
		public String getDCC_ConversionMarkUpText();
		public String getDCC_Service();
		public INumber getCashbackAmountAuthorized();

		public String getAuthorizationText();
		public String getReferenceCode();
		public String getService();
		public AUTORIZATION_METHOD getAuthorizationMethod();
	}
	
	/**
	 * Each transaction category is exposed as a pair of getters: a total amount as INumber and a
	 * count as int.
	 */
	public interface IEFTDailyReportPrintableData {
		
		public String getTID();
		public String getMID();
		
	    public String getReceiptBegin();
		public String getReceiptEnd();
	    
		public INumber getSaleAmount();
		public int getSaleNumber();
		
		public INumber getSaleCancelAmount();
		public int getSaleCancelNumber();
		
		public INumber getRefundAmount();
		public int getRefundNumber();
		
		public INumber getRefundCancelAmount();
		public int getRefundCancelNumber();
		
		public INumber getCashBackAmount();
		public int getCashBackNumber();
		
		public INumber getTotalAmount();
		public int getTotalNumber();
		
		public INumber getDCCSaleAmount();
		public int getDCCSaleNumber();
		
		public INumber getDCCRefundAmount();
		public int getDCCRefundNumber();
		
		public IDateTime getDate();

		/**
		 * Per-transaction entries are returned next to the aggregated totals above, so a report
		 * can list individual transactions as well as sums.
		 */
		public ArrayList<TCardPaymentDailyReportData.TDailyReportTransaction> getTransactions(); 
		
	}
	
}
