/*
 * Acts as an IFiscalPrinter that sends receipts, VAT invoices and daily closings as JSON packages
 * through TFiscaltrustServiceClient. Most printing, reporting and configuration calls are
 * forwarded to an optional additional printer, and they become no-ops or fixed defaults when none
 * is set. A receipt is built in steps: beginFiscalReceipt creates a fresh transaction id and a
 * BufforReceipt, the extended printRecItem adds items, and endFiscalReceipt turns the buffer into
 * a TFiscaltrustReceiptModel, sends it and returns the receipt identification and signatures.
 * Step-by-step invoices follow the same pattern with vatInvoiceBegin, vatInvoicePrintItem and
 * vatInvoiceEnd over BufforInvoiceVAT, while vatInvoice sends a whole IInvoiceData at once through
 * BufforVATinv. All these paths share the currentTransId field, so only one transaction is open at
 * a time, and the last receipt buffer is kept so that printLastReceiptFromBuffor can replay it on
 * the additional printer.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.AFiscalPrinter;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.ICriticalSection;
import pl.com.galnolix.fiscalprinter.IFPCashierShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFPPreliminaryBill;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.IFiscalPrinterErrorMessageListener;
import pl.com.galnolix.fiscalprinter.IInvoiceData;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter;
import pl.com.galnolix.fiscalprinter.Messages;
import pl.com.galnolix.fiscalprinter.TFPDeviceVersion;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every forwarding method checks additionalPrinter on each call, so setAdditionalPrinter can
 * attach or detach the device at any time. Methods that also test isPrintAfterTransaction mirror
 * the transaction on the device only when that flag is set.
 */
public class TFiscaltrustPrinter extends AFiscalPrinter implements IFiscalPrinter {

	/**
	 * Null until setAdditionalPrinter is called; every delegating method tests it before use, so a
	 * null value silently turns those calls into no-ops.
	 */
	IFiscalPrinter additionalPrinter = null;
	/**
	 * Fixed at construction. When true, beginFiscalReceipt, both printRecItem overloads,
	 * endFiscalReceipt, the non-"FAKTURA VAT" branch of vatInvoice, cancelReceipt and openDrawer
	 * also reach additionalPrinter as they happen.
	 */
	boolean isPrintAfterTransaction = false;
	//Buffory transakcji
	BufforReceipt bufforReceipt = null;
	/**
	 * Replaced by each vatInvoiceBegin; items from vatInvoicePrintItem accumulate here until
	 * vatInvoiceEnd builds and sends the model.
	 */
	BufforInvoiceVAT bufforInvoiceVat = null;
	/**
	 * Replaced on each non-copy "FAKTURA VAT" call to vatInvoice with the data being sent; only
	 * used to build that one model.
	 */
	BufforVATinv bufforVatInv = null;
	
	/**
	 * Static, so the value stored by setIDocumentPrintDataBuffor is shared by every instance and
	 * read back through the instance getter getPrintDataBuffor.
	 */
	private static IDocumentPrintData printDataBuffor= null;
	/**
	 * Fetched once in the constructor from the client's static accessor and reused for every send
	 * made by this printer.
	 */
	TFiscaltrustServiceClient instanceTFiscaltrustServiceClient = null;
	/**
	 * Identity of the open transaction, compared by reference against the ids callers pass in. It
	 * is set by beginFiscalReceipt and vatInvoiceBegin, cleared after each send or attempted send,
	 * and read by isInTransaction.
	 */
	private IFPTransactionId currentTransId  = null;
	/**
	 * Static and public; printDailyReport resets it to an empty string before sending the closing
	 * package.
	 */
	public static String receiptReferenceForDailyReport = "";
	/**
	 * Only the value "A4" changes behaviour: it widens the signature wrapping in vatInvoice from
	 * 43 to 110 characters.
	 */
	private String printFormat = "";
	
	
	public TFiscaltrustPrinter(ISIngleSectionConfigParams fiscalPrinterConfig, ISIngleSectionConfigParams serialPortConfig, IEventJournal eventJournal,  ISerialPort serialPort, boolean isPrintAfterTransaction, String printFormat){
		super( fiscalPrinterConfig, serialPortConfig, eventJournal, serialPort);
		this.isPrintAfterTransaction = isPrintAfterTransaction;
		this.printFormat = printFormat;
		// The client is obtained here rather than per call, so every send from this instance goes
		// through the same client object.
		instanceTFiscaltrustServiceClient = TFiscaltrustServiceClient.getInstanceFiskaltrustServiceClient();

	}
	
	public boolean isPrintAfterTransaction() {
		return isPrintAfterTransaction;
	}
	
	public static void setIDocumentPrintDataBuffor(IDocumentPrintData printData) {
		// Writes the static field, so the last value set by any caller is what getPrintDataBuffor
		// returns on every instance.
		printDataBuffor = printData;
	}
	
	public IDocumentPrintData getPrintDataBuffor() {
		return printDataBuffor;
	}
	
	/**
	 * Wydruk modułu potwierdzenia autoryzacji RTAS
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAS( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		// This and the other card-slip methods below only forward to additionalPrinter; with none
		// set they return without printing and without an error.
		if (additionalPrinter != null) {
			additionalPrinter.printRTAS(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk rozliczeń wpłaty zaliczki z karty płatniczej RTAP
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAP( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRTAP(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk rozliczeń wpłaty zaliczki z karty płatniczej RTAN
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAN( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRTAN(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk klienta z pośrednika przy sposobie obsługi kart - terminal peryferyjny 
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTD( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRTD(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk błędów przy obsłudze kart płatniczych z poziomu modułu integracji z terminalami płatniczymi
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTE( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRTE(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk błędów przy obsłudze terminali płatniczych z poziomu silnika POS
	 * @param data
	 * @param narrowVersion
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTC( ICardPaymentPrinter.IEFTPrintableData data, boolean narrowVersion ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRTC(data, narrowVersion);
		}
	}
	
	/**
	 * Wydruk raportu dobowego z pośrednika przy sposobie obsługi kart
	 * @param data
	 * @param reportMode
	 * @throws ECardPaymentPrinterException
	 */
	public void printCardPaymentDailyReport( ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE reportMode ) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printCardPaymentDailyReport(data, reportMode);
		}
	}

	/**
	 * Wydruk zewnętrznego dokumentu nie mającego charakteru fiskalnego
	 * @param lines
	 * @param title
	 * @throws ECardPaymentPrinterException
	 */
	public void printCardPaymentDocument(String[] lines, String title) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printCardPaymentDocument(lines, title);
		}
	}
	
	/**
	 * Wydruk zewnętrznego dokumentu nie mającego charakteru fiskalnego z rozróżnieniem linii pogrubionych
	 * @param lines
	 * @throws ECardPaymentPrinterException
	 */
	public void printCardPaymentDocument(TFPPrintLine[] lines) throws ECardPaymentPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printCardPaymentDocument(lines);
		}
	}

	/**
	 * Zwraca maksymalna dlugosc linii tekstowej wydruków slipów z terminala
	 * @return
	 */
	public int getCardPaymentDocumentNormalLineLenght() {
		if (additionalPrinter != null) {
			return additionalPrinter.getCardPaymentDocumentNormalLineLenght();
		}
		else {
			// Without a device a fixed length of 1000 is reported; the bold-line length below uses
			// the same fallback.
			return 1000;
		}
	}
	
	public int getCardPaymentDocumentBoldLineLenght() {
		if (additionalPrinter != null) {
			return additionalPrinter.getCardPaymentDocumentBoldLineLenght();
		}
		else {
			return 1000;
		}
	}

	/**
	 * Forwarded regardless of isPrintAfterTransaction, like the other card-payment calls.
	 */
	public void freePrinter( boolean withForm, boolean withSummary, String beginTrnSlipMarker) throws ECardPaymentPrinterException{
		if (additionalPrinter != null) {
			additionalPrinter.freePrinter(withForm, withSummary, beginTrnSlipMarker);
		}
	}

	
	/**
	 * Prepaid, bill and e-voucher printing have no service path here and are only forwarded.
	 */
	public void printPrepaid(IPrepaidPrintableData data, boolean narrowVersion) throws EPrepaidPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printPrepaid(data, narrowVersion);
		}
	}

	public void printBill(IBillPrintableData data, boolean narrowVersion) throws EPrepaidPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printBill(data, narrowVersion);
		}
	}
	
	public void printEVoucher(String[] lines, String lang) throws EPrepaidPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printEVoucher(lines, lang);
		}
	}
	
	/**
	 *Poczatek drukowania paragonu
	 * @param operator
	 * @param ecrNumber
	 * @param systemNo
	 * @param isAirTicket
	 * @param airTicketInfo
	 * @param shopNumber
	 * @return 
	 * @throws EFiscalPrinterException
	 */
	public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNo, boolean isAirTicket, IFPAirlineTicketInfo airTicketInfo, String shopNumber)	throws EFiscalPrinterException {
		// An empty anonymous implementation serves as the id. Each call yields a new object, and
		// later calls are matched against it by reference, so an id from any earlier transaction
		// fails the check. Any open id, including one from vatInvoiceBegin, is overwritten without
		// error.
		currentTransId = new IFPTransactionId(){};
		// The previous buffer is discarded here, so printLastReceiptFromBuffor can only replay the
		// most recent receipt.
		bufforReceipt = new BufforReceipt(currentTransId, operator,  ecrNumber,  systemNo,  isAirTicket,  airTicketInfo,  shopNumber);

		// The device opens its own receipt, and the id it returns is not kept; the later forwarded
		// calls pass this class's id instead.
		if (additionalPrinter != null && isPrintAfterTransaction) {
			additionalPrinter.beginFiscalReceipt(operator, ecrNumber, systemNo, isAirTicket, airTicketInfo,  shopNumber);
		}
		
		return currentTransId;
	}
	
	/**
	 *	Metoda wysyla paragon do systemu Fiskaltrust.
	 */
	public IReceiptFiscalReturn endFiscalReceipt(	IFPTransactionId transactionId, INumber total,
			IFPDiscount discount, IFPPayment[] paymentInfo,
			IFPTransactionExtInfo[] extTransInfo) throws EFiscalPrinterException {
		
		// Fires only if beginFiscalReceipt was never called on this instance. The buffer itself is
		// never cleared, so after one receipt the id checks below are what catch a missing begin.
		if (bufforReceipt == null){
			throw new EFiscalPrinterException("FiscaltrustReceiptModel is not initialized!", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		
		// currentTransId is null after any completed or attempted send, so calling
		// endFiscalReceipt twice for one receipt fails here.
		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else if ( currentTransId != transactionId || currentTransId != bufforReceipt.getReceiptId() ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else {
			// Totals, discount, payments and extra info are stored before the model is built,
			// because createReceiptModel reads them from the buffer.
			bufforReceipt.setTotal(total);
			bufforReceipt.setDiscount(discount);
			bufforReceipt.setPaymentInfo(paymentInfo);
			bufforReceipt.setExtTransInfo(extTransInfo);
			TFiscaltrustReceiptModel fiskalReceiptModel = bufforReceipt.createReceiptModel();
			
			// signaturesRD collects the printable lines for the receipt, and signatureList
			// collects every signature in raw form for the return value; both stay empty if the
			// send fails.
			ArrayList<String> signaturesRD = new ArrayList<String>();
			String ReceiptIdentification = "";
			List<String> signatureList = new ArrayList<String>();
		
			try {	
				JSONObject responseJson;
				// Communication and packet verification failures are caught below, so the receipt
				// still completes locally. Missing keys in the JSON body raise org.json's
				// unchecked JSONException, which this catch does not cover.
				TJsonCommClient.THTTPResponse response = instanceTFiscaltrustServiceClient.sendPackage(fiskalReceiptModel, false);
				responseJson = new JSONObject (response.body);
				ReceiptIdentification = responseJson.getString("ftReceiptIdentification");
				JSONArray signatures = responseJson.getJSONArray("ftSignatures");

			
				// First pass, building the printable lines. Signatures of format 13 are skipped.
				// The one type and format pair tested below contributes only its caption followed
				// by an empty line. Every other signature contributes its caption, its data and a
				// dash separator, unless the caption contains "qr-code-version". For example, two
				// ordinary signatures and one of the special pair give 3 + 3 + 2 = 8 lines.
				for ( int i = 0; i < signatures.length(); i++) {
					Long signatureFormat = signatures.getJSONObject(i).getLong("ftSignatureFormat");
					if (signatureFormat != 13l) {
						Long signatureType = signatures.getJSONObject(i).getLong("ftSignatureType");
						if (signatureType == 0x4445000000000001l && signatureFormat == 3l) {
							signaturesRD.add(signatures.getJSONObject(i).getString("Caption"));
							signaturesRD.add("");
						}
						else {
							String caption = signatures.getJSONObject(i).getString("Caption");
							String data = signatures.getJSONObject(i).getString("Data");
							if (!caption.contains("qr-code-version")) {
								signaturesRD.add(caption);
								signaturesRD.add(data);
								signaturesRD.add("--------------------------------------------------------------------------");
							}
						}
					}
				}

				// Second pass: every signature, format 13 included, is kept as
				// "type;format;caption;data", with type and format written as decimal numbers.
				for ( int i = 0; i < signatures.length(); i++) {
					Long signatureFormat = signatures.getJSONObject(i).getLong("ftSignatureFormat");
					String entry = signatures.getJSONObject(i).getLong("ftSignatureType") + ";"  + signatureFormat + ";" + signatures.getJSONObject(i).getString("Caption") + ";" + signatures.getJSONObject(i).getString("Data");
					signatureList.add(entry);
				}

			
			} catch (EJsonCommException | TFiscaltrustVerifyPacketException e) {
				e.printStackTrace();
			}
		
			// Cleared whether or not the send succeeded, so the transaction is closed in both
			// cases and isInTransaction returns false afterwards.
			currentTransId = null;
			
			// An empty identification means that the send failed or that the service returned an
			// empty value; the receipt is then marked with the "UNSENT_CORRECT" string instead.
			if (ReceiptIdentification.length() == 0) {
				ReceiptIdentification = "UNSENT_CORRECT";
			}
			
			// The caller's extra info comes first, and each printable signature line is appended
			// as a SIGNATURE_FISKALTRUST entry. For example, 2 original entries and 6 signature
			// lines give an array of 8 whose indices 2 to 7 take signaturesRD[0] to
			// signaturesRD[5].
			IFPTransactionExtInfo[] tmpExtInfos = new IFPTransactionExtInfo[extTransInfo.length + signaturesRD.size()];	
			
			for (int i = 0; i < tmpExtInfos.length; i++) {
				
				if (i < extTransInfo.length) {
					tmpExtInfos[i] = extTransInfo[i];
				}
				else {
					tmpExtInfos[i] = new TLocFPTransactionExtInfoAdapter( IFPTransactionExtInfo.FPTransactionExtInfoType.SIGNATURE_FISKALTRUST, signaturesRD.get(i - extTransInfo.length));
				}
			}
			
			// Storing the extended array lets printLastReceiptFromBuffor pass the signature lines
			// to the device together with the receipt.
			bufforReceipt.setExtTransInfo(tmpExtInfos);
			
			// The device receives the extended array, signature lines included, together with the
			// caller's original id.
			if (additionalPrinter != null && isPrintAfterTransaction) {
				additionalPrinter.endFiscalReceipt(transactionId, total, discount, paymentInfo, tmpExtInfos);
			}
			
			// The identification, or the fallback marker, and the raw signature list go back to
			// the caller in the return object created by the factory.
			IReceiptFiscalReturn retReceiptFiscal = TFiscalPrinterFactory.createReceiptFiscalReturn(ReceiptIdentification);
			retReceiptFiscal.setFiskaltrustSignature(signatureList);
			return retReceiptFiscal;
		}
		
	}
	
	/**
	 * Rozpoczyna fakture VAT i zwraca identyfikator transakcji.
	 * @return
	 */
	public IFPTransactionId vatInvoiceBegin(IFPOperator anOperator,
			String anEcrNumber, String aSystemNumber, IShopInfo aShopInfo, String anInvoiceNumber, 
			String aPaymentForm, IDateTime aPaymentDate, IFPCustomer aBuyerInfo, IFPCustomer aCustomer, String aCustomerNum) 
			throws EFiscalPrinterException {
			 // As in beginFiscalReceipt, a fresh id replaces any open one. Nothing is forwarded to
			 // the additional printer on the step-by-step invoice path.
			 currentTransId = new IFPTransactionId() {};
			// The customer number parameter is stored in the buffer's _comment field;
			// createReceiptModel does not read it.
			bufforInvoiceVat = new BufforInvoiceVAT(currentTransId,anOperator,  anEcrNumber,  aSystemNumber,  aShopInfo, anInvoiceNumber, 
					 aPaymentForm,  aPaymentDate,  aBuyerInfo,  aCustomer,  aCustomerNum);
			
			
			return currentTransId;
	}

	/**
	 * Sprzedaż pozycji na fakturze
	 * @param id identyfikator transakcji
	 * @param anItemName nazwa cechująca pozycję
	 * @param anItemUnit jednostka pozycji - np szt
	 * @param aRate stawka VAT
	 * @param aQuantity ilosc
	 * @param aPrice cena
	 * @param aDiscount rabat/narzut
	 * @param additionalDescriptions dodatkowe opisy pozycji
	 * @param barcode kod paskowy pozycji
	 * @throws EFiscalPrinterException
	 */
	public void vatInvoicePrintItem(IFPTransactionId id, String anItemName,
			String anItemUnit, IFPVatRate aRate, INumber aQuantity,
			INumber aPrice, IFPDiscount aDiscount, String[] additionalDescriptions,
			String barcode) throws EFiscalPrinterException {

		// Fires only if no invoice has been begun on this instance; after that the buffer is kept,
		// and the id checks decide.
		if (bufforInvoiceVat == null){
			throw new EFiscalPrinterException("FiscaltrustReceiptModel is not initialized!", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		
		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else if ( currentTransId != id || currentTransId != bufforInvoiceVat.getCurrentTransId() ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else {
			// Items are only buffered here, with their VAT amount derived in addItem; nothing is
			// sent until vatInvoiceEnd.
			bufforInvoiceVat.addItem(anItemName, anItemUnit, aRate, aQuantity,
					aPrice, aDiscount, additionalDescriptions,
					barcode);

		}
	}

	/**
	 * Podsumowanie faktury aktualnej transakcji
	 * @param id identyfikator transakcji
	 * @param total suma
	 * @param discount narzut
	 * @param paymentInfo płatność
	 * @param extTransInfo dodatkowe pola
	 * @throws EFiscalPrinterException
	 */
	public void vatInvoiceEnd(IFPTransactionId id, INumber total,
			IFPDiscount discount, IFPPayment[] paymentInfo,
			IFPTransactionExtInfo[] extTransInfo)
			throws EFiscalPrinterException {
		if (bufforInvoiceVat == null){
			throw new EFiscalPrinterException("FiscaltrustReceiptModel is not initialized!", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		
		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else if ( currentTransId != id || currentTransId != bufforInvoiceVat.getCurrentTransId() ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else {
			// Stored first because createReceiptModel reads the total, the payments and the extra
			// info from the buffer.
			bufforInvoiceVat.setTotal(total);
			bufforInvoiceVat.setDiscount(discount);
			bufforInvoiceVat.setPaymentInfo(paymentInfo);
			bufforInvoiceVat.setExtTransInfo(extTransInfo);
			TFiscaltrustReceiptModel fiskalReceiptModel = bufforInvoiceVat.createReceiptModel();
			
			String ReceiptIdentification = "";
			ArrayList<String> signatures = new ArrayList<String>();
		
			try {	
				// Unlike endFiscalReceipt, a failed send is not swallowed: the id is cleared and
				// the error is rethrown as an EFiscalPrinterException carrying the original
				// message.
				TJsonCommClient.THTTPResponse response = instanceTFiscaltrustServiceClient.sendPackage(fiskalReceiptModel, false);
		        JSONObject body = new JSONObject(response.body);

		        ReceiptIdentification = body.getString("ftReceiptIdentification");
				JSONArray signaturesJsonArray = body.getJSONArray("ftSignatures");

			
				for ( int i = 0; i < signaturesJsonArray.length(); i++) {
					signatures.add(signaturesJsonArray.getJSONObject(i).getString("Caption"));
					
				}
			
			} catch (EJsonCommException | TFiscaltrustVerifyPacketException e) {
				e.printStackTrace();
				currentTransId = null;
				throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
			}
		
			// Reached only after a successful send. The method is void, so the receipt
			// identification read above does not reach the caller.
			currentTransId = null;
			
			
		}
		
		
	}

	/**
	 * Metoda obsluguje IFiscalPrinter.vatInvoice. Gdy nazwa dokumentu to "FAKTURA VAT", faktura jest wysylana do systemu Fiskaltrust, a zwracany obiekt zawiera jej podpisy. W przeciwnym razie dokument jest przekazywany do drukarki dodatkowej.
	 * @param data
	 * @param payment
	 * @param copy
	 * @return
	 * @throws EFiscalPrinterException
	 */
	public IReceiptFiscalReturn vatInvoice(IInvoiceData data, IFPPayment[] payment, boolean copy)
			throws EFiscalPrinterException {

		// The document name is compared case-insensitively, so "Faktura VAT" also takes the
		// service path.
		if (!data.getDocumentName().equalsIgnoreCase("FAKTURA VAT")) {	
			if( additionalPrinter != null && isPrintAfterTransaction){
				additionalPrinter.vatInvoice(data, payment, copy);
			}
			// The return object is created without an identification, whether or not the device
			// printed anything.
			return TFiscalPrinterFactory.createReceiptFiscalReturn();
		}
		else {
				
			// A copy of a "FAKTURA VAT" document is not sent again, and the caller receives null.
			if( copy )
				return null;
			else {
				bufforVatInv = new BufforVATinv(data, payment, copy);
				// qrCode starts with a fixed header line and collects the printable form of the
				// signatures; it is handed back through setFiskaltrustSignatureForInvoiceVat.
				String qrCode = "FISKALTRUST\n";
				String ReceiptIdentification = "";
				List<String> signatureList = new ArrayList<String>();
				try {	
					
					JSONObject JSONresponse;
					TJsonCommClient.THTTPResponse response = instanceTFiscaltrustServiceClient.sendPackage(bufforVatInv.createReceiptModel(), false);
					JSONresponse = new JSONObject (response.body);
					ReceiptIdentification = JSONresponse.getString("ftReceiptIdentification");
					JSONArray signatures = JSONresponse.getJSONArray("ftSignatures");
					
					for ( int i = 0; i < signatures.length(); i++) {
						Long signatureFormat = signatures.getJSONObject(i).getLong("ftSignatureFormat");
						if (signatureFormat != 13l) {
							Long signatureType = signatures.getJSONObject(i).getLong("ftSignatureType");
							// The same type and format pair as in endFiscalReceipt is shown by its
							// caption only, followed by a spaced blank line.
							if (signatureType == 0x4445000000000001l && signatureFormat == 3l) {
								qrCode += signatures.getJSONObject(i).getString("Caption") + "\n \n";
							}
							else {
								String caption = signatures.getJSONObject(i).getString("Caption");
								String data1 = signatures.getJSONObject(i).getString("Data");
								if (!caption.contains("qr-code-version")) {
									// Data is wrapped at 43 characters by default, or at 110 when
									// printFormat is "A4".
									int linia=43;
									if (this.printFormat.equals("A4")) {
										linia=110;
										// On A4, a caption and data whose lengths add up to at
										// most 110 stay on one line, joined by a colon and
										// followed by five spaces instead of a newline, so several
										// short entries can share a line.
										if (data1.length() + caption.length() <= 110) {
											qrCode += caption + ":" + data1 + "     ";
										}
										else {
											// Longer data goes under its caption in full
											// 110-character chunks and then a remainder. For
											// example, 250 characters give chunks 0–110 and
											// 110–220 and a 30-character remainder.
											qrCode += "\n"+caption+":\n";
											int size = data1.length();
											int lineCount = size/linia;
											int startIndex = 0, endIndex = linia;
											for (int index = 0; index < lineCount; index++) {
												qrCode += data1.substring(startIndex, endIndex) + "\n";
												startIndex = endIndex;
												endIndex = startIndex + linia;
											}
											if (size % linia != 0)
												qrCode += data1.substring((lineCount)*linia) + "\n";
										}
									}
									else {
										// On narrow paper the colon and the space are counted: a
										// 10-character caption with 31 characters of data fits
										// exactly in 43.
										if (data1.length() + caption.length() + 2 <= linia)
											qrCode += caption + ": " + data1 + "\n";
										else {
											qrCode += caption + ":\n" ;
											int size = data1.length();
											// Example: 100 characters of data give lineCount 2, so
											// lines hold characters 0–43 and 43–86, and the check
											// below adds the remainder 86–100. Data of exactly 86
											// characters gives no remainder line.
											int lineCount = size/linia; 
											int startIndex = 0, endIndex = linia;
											for (int index = 0; index < lineCount; index++) {
												qrCode += data1.substring(startIndex, endIndex) + "\n";
												startIndex = endIndex;
												endIndex = startIndex + linia;
											}
											//jesli dlugosc stringa nie podzielnila sie rowno ilosci linii
											if (size % linia != 0) 
												qrCode += data1.substring((lineCount)*linia) + "\n";
										}
									}
								}
							}
						}
						
					}
					
					
					// As in endFiscalReceipt, every signature is kept raw for
					// setFiskaltrustSignature, whatever its format.
					for ( int i = 0; i < signatures.length(); i++) {
						
						Long signatureFormat = signatures.getJSONObject(i).getLong("ftSignatureFormat");
						String entry = signatures.getJSONObject(i).getLong("ftSignatureType") + ";"  + signatureFormat + ";" + signatures.getJSONObject(i).getString("Caption") + ";" + signatures.getJSONObject(i).getString("Data");
						signatureList.add(entry);
					}
				
				} catch (EJsonCommException | TFiscaltrustVerifyPacketException e) {
					// A failed send leaves ReceiptIdentification empty and qrCode with only its
					// header; unlike endFiscalReceipt, no fallback marker is applied.
					e.printStackTrace();
				}
				// vatInvoice never sets currentTransId itself, so this clears whatever id another
				// path had left open.
				currentTransId = null;
				
				IReceiptFiscalReturn retReceiptFiscal = TFiscalPrinterFactory.createReceiptFiscalReturn(ReceiptIdentification);
				retReceiptFiscal.setFiskaltrustSignatureForInvoiceVat( qrCode);
				retReceiptFiscal.setFiskaltrustSignature(signatureList);
				return retReceiptFiscal;
			}
		}
		
	}
	
	/**
	 * Reported as supported whether or not an additional printer is attached.
	 */
	public boolean isVatInvoiceSupported() {
		return true;
	}

	/**
	 * Item information, coupons, kitchen documents, transport orders, order numbers and
	 * confirmations below are only forwarded; none of them touches the buffers or the service.
	 */
	public void infoPrintItems(IShopInfo shopInfo,
			IItemInfoPrinter.IItemPrintInfo[] itemPrintInfo) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.infoPrintItems(shopInfo, itemPrintInfo);
		}
	}

	public void printCoupon(ICouponsPmtCoupon coupon, String printerIdentity)
			throws ECouponsException {

		if (additionalPrinter != null) {
			additionalPrinter.printCoupon(coupon, printerIdentity);
		}

	}

	public boolean isCouponPrinterAvailable() {
		// Without a device no coupon printer is reported.
		if (additionalPrinter != null) {
			return additionalPrinter.isCouponPrinterAvailable();
		}
		else {
			return false;
		}
	}

	public void printKitchenDoc(IDocDisplay docData) throws EKitchenDocException {
		if (additionalPrinter != null) {
			additionalPrinter.printKitchenDoc(docData);
		}
	}

	public void printTransportOrder(IPropertyCustomerDef customer,
			String anInvoiceNo, String remarks, boolean isPriority, boolean fixedTime)
			throws ETransportOrderException {
		if (additionalPrinter != null) {
			additionalPrinter.printTransportOrder(customer, anInvoiceNo, remarks, isPriority, fixedTime);
			
		}
	}

	public void printOrderNumber(int anOrderNumber, String anAnnounceNumberSymbol, String anInvoiceNo) throws EOrderNumberException {
		if (additionalPrinter != null) {
			additionalPrinter.printOrderNumber(anOrderNumber, anAnnounceNumberSymbol, anInvoiceNo);
		}
		
	}

	public void printConfirmation(IConfirmationAddNewCardPrintData aData) throws EConfirmationException {
		if (additionalPrinter != null) {
			additionalPrinter.printConfirmation(aData);
		}
	}
	
	public int getMaxLinesCount() {
		if (additionalPrinter != null) {
			return additionalPrinter.getMaxLinesCount();
		}
		else {
			// 99999 is the fallback when no device is attached; getPrintDocumentLineSize and
			// getDocumentLineLenght use the same value.
			return 99999;
		}
	}

	public void closeConnection() {
		if (additionalPrinter != null) {
			additionalPrinter.closeConnection();
		}
	}

	/**
	 * This shorter overload does not add to bufforReceipt, so items passed here are absent from
	 * the model sent by endFiscalReceipt and from printLastReceiptFromBuffor. It only checks the
	 * transaction and forwards to the device.
	 */
	public void printRecItem(IFPTransactionId transactionId, String itemName, String itemUnit, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount itemDiscount, String[] additionalDescriptions, String barcode, boolean quantityOperationType) throws EFiscalPrinterException {
		if (bufforReceipt == null){
			throw new EFiscalPrinterException("FiscaltrustReceiptModel is not initialized!", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		
		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else if ( currentTransId != transactionId || currentTransId != bufforReceipt.getReceiptId() ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else {
			if (additionalPrinter != null && isPrintAfterTransaction) {
				additionalPrinter.printRecItem(transactionId, itemName, itemUnit, vatRate, quantity, price, itemDiscount, additionalDescriptions, barcode, quantityOperationType);
			}
		}
		
	}

	/**
	 * Sprzedaż pozycji na paragonie fiskalnym
	 * @param transactionId identyfikator transakcji sprzedaży
	 * @param itemName pełna nazwa sprzedawanej pozycji
	 * @param itemUnit nazwa jednostki (np. szt)
	 * @param vatRate stawka vat przypisana do pozycji
	 * @param quantity sprzedawana ilość
	 * @param price cena sprzedawanej pozycji
	 * @param itemDiscount rabat z operacji
	 * @param additionalDescriptions dodatkowe opisy pozycji
	 * @param barcode EAN pozycji
	 * @param quantityOperationType - operacja sprzedaży detalicznej
	 * @param discountedValue wartość rabatu
	 * @param vatAmount wartość podatku VAT
	 * @param productGroup grupa nazwa grupy, do jakiej należy towar/usługa
	 * @param unitQuantity ilość jednostek miary
	 * @param unitPrice cena za jednostkę miary
	 * @throws EFiscalPrinterException
	 */
	public void printRecItem(IFPTransactionId transactionId, String itemName, String itemUnit, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount itemDiscount, String[] additionalDescriptions, String barcode, boolean quantityOperationType,
		    INumber discountedValue, INumber vatAmount, String productGroup, INumber unitQuantity, INumber unitPrice ) throws EFiscalPrinterException {
		if (bufforReceipt == null){
			throw new EFiscalPrinterException("FiscaltrustReceiptModel is not initialized!", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		
		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else if ( currentTransId != transactionId || currentTransId != bufforReceipt.getReceiptId() ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString( "TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji" ), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "") );
		}
		else {
			// The extended overload is the one that feeds the buffer. The extra values stay in the
			// buffer, and the device call receives only the base arguments, because its
			// printRecItem has no parameters for them.
			bufforReceipt.addItem(itemName, itemUnit, vatRate, quantity, price, itemDiscount, additionalDescriptions, barcode, quantityOperationType, discountedValue, vatAmount, productGroup, unitQuantity, unitPrice );
			if (additionalPrinter != null && isPrintAfterTransaction) {
				additionalPrinter.printRecItem(transactionId, itemName, itemUnit, vatRate, quantity, price, itemDiscount, additionalDescriptions, barcode, quantityOperationType);
			}
		}
		
	}
	
	public boolean checkRecItem(String itemName, IFPVatRate vatRate)throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			return additionalPrinter.checkRecItem(itemName, vatRate);
		}
		else {
			// Without a device every item name and rate is accepted.
			return true;
		}
	}

	/**
	 * Item discounts, packages and stornos are only forwarded. None of them changes bufforReceipt,
	 * so they do not reach the model sent to the service.
	 */
	public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] itemDiscounts, boolean discount, boolean discountInPercent) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printAddItemDiscount(transactionId, itemDiscounts, discount, discountInPercent);
		}
	}

	public void printRecPackage(IFPTransactionId transactionId, String itemName, INumber quantity, INumber price, IFPDiscount itemDiscount) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printRecPackage(transactionId, itemName, quantity, price, itemDiscount);
		}
	}

	public void stornoRecItem(IFPTransactionId transactionId, String itemName, String itemUnit, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount itemDiscount) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.stornoRecItem(transactionId, itemName, itemUnit, vatRate, quantity, price, itemDiscount);
		}
		
	}

	public void stornoRecPackage(IFPTransactionId transactionId, String itemName, INumber quantity, INumber itemPrice) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.stornoRecPackage(transactionId, itemName, quantity, itemPrice);
		}
	}

	/**
	 * Only the device's receipt is cancelled, and only when mirroring is on. The buffer and
	 * currentTransId are left as they are.
	 */
	public void cancelReceipt() throws EFiscalPrinterException {
		if (additionalPrinter != null && isPrintAfterTransaction) {
			additionalPrinter.cancelReceipt();
		}
	}

	public boolean isInTransaction() throws EFiscalPrinterException {
		// True from a begin call until an end call or a send clears the id; cancelReceipt does not
		// clear it.
		if (currentTransId != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public void printDailyReport(IFPTotalizer[] totalizers, IFPOperator operator, String receiptNumber) throws EFiscalPrinterException {
		// A bare model with no items or payments is sent using the closing receipt case below; the
		// cbTerminalID slot receives the receiptNumber argument.
		TFiscaltrustReceiptModel fiskalReceiptModel = new TFiscaltrustReceiptModel();

		fiskalReceiptModel.setCbTerminalID(receiptNumber);

		String operatorLogin = "";
		// A null operator gives an empty user name instead of failing.
		if (operator != null) {
			operatorLogin = operator.getFirstName() + " " + operator.getFamilyName();
		}
		
		fiskalReceiptModel.setCbUser(operatorLogin);
		
		// The moment is taken in UTC; setCbReceiptMoment adds the "Z".
		String cbReceiptMoment = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME);
		fiskalReceiptModel.setCbReceiptMoment(cbReceiptMoment);
		// No amount is sent with the closing package.
		fiskalReceiptModel.setCbReceiptAmount(null);
		fiskalReceiptModel.setFtReceiptCase(0x4445000100000005l);
		fiskalReceiptModel.setCbReceiptReference("");
		
		receiptReferenceForDailyReport = "";
		
		try {	
			
			// The response is ignored and failures are only printed, so the device report below
			// runs whether or not the service accepted the closing.
			instanceTFiscaltrustServiceClient.sendPackage(fiskalReceiptModel, false);

		} catch (EJsonCommException | TFiscaltrustVerifyPacketException e) {
			e.printStackTrace();
		}
		
		if (additionalPrinter != null) {
			additionalPrinter.printDailyReport(totalizers, operator, receiptNumber);
		}
		
	}

	/**
	 * Periodic reports exist only on the device; without one they do nothing.
	 */
	public void printPeriodicReport(IDateTime dateTimeFrom, IDateTime dateTimeTo, FPPeriodicReportType reportType) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printPeriodicReport(dateTimeFrom, dateTimeTo, reportType);
		}
	}

	public void printPeriodicReportByNumbers( int fromNumber, int toNumber, FPPeriodicReportType reportType) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printPeriodicReportByNumbers(fromNumber, toNumber, reportType);
		}
	}

	/**
	 * Status object with fixed answers: every is* flag is false, counts are 0, cash is ZERO, work
	 * mode is FISCAL, and device type and firmware are fixed strings. Both constructors produce
	 * the same answers.
	 */
	private class TLocFPStatus implements IFPStatus {

		TLocFPStatus( int receiptNumber, int invoiceNumber ) {
			
		}
		
		TLocFPStatus() {
			
		}
		
		public boolean isReceiptCount() {
			return false;
		}

		public int getReceiptCount() {
			return 0;
		}

		public boolean isInvoiceCount() {
			return false;
		}

		public int getInvoiceCount() {
			return 0;
		}

		public boolean isReportCount() {
			return false;
		}

		public int getReportCount() {
			return 0;
		}

		public boolean isTotalizers() {
			return false;
		}

		public IFPTotalizer[] getTotalizers() {
			return new IFPTotalizer[0]; 
		}

		public boolean isTotalizersFV() {
			return false;
		}

		public IFPTotalizer[] getTotalizersFV() {
			return new IFPTotalizer[0]; 
		}

		public boolean isCash() {
			return false;
		}

		public INumber getCash() {
			return TNumbersFactory.ZERO;
		}

		public boolean isWorkMode() {
			return false;
		}

		public FPWorkMode getWorkMode() {
			return FPWorkMode.FISCAL;
		}

		public boolean isRAMClearCount() {
			return false;
		}

		public int getRAMClearCount() {
			return 0;
		}

		public boolean isUniqueNumber() {
			return false;
		}

		public String getUniqueNumber() {
			return ""; 
		}

		public boolean isVersionInfo() {
			return false;
		}

		public String getDeviceType() {
			return "Fiscaltrust";
		}

		public String getFirmwareVersion() {
			return "1.0";
		}

		public int getPrintsCount() {
			return 0;
		}

		public boolean isPrintstCount() {
			return false;
		}

		public int getReceiptFinishedCount() {
			return 0;
		}

		public boolean isReceiptFinishedCount() {
			return false;
		}

	}
	
	/**
	 * Instance counter; getPrinterStatus is the only code that reads or changes it.
	 */
	private int receiptCount = 0;
	
	public IFPStatus getPrinterStatus(int anFlags) throws EFiscalPrinterException {
		// The counter grows on every status query, whatever the flags. Bit 0 of anFlags only
		// chooses which constructor is used; for example, flags 3 and 1 both take the two-argument
		// form.
		receiptCount++;
		if( (anFlags & 1) == 1 )
			return new TLocFPStatus( receiptCount, 0 );
		else 
			return new TLocFPStatus();
	}
	
	public void printCustomReport(IFPCustomShiftReportDef aDailyReportDef) throws EFiscalPrinterException {
		try {	
			// The closing receipt is sent first, and its signatures are stored in the report
			// definition before the definition is passed to the device. The operator must be
			// non-null, since its names are read directly. A failed send is printed, and the
			// setter is not called.
			aDailyReportDef.setReceiptSignaturesFiskaltrust(instanceTFiscaltrustServiceClient.sendDailyClosingReceipt(aDailyReportDef.getShiftCloseDocNumber(), aDailyReportDef.getOperator().getFirstName() + " " + aDailyReportDef.getOperator().getFamilyName(), aDailyReportDef.getDocId()));
		} catch (EJsonCommException | TFiscaltrustVerifyPacketException e) {
			e.printStackTrace();
		}
				
		if (additionalPrinter != null) {
			additionalPrinter.printCustomReport(aDailyReportDef);
		}
	}

	/**
	 * Cash status reports, operator log on and off, and the device clock are only forwarded.
	 */
	public void printCashStatusReport(IFPCustomShiftReportDef sreport) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printCashStatusReport(sreport);
		}
	}
	
	public void operatorLogOn(IFPOperator operator, String anInvoiceNumber) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.operatorLogOn(operator, anInvoiceNumber);
		}
	}

	public void operatorLogOff(IFPOperator operator, String anInvoiceNumber) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.operatorLogOff(operator, anInvoiceNumber);
		}
	}

	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			return additionalPrinter.getDeviceDateTime();
		}
		else {
			// Without a device a newly created value from TDateTimeFactory.createDateTime is
			// returned.
			return TDateTimeFactory.createDateTime();
		}
	}

	public void setDeviceDateTime(IDateTime date) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.setDeviceDateTime(date);
		}
	}
	
	public void printTotalCash() throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printTotalCash();
		}
	}

	public void paperFeed(int linesCount) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.paperFeed(linesCount);
		}
	}

	public void displayMessage(String Message, boolean flush) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.displayMessage(Message, flush);
		}
	}	

	/**
	 * Cash in and out movements, in both overloads, are only forwarded; no package is sent to the
	 * service for them.
	 */
	public void cashIn(IFPOperator anOperator, String anEcrNumber, INumber totalValue, String aCashRegisterId, String anInvoiceNumber) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.cashIn(anOperator, anEcrNumber, totalValue, aCashRegisterId, anInvoiceNumber);
		}	
	}

	public void cashIn(IFPOperator anOperator, String anEcrNumber, String aCashRegisterId, String anInvoiceNumber, IFPCurrencyPayment[] cashArray) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.cashIn(anOperator, anEcrNumber, aCashRegisterId, anInvoiceNumber, cashArray);
		}	
	}
	
	public void cashOut(IFPOperator anOperator, String anEcrNumber, INumber totalValue, String aCashRegisterId, String anInvoiceNumber) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.cashOut(anOperator, anEcrNumber, totalValue, aCashRegisterId, anInvoiceNumber);
		}
	}
	
	public void cashOut(IFPOperator anOperator, String anEcrNumber, String aCashRegisterId, String anInvoiceNumber, IFPCurrencyPayment[] cashArray) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.cashOut(anOperator, anEcrNumber, aCashRegisterId, anInvoiceNumber, cashArray);
		}
	}
	
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		// A fixed rounding method, independent of any attached device.
		return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
	}
	
	public void printSubTotal() throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printSubTotal();
		}
	}

	public void initialize() throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.initialize();
		}
	}

	/**
	 * Capability flags report the device's answer. Without a device they default to false, except
	 * isZeroTotalizersAllowed below, which defaults to true.
	 */
	public boolean isDepositInFirstLineAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isDepositInFirstLineAllowed();
		}
		else {
			return false;
		}
	}

	public boolean isDepositReturnedInFirstLineAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isDepositReturnedInFirstLineAllowed();
		}
		else {
			return false;
		}
	}

	public boolean isZeroTotalizersAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isZeroTotalizersAllowed();
		}
		else {
			return true;
		}
	}
	
	public boolean isCashCalculated() {
		if (additionalPrinter != null) {
			return additionalPrinter.isCashCalculated();
		}
		else {
			return false;
		}
	}
	
	public boolean isDepositAsOnlyItemAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isDepositAsOnlyItemAllowed();
		}
		else {
			return false;
		}
	}
	
	public boolean isPackageFractionalQuantityAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isPackageFractionalQuantityAllowed();
		}
		else {
			return false;
		}
	}
	
	public boolean isAdditionalDiscountAllowed() {
		if (additionalPrinter != null) {
			return additionalPrinter.isAdditionalDiscountAllowed();
		}
		else {
			return false;
		}
	}
	
	public boolean isDiscountLinesCountLimited() {	
		if (additionalPrinter != null) {
			return additionalPrinter.isDiscountLinesCountLimited();
		}
		else {
			return false;
		}
	}
	
	public boolean isSpoofFiscalPrinter() {
		return false;
	}

	public void openDrawer() {
		// The drawer opens only when mirroring is on, the same condition as for receipt steps.
		if (additionalPrinter != null && isPrintAfterTransaction) {
			additionalPrinter.openDrawer();
		}
	}

	public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener listener) {
		if (additionalPrinter != null) {
			additionalPrinter.setFiscalPrinterErrorMessageListener(listener);
		}
	}

	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printPreliminaryBill(bill);
		}
	}
	
	public void sendVatRates(IFPVatRate[] vatRates) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.sendVatRates(vatRates);
		}
	}

	public void printCashierReport(IFPCashierShiftReportDef sdef) throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printCashierReport(sdef);
		}
	}

	public IFPDeviceVersion getDeviceVersion() throws EFiscalPrinterException {
		// A fixed identity, independent of additionalPrinter.
		return new TFPDeviceVersion( "FiscaltrustPrinter", "1.0" );
	}
	
	public void printDocument(String[] lines, String lang)  throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printDocument(lines, lang);
		}
	}

	public int getPrintDocumentLineSize() {
		if (additionalPrinter != null) {
			 return additionalPrinter.getPrintDocumentLineSize();
		}
		else {
			 return 99999;
		}
	}

	public void printDocument(IFiscalPrinterProgressListener listener, TFPPrintLine[] lines)  throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.printDocument(listener, lines);
		}
	}
	
    public int getDocumentLineLenght() {
		if (additionalPrinter != null) {
			 return additionalPrinter.getDocumentLineLenght();
		}
		else {
			 return 99999;
		}
	}

	/**
	 * Thread start and join are forwarded as a pair; without a device both do nothing.
	 */
	public void fsThreadStart() {
		if (additionalPrinter != null) {
			additionalPrinter.fsThreadStart();
		}
	}
	
	public void fsThreadJoin() throws EFiscalPrinterException {
		if (additionalPrinter != null) {
			additionalPrinter.fsThreadJoin();
		}
	}

	@Override
	protected String convertPl(String text) {
		// Both overrides return neutral values here: null text and the zero character.
		return null;
	}

	@Override
	protected char vatLetter(IFPVatRate aRate) throws EFiscalPrinterException {
		return 0;
	}
	
	public void setCriticalSection( ICriticalSection criticalSection ){
		if (additionalPrinter != null) {
			additionalPrinter.setCriticalSection(criticalSection);
		}
	}

	public IFiscalPrinter getAdditionalPrinter() {
		return additionalPrinter;
	}
	
	/**
	 * Can be called at any time; passing null turns all forwarding off for later calls.
	 */
	public void setAdditionalPrinter( IFiscalPrinter printer) {
		additionalPrinter = printer;
	}
	
	/**
	 * Replays the last buffered receipt on the device. It returns 1 on success, -1 if the device
	 * throws, and 0 when there is no buffer or no device. The values for the end call, such as the
	 * total, are null if endFiscalReceipt was never reached for this buffer.
	 */
	public int printLastReceiptFromBuffor() {
		if (bufforReceipt != null && additionalPrinter != null){
			try {
				// The device issues a new id for the replay, and that id is used for every item
				// and for the end call.
				IFPTransactionId trId = additionalPrinter.beginFiscalReceipt(bufforReceipt.getOperator(), bufforReceipt.getEcrNumber(), bufforReceipt.getSystemNo(), bufforReceipt.isPackTrn(), bufforReceipt._airTicketInfo, bufforReceipt.getShopNumber());
				for (int i = 0 ; i < bufforReceipt.getItemList().size(); i++) {
					BufforReceipt.BufforReceiptItem it = bufforReceipt.getItemList().get(i);
					// Items are replayed in buffer order; it.isOnline() is passed as
					// quantityOperationType, the value that addItem stored as online.
					additionalPrinter.printRecItem(trId, it.getName(), it.getUnitName(), it.getVatRate(), it.getAmount(), it.getPrice(), it.getDiscount(), it.getDescriptionTab(), it.getBarcode(), it.isOnline());
				}
				// The extra info is the extended array stored by endFiscalReceipt, so the
				// signature lines are included in the replay.
				additionalPrinter.endFiscalReceipt(trId, bufforReceipt.getTotal(), bufforReceipt.getDiscount(),bufforReceipt.getPaymentInfo(), bufforReceipt.getExtTransInfo());
				
			} catch (EFiscalPrinterException e) {
				return -1;
			} 
			
			return 1;
		}
		return 0;
	}
	
	/**
	 * Holds the header data and the items of a step-by-step VAT invoice from vatInvoiceBegin until
	 * vatInvoiceEnd builds its model.
	 */
	private class BufforInvoiceVAT{
		IFPTransactionId currentTransId;
		IFPOperator operator;
		String ecrNumber;
		String systemNo;
		IShopInfo _shopInfo;
		String _invoiceNo;
		String _paymentForm;
		IDateTime _paymentDate;
		IFPCustomer _buyer;
		IFPCustomer _customer;
		String _comment;
		INumber total ;
		IFPDiscount discount;
		IFPPayment[] paymentInfo;
		IFPTransactionExtInfo[] extTransInfo;
		ArrayList<BufforItemInvoiceVat> itemList;
		
		public BufforInvoiceVAT(IFPTransactionId currentTransId, IFPOperator operator, String ecrNumber,
				String systemNo, IShopInfo _shopInfo, String _invoiceNo, String _paymentForm, IDateTime _paymentDate,
				IFPCustomer _buyer, IFPCustomer _customer, String _comment) {
			super();
			this.currentTransId = currentTransId;
			this.operator = operator;
			this.ecrNumber = ecrNumber;
			this.systemNo = systemNo;
			this._shopInfo = _shopInfo;
			this._invoiceNo = _invoiceNo;
			this._paymentForm = _paymentForm;
			this._paymentDate = _paymentDate;
			this._buyer = _buyer;
			this._customer = _customer;
			this._comment = _comment;
			this.itemList = new ArrayList<>();
		}
		public IFPTransactionId getCurrentTransId() {
			return currentTransId;
		}
		public void setCurrentTransId(IFPTransactionId currentTransId) {
			this.currentTransId = currentTransId;
		}
		public INumber getTotal() {
			return total;
		}
		public void setTotal(INumber total) {
			this.total = total;
		}
		public IFPDiscount getDiscount() {
			return discount;
		}
		public void setDiscount(IFPDiscount discount) {
			this.discount = discount;
		}
		public IFPPayment[] getPaymentInfo() {
			return paymentInfo;
		}
		public void setPaymentInfo(IFPPayment[] paymentInfo) {
			this.paymentInfo = paymentInfo;
		}
		public IFPTransactionExtInfo[] getExtTransInfo() {
			return extTransInfo;
		}
		public void setExtTransInfo(IFPTransactionExtInfo[] extTransInfos) {
			this.extTransInfo = extTransInfos;
		}
		/**
		 * The charge item case depends only on whether the item discount's value is non-zero; the
		 * discount object must be non-null because its value is read.
		 */
		public void addItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price,
				IFPDiscount discount, String[] descriptionTab, String barcode) {
			long ftChargeItemCase = 0x0;
			if(!discount.getValue().isZero())
				ftChargeItemCase = 0x4445000000000012l;
			else
				ftChargeItemCase = 0x4445000000000011l;
			BufforItemInvoiceVat item = new BufforItemInvoiceVat (ftChargeItemCase,  name,  unitName,  vatRate,  amount,  price,
				  discount,  descriptionTab,  barcode);
			// The step-by-step invoice gets no VAT amount, so it is taken out of the gross line value:
			// value × rate / (100 + rate), e.g. 123.00 at 23% gives 23.00.
			INumber value = price.multiply(amount).subtract(discount.getValue());
			// A tax-free rate counts as 0%, so such lines get a VAT amount of zero.
			INumber rate = vatRate.isTaxFree() ? TNumbersFactory.ZERO : vatRate.getValue();
			item.setDiscountedValue(discount.getValue());
			// Example: price 108.00, quantity 2, no discount and rate 8 give a value of 216 and
			// 216 × 8 / 108 = 16.00, kept to 2 decimals.
			item.setVatAmount(value.multiply(rate).divideStd(TNumbersFactory.HUNDRED.add(rate), 2));
			itemList.add(item);
			
		}
		
		/**
		 * Builds the invoice model from the buffered state; total, extTransInfo and paymentInfo
		 * must have been set by vatInvoiceEnd before this call, or the loops below meet null.
		 */
		public TFiscaltrustReceiptModel  createReceiptModel() {
			TFiscaltrustReceiptModel fiscalReceiptModel  = null;
			fiscalReceiptModel = new TFiscaltrustReceiptModel();
			fiscalReceiptModel.setCbUser(operator.getFirstName() + " " + operator.getFamilyName());	
			// Both invoice paths use this same receipt case, which differs from the one
			// BufforReceipt sends.
			fiscalReceiptModel.setFtReceiptCase(0x444500010000000Cl);
			fiscalReceiptModel.setCbTerminalID(ecrNumber);
			for (BufforItemInvoiceVat it : itemList) {
				// The line amount is price × quantity − discount value. For example, price 10.00,
				// quantity 3 and discount 5.00 give 25.00. As in vatInvoice, product group, unit
				// quantity and unit price come from the data provider by barcode.
				fiscalReceiptModel.addReceiptItem(it.getFtChargeItemCase(), it.getName(), it.amount.asDouble(), it.getPrice().multiply(it.amount).subtract(it.discount.getValue()).asDouble(), it.getVatRate().getValue().asDouble(), it.getBarcode(), it.getUnitName(), 
						it.getDiscountedValue(), it.getVatAmount());
			}
			// The caller's total is sent as given; it is not recomputed from the item lines.
			fiscalReceiptModel.setCbReceiptAmount(total.asDouble());
			TFiscaltrustCustomerModel customer = new TFiscaltrustCustomerModel();
			
			// Extra info fills the customer card, the tax number and the receipt reference. For
			// repeated types the last entry wins, and all other types are ignored.
			for (int i = 0; i < extTransInfo.length; i++) {
				switch (extTransInfo[i].getType()) {
				case CUSTOMER_CARD:
					customer.setCustomerCard(extTransInfo[i].getInfo());
					break;
				case NIP_NUMBER:
					customer.setVAT_No(extTransInfo[i].getInfo());
					break;
				case TRANSACTION_NUMBER:
					fiscalReceiptModel.setCbReceiptReference(extTransInfo[i].getInfo());
					break;
				default:
					break;
				}
			}
			// The customer model is serialised with toString even when no field was set.
			fiscalReceiptModel.setCbCustomer(customer.toString());
			
			// Each payment can add several pay items: one each for a non-zero cash, money transfer
			// or check amount in currency, plus one per coupon and per card description. Coupons
			// share the check case. For example, cash 50 and one card of 30 give two pay items.
			for (int i = 0; i < paymentInfo.length; i++) {
				long paymentCase = 0x0;
				String comment = "";
				if(!paymentInfo[i].getCashInCurrency().isZero()) {
					paymentCase = 0x4445000000000001l;
					comment = "CASH";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCashInCurrency().asDouble(), comment);
				}	
				if(!paymentInfo[i].getMoneyTransferInCurrency().isZero()) {
					paymentCase = 0x4445000000000009l;
					comment = "MONEY TRANSFER";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getMoneyTransferInCurrency().asDouble(), comment);
				}
				if(!paymentInfo[i].getCheckInCurrency().isZero()) {
					paymentCase = 0x444500000000000Dl;
					comment = "CHECK";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCheckInCurrency().asDouble(), comment);
				}
				for (int j = 0 ; j < paymentInfo[i].getCouponDescription().length; j++) {
					paymentCase = 0x444500000000000Dl;
					comment = paymentInfo[i].getCouponDescription()[j].getName();
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCouponDescription()[j].getValueInCurrency().asDouble(), comment);
				}
				for (int j = 0 ; j < paymentInfo[i].getCardDescription().length; j++) {
					paymentCase = 0x4445000000000005l;
					comment = paymentInfo[i].getCardDescription()[j].getName();
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCardDescription()[j].getValueInCurrency().asDouble(), comment);
				}
			}
			
			return fiscalReceiptModel;		
		}
	
		
		
		/**
		 * Item record for BufforInvoiceVAT; addItem fills discountedValue and vatAmount after
		 * construction.
		 */
		private class BufforItemInvoiceVat {

			long ftChargeItemCase;
			String name;
			String unitName;
			IFPVatRate vatRate;
			INumber amount;
			INumber price ;
			IFPDiscount discount;
			String[] descriptionTab;
			String barcode;
			INumber discountedValue;
			INumber vatAmount;
			String productGroup;
			INumber unitQuantity;
			INumber unitPrice;
			public long getFtChargeItemCase() {
				return ftChargeItemCase;
			}
			public void setFtChargeItemCase(long ftChargeItemCase) {
				this.ftChargeItemCase = ftChargeItemCase;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getUnitName() {
				return unitName;
			}
			public void setUnitName(String unitName) {
				this.unitName = unitName;
			}
			public IFPVatRate getVatRate() {
				return vatRate;
			}
			public void setVatRate(IFPVatRate vatRate) {
				this.vatRate = vatRate;
			}
			public INumber getAmount() {
				return amount;
			}
			public void setAmount(INumber amount) {
				this.amount = amount;
			}
			public INumber getPrice() {
				return price;
			}
			public void setPrice(INumber price) {
				this.price = price;
			}
			public IFPDiscount getDiscount() {
				return discount;
			}
			public void setDiscount(IFPDiscount discount) {
				this.discount = discount;
			}
			public String[] getDescriptionTab() {
				return descriptionTab;
			}
			public void setDescriptionTab(String[] descriptionTab) {
				this.descriptionTab = descriptionTab;
			}
			public String getBarcode() {
				return barcode;
			}
			public void setBarcode(String barcode) {
				this.barcode = barcode;
			}
			public INumber getDiscountedValue() {
				return discountedValue;
			}
			public void setDiscountedValue(INumber discountedValue) {
				this.discountedValue = discountedValue;
			}
			public INumber getVatAmount() {
				return vatAmount;
			}
			public void setVatAmount(INumber vatAmount) {
				this.vatAmount = vatAmount;
			}
			public String getProductGroup() {
				return productGroup;
			}
			public void setProductGroup(String productGroup) {
				this.productGroup = productGroup;
			}
			public INumber getUnitQuantity() {
				return unitQuantity;
			}
			public void setUnitQuantity(INumber unitQuantity) {
				this.unitQuantity = unitQuantity;
			}
			public INumber getUnitPrice() {
				return unitPrice;
			}
			public void setUnitPrice(INumber unitPrice) {
				this.unitPrice = unitPrice;
			}
			public BufforItemInvoiceVat(long ftChargeItemCase, String name, String unitName, IFPVatRate vatRate,
					INumber amount, INumber price, IFPDiscount discount, String[] descriptionTab, String barcode) {
				super();
				this.ftChargeItemCase = ftChargeItemCase;
				this.name = name;
				this.unitName = unitName;
				this.vatRate = vatRate;
				this.amount = amount;
				this.price = price;
				this.discount = discount;
				this.descriptionTab = descriptionTab;
				this.barcode = barcode;
			}
			
		}
	}
	
	/**
	 * Wraps a complete IInvoiceData for the one-shot vatInvoice path and builds the model directly
	 * from it, with no step-by-step buffering.
	 */
	private class BufforVATinv {
		IInvoiceData _data;
		IFPPayment[] _paymentInfo ;
		boolean _copy;
		
		public BufforVATinv(IInvoiceData data, IFPPayment[] paymentInfo, boolean copy) {
			super();
			this._data = data;
			this._paymentInfo = paymentInfo;
			this._copy = copy;
		}
		
		public IInvoiceData get_data() {
			return _data;
		}

		public void set_data(IInvoiceData _data) {
			this._data = _data;
		}

		public IFPPayment[] get_paymentInfo() {
			return _paymentInfo;
		}

		public void set_paymentInfo(IFPPayment[] _paymentInfo) {
			this._paymentInfo = _paymentInfo;
		}

		public boolean is_copy() {
			return _copy;
		}

		public void set_copy(boolean _copy) {
			this._copy = _copy;
		}
		
		public TFiscaltrustReceiptModel  createReceiptModel() {
			TFiscaltrustReceiptModel fiscalReceiptModel  = null;
			fiscalReceiptModel = new TFiscaltrustReceiptModel();
			// User, area and terminal come from the invoice's cashier name, shop name and POS
			// name.
			fiscalReceiptModel.setCbUser(_data.getCashierName());	
			fiscalReceiptModel.setCbArea(_data.getShopInfo().getName());
			fiscalReceiptModel.setFtReceiptCase(0x444500010000000Cl);
			fiscalReceiptModel.setCbTerminalID(_data.getPosName());
			for (int i = 0 ; i < _data.getItems().size(); i++) {
				IInvoiceData.IInvoiceVATItem it = (IInvoiceData.IInvoiceVATItem) _data.getItems().get(i);
				long ftChargeItemCase = 0x0;
				// Same charge case choice as the step-by-step path, tested on the invoice item's
				// discount value.
				if(!it.getDiscount().getValue().isZero())
					ftChargeItemCase = 0x4445000000000012l;
				else
					ftChargeItemCase = 0x4445000000000011l;
				// The line amount is the gross amount minus the discount value. The VAT rate
				// string is parsed as a double, so a rate string that is not a plain number throws
				// NumberFormatException, which leaves vatInvoice uncaught.
				fiscalReceiptModel.addReceiptItem(ftChargeItemCase, it.getProductName(), it.getQuantity().asDouble(), it.getAmountBrutto().subtract(it.getDiscount().getValue()).asDouble(), Double.parseDouble(it.getVatRate()), it.getBarcode(), it.getUnitName(), 
						it.getDiscountValue(), it.getVatAmount());
			}
			fiscalReceiptModel.setCbReceiptAmount(_data.getTotal().asDouble());
			TFiscaltrustCustomerModel customer = new TFiscaltrustCustomerModel();
			
			// Tax number and company name come from the customer info, and the document id becomes
			// the receipt reference.
			customer.setVAT_No(_data.getCustomerInfo().getNip());
			customer.setCompanyName(_data.getCustomerInfo().getName());
			fiscalReceiptModel.setCbReceiptReference(_data.getDocId().toString());
			fiscalReceiptModel.setCbCustomer(customer.toString());
			
			for (int i = 0; i < _data.getPayments().length; i++) {
				ICurrencyPayment cP = _data.getPayments()[i];
				for ( int j = 0; j < cP.getForms().length; j++) {
					long paymentCase = 0x0;
					String comment = "";
					ICurrencyPayment.ISinglePaymentFormInfo sP = cP.getForms()[j];
					// Card and credit share one case, as do check and coupon. A type not listed
					// leaves paymentCase at 0 but still adds a pay item named after the payment
					// form.
					switch (sP.getPaymentForm().getType()) {
					case CASH:
						paymentCase = 0x4445000000000001l;
						break;
					case CREDIT:
						paymentCase = 0x4445000000000005l;
						break;
					case CARD:
						paymentCase = 0x4445000000000005l;
						break;
					case CHECK:
						paymentCase = 0x444500000000000Dl;
						break;
					case COUPON:
						paymentCase = 0x444500000000000Dl;
						break;
					case MONEY_TRANSFER:
						paymentCase = 0x4445000000000009l;
						break;
					case OTHER:
						paymentCase = 0x4445000000000006l;
						break;
					default:
						break;
					}
					comment = sP.getPaymentForm().getName();
					fiscalReceiptModel.addPayItem(paymentCase, sP.getValueInCurrency().asDouble(), comment);
				}
			}
						
			return fiscalReceiptModel;					
		}
		
	}
	
	
	/**
	 * Holds the header and items of the open receipt. endFiscalReceipt later stores its totals,
	 * payments and extended extra info, and the buffer outlives the transaction for
	 * printLastReceiptFromBuffor.
	 */
	private class BufforReceipt  {
		
		IFPTransactionId receiptId;
		IFPOperator operator;
		String ecrNumber;
		String systemNo;
		boolean packTrn;
		IFPAirlineTicketInfo _airTicketInfo;
		String shopNumber;
		/**
		 * Created empty in the constructor, so getItemList is non-null unless setItemList replaces
		 * the list.
		 */
		private ArrayList<BufforReceiptItem> itemList  = null;
		
		INumber total ;
		IFPDiscount discount;
		IFPPayment[] paymentInfo;
		IFPTransactionExtInfo[] extTransInfo;
		
		public BufforReceipt(IFPTransactionId receiptId, IFPOperator operator, String ecrNumber, String systemNo,
				boolean packTrn, IFPAirlineTicketInfo _airTicketInfo, String shopNumber) {
			super();
			this.receiptId = receiptId;
			this.operator = operator;
			this.ecrNumber = ecrNumber;
			this.systemNo = systemNo;
			this.packTrn = packTrn;
			this._airTicketInfo = _airTicketInfo;
			this.shopNumber = shopNumber;
			this.itemList = new ArrayList<>();
		}
		public IFPTransactionId getReceiptId() {
			return receiptId;
		}
		public void setReceiptId(IFPTransactionId receiptId) {
			this.receiptId = receiptId;
		}
		public IFPOperator getOperator() {
			return operator;
		}
		public void setOperator(IFPOperator operator) {
			this.operator = operator;
		}
		public String getEcrNumber() {
			return ecrNumber;
		}
		public void setEcrNumber(String ecrNumber) {
			this.ecrNumber = ecrNumber;
		}
		public String getSystemNo() {
			return systemNo;
		}
		public void setSystemNo(String systemNo) {
			this.systemNo = systemNo;
		}
		public boolean isPackTrn() {
			return packTrn;
		}
		public void setPackTrn(boolean packTrn) {
			this.packTrn = packTrn;
		}
		public IFPAirlineTicketInfo get_airTicketInfo() {
			return _airTicketInfo;
		}
		public void set_airTicketInfo(IFPAirlineTicketInfo _airTicketInfo) {
			this._airTicketInfo = _airTicketInfo;
		}
		public String getShopNumber() {
			return shopNumber;
		}
		public void setShopNumber(String shopNumber) {
			this.shopNumber = shopNumber;
		}
		
		 /**
		  * Item record built by addItem, with the charge case already chosen.
		  */
		 public class BufforReceiptItem {
			 long ftChargeItemCase;
			 String name;
			 String unitName;
			 IFPVatRate vatRate;
			 INumber amount;
			 INumber price ;
			 IFPDiscount discount;
			 String[] descriptionTab;
			 String barcode;
			 boolean online;
			 INumber discountedValue;
			 INumber vatAmount;
			 String productGroup;
			 INumber unitQuantity;
			 INumber unitPrice;
			 
			public long getFtChargeItemCase() {
				return ftChargeItemCase;
			}
			public void setFtChargeItemCase(long ftChargeItemCase) {
				this.ftChargeItemCase = ftChargeItemCase;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getUnitName() {
				return unitName;
			}
			public void setUnitName(String unitName) {
				this.unitName = unitName;
			}
			public IFPVatRate getVatRate() {
				return vatRate;
			}
			public void setVatRate(IFPVatRate vatRate) {
				this.vatRate = vatRate;
			}
			public INumber getAmount() {
				return amount;
			}
			public void setAmount(INumber quantity) {
				this.amount = quantity;
			}
			public INumber getPrice() {
				return price;
			}
			public void setPrice(INumber price) {
				this.price = price;
			}
			public IFPDiscount getDiscount() {
				return discount;
			}
			public void setDiscount(IFPDiscount discount) {
				this.discount = discount;
			}
			public String[] getDescriptionTab() {
				return descriptionTab;
			}
			public void setDescriptionTab(String[] descriptionTab) {
				this.descriptionTab = descriptionTab;
			}
			public String getBarcode() {
				return barcode;
			}
			public void setBarcode(String barcode) {
				this.barcode = barcode;
			}
			public boolean isOnline() {
				return online;
			}
			public void setOnline(boolean online) {
				this.online = online;
			}
			public INumber getDiscountedValue() {
				return discountedValue;
			}
			public void setDiscountedValue(INumber discountedValue) {
				this.discountedValue = discountedValue;
			}
			public INumber getVatAmount() {
				return vatAmount;
			}
			public void setVatAmount(INumber vatAmount) {
				this.vatAmount = vatAmount;
			}
			public String getProductGroup() {
				return productGroup;
			}
			public void setProductGroup(String productGroup) {
				this.productGroup = productGroup;
			}
			public INumber getUnitQuantity() {
				return unitQuantity;
			}
			public void setUnitQuantity(INumber unitQuantity) {
				this.unitQuantity = unitQuantity;
			}
			public INumber getUnitPrice() {
				return unitPrice;
			}
			public void setUnitPrice(INumber unitPrice) {
				this.unitPrice = unitPrice;
			}
			public BufforReceiptItem(long ftChargeItemCase, String name, String unitName, IFPVatRate vatRate,
					INumber amount, INumber price, IFPDiscount discount, String[] descriptionTab, String barcode,
					boolean online, INumber discountedValue, INumber vatAmount, String productGroup,
					INumber unitQuantity, INumber unitPrice) {
				super();
				this.ftChargeItemCase = ftChargeItemCase;
				this.name = name;
				this.unitName = unitName;
				this.vatRate = vatRate;
				this.amount = amount;
				this.price = price;
				this.discount = discount;
				this.descriptionTab = descriptionTab;
				this.barcode = barcode;
				this.online = online;
				this.discountedValue = discountedValue;
				this.vatAmount = vatAmount;
				this.productGroup = productGroup;
				this.unitQuantity = unitQuantity;
				this.unitPrice = unitPrice;
			}
			 
		}
		
		public ArrayList<BufforReceiptItem> getItemList() {
			return itemList;
		}
		public void setItemList(ArrayList<BufforReceiptItem> itemList) {
			this.itemList = itemList;
		}
		public INumber getTotal() {
			return total;
		}
		public void setTotal(INumber total) {
			this.total = total;
		}
		public IFPDiscount getDiscount() {
			return discount;
		}
		public void setDiscount(IFPDiscount discount) {
			this.discount = discount;
		}
		public IFPPayment[] getPaymentInfo() {
			return paymentInfo;
		}
		public void setPaymentInfo(IFPPayment[] paymentInfo) {
			this.paymentInfo = paymentInfo;
		}

		public IFPTransactionExtInfo[] getExtTransInfo() {
			return extTransInfo;
		}

		public void setExtTransInfo(IFPTransactionExtInfo[] extTransInfo) {
			this.extTransInfo = extTransInfo;
		}
		
		public void addItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price, IFPDiscount discount, String[] descriptionTab, String barcode, boolean online, INumber discountedValue, INumber vatAmount, String productGroup, INumber unitQuantity, INumber unitPrice  ) {
			long ftChargeItemCase = 0x0;
			// Unlike the invoice buffer, the case here depends on the discountedValue argument,
			// not on the discount object.
			if(!discountedValue.isZero())
				ftChargeItemCase = 0x4445000000000012l;
			else
				ftChargeItemCase = 0x4445000000000011l;
			itemList.add(new BufforReceiptItem(ftChargeItemCase, name, unitName, vatRate, amount, price, discount, descriptionTab, barcode, online, discountedValue, vatAmount, productGroup, unitQuantity, unitPrice  ));
		}
		
		public TFiscaltrustReceiptModel  createReceiptModel() {

			TFiscaltrustReceiptModel fiscalReceiptModel  = null;
			fiscalReceiptModel = new TFiscaltrustReceiptModel();
			fiscalReceiptModel.setCbUser(operator.getFirstName() + " " + operator.getFamilyName());	
			// Receipt case for ordinary receipts, distinct from the one used by both invoice
			// buffers.
			fiscalReceiptModel.setFtReceiptCase(0x4445000100000001l);
			fiscalReceiptModel.setCbTerminalID(ecrNumber);
			
			// The unit price sent falls back to the item price when it is zero, but the line
			// amount always uses price × quantity − discountedValue. Example: unit price 0, price
			// 4.50, quantity 2 and discountedValue 1.00 send a unit price of 4.50 and an amount of
			// 8.00.
			for (BufforReceiptItem it : itemList) {
				INumber price = it.getUnitPrice();
				if (price.isZero())
					price = it.getPrice();
				fiscalReceiptModel.addReceiptItem(it.getFtChargeItemCase(), it.getName(), it.getAmount().asDouble(), it.getPrice().multiply(it.getAmount()).subtract(it.getDiscountedValue()).asDouble(), it.getVatRate().getValue().asDouble(), it.getBarcode(), it.getUnitName(), 
						it.getDiscountedValue(), it.getVatAmount(), it.getProductGroup(), it.getUnitQuantity(), price);
			}	
			fiscalReceiptModel.setCbReceiptAmount(total.asDouble());
			TFiscaltrustCustomerModel customer = new TFiscaltrustCustomerModel();
			
			// Same mapping as in BufforInvoiceVAT: card, tax number and reference, with the last
			// entry of a type winning.
			for (int i = 0; i < extTransInfo.length; i++) {
				switch (extTransInfo[i].getType()) {
				case CUSTOMER_CARD:
					customer.setCustomerCard(extTransInfo[i].getInfo());
					break;
				case NIP_NUMBER:
					customer.setVAT_No(extTransInfo[i].getInfo());
					break;
				case TRANSACTION_NUMBER:
					fiscalReceiptModel.setCbReceiptReference(extTransInfo[i].getInfo());
					break;
				default:
					break;
				}
			}
			fiscalReceiptModel.setCbCustomer(customer.toString());
			
			// Same pay-item mapping as the invoice buffer, except that the cash test uses getCash
			// while the amount sent is getCashInCurrency.
			for (int i = 0; i < paymentInfo.length; i++) {
				long paymentCase = 0x0;
				String comment = "";
				if (!paymentInfo[i].getCash().isZero()) {
					paymentCase = 0x4445000000000001l;
					comment = "CASH";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCashInCurrency().asDouble(), comment);
				}	
				if (!paymentInfo[i].getMoneyTransferInCurrency().isZero()) {
					paymentCase = 0x4445000000000009l;
					comment = "MONEY TRANSFER";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getMoneyTransferInCurrency().asDouble(), comment);
				}
				if (!paymentInfo[i].getCheckInCurrency().isZero()) {
					paymentCase = 0x444500000000000Dl;
					comment = "CHECK";
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCheckInCurrency().asDouble(), comment);
				}
				for (int j = 0 ; j < paymentInfo[i].getCouponDescription().length; j++) {
					paymentCase = 0x444500000000000Dl;
					comment = paymentInfo[i].getCouponDescription()[j].getName();
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCouponDescription()[j].getValueInCurrency().asDouble(), comment);
				}
				for (int j = 0 ; j < paymentInfo[i].getCardDescription().length; j++) {
					paymentCase = 0x4445000000000005l;
					comment = paymentInfo[i].getCardDescription()[j].getName();
					fiscalReceiptModel.addPayItem(paymentCase, paymentInfo[i].getCardDescription()[j].getValueInCurrency().asDouble(), comment);
				}
			}
			return fiscalReceiptModel;
		}
		
	}

	
	/**
	 * Wraps a signature line as transaction extra info with no formatting flags. The text is
	 * copied when it is stored and again on each getInfo, and a null text throws in the
	 * constructor.
	 */
	private class TLocFPTransactionExtInfoAdapter implements IFPTransactionExtInfo {

		private FPTransactionExtInfoType locType;
		private String locInfo = "";
		
		TLocFPTransactionExtInfoAdapter( FPTransactionExtInfoType aType, String anInfo ) {
			locType = aType;
			locInfo = new String(anInfo);
		}
		
		public FPTransactionExtInfoType getType() {
			return locType;
		}

		public String getInfo() {
			return new String(locInfo);
		}

		public boolean isInfoCenter() {
			return false;
		}

		public boolean isInfoBold() {
			return false;
		}

		public boolean isInfoInwers() {
			return false;
		}

	}
	



	/**
	 * Error detail attached to each EFiscalPrinterException raised in this class; the location is
	 * always UNKNOWN, and both message getters return the same text.
	 */
	private class TFPErrorDescription implements EFiscalPrinterException.IFPErrorDescription {

		private EFiscalPrinterException.FPErrorType type;
		private int errNo;
		private String message;
		private EFiscalPrinterException.FPErrorLocation locLocation;
		
		TFPErrorDescription( EFiscalPrinterException.FPErrorType aType, int anErrorNo, String aMessage ) {
			type = aType;
			errNo = anErrorNo;
			message = new String( aMessage );
			locLocation = EFiscalPrinterException.FPErrorLocation.UNKNOWN;
		}
		
		public EFiscalPrinterException.FPErrorType getType() {
			return type;
		}

		public int getNativeErrorCode() {
			return errNo;
		}

		public String getMessage() {
			return message;
		}

		public String geLocalizedMessage() {
			return message;
		}

		public EFiscalPrinterException.FPErrorLocation getLocation() {
			return locLocation;
		}

	}


}
