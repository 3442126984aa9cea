/*
 * Begins a VAT invoice on a driver built on TFiscalPrinterInnovaDF1. vatInvoiceBegin closes any
 * open transaction, stores the operator, ECR number, payment form and buyer abbreviation in the
 * driver's fields, sends the invoice header, and keeps the new transaction id in openedReceiptId.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Sterownik drukarki fiskalnej Innova
 */
class TFiscalPrinterInnovaDF1202
		extends pl.com.galnolix.fiscalprinter.TFiscalPrinterInnovaDF1

{

	/**
	 * Konstruktor
	 */
	public TFiscalPrinterInnovaDF1202(ISIngleSectionConfigParams cfgMain,
			ISIngleSectionConfigParams cfgEx, IEventJournal eventJournal, ISerialPort serialPort)
					throws EFiscalPrinterException {
		super(cfgMain, cfgEx, eventJournal, serialPort);

	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNo,
			String systemNo, IShopInfo shopInfo, String invoiceNo,
			String paymentForm, IDateTime invoiceDate, IFPCustomer invoiceCustomer,
			IFPCustomer invoiceRecipient, String footerText)
					throws EFiscalPrinterException

	{

		// wyślij zakończenie poprzedniego paragonu
		if (isInTransaction())
			sendOnly(calculateChecksum("\033" + "P" + "0" + "$" + "e"));

		// zaloguj operatora
		this.operator = operator;

		// zapisz parametry wydruku faktury
		vatInvoiceCustomerNameSignature = invoiceCustomer.getNameAbbrev();
		this.ecrNumber = ecrNo;
		this.invoicePaymentForm = paymentForm;

		// nagłówek faktury zawiera nazwę nabywcy, jego adres i NIP w
		// okreslonym
		// formacie
		String nAdPNIP = formatVatCustomerName(invoiceCustomer.getName(),
				invoiceCustomer.getStreetBuildingApartment(),
				invoiceCustomer.getZIPCode() + " " + invoiceCustomer.getCity(),
				47);

		// Unlike the closing sequence above, the header is sent with sendAndCheck. It carries the
		// invoice number cut to 15 characters, the buyer block built at width 47 from name, street
		// and "ZIP city", and the NIP shaped by strMinMax with 10, 13 and '-'.
		sendAndCheck(calculateChecksum(
				String.format("\033" + "P" + "%d;%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r",
						0,
						0,
						1,
						0,
						0,
						0,
						0,
						TTools.strMax(invoiceNo, 15),
						nAdPNIP,
						TTools.strMinMax(invoiceCustomer.getNip(), 10, 13, '-'))));

		// tryb faktury
		openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(systemNo, 0);

		// The returned id pairs the system number with 0 and is the same object now held in
		// openedReceiptId.
		return openedReceiptId;

	}

}
